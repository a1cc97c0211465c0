/*
 * Serializable list reply: count and money totals plus a list of ListItem rows, each carrying
 * identifiers, a date, an amount and an int RN. Every accessor stores and returns values
 * unchanged, so the list is shared by reference with whoever set it.
 */
package com.bratelio.merchantandroidclient.entity;

import java.io.Serializable;
import java.util.List;

public class SettList implements Serializable {

	private static final long serialVersionUID = 1L;

	private double BELANCECOUNT;
	/**
	 * COUNT is held apart from STLLIST; nothing here keeps it equal to the list's size, so a count
	 * of 20 can sit beside a list of 5 rows.
	 */
	private int COUNT;
	private double PAY;
	private double INCOME;
	private List<ListItem> STLLIST;
	
	/**
	 * Declared apart from the other totals but handled the same way: a double that stays 0.0 until
	 * set.
	 */
	private double BELANCEFEECOUNT;
	
	
	public double getBELANCEFEECOUNT() {
		return BELANCEFEECOUNT;
	}

	public void setBELANCEFEECOUNT(double bELANCEFEECOUNT) {
		BELANCEFEECOUNT = bELANCEFEECOUNT;
	}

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

	public double getPAY() {
		return PAY;
	}

	public void setPAY(double pAY) {
		PAY = pAY;
	}

	public double getINCOME() {
		return INCOME;
	}

	public void setINCOME(double iNCOME) {
		INCOME = iNCOME;
	}

	public List<ListItem> getSTLLIST() {
		return STLLIST;
	}

	public void setSTLLIST(List<ListItem> sTLLIST) {
		STLLIST = sTLLIST;
	}


	
	/**
	 * Differs from SettHomeInfo.ListItem: this row adds LAST_DATA_ID, PID and RN, and spells its
	 * amount STLBLANCE with getSTLBLANCE, so code moving rows between the two must map the amount
	 * by hand.
	 */
	public static class ListItem implements Serializable {
		private String LAST_DATA_ID;
		private String MERC_ID;
		private String STLID;
		private String STLDATE;
		private String PID;
		private double STLBLANCE;
		/**
		 * RN is an int and reads 0 when never set; nothing here gives it meaning or checks its
		 * range.
		 */
		private int RN;
		public String getLAST_DATA_ID() {
			return LAST_DATA_ID;
		}
		public void setLAST_DATA_ID(String lAST_DATA_ID) {
			LAST_DATA_ID = lAST_DATA_ID;
		}
		public String getMERC_ID() {
			return MERC_ID;
		}
		public void setMERC_ID(String mERC_ID) {
			MERC_ID = mERC_ID;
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
		public String getPID() {
			return PID;
		}
		public void setPID(String pID) {
			PID = pID;
		}
		public double getSTLBLANCE() {
			return STLBLANCE;
		}
		public void setSTLBLANCE(double sTLBLANCE) {
			STLBLANCE = sTLBLANCE;
		}
		public int getRN() {
			return RN;
		}
		public void setRN(int rN) {
			RN = rN;
		}
		
	}

}
