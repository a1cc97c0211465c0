/*
 * Holds one trade detail record as private fields behind plain getters and setters, serializable
 * as a whole. Most fields are Strings, but TRADEBLANCE and FEE are double and SIGNFLAG is int, so
 * those three read back as 0.0 or 0 when never set rather than null.
 */
package com.bratelio.merchantandroidclient.entity;

import java.io.Serializable;

public class TradeDetailInfo implements Serializable {


    /**
     * Fixed at 1L so that serialized instances keep matching this class; changing it, or changing
     * a field's type, makes existing serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String CRDNO;

    /**
     * As a double, an unset value and a real zero look the same, and binary floating point cannot
     * hold every decimal fraction exactly, so formatting for display should round.
     */
    private double TRADEBLANCE;

    private String LOGNO;

    private String HASCOUPON;

    private String BATNO;

    private String TXNTM;

    private String TXNTYP;

    private String QUERYNO;

    private String PAYTYP;

    private String POSNO;

    /**
     * A primitive int defaulting to 0; the setter stores any integer without checking it against a
     * set of allowed values.
     */
    private int SIGNFLAG;

    private String ISMEMBER;

    private String MERCCNM;

    private String OPERATOR;

    /**
     * Same as TRADEBLANCE: a double whose unset state reads as 0.0.
     */
    private double FEE;

    public int getSIGNFLAG() {
        return SIGNFLAG;
    }

    public void setSIGNFLAG(int sIGNFLAG) {
        SIGNFLAG = sIGNFLAG;
    }

    public String getPAYTYP() {
        return PAYTYP;
    }

    public void setPAYTYP(String pAYTYP) {
        PAYTYP = pAYTYP;
    }

    public String getPOSNO() {
        return POSNO;
    }

    public void setPOSNO(String pOSNO) {
        POSNO = pOSNO;
    }

    public String getISMEMBER() {
        return ISMEMBER;
    }

    public void setISMEMBER(String iSMEMBER) {
        ISMEMBER = iSMEMBER;
    }

    public String getMERCCNM() {
        return MERCCNM;
    }

    public void setMERCCNM(String mERCCNM) {
        MERCCNM = mERCCNM;
    }

    public String getOPERATOR() {
        return OPERATOR;
    }

    public void setOPERATOR(String oPERATOR) {
        OPERATOR = oPERATOR;
    }

    public String getCRDNO() {
        return CRDNO;
    }

    public void setCRDNO(String cRDNO) {
        CRDNO = cRDNO;
    }

    public double getTRADEBLANCE() {
        return TRADEBLANCE;
    }

    public void setTRADEBLANCE(double tRADEBLANCE) {
        TRADEBLANCE = tRADEBLANCE;
    }

    public String getLOGNO() {
        return LOGNO;
    }

    public void setLOGNO(String lOGNO) {
        LOGNO = lOGNO;
    }

    public String getHASCOUPON() {
        return HASCOUPON;
    }

    public void setHASCOUPON(String hASCOUPON) {
        HASCOUPON = hASCOUPON;
    }

    public String getBATNO() {
        return BATNO;
    }

    public void setBATNO(String bATNO) {
        BATNO = bATNO;
    }

    public String getTXNTM() {
        return TXNTM;
    }

    public void setTXNTM(String tXNTM) {
        TXNTM = tXNTM;
    }

    public String getTXNTYP() {
        return TXNTYP;
    }

    public void setTXNTYP(String tXNTYP) {
        TXNTYP = tXNTYP;
    }

    public String getQUERYNO() {
        return QUERYNO;
    }

    public void setQUERYNO(String qUERYNO) {
        QUERYNO = qUERYNO;
    }

    public double getFEE() {
        return FEE;
    }

    public void setFEE(double fEE) {
        FEE = fEE;
    }

}
