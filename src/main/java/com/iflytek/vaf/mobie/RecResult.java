/*
 * Holds the parsed values in public fields assigned directly and exposes them through RemoteVAF's
 * interface. Candidates keep the order in which they were added.
 */
package com.iflytek.vaf.mobie;

import java.util.ArrayList;

/**
 * A recognition result read from the NLP answer: the Summary's Display and Speak texts and one
 * candidate per Action.
 */
public class RecResult implements RemoteVAF.IVAFRecResult {
	public String m_sDisplayText = null;
	public String m_sDisplayType = null;
	public String m_sSpeakText = null;
	public String m_sSpeakType = null;
	public ArrayList<CandidateInfo> m_lList = new ArrayList<CandidateInfo>();

	public String getDisplayText() {
		return m_sDisplayText;
	}

	public int getCandidateCount() {
		return m_lList.size();
	}

	public RemoteVAF.IVAFCandidateInfo getCandidate(int index) {
		// index must be in 0..getCandidateCount()-1, or ArrayList throws
		// IndexOutOfBoundsException.
		return m_lList.get(index);
	}
}
