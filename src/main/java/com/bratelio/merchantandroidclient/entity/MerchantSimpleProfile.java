/*
 * Holds a merchant summary: two Strings, a java.util.Date and four ints, each with a getter and
 * setter. The setter stores the Date reference itself, so later changes made to that Date object
 * show through getLASTLOGINTIME.
 */
package com.bratelio.merchantandroidclient.entity;

import java.util.Date;

public class MerchantSimpleProfile {

	private String MERC_CNM;
	private String MERC_SN;
	private Date LASTLOGINTIME;
	/**
	 * These int fields read 0 until set; nothing here limits their range or maps numbers to
	 * meanings.
	 */
	private int  ACCOUNTTYP;
	private int STLTYP;
	private int STLCYCLE;
	private int BNKCRDCOUNT;
	public String getMERC_CNM() {
		return MERC_CNM;
	}
	public void setMERC_CNM(String mERC_CNM) {
		MERC_CNM = mERC_CNM;
	}
	public String getMERC_SN() {
		return MERC_SN;
	}
	public void setMERC_SN(String mERC_SN) {
		MERC_SN = mERC_SN;
	}
	public Date getLASTLOGINTIME() {
		return LASTLOGINTIME;
	}
	public void setLASTLOGINTIME(Date lASTLOGINTIME) {
		LASTLOGINTIME = lASTLOGINTIME;
	}
	public int getACCOUNTTYP() {
		return ACCOUNTTYP;
	}
	public void setACCOUNTTYP(int aCCOUNTTYP) {
		ACCOUNTTYP = aCCOUNTTYP;
	}
	public int getSTLTYP() {
		return STLTYP;
	}
	public void setSTLTYP(int sTLTYP) {
		STLTYP = sTLTYP;
	}
	public int getSTLCYCLE() {
		return STLCYCLE;
	}
	public void setSTLCYCLE(int sTLCYCLE) {
		STLCYCLE = sTLCYCLE;
	}
	public int getBNKCRDCOUNT() {
		return BNKCRDCOUNT;
	}
	public void setBNKCRDCOUNT(int bNKCRDCOUNT) {
		BNKCRDCOUNT = bNKCRDCOUNT;
	}

}
