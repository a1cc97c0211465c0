/*
 * Mutable Serializable bean gathering the values of one transaction result: status codes and
 * messages, order and amount figures, date and time, identifiers and image paths. Every one of its
 * 28 fields is a String with a plain getter and setter that store and return the reference
 * unchanged, so empty and null values pass through untouched. Callers fill it piece by piece
 * through the setters and read values back singly, or all at once through toString.
 */
package com.bratelio.merchantandroidclient.entity;

import java.io.Serializable;

public class QQRechargeResultInfo implements Serializable {
	
	
	/**
	 * Nothing ties uuid, bankUUID, TOKEN_ID or MERC_ID together; each is set and read on its own,
	 * and no setter derives one from another.
	 */
	private String uuid;
	private String result;
	private String resCod;
	private String resMsg;
	private String retReNo;
	private String tranOrdNo;
	/**
	 * Money and rate values are kept as text, so this class does no parsing, rounding or sums; a
	 * value like "12.50" comes back exactly as stored, and a caller that needs numbers must parse
	 * it and handle malformed text itself.
	 */
	private String tranAmt;
	private String maxStmAmt;
	private String stmFeeRate;
	private String arrivalTime;
	private String TOKEN_ID;
	private String RETURNCODE;
	private String inMno;   //进件号
	private String userPass;
	private String tranFeeAmt;
	private String tranCrdNo;
	/**
	 * Date and time are two separate Strings with no format enforced, so a caller joining them
	 * must know the layout the producer used.
	 */
	private String tranDt;
	private String tranTm;
	private String stmAmt;
	private String stmFeeAmt;
	private String tolAmt;
	/**
	 * The image path fields hold path strings only; no file is read or checked here.
	 */
	private String idCardImgPath;
	private String bnkCardmgPath;
	private String bankUUID;
	private String ticketImgPath;
	private String MERC_ID;
	private String RETURNCON;
	private String IMGPATH;
	
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getResCod() {
		return resCod;
	}
	public void setResCod(String resCod) {
		this.resCod = resCod;
	}
	public String getResMsg() {
		return resMsg;
	}
	public void setResMsg(String resMsg) {
		this.resMsg = resMsg;
	}
	public String getRetReNo() {
		return retReNo;
	}
	public void setRetReNo(String retReNo) {
		this.retReNo = retReNo;
	}
	public String getTranOrdNo() {
		return tranOrdNo;
	}
	public void setTranOrdNo(String tranOrdNo) {
		this.tranOrdNo = tranOrdNo;
	}
	public String getTranAmt() {
		return tranAmt;
	}
	public void setTranAmt(String tranAmt) {
		this.tranAmt = tranAmt;
	}
	public String getMaxStmAmt() {
		return maxStmAmt;
	}
	public void setMaxStmAmt(String maxStmAmt) {
		this.maxStmAmt = maxStmAmt;
	}
	public String getStmFeeRate() {
		return stmFeeRate;
	}
	public void setStmFeeRate(String stmFeeRate) {
		this.stmFeeRate = stmFeeRate;
	}
	public String getArrivalTime() {
		return arrivalTime;
	}
	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}
	public String getTOKEN_ID() {
		return TOKEN_ID;
	}
	public void setTOKEN_ID(String tOKEN_ID) {
		TOKEN_ID = tOKEN_ID;
	}
	public String getTranFeeAmt() {
		return tranFeeAmt;
	}
	public void setTranFeeAmt(String tranFeeAmt) {
		this.tranFeeAmt = tranFeeAmt;
	}
	public String getTranCrdNo() {
		return tranCrdNo;
	}
	public void setTranCrdNo(String tranCrdNo) {
		this.tranCrdNo = tranCrdNo;
	}
	public String getTranDt() {
		return tranDt;
	}
	public void setTranDt(String tranDt) {
		this.tranDt = tranDt;
	}
	public String getTranTm() {
		return tranTm;
	}
	public void setTranTm(String tranTm) {
		this.tranTm = tranTm;
	}
	public String getUserPass() {
		return userPass;
	}
	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}
	
	public String getIMGPATH() {
		return IMGPATH;
	}
	public void setIMGPATH(String iMGPATH) {
		IMGPATH = iMGPATH;
	}
	public String getBankUUID() {
		return bankUUID;
	}
	public void setBankUUID(String bankUUID) {
		this.bankUUID = bankUUID;
	}
	public String getInMno() {
		return inMno;
	}
	public void setInMno(String inMno) {
		this.inMno = inMno;
	}
	public String getMERC_ID() {
		return MERC_ID;
	}
	public void setMERC_ID(String mERC_ID) {
		MERC_ID = mERC_ID;
	}
	public String getIdCardImgPath() {
		return idCardImgPath;
	}
	public void setIdCardImgPath(String idCardImgPath) {
		this.idCardImgPath = idCardImgPath;
	}
	public String getBnkCardmgPath() {
		return bnkCardmgPath;
	}
	public void setBnkCardmgPath(String bnkCardmgPath) {
		this.bnkCardmgPath = bnkCardmgPath;
	}
	public String getTicketImgPath() {
		return ticketImgPath;
	}
	public void setTicketImgPath(String ticketImgPath) {
		this.ticketImgPath = ticketImgPath;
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

	
	/**
	 * Concatenates the fields in declaration order from uuid through RETURNCON into one bracketed
	 * line; a null field prints as the word null, so with only uuid set to "u1" the result starts
	 * "QQRechargeResultInfo [uuid=u1, result=null".
	 */
	@Override
	public String toString() {
		return "QQRechargeResultInfo [uuid=" + uuid + ", result=" + result
				+ ", resCod=" + resCod + ", resMsg=" + resMsg + ", retReNo="
				+ retReNo + ", tranOrdNo=" + tranOrdNo + ", tranAmt="
				+ tranAmt + ", maxStmAmt=" + maxStmAmt + ", stmFeeRate="
				+ stmFeeRate + ", arrivalTime=" + arrivalTime + ", TOKEN_ID="
				+ TOKEN_ID + ", RETURNCODE=" + RETURNCODE + ", inMno=" + inMno
				+ ", userPass=" + userPass + ", tranFeeAmt=" + tranFeeAmt
				+ ", tranCrdNo=" + tranCrdNo + ", tranDt=" + tranDt
				+ ", tranTm=" + tranTm + ", stmAmt=" + stmAmt + ", stmFeeAmt="
				+ stmFeeAmt + ", tolAmt=" + tolAmt + ", idCardImgPath="
				+ idCardImgPath + ", bnkCardmgPath=" + bnkCardmgPath
				+ ", bankUUID=" + bankUUID + ", ticketImgPath=" + ticketImgPath
				+ ", MERC_ID=" + MERC_ID + ", RETURNCON=" + RETURNCON + "]";
	}
	public String getRETURNCODE() {
		return RETURNCODE;
	}
	public void setRETURNCODE(String rETURNCODE) {
		RETURNCODE = rETURNCODE;
	}
	public String getRETURNCON() {
		return RETURNCON;
	}
	public void setRETURNCON(String rETURNCON) {
		RETURNCON = rETURNCON;
	}
	
	
	
}
