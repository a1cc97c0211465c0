/*
 * Bare holder of three public, unchecked String fields; RESULTLIST is kept as a single String, not
 * as a list.
 */
package com.bratelio.merchantandroidclient.entity;

public class DianZiPingDanInfo{
	
	public String RETURNCODE;
	public String RETURNCON;
	public String RESULTLIST;
}
