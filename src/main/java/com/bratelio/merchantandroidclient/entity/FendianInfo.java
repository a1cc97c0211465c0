/*
 * Serializable holder of reply status strings plus an ArrayList of FenDian entries; FenDian is
 * Serializable too, so the whole object serializes as one.
 */
package com.bratelio.merchantandroidclient.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class FendianInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String RETURNCODE;
	public String RETURNCON;
	public String TOKEN_ID;
	public String MERC_ID;
	public ArrayList<FenDian> RESULTLIST;
}
