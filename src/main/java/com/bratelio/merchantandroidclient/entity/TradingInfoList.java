/*
 * Holds one settlement-detail record as eleven string fields, reachable both as public fields and
 * through getter and setter pairs that read and write the same storage. Amounts, dates and times
 * are all kept as text, so nothing here parses, validates or formats them. It implements
 * Serializable without declaring a serialVersionUID, so the JVM derives that value from the class
 * shape.
 */
package com.bratelio.merchantandroidclient.entity;

import java.io.Serializable;

/**
 *结算详情
 */
public class TradingInfoList implements Serializable {
    /**
     * 订单号
     */
    public   String ordNo;
    /**
     * 接入机构号
     */
    public   String inMno;
    /**
     * 商户号
     */
    public   String mno;
    /**
     * 商户名称
     */
    public   String mecNm;
    /**
     * 交易日期
     */
    public   String startDt;
    /**
     * 交易时间
     */
    public   String startTm;
    /**
     * 结算状态
     */
    public   String stmSts;
    /**
     * 结算金额
     */
    public   String  stmAmt;
    /**
     * 中间收手续费
     */
    public   String  stmFeeAmt;
    /**
     * 订单总金额
     */
    public   String  tolAmt;
    public   String  usrId;

    @Override
    public String toString() {
        // Prints all eleven fields in declaration order, ending with usrId; a null field appears
        // as the text null through string concatenation.
        return "TradingInfoList [ordNo=" + ordNo + ", inMno=" + inMno + ", mno=" + mno + ", mecNm=" + mecNm
                + ", startDt=" + startDt + ", startTm=" + startTm + ", stmSts=" + stmSts
                + ", stmAmt=" + stmAmt + ", stmFeeAmt=" + stmFeeAmt + ", tolAmt=" + tolAmt + ", usrId=" + usrId + "]";
    }

    /**
     * The accessors add no logic, and because the fields are also public, a value written straight
     * to a field is what the matching getter returns, and the reverse.
     */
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

    public String getStartDt() {
        return startDt;
    }

    public void setStartDt(String startDt) {
        this.startDt = startDt;
    }

    public String getStartTm() {
        return startTm;
    }

    public void setStartTm(String startTm) {
        this.startTm = startTm;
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

    public String getUsrId() {
        return usrId;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }
}
