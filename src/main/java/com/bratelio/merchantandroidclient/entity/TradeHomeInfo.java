/*
 * Carries two double totals and a list of dated ListItem entries, all marked Serializable so the
 * whole object can be written out in one go.
 */
package com.bratelio.merchantandroidclient.entity;

import java.io.Serializable;
import java.util.List;

public class TradeHomeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private double DAYTRDE;

	private double MONTHTRDE;

	/**
	 * The getter returns this same list reference, so changes made through it show in this object;
	 * serializing succeeds only if the list implementation stored here is serializable.
	 */
	private List<ListItem> TRDELIST;

	public double getDAYTRDE() {
		return DAYTRDE;
	}

	public void setDAYTRDE(double dAYTRDE) {
		DAYTRDE = dAYTRDE;
	}

	public double getMONTHTRDE() {
		return MONTHTRDE;
	}

	public void setMONTHTRDE(double mONTHTRDE) {
		MONTHTRDE = mONTHTRDE;
	}

	public List<ListItem> getTRDELIST() {
		return TRDELIST;
	}

	public void setTRDELIST(List<ListItem> tRDELIST) {
		TRDELIST = tRDELIST;
	}

	/**
	 * Static, so items exist without an outer instance; it declares no serialVersionUID, so Java
	 * computes one from the class shape.
	 */
	public static class ListItem implements Serializable {

		private String ACDT;

		private double BLANCE;

		public double getBLANCE() {
			return BLANCE;
		}

		public void setBLANCE(double bLANCE) {
			BLANCE = bLANCE;
		}

		public String getACDT() {
			return ACDT;
		}

		public void setACDT(String aCDT) {
			ACDT = aCDT;
		}
	}
}
