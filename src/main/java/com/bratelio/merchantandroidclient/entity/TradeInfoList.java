/*
 * Groups summary figures (BELANCECOUNT, COUNT, FEE, AMOUNT) with a list of ListItem rows, both
 * serializable. The totals and the list are set independently; nothing here derives one from the
 * other.
 */
package com.bratelio.merchantandroidclient.entity;

import java.io.Serializable;
import java.util.List;

public class TradeInfoList implements Serializable {

    private static final long serialVersionUID = 1L;
    private double BELANCECOUNT;
    /**
     * Stored on its own and never compared with TRDELIST.size(), so a caller that sets a list of 3
     * items and COUNT 10 keeps both values as given.
     */
    private int COUNT;
    private double FEE;
    private double AMOUNT;
    /**
     * The getter hands back the stored reference, so callers share the same list; it stays null
     * until setTRDELIST is called.
     */
    private List<ListItem> TRDELIST;

    public double getBELANCECOUNT() {
        return BELANCECOUNT;
    }

    public void setBELANCECOUNT(double bELANCECOUNT) {
        BELANCECOUNT = bELANCECOUNT;
    }

    public int getCOUNT() {
        return COUNT;
    }

    public void setCOUNT(int cOUNT) {
        COUNT = cOUNT;
    }

    public double getFEE() {
        return FEE;
    }

    public void setFEE(double fEE) {
        FEE = fEE;
    }

    public double getAMOUNT() {
        return AMOUNT;
    }

    public void setAMOUNT(double aMOUNT) {
        AMOUNT = aMOUNT;
    }

    public List<ListItem> getTRDELIST() {
        return TRDELIST;
    }

    public void setTRDELIST(List<ListItem> tRDELIST) {
        TRDELIST = tRDELIST;
    }

    /**
     * A separate class from TradeHomeInfo.ListItem despite the same simple name, so imports must
     * name the outer class to pick the right one.
     */
    public static class ListItem implements Serializable {

        private double BLANCE;
        private String CRDNO;
        private String PID;
        private String LOGNO;
        private String TRDETYP;

        /**
         * Unlike the upper-case fields beside it, this one is camel case, and its accessors follow
         * that spelling.
         */
        private String lastDateNum;

        public String getLastDateNum() {
            return lastDateNum;
        }

        public void setLastDateNum(String lastDateNum) {
            this.lastDateNum = lastDateNum;
        }

        public String getCRDNO() {
            return CRDNO;
        }

        public void setCRDNO(String cRDNO) {
            CRDNO = cRDNO;
        }

        public String getPID() {
            return PID;
        }

        public void setPID(String pID) {
            PID = pID;
        }

        public String getTRDETYP() {
            return TRDETYP;
        }

        public void setTRDETYP(String tRDETYP) {
            TRDETYP = tRDETYP;
        }

        public double getBLANCE() {
            return BLANCE;
        }

        public void setBLANCE(double bLANCE) {
            BLANCE = bLANCE;
        }

        public String getLOGNO() {
            return LOGNO;
        }

        /**
         * The parameter name is spelled differently from the field, but the assignment still
         * writes LOGNO.
         */
        public void setLOGNO(String lNGNO) {
            LOGNO = lNGNO;
        }


    }
}
