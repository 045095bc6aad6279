/*
 * Parses a PLAYSTATE message. format reads the header, then three 4-byte integers for play state,
 * current position and maximum duration, then a URL-decoded file URL. The getters and the
 * no-argument printf expose those values.
 */
package com.selnolix.multiscreen.mobile.protocol;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GetPlayStat extends BaseProtocol {

	private int currentPos = 0;
	private int maxDuration = 0;
	private int playState = 0;
	private String fileUrl = null;

	public NetHeader head;

	public GetPlayStat() {
		head = new NetHeader((short) 0, (short) CmdDef.PLAYSTATE);
	}

	public void format(byte[] buffer) {
		head.ReadIn(buffer, 0);
		byte t1[] = new byte[5];

		System.arraycopy(buffer, head.sizeOf(), t1, 0, 4);
		t1[4] = 0;
		playState = byteToInt(t1);

		t1 = new byte[5];
		System.arraycopy(buffer, head.sizeOf() + 4, t1, 0, 4);
		t1[4] = 0;
		currentPos = byteToInt(t1);

		t1 = new byte[5];
		System.arraycopy(buffer, head.sizeOf() + 8, t1, 0, 4);
		t1[4] = 0;
		maxDuration = byteToInt(t1);

		// URL bytes start at body offset 12 and end at data_len, limited by the buffer and never
		// negative. A data_len of 12 or less gives an empty URL.
		int urlLen = Math.max(0, Math.min(head.data_len - 12,
				buffer.length - head.sizeOf() - 12));
		byte text[] = new byte[urlLen];
		System.arraycopy(buffer, head.sizeOf() + 12, text, 0, urlLen);
		fileUrl = new String(text);
		try {
			fileUrl = URLDecoder.decode(fileUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public String printf() {
		String ret = "";
		ret += Integer.toString(head.data_len) + ",";
		ret += Integer.toString(head.data_type) + ",";
		ret += Integer.toString(playState) + "," + currentPos + ","
				+ maxDuration + "," + fileUrl;

		return ret;
	}

	public int getCurrentPos() {
		return currentPos;
	}

	public int getPlayState() {
		return playState;
	}

	public int getmaxDuration() {
		return maxDuration;
	}

	public String getPlayUrl() {
		return fileUrl;
	}

	/**
	 * Returns null; use the no-argument printf after format to get text.
	 */
	public String printf(byte[] buffer) {
		return null;
	}

	public int sizeOf() {
		// fileUrl is null before format, so sizeOf needs format to have run.
		return head.sizeOf() + 12 + fileUrl.length();
	}
}
