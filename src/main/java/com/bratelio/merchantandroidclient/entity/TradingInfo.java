/*
 * Serializable response wrapper pairing RETURNCODE and RETURNCON with a list of TradingInfoList
 * results. It declares no serialVersionUID, so Java computes one from the class shape.
 */
package com.bratelio.merchantandroidclient.entity;

import java.io.Serializable;
import java.util.List;

public class TradingInfo implements Serializable {

	private String RETURNCODE;
	private String RETURNCON;
	/**
	 * Serializing succeeds only if the stored list implementation and its TradingInfoList elements
	 * are themselves serializable.
	 */
	private List<TradingInfoList> RESULTLIST;

	public List<TradingInfoList> getRESULTLIST() {
		return RESULTLIST;
	}
	
	
	
	/**
	 * Concatenation renders null fields as null and the list through its own toString.
	 */
	@Override
	public String toString() {
		return "TradingInfo [RETURNCODE=" + RETURNCODE + ", RETURNCON="
				+ RETURNCON + ", RESULTLIST=" + RESULTLIST + "]";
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

	public void setRESULTLIST(List<TradingInfoList> rESULTLIST) {
		RESULTLIST = rESULTLIST;
	}	

}
