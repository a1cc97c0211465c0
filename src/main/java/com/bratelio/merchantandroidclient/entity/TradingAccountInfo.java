package com.bratelio.merchantandroidclient.entity;

/**
 * One branch of the M124 reply as HomeLightToAccount reads it: a FenDian, its code and name.
 */
public class TradingAccountInfo extends FenDian {
	private static final long serialVersionUID = 1L;
}
