/*
 * Holds ten double totals whose names pair an AMT field with a COUNT field, behind plain getters
 * and setters. The class is not Serializable, unlike TradeDetailInfo, and every field reads as 0.0
 * until set, so an unset total and a real zero look the same.
 */
package com.bratelio.merchantandroidclient.entity;

public class TradeSumInfo {

    /**
     * Amounts use double, so sums built from these values can pick up binary rounding error;
     * display code should round to the needed scale.
     */
    private double CONSUMEAMT;

    /**
     * COUNT fields are doubles too, so they can hold fractions and need casting for integer use,
     * for example (int) 3.0 gives 3.
     */
    private double CONSUMECOUNT;

    private double PREAUTHCOMAMT;

    private double PREAUTHCOMCOUNT;

    /**
     * This REPREAUTHCOM pair is separate from the PREAUTHCOM pair above; setting one pair never
     * changes the other.
     */
    private double REPREAUTHCOMAMT;

    private double REPREAUTHCOMCOUNT;

    private double RETURNGOODAMT;

    private double RETURNGOODCOUNT;

    private double REVOCATIONAMT;

    private double REVOCATIONCOUNT;
    
    
    /**
     * Accessor order differs from field order; each method reads or writes only its named field.
     */
    public double getPREAUTHCOMCOUNT() {
        return PREAUTHCOMCOUNT;
    }

    public void setPREAUTHCOMCOUNT(double pREAUTHCOMCOUNT) {
        PREAUTHCOMCOUNT = pREAUTHCOMCOUNT;
    }

    public double getREPREAUTHCOMAMT() {
        return REPREAUTHCOMAMT;
    }

    public void setREPREAUTHCOMAMT(double rEPREAUTHCOMAMT) {
        REPREAUTHCOMAMT = rEPREAUTHCOMAMT;
    }

    public double getREVOCATIONAMT() {
        return REVOCATIONAMT;
    }

    public void setREVOCATIONAMT(double rEVOCATIONAMT) {
        REVOCATIONAMT = rEVOCATIONAMT;
    }

    public double getRETURNGOODCOUNT() {
        return RETURNGOODCOUNT;
    }

    public void setRETURNGOODCOUNT(double rETURNGOODCOUNT) {
        RETURNGOODCOUNT = rETURNGOODCOUNT;
    }

    public double getREPREAUTHCOMCOUNT() {
        return REPREAUTHCOMCOUNT;
    }

    public void setREPREAUTHCOMCOUNT(double rEPREAUTHCOMCOUNT) {
        REPREAUTHCOMCOUNT = rEPREAUTHCOMCOUNT;
    }

    public double getRETURNGOODAMT() {
        return RETURNGOODAMT;
    }

    public void setRETURNGOODAMT(double rETURNGOODAMT) {
        RETURNGOODAMT = rETURNGOODAMT;
    }

    public double getPREAUTHCOMAMT() {
        return PREAUTHCOMAMT;
    }

    public void setPREAUTHCOMAMT(double pREAUTHCOMAMT) {
        PREAUTHCOMAMT = pREAUTHCOMAMT;
    }

    public double getCONSUMEAMT() {
        return CONSUMEAMT;
    }

    public void setCONSUMEAMT(double cONSUMEAMT) {
        CONSUMEAMT = cONSUMEAMT;
    }

    public double getCONSUMECOUNT() {
        return CONSUMECOUNT;
    }

    public void setCONSUMECOUNT(double cONSUMECOUNT) {
        CONSUMECOUNT = cONSUMECOUNT;
    }



    /**
     * Last accessor pair; nothing in the class totals or compares these fields with each other.
     */
    public double getREVOCATIONCOUNT() {
        return REVOCATIONCOUNT;
    }

    public void setREVOCATIONCOUNT(double rEVOCATIONCOUNT) {
        REVOCATIONCOUNT = rEVOCATIONCOUNT;
    }

}
