package com.bratelio.merchantandroidclient.entity;

/**
 * One announcement or message row of M101/M114. MID and PID both key the message; lastId is the
 * paging cursor sent back as LAST_DATA_ID.
 */
public class NoticeMessage {
	private String TITLE;
	private String MID;
	private String PID;
	private String lastId;

	public String getTITLE() {
		return TITLE;
	}

	public String getMID() {
		return MID;
	}

	public String getPID() {
		return PID;
	}

	public String getLastId() {
		return lastId;
	}
}
