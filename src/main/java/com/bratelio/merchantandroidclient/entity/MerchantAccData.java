/*
 * Serializable account reply holding an int flag, two amounts as double and two status strings,
 * each through a getter and setter that store values unchanged.
 */
package com.bratelio.merchantandroidclient.entity;

import java.io.Serializable;

public class MerchantAccData implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * An int, so it reads 0 when never set; the code gives no meaning to particular values.
	 */
	private int ISUSEREXIST;
	/**
	 * Amounts are doubles and read 0.0 when never set, so an unset amount cannot be told apart
	 * from a real zero.
	 */
	private double NOCURRENTSTL;//{在途金额}	
	private double CASHACCOUNTBAL;//{现金账户余额}	
	private String RETURNCODE;
    private String RETURNCON;
	
	public int getISUSEREXIST() {
		return ISUSEREXIST;
	}
	public void setISUSEREXIST(int iSUSEREXIST) {
		ISUSEREXIST = iSUSEREXIST;
	}
	public double getNOCURRENTSTL() {
		return NOCURRENTSTL;
	}
	public void setNOCURRENTSTL(double nOCURRENTSTL) {
		NOCURRENTSTL = nOCURRENTSTL;
	}
	public double getCASHACCOUNTBAL() {
		return CASHACCOUNTBAL;
	}
	public void setCASHACCOUNTBAL(double cASHACCOUNTBAL) {
		CASHACCOUNTBAL = cASHACCOUNTBAL;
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
