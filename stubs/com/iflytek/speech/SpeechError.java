package com.iflytek.speech;

/**
 * Stand-in for the speech engine's error report: a code and its description.
 */
public class SpeechError {
	private final int mCode;
	private final String mDesc;

	public SpeechError(int code, String desc) {
		mCode = code;
		mDesc = desc;
	}

	public int getErrorCode() {
		return mCode;
	}

	public String getErrorDesc() {
		return mDesc;
	}
}
