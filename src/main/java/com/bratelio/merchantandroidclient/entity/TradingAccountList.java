/*
 * Same response shape as TradingAccountInfoList but holding TradingAccount entries, and without a
 * toString override, so printing it shows only the default class-name-and-hash text.
 */
package com.bratelio.merchantandroidclient.entity;

import java.util.List;

public class  TradingAccountList{
	
	private String RETURNCODE;
	private String RETURNCON;
	/**
	 * Returned by reference from the getter; it stays null until setRESULTLIST is called.
	 */
	private List<TradingAccount> RESULTLIST;
	
	public TradingAccountList() {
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

	public List<TradingAccount> getRESULTLIST() {
		return RESULTLIST;
	}

	public void setRESULTLIST(List<TradingAccount> rESULTLIST) {
		RESULTLIST = rESULTLIST;
	}
	
	
	
	
}
