/*
 * Holds one settlement record as a flat set of text values, each with a getter and a setter. Every
 * field is a public String, so callers can read or assign a field directly or through its
 * accessors with the same effect. Nothing validates, trims or converts values. Even fields such as
 * setAmt, tolAmt and setFeeAmt are plain text, so any numeric use needs parsing by the caller, and
 * a null stays null.
 */
package com.bratelio.merchantandroidclient.entity;

public class SettleAccountsInfoList {


	
	/**
	 * No constructor or initializer supplies values, so every field starts as null and a getter on
	 * an unpopulated object returns null.
	 */
	public String tcd;
	public String wkPay;
	public String endTm;
	public String set_ono;
	public String setMod;
	public String setSts;
	public String strDt;
	/**
	 * BNK_NM and lbnknm are separate fields with separate accessors; filling one leaves the other
	 * null.
	 */
	public String BNK_NM;
	public String usrid;
	public String inMno;           
	public String setRmk;
	public String actNo;
	public String setAmt;
	public String tolAmt;
	public String ugtPay;
	/**
	 * LBNK_NO and lbnkno are distinct fields despite the similar names; setLBNK_NO never touches
	 * lbnkno or the reverse, so code must read the same field it populated.
	 */
	public String LBNK_NO;         
	public String mno_NM;          
	public String payTyp;
	public String setFeeAmt;
	public String lbnknm;          
	public String argPayDt;
	public String strTm;
	public String lbnkno;          
	public String actTyp;
	public String mno;             
	public String actNm;
	public String RN;              


	/**
	 * Accessors follow no field order; each pair only reads or writes its own field with no side
	 * effects.
	 */
	public String getSetRmk() {
	    return setRmk;
	}
	public void setSetRmk(String setRmk) {
	    this.setRmk = setRmk;
	}
	public String getEndTm() {
		return endTm;
	}
	public void setEndTm(String endTm) {
		this.endTm = endTm;
	}
	public String getStrTm() {
		return strTm;
	}
	public void setStrTm(String strTm) {
		this.strTm = strTm;
	}
	public String getSetMod() {
		return setMod;
	}
	public void setSetMod(String setMod) {
		this.setMod = setMod;
	}
	public String getSetAmt() {
		return setAmt;
	}
	public void setSetAmt(String setAmt) {
		this.setAmt = setAmt;
	}
	public String getSet_ono() {
		return set_ono;
	}
	public void setSet_ono(String set_ono) {
		this.set_ono = set_ono;
	}
	public String getUsrid() {
		return usrid;
	}
	public void setUsrid(String usrid) {
		this.usrid = usrid;
	}
	public String getWkPay() {
		return wkPay;
	}
	public void setWkPay(String wkPay) {
		this.wkPay = wkPay;
	}
	public String getLbnkno() {
		return lbnkno;
	}
	public void setLbnkno(String lbnkno) {
		this.lbnkno = lbnkno;
	}
	public String getArgPayDt() {
		return argPayDt;
	}
	public void setArgPayDt(String argPayDt) {
		this.argPayDt = argPayDt;
	}
	public String getTcd() {
		return tcd;
	}
	public void setTcd(String tcd) {
		this.tcd = tcd;
	}
	public String getLbnknm() {
		return lbnknm;
	}
	public void setLbnknm(String lbnknm) {
		this.lbnknm = lbnknm;
	}
	public String getLBNK_NO() {
		return LBNK_NO;
	}
	/**
	 * The parameter differs from the field only in case, so the bare assignment already targets
	 * the field without this.
	 */
	public void setLBNK_NO(String lBNK_NO) {
		LBNK_NO = lBNK_NO;
	}
	public String getStrDt() {
		return strDt;
	}
	public void setStrDt(String strDt) {
		this.strDt = strDt;
	}
	public String getUgtPay() {
		return ugtPay;
	}
	public void setUgtPay(String ugtPay) {
		this.ugtPay = ugtPay;
	}
	public String getPayTyp() {
		return payTyp;
	}
	public void setPayTyp(String payTyp) {
		this.payTyp = payTyp;
	}
	public String getMno() {
		return mno;
	}
	public void setMno(String mno) {
		this.mno = mno;
	}	
	public String getBNK_NM() {
		return BNK_NM;
	}
	/**
	 * As with setLBNK_NO, the lower-case parameter name lets the plain assignment reach the
	 * upper-case field.
	 */
	public void setBNK_NM(String bNK_NM) {
		BNK_NM = bNK_NM;
	}
	public String getSetSts() {
		return setSts;
	}
	public void setSetSts(String setSts) {
		this.setSts = setSts;
	}
	public String getMno_NM() {
		return mno_NM;
	}
	public void setMno_NM(String mno_NM) {
		this.mno_NM = mno_NM;
	}
	public String getInMno() {
		return inMno;
	}
	public void setInMno(String inMno) {
		this.inMno = inMno;
	}
	public String getActNm() {
		return actNm;
	}
	public void setActNm(String actNm) {
		this.actNm = actNm;
	}
	public String getActTyp() {
		return actTyp;
	}
	public void setActTyp(String actTyp) {
		this.actTyp = actTyp;
	}
	public String getActNo() {
		return actNo;
	}
	public void setActNo(String actNo) {
		this.actNo = actNo;
	}
	public String getTolAmt() {
		return tolAmt;
	}
	public void setTolAmt(String tolAmt) {
		this.tolAmt = tolAmt;
	}
	public String getSetFeeAmt() {
		return setFeeAmt;
	}
	public void setSetFeeAmt(String setFeeAmt) {
		this.setFeeAmt = setFeeAmt;
	}
	public String getRN() {
		return RN;
	}
	/**
	 * Same case-only naming trick as the other upper-case setters.
	 */
	public void setRN(String rN) {
		RN = rN;
	}

    
	

}
