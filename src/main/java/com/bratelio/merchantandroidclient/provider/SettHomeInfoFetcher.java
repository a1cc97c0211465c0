/*
 * Loads the SettHomeInfo summary in the background with no input. A failure leaves info null, so
 * only the ErrorEvent is posted.
 */
package com.bratelio.merchantandroidclient.provider;

import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.SettHomeInfo;
import com.bratelio.merchantandroidclient.server.Api;

public class SettHomeInfoFetcher extends DataFetcher<SettHomeInfo> {

    @Override
    protected SettHomeInfo doInBackground(Integer... integers) {
        SettHomeInfo info = null;
        try {
            info = Api.getMerchant().getSettHomeBean();
        } catch (UserFriendlyException e) {
            exceptionInDoBackground = e;
        }
        return info;
    }
}
