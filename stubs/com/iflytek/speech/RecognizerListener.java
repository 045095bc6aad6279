package com.iflytek.speech;

import java.util.ArrayList;

/**
 * Stand-in for the speech engine's callback interface, called on the main looper.
 */
public interface RecognizerListener {
	public void onBeginOfSpeech();

	public void onBufferReceived(byte[] buffer, int volume);

	public void onCancel();

	public void onEndOfSpeech();

	public void onEnd(SpeechError error);

	public void onResults(ArrayList<RecognizerResult> results, boolean isLast);
}
