/*
 * Carries a playback snapshot (position, duration, state code and file URL) between processes as a
 * Parcelable. The three ints and the string are written and read in one fixed order, and CREATOR
 * rebuilds instances through the private Parcel constructor.
 */
package com.selnolix.multiscreen.service;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayStateInfo implements Parcelable {
	private int currentPos;
	private int maxDuration;
	private int playState;
	private String fileUrl;

	public int getCurrentPos() {
		return currentPos;
	}

	public void setCurrentPos(int currentPos) {
		this.currentPos = currentPos;
	}

	public int getMaxDuration() {
		return maxDuration;
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}

	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public PlayStateInfo(int pos, int dur, int state, String url) {
		currentPos = pos;
		maxDuration = dur;
		playState = state;
		fileUrl = url;
	}

	private PlayStateInfo(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// readFromParcel reads in this same order; changing one side alone would shift every
		// following field.
		dest.writeInt(currentPos);
		dest.writeInt(maxDuration);
		dest.writeInt(playState);
		dest.writeString(fileUrl);
	}

	public void readFromParcel(Parcel in) {
		currentPos = in.readInt();
		maxDuration = in.readInt();
		playState = in.readInt();
		fileUrl = in.readString();
	}

	/**
	 * Android unmarshals PlayStateInfo through this field, via the private constructor.
	 */
	public static final Parcelable.Creator<PlayStateInfo> CREATOR = new Parcelable.Creator<PlayStateInfo>() {
		public PlayStateInfo createFromParcel(Parcel in) {
			return new PlayStateInfo(in);
		}

		public PlayStateInfo[] newArray(int size) {
			return new PlayStateInfo[size];
		}
	};
}
