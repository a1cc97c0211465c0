/*
 * Holds string constants for six payment or transaction kinds. All are lowercase except
 * GATHERING_CANCEL, which is mixed case.
 */
package com.bratelio.merchantandroidclient.ui;

public class TYPE {
	public static final String CREDIT_CARD = "creditcard";
	public static final String BALANCE = "balance";
	public static final String MPOS_SIGN = "mpos_sign";
	public static final String BANK_TRANSFER = "banktransfer";
	public static final String GATHERING = "gathering";
	public static final String GATHERING_CANCEL = "GatheringCancel";//收款撤销
}
