package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.iflytek.resource.MscSetting;

import java.util.ArrayList;

/**
 * Stand-in for the speech engine's recogniser (the speech SDK is not served by any registry). It
 * records nothing: what the speaker says is the text of the setting multiscreen.speech.text, read
 * when listening starts. A session calls its listener on the main looper as the engine does:
 * onBeginOfSpeech; then, once the speaker is done (at once, the text being all there is to hear)
 * or on stopListening, onEndOfSpeech, onResults with the text as the one and last result, and
 * onEnd(null). With no text set nothing was said: after onBeginOfSpeech, onEnd gets
 * SpeechError 10118 (no speech). cancel ends a session without a result and calls onCancel;
 * nothing of that session follows. A new startListening cancels the running session first.
 */
public class SpeechRecognizer {
	private static final String TAG = "SpeechRecognizer";
	private static final int ERROR_NO_SPEECH = 10118;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final String mInitParams;
	private SpeechConfig.RATE mRate = SpeechConfig.RATE.rate16k;

	/** Listener of the running session, null when idle; mSession numbers the sessions. */
	private RecognizerListener mListener = null;
	private int mSession = 0;
	private boolean mSpeechEnded = false;
	private String mText = null;

	private SpeechRecognizer(String params) {
		mInitParams = params;
	}

	public static SpeechRecognizer createRecognizer(Context context, String params) {
		return new SpeechRecognizer(params);
	}

	/**
	 * The rate only shows in the startListening log line; the engine records from the microphone
	 * at this rate, while this stub records nothing.
	 */
	public synchronized void setSampleRate(SpeechConfig.RATE rate) {
		mRate = rate;
	}

	/**
	 * states is ignored, and engine and params are only logged, so the result is the setting's
	 * text whatever recognition they ask the engine for.
	 */
	public void startListening(final RecognizerListener listener, String engine, String params, String states) {
		cancel();
		final int session;
		synchronized (this) {
			session = ++mSession;
			mListener = listener;
			mSpeechEnded = false;
			mText = System.getProperty("multiscreen.speech.text");
		}
		log("startListening engine=" + engine + " params=" + params + " init=" + mInitParams + " rate=" + mRate);
		post(session, new Runnable() {
			public void run() {
				listener.onBeginOfSpeech();
			}
		});
		post(session, new Runnable() {
			public void run() {
				endOfSpeech(session, listener);
			}
		});
	}

	/** Stops recording: the speech ends now and the result follows. */
	public void stopListening() {
		final int session;
		final RecognizerListener listener;
		synchronized (this) {
			if (mListener == null || mSpeechEnded) {
				return;
			}
			session = mSession;
			listener = mListener;
		}
		log("stopListening");
		post(session, new Runnable() {
			public void run() {
				endOfSpeech(session, listener);
			}
		});
	}

	public void cancel() {
		final RecognizerListener listener;
		synchronized (this) {
			if (mListener == null) {
				return;
			}
			listener = mListener;
			mListener = null;
			mSession++;
		}
		log("cancel");
		mMainHandler.post(new Runnable() {
			public void run() {
				listener.onCancel();
			}
		});
	}

	private void endOfSpeech(final int session, final RecognizerListener listener) {
		final String text;
		synchronized (this) {
			if (mSpeechEnded) {
				return;
			}
			mSpeechEnded = true;
			text = mText;
		}
		if (text == null || text.length() == 0) {
			log("no speech");
			post(session, new Runnable() {
				public void run() {
					end(session);
					listener.onEnd(new SpeechError(ERROR_NO_SPEECH, "no speech"));
				}
			});
			return;
		}
		listener.onEndOfSpeech();
		post(session, new Runnable() {
			public void run() {
				log("result: " + text);
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(new RecognizerResult(text));
				listener.onResults(results, true);
			}
		});
		post(session, new Runnable() {
			public void run() {
				end(session);
				listener.onEnd(null);
			}
		});
	}

	private synchronized void end(int session) {
		if (session == mSession) {
			mListener = null;
		}
	}

	/** Runs step on the main looper if its session is still the running one. */
	private void post(final int session, final Runnable step) {
		mMainHandler.post(new Runnable() {
			public void run() {
				synchronized (SpeechRecognizer.this) {
					if (session != mSession || mListener == null) {
						return;
					}
				}
				step.run();
			}
		});
	}

	private void log(String msg) {
		if (MscSetting.isShowLog()) {
			Log.d(TAG, msg);
		}
	}
}
