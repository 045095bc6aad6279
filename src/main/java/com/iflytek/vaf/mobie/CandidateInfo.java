/*
 * Holds the parsed fields of one candidate for RemoteVAF's interface. The public fields are filled
 * by direct assignment and read back through the interface methods.
 */
package com.iflytek.vaf.mobie;

/**
 * One candidate of a recognition result, read from an Action of the NLP answer: its Display,
 * Speak and Intent texts and its "quiet" and "close" attributes ("true" or "1" count as set).
 */
public class CandidateInfo implements RemoteVAF.IVAFCandidateInfo {
	public String m_sQuite = null;
	public String m_sClose = null;
	public String m_sDisplayText = null;
	public String m_sDisplayType = null;
	public String m_sSpeakText = null;
	public String m_sSpeakType = null;
	public String m_sIntent = null;
	public String m_sIntentType = null;

	public String getDisplayText() {
		return m_sDisplayText;
	}

	public boolean IsQuite() {
		return isSet(m_sQuite);
	}

	public boolean IsClose() {
		return isSet(m_sClose);
	}

	private static boolean isSet(String value) {
		// Trims before comparing, so " TRUE " and " 1 " count as set, while null, "", "0" and
		// "yes" do not.
		return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
	}
}
