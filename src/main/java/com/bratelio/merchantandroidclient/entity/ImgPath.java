/*
 * Holds four String values, each behind a plain getter and setter; nothing is checked, so null
 * stays null. Unlike several other beans in this package it does not implement Serializable, so it
 * cannot be passed where a Serializable is required.
 */
package com.bratelio.merchantandroidclient.entity;

public class ImgPath {

	private String RETURNCODE;
	private String RETURNCON;
	private String IMGPATH;
	private String TOKEN_ID;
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
	public String getIMGPATH() {
		return IMGPATH;
	}
	public void setIMGPATH(String iMGPATH) {
		IMGPATH = iMGPATH;
	}
	public String getTOKEN_ID() {
		return TOKEN_ID;
	}
	public void setTOKEN_ID(String tOKEN_ID) {
		TOKEN_ID = tOKEN_ID;
	}
	
}
