/*
 * Serializable record of one detail result, all eleven fields Strings, with plain accessors and a
 * toString that lists every field in declaration order. No serialVersionUID is declared, so Java
 * computes one from the class shape, and any field added or removed changes it.
 */
package com.bratelio.merchantandroidclient.entity;

import java.io.Serializable;

public class TradingInfoDetail implements Serializable {
	/**
	 * RETURN_CODE and RETURN_CON sit beside the record fields in one flat object, so a single
	 * instance holds both the status and the data.
	 */
	private String RETURN_CODE;
	private String RETURN_CON;
	private String ordNo;
	private String inMno;
	private String mno;
	private String mecNm;
	private String stmTm;
	private String stmSts;
	/**
	 * stmAmt, stmFeeAmt and tolAmt are text, so no arithmetic or range check happens here; callers
	 * must parse them.
	 */
	private String stmAmt;
	private String stmFeeAmt;
	private String tolAmt;
	
	
	
	public String getRETURN_CODE() {
		return RETURN_CODE;
	}
	/**
	 * Builds the text by concatenation, so each null field appears as null rather than causing an
	 * exception.
	 */
	@Override
	public String toString() {
		return "TradingInfo [RETURN_CODE=" + RETURN_CODE + ", RETURN_CON="
				+ RETURN_CON + ", ordNo=" + ordNo + ", inMno=" + inMno
				+ ", mno=" + mno + ", mecNm=" + mecNm + ", stmTm=" + stmTm
				+ ", stmSts=" + stmSts + ", stmAmt=" + stmAmt + ", stmFeeAmt="
				+ stmFeeAmt + ", tolAmt=" + tolAmt + "]";
	}
	public void setRETURN_CODE(String rETURN_CODE) {
		RETURN_CODE = rETURN_CODE;
	}
	public String getRETURN_CON() {
		return RETURN_CON;
	}
	public void setRETURN_CON(String rETURN_CON) {
		RETURN_CON = rETURN_CON;
	}
	public String getOrdNo() {
		return ordNo;
	}
	public void setOrdNo(String ordNo) {
		this.ordNo = ordNo;
	}
	public String getInMno() {
		return inMno;
	}
	public void setInMno(String inMno) {
		this.inMno = inMno;
	}
	public String getMno() {
		return mno;
	}
	public void setMno(String mno) {
		this.mno = mno;
	}
	public String getMecNm() {
		return mecNm;
	}
	public void setMecNm(String mecNm) {
		this.mecNm = mecNm;
	}
	public String getStmTm() {
		return stmTm;
	}
	public void setStmTm(String stmTm) {
		this.stmTm = stmTm;
	}
	public String getStmSts() {
		return stmSts;
	}
	public void setStmSts(String stmSts) {
		this.stmSts = stmSts;
	}
	public String getStmAmt() {
		return stmAmt;
	}
	public void setStmAmt(String stmAmt) {
		this.stmAmt = stmAmt;
	}
	public String getStmFeeAmt() {
		return stmFeeAmt;
	}
	public void setStmFeeAmt(String stmFeeAmt) {
		this.stmFeeAmt = stmFeeAmt;
	}
	public String getTolAmt() {
		return tolAmt;
	}
	public void setTolAmt(String tolAmt) {
		this.tolAmt = tolAmt;
	}
	
	
	
}
