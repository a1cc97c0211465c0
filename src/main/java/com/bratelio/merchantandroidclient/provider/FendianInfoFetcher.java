/*
 * Loads the FendianInfo from the merchant API in the background and reports it through the base
 * class events. It takes no input, so a plain execute() starts it.
 */
package com.bratelio.merchantandroidclient.provider;

import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.FendianInfo;
import com.bratelio.merchantandroidclient.server.Api;

public class FendianInfoFetcher extends DataFetcher<FendianInfo> {

    @Override
    protected FendianInfo doInBackground(Integer... params) {
        FendianInfo info = null;
        try {
            info = Api.getMerchant().getfendian();
        } catch (UserFriendlyException e) {
            exceptionInDoBackground = e;
        }
        return info;
    }
}
