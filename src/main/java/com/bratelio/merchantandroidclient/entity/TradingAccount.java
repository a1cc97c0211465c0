/*
 * Describes one account entry with private String fields and a boolean flag for its click state,
 * exposed through getters and setters. toString prints most fields for logging.
 */
package com.bratelio.merchantandroidclient.entity;

public class TradingAccount {
	private String MERC_ID;
	private String BANKCORD;
	private String ACCOUNTNAME;
	private String ACCOUNTNO;
	private String BANKNAME;
	private String BNK_TYP;
	private String PURPOSE;
	private String BANKPHOTO;
	private String defaultFlg;
	private String uuid ;
	/**
	 * The only field with an initializer, so new instances start unclicked; its accessors use
	 * boolean bean naming, isOnItemClick() and setOnItemClick().
	 */
	private boolean isOnItemClick = false;
	
	
	/**
	 * An explicit no-argument constructor that does the same as the default one; keeping it
	 * preserves no-argument creation if other constructors are added later.
	 */
	public TradingAccount() {
		super();
	}
	/**
	 * Leaves out ACCOUNTNO and isOnItemClick; null fields print as the text null through string
	 * concatenation.
	 */
	@Override
	public String toString() {
		return "TradingAccount [MERC_ID=" + MERC_ID + ", BANKCORD=" + BANKCORD
				+ ", ACCOUNTNAME=" + ACCOUNTNAME + ", BANKNAME=" + BANKNAME
				+ ", BNK_TYP=" + BNK_TYP + ", PURPOSE=" + PURPOSE
				+ ", BANKPHOTO=" + BANKPHOTO + ", defaultFlg=" + defaultFlg
				+ ", uuid=" + uuid + "]";
	}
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
	public String getDefaultFlg() {
		return defaultFlg;
	}
	public void setDefaultFlg(String defaultFlg) {
		this.defaultFlg = defaultFlg;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getACCOUNTNO() {
		return ACCOUNTNO;
	}
	public void setACCOUNTNO(String aCCOUNTNO) {
		ACCOUNTNO = aCCOUNTNO;
	}
	public boolean isOnItemClick() {
		return isOnItemClick;
	}
	public void setOnItemClick(boolean isOnItemClick) {
		this.isOnItemClick = isOnItemClick;
	}
	
}
