package com.bratelio.merchantandroidclient.entity;

/**
 * A FinalDb row marking a message as read by a user. FinalDb keys the table on id.
 */
public class MsgItemsStatus {
	private int id;
	private String msgid;
	private String userId;
	private boolean readed;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}
}
