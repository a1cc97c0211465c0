/*
 * Builds a fresh MerchantImpl, typed as IMerchant, on every getMerchant call.
 */
package com.bratelio.merchantandroidclient.server;

import com.bratelio.merchantandroidclient.server.impl.MerchantImpl;

public class Api {
	public static IMerchant getMerchant() {
		return new MerchantImpl();
	}
}
