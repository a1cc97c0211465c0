/*
 * Serializable summary reply holding status strings, two double totals and a list of ListItem
 * rows, where ListItem is a static nested Serializable type with four fields of its own. The list
 * is stored and returned by reference, so changes a caller makes to the returned list show up in
 * this object.
 */
package com.bratelio.merchantandroidclient.entity;

import java.io.Serializable;
import java.util.List;

public class SettHomeInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	private String RETURNCODE;
	private String RETURNCON;
	private double DAYSTLBALENCE;
	private double MONTHSTLBALENCE;
	/**
	 * Null until set, so iterating callers must check; serializing this object also serializes the
	 * list, which needs the list's own class to be Serializable.
	 */
	private List<ListItem> STLLIST;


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
	public double getDAYSTLBALENCE() {
		return DAYSTLBALENCE;
	}
	public void setDAYSTLBALENCE(double dAYSTLBALENCE) {
		DAYSTLBALENCE = dAYSTLBALENCE;
	}
	public double getMONTHSTLBALENCE() {
		return MONTHSTLBALENCE;
	}
	public void setMONTHSTLBALENCE(double mONTHSTLBALENCE) {
		MONTHSTLBALENCE = mONTHSTLBALENCE;
	}
	public List<ListItem> getSTLLIST() {
		return STLLIST;
	}
	public void setSTLLIST(List<ListItem> sTLLIST) {
		STLLIST = sTLLIST;
	}


	/**
	 * Shares its simple name with SettList.ListItem, but the two are distinct types with different
	 * fields, so imports must name the right outer class.
	 */
	public static class ListItem implements Serializable {
		private String MERC_ID;
		private String STLID;
		private String STLDATE;
		private double STLBALENCE;
		public String getMERC_ID() {
			return MERC_ID;
		}
		public void setMERC_ID(String mERC_ID) {
			MERC_ID = mERC_ID;
		}
		public double getSTLBALENCE() {
			return STLBALENCE;
		}
		public void setSTLBALENCE(double sTLBALENCE) {
			STLBALENCE = sTLBALENCE;
		}
		public String getSTLDATE() {
			return STLDATE;
		}
		public void setSTLDATE(String sTLDATE) {
			STLDATE = sTLDATE;
		}
		public String getSTLID() {
			return STLID;
		}
		public void setSTLID(String sTLID) {
			STLID = sTLID;
		}
	}


}
