package com.bratelio.merchantandroidclient.entity;

/**
 * One branch of the M124 reply as HomeLightToAccount logs it: its code and name.
 */
public class TradingAccountInfo {
	private String CODE;
	private String NAME;

	@Override
	public String toString() {
		return "TradingAccountInfo [CODE=" + CODE + ", NAME=" + NAME + "]";
	}
}
