/* Stand-in for the Landi reader SDK: the card's data after it took the host's answer. */
package com.landicorp.android.mpos.reader.model;

public class OnlineDataProcessResult {
	private byte[] iCCardData;

	public byte[] getICCardData() {
		return iCCardData;
	}

	public void setICCardData(byte[] iCCardData) {
		this.iCCardData = iCCardData;
	}
}
