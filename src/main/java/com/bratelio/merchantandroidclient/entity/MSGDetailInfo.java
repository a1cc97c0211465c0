/*
 * Holds three text values of a message, as described in the list below, each through an unchecked
 * getter and setter; the class is not Serializable.
 */
package com.bratelio.merchantandroidclient.entity;

public class MSGDetailInfo {

	/**
	 *  SUMMARY	String		消息摘要
		MESSAGECONTENT	String		消息内容
		TITLE	String		标题
	 */
	private String SUMMARY;
	private String MESSAGECONTENT;
	private String TITLE;
	public String getSUMMARY() {
		return SUMMARY;
	}
	public void setSUMMARY(String sUMMARY) {
		SUMMARY = sUMMARY;
	}
	public String getMESSAGECONTENT() {
		return MESSAGECONTENT;
	}
	public void setMESSAGECONTENT(String mESSAGECONTENT) {
		MESSAGECONTENT = mESSAGECONTENT;
	}
	public String getTITLE() {
		return TITLE;
	}
	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}
	

}
