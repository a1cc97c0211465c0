package com.bratelio.merchantandroidclient.entity;

/**
 * A push notice as JPush delivers it in EXTRA_EXTRA: type "1" is a settlement (id = STLID), type
 * "3" a notice (id = message id).
 */
public class PushMsg {
	private String type;
	private String id;
	private String MERC_ID;
	private String content;

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getMERC_ID() {
		return MERC_ID;
	}

	public String getContent() {
		return content;
	}
}
