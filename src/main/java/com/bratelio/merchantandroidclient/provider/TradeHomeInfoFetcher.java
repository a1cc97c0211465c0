/*
 * Loads TradeHomeInfo on top of NewDataFetcher, so the optional input comes from the execute
 * arguments rather than from fields.
 */
package com.bratelio.merchantandroidclient.provider;

import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.TradeHomeInfo;
import com.bratelio.merchantandroidclient.server.Api;

public class TradeHomeInfoFetcher extends NewDataFetcher<TradeHomeInfo> {

    @Override
    protected TradeHomeInfo doInBackground(String... strings) {
        TradeHomeInfo info = null;
        try {
            // Only the first argument is used. execute("a", "b") calls getTradeHomeBean("a"), and
            // execute() with no arguments calls the no-argument overload.
            if (strings.length > 0) {
                info = Api.getMerchant().getTradeHomeBean(strings[0]);
            } else {
                info = Api.getMerchant().getTradeHomeBean();
            }
        } catch (UserFriendlyException e) {
            exceptionInDoBackground = e;
        }
        return info;
    }
}
