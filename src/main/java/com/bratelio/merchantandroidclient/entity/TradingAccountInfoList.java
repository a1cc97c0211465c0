/*
 * Wraps a response made of a RETURNCODE, a RETURNCON text and a list of TradingAccountInfo
 * results, with accessors and a toString for logging.
 */
package com.bratelio.merchantandroidclient.entity;

import java.util.List;

public class TradingAccountInfoList {
	private String RETURNCODE;
	private String RETURNCON;
	/**
	 * The getter returns the stored list itself, and it stays null until set.
	 */
	private List<TradingAccountInfo> RESULTLIST;
	
	public TradingAccountInfoList() {
		super();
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
	public List<TradingAccountInfo> getRESULTLIST() {
		return RESULTLIST;
	}
	public void setRESULTLIST(List<TradingAccountInfo> rESULTLIST) {
		RESULTLIST = rESULTLIST;
	}
	
	
	
	/**
	 * The list is printed through its own toString, which in turn calls each element's toString; a
	 * null list prints as null.
	 */
	@Override
	public String toString() {
		return "TradingAccountInfoList [RETURNCODE=" + RETURNCODE
				+ ", RETURNCON=" + RETURNCON + ", RESULTLIST=" + RESULTLIST
				+ "]";
	}
		
}
