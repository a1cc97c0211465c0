/*
 * Wraps a reconciliation response of two uppercase return fields and RESULTLIST, a list of
 * SettleAccountsInfoList entries, with plain accessors.
 */
package com.bratelio.merchantandroidclient.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 交易对账实体类
 */
public class TradingSettleAccount implements Serializable{
	
	private   String RETURNCODE;
	private   String RETURNCON;
    private   List<SettleAccountsInfoList> RESULTLIST;
	
	@Override
	public String toString() {
		// Concatenating RESULTLIST calls the list's toString, which renders each element through
		// its own toString.
		return "TradingSettleAccountList [RETURNCODE=" + RETURNCODE + ", RETURNCON=" + RETURNCON + ", RESULTLIST="
				+ RESULTLIST + "]";
	}

	public String getRETURNCODE() {
		return RETURNCODE;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, so the bare
	 * assignment targets the field.
	 */
	public void setRETURNCODE(String rETURNCODE) {
		RETURNCODE = rETURNCODE;
	}

	public String getRETURNCON() {
		return RETURNCON;
	}

	public void setRETURNCON(String rETURNCON) {
		RETURNCON = rETURNCON;
	}

	public List<SettleAccountsInfoList> getRESULTLIST() {
		return RESULTLIST;
	}

	public void setRESULTLIST(List<SettleAccountsInfoList> rESULTLIST) {
		RESULTLIST = rESULTLIST;
	}

	
	

}
