/* Stand-in for the Landi reader SDK: the card data an EMV process step gives back. */
package com.landicorp.mpos.reader.model;

public class MPosEMVProcessResult {
	public enum CardHolderAuthentication {
		ONLINE_PIN_AUTH, OFFLINE_PIN_AUTH, CREDENTIAL_AUTH, IC_FALL_BACK
	}

	private String track2;
	private String panSN;
	private String validData;
	private String pan;
	private CardHolderAuthentication authentication;

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public void setPanSN(String panSN) {
		this.panSN = panSN;
	}

	public String getValidData() {
		return validData;
	}

	public void setValidData(String validData) {
		this.validData = validData;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public void setAuthentication(CardHolderAuthentication authentication) {
		this.authentication = authentication;
	}
}
