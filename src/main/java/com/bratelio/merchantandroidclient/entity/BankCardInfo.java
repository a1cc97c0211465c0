/*
 * Holds one bank card record as seven String fields, each behind a plain getter and setter that
 * store and return the value unchanged, so null or empty values pass straight through with no
 * checks.
 */
package com.bratelio.merchantandroidclient.entity;

public class BankCardInfo {

	/**
	 *MERC_ID	String	 	商户号
		BANKCORD	String    	银行卡账号
		ACCOUNTNAME	String	 	账户名称
		BANKNAME	String	 	银行名称
		BNK_TYP	String
		PURPOSE	String	 	作用
		BANKPHOTO	String	 	银行卡照片
	 */
	private String MERC_ID;
	private String BANKCORD;
	private String ACCOUNTNAME;
	private String BANKNAME;
	/**
	 * BNK_TYP is the only field the list above leaves without a description; nothing here limits
	 * the values it may hold.
	 */
	private String BNK_TYP;
	private String PURPOSE;
	private String BANKPHOTO;
	public String getMERC_ID() {
		return MERC_ID;
	}
	public void setMERC_ID(String mERC_ID) {
		MERC_ID = mERC_ID;
	}
	public String getBANKCORD() {
		return BANKCORD;
	}
	public void setBANKCORD(String bANKCORD) {
		BANKCORD = bANKCORD;
	}
	public String getACCOUNTNAME() {
		return ACCOUNTNAME;
	}
	public void setACCOUNTNAME(String aCCOUNTNAME) {
		ACCOUNTNAME = aCCOUNTNAME;
	}
	public String getBANKNAME() {
		return BANKNAME;
	}
	public void setBANKNAME(String bANKNAME) {
		BANKNAME = bANKNAME;
	}
	public String getBNK_TYP() {
		return BNK_TYP;
	}
	public void setBNK_TYP(String bNK_TYP) {
		BNK_TYP = bNK_TYP;
	}
	public String getPURPOSE() {
		return PURPOSE;
	}
	public void setPURPOSE(String pURPOSE) {
		PURPOSE = pURPOSE;
	}
	public String getBANKPHOTO() {
		return BANKPHOTO;
	}
	public void setBANKPHOTO(String bANKPHOTO) {
		BANKPHOTO = bANKPHOTO;
	}
	
	
	
}
