/* Stand-in for the Landi reader SDK: the PIN block and the card's online data of a PBOC start. */
package com.landicorp.android.mpos.reader.model;

public class StartPBOCResult {
	private byte[] pwdData;
	private byte[] iCCardData;

	public byte[] getPwdData() {
		return pwdData;
	}

	public void setPwdData(byte[] pwdData) {
		this.pwdData = pwdData;
	}

	public byte[] getICCardData() {
		return iCCardData;
	}

	public void setICCardData(byte[] iCCardData) {
		this.iCCardData = iCCardData;
	}
}
