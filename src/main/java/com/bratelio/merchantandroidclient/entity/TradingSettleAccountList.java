/*
 * Holds one reconciliation row as twenty-six private string fields, with plain getters and setters
 * and a toString that prints them all. Field names mix camelCase, underscores and all-caps, and
 * any name-based JSON mapping binds to these exact spellings. @SuppressWarnings hides the warning
 * about the missing serialVersionUID. The JVM therefore derives that value from the class
 * structure, so adding, removing or retyping a field changes it, and instances serialized earlier
 * can then no longer be read.
 */
package com.bratelio.merchantandroidclient.entity;

import java.io.Serializable;

/**
 * 交易对账实体类
 */

@SuppressWarnings("serial")
public class TradingSettleAccountList implements Serializable {
	
	/**
	 * Times, dates and amounts in this class are strings, so any sum, comparison or date check
	 * needs explicit parsing by the caller.
	 */
	private   String strTm;
	private   String setMod;
	private   String setAmt;
	private   String set_ono;
	private   String usrid;
	private   String wkPay;
	private   String setRmk;
	private   String lbnkno;// 所属银联行号
	private   String argPayDt;
	private   String tcd;
	private   String lbnknm;
	/**
	 * Java names are case-sensitive, so this field and lbnkno are separate, with separate
	 * accessors, and either can be set without the other.
	 */
	private   String LBNK_NO;
	private   String strDt;
	private   String ugtPay;
	private   String payTyp;
	private   String mno;
	private   String BNK_NM;
	private   String setSts;
	private   String mno_NM;
	// 接入机构号
	private    String inMno;
	// 账户名称
	private    String actNm;
	// 账户类型
	private    String actTyp;
	// 账户号码
	private    String actNo;

	private   String tolAmt;
	private   String setFeeAmt;
	private   String RN;

	@Override
	public String toString() {
		// Lists every field in declaration order, from strTm through RN; a null field prints as
		// the text null.
		return "TradingSettleAccount [strTm=" + strTm + ", setMod=" + setMod + ", setAmt=" + setAmt + ", set_ono="
				+ set_ono + ", usrid=" + usrid + ", wkPay=" + wkPay + ", setRmk=" + setRmk + ", lbnkno=" + lbnkno
				+ ", argPayDt=" + argPayDt + ", tcd=" + tcd + ", lbnknm=" + lbnknm + ", LBNK_NO=" + LBNK_NO + ", strDt="
				+ strDt + ", ugtPay=" + ugtPay + ", payTyp=" + payTyp + ", mno=" + mno + ", BNK_NM=" + BNK_NM
				+ ", setSts=" + setSts + ", mno_NM=" + mno_NM + ", inMno=" + inMno + ", actNm=" + actNm + ", actTyp="
				+ actTyp + ", actNo=" + actNo + ", tolAmt=" + tolAmt + ", setFeeAmt=" + setFeeAmt + ", RN=" + RN + "]";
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

	public String getSetRmk() {
		return setRmk;
	}

	public void setSetRmk(String setRmk) {
		this.setRmk = setRmk;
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
	 * The parameter differs from the field only in the case of its first letter, so the
	 * unqualified assignment reaches the field. Giving the parameter the field's exact name would
	 * turn this into a self-assignment.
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
	 * Uses the same case-differing parameter as setLBNK_NO, which is what lets the bare assignment
	 * reach the field.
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
	 * Uses the same case-differing parameter pattern, so RN on the left side is the field.
	 */
	public void setRN(String rN) {
		RN = rN;
	}


	
	

	
	
}
