/* Stand-in for the Landi reader SDK: the host's response code and field 55 for the card. */
package com.landicorp.android.mpos.reader.model;

public class PBOCOnlineData {
	private byte[] authRespCode;
	private byte[] onlineData;

	public byte[] getAuthRespCode() {
		return authRespCode;
	}

	public void setAuthRespCode(byte[] authRespCode) {
		this.authRespCode = authRespCode;
	}

	public byte[] getOnlineData() {
		return onlineData;
	}

	public void setOnlineData(byte[] onlineData) {
		this.onlineData = onlineData;
	}
}
