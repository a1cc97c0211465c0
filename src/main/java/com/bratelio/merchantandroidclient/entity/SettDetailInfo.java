/*
 * Serializable record of one settlement entry: String identifiers and dates, five double amounts
 * and a String mode, each through a getter and setter that store values unchanged.
 */
package com.bratelio.merchantandroidclient.entity;

import java.io.Serializable;

public class SettDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Dates are plain Strings; no format, and no ordering between start, end and entry date, is
	 * checked.
	 */
	private String STLID;
	private String STLDATE;
	private String STLSTARTDATE;
	private String STLENDDATE;
	/**
	 * Amounts read 0.0 when never set, so an unset amount cannot be told apart from a real zero.
	 */
	private double STLBALENCE;
	private double TRDEBLANCE;
	private double OTHERINCOME;
	private double FEE;
	private double OTHERPAY;
	/**
	 * Unlike the upper-case fields around it, this one's accessors are getSetMod and setSetMod,
	 * which matters to any code that finds properties by accessor name.
	 */
	private String setMod;
	public String getSetMod() {
		return setMod;
	}
	public void setSetMod(String setMod) {
		this.setMod = setMod;
	}
	public double getTRDEBLANCE() {
		return TRDEBLANCE;
	}
	public void setTRDEBLANCE(double tRDEBLANCE) {
		TRDEBLANCE = tRDEBLANCE;
	}
	public String getSTLENDDATE() {
		return STLENDDATE;
	}
	public void setSTLENDDATE(String sTLENDDATE) {
		STLENDDATE = sTLENDDATE;
	}
	public double getOTHERPAY() {
		return OTHERPAY;
	}
	public void setOTHERPAY(double oTHERPAY) {
		OTHERPAY = oTHERPAY;
	}
	public String getSTLID() {
		return STLID;
	}
	public void setSTLID(String sTLID) {
		STLID = sTLID;
	}
	public String getSTLDATE() {
		return STLDATE;
	}
	public void setSTLDATE(String sTLDATE) {
		STLDATE = sTLDATE;
	}
	public double getSTLBALENCE() {
		return STLBALENCE;
	}
	public void setSTLBALENCE(double sTLBALENCE) {
		STLBALENCE = sTLBALENCE;
	}
	public double getOTHERINCOME() {
		return OTHERINCOME;
	}
	public void setOTHERINCOME(double oTHERINCOME) {
		OTHERINCOME = oTHERINCOME;
	}
	public String getSTLSTARTDATE() {
		return STLSTARTDATE;
	}
	public void setSTLSTARTDATE(String sTLSTARTDATE) {
		STLSTARTDATE = sTLSTARTDATE;
	}
	public double getFEE() {
		return FEE;
	}
	public void setFEE(double fEE) {
		FEE = fEE;
	}
	
	
}
