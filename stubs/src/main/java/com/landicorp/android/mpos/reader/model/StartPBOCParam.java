/* Stand-in for the Landi reader SDK: what a PBOC (EMV) transaction starts with. */
package com.landicorp.android.mpos.reader.model;

public class StartPBOCParam {
	private byte transactionType;
	private String authorizedAmount;
	private String otherAmount;
	private String date;
	private String time;
	private boolean forbidContactCard;
	private boolean forbidMagicCard;
	private boolean forbidContactlessCard;
	private Boolean forceOnline;

	public byte getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(byte transactionType) {
		this.transactionType = transactionType;
	}

	public String getAuthorizedAmount() {
		return authorizedAmount;
	}

	public void setAuthorizedAmount(String authorizedAmount) {
		this.authorizedAmount = authorizedAmount;
	}

	public String getOtherAmount() {
		return otherAmount;
	}

	public void setOtherAmount(String otherAmount) {
		this.otherAmount = otherAmount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isForbidContactCard() {
		return forbidContactCard;
	}

	public void setForbidContactCard(boolean forbidContactCard) {
		this.forbidContactCard = forbidContactCard;
	}

	public boolean isForbidMagicCard() {
		return forbidMagicCard;
	}

	public void setForbidMagicCard(boolean forbidMagicCard) {
		this.forbidMagicCard = forbidMagicCard;
	}

	public boolean isForbidContactlessCard() {
		return forbidContactlessCard;
	}

	public void setForbidContactlessCard(boolean forbidContactlessCard) {
		this.forbidContactlessCard = forbidContactlessCard;
	}

	/** Null when never set. */
	public Boolean getForceOnline() {
		return forceOnline;
	}

	public void setForceOnline(boolean forceOnline) {
		this.forceOnline = forceOnline;
	}
}
