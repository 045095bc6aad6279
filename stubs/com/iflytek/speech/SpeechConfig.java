package com.iflytek.speech;

/**
 * Stand-in for the speech engine's configuration constants: the recording sample rates.
 */
public class SpeechConfig {
	public enum RATE {
		rate8k, rate11k, rate16k, rate22k
	}
}
