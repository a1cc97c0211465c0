package com.bratelio.merchantandroidclient.entity;

/**
 * A FinalDb row marking a message as read by a user; id is the table's key.
 */
public class MsgItemsStatus {
	private int id;
	private String msgid;
	private String userId;
	private boolean readed;

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}
}
