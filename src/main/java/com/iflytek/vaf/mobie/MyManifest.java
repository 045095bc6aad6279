/*
 * One static JSONObject holds the whole manifest, and load replaces it with the parsed text. Every
 * getter uses the opt methods, which return defaults instead of throwing.
 */
package com.iflytek.vaf.mobie;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The manifest the TV sends with its "init" answer: a JSON text with Name and REC {INIT, NLP,
 * RATE, ENT}. load keeps it for the process. A value that is missing reads as "" (or 0, or an
 * empty object), as before any load.
 */
public class MyManifest {

	/** One JSON object of the manifest, such as REC. */
	public static class Section {
		private final JSONObject mJson;

		Section(JSONObject json) {
			mJson = json;
		}

		public String getString(String name) {
			// optString gives "" for a missing name and turns a number or boolean into its text.
			return mJson.optString(name);
		}

		public int getInt(String name) {
			// optInt gives 0 for a missing or non-numeric value; the string "3" gives 3.
			return mJson.optInt(name);
		}
	}

	private static JSONObject gManifest = new JSONObject();

	/** A text that is not a JSON object throws, and the manifest held so far stays. */
	public static void load(String json) throws JSONException {
		gManifest = new JSONObject(json);
	}

	public static String getString(String name) {
		return gManifest.optString(name);
	}

	public static Section getJSONObject(String name) {
		JSONObject obj = gManifest.optJSONObject(name);
		// A missing name, or a value that is not an object, gives a Section over an empty object,
		// so callers need no null check.
		return new Section(obj != null ? obj : new JSONObject());
	}
}
