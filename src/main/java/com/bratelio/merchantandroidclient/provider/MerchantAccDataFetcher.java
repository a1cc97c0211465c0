/*
 * Loads the merchant account data in the background with no input. A UserFriendlyException becomes
 * an ErrorEvent, and a returned object becomes an ExecuteCompletedEvent.
 */
package com.bratelio.merchantandroidclient.provider;

import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.MerchantAccData;
import com.bratelio.merchantandroidclient.server.Api;

public class MerchantAccDataFetcher extends DataFetcher<MerchantAccData> {

    @Override
    protected MerchantAccData doInBackground(Integer... integers) {
        MerchantAccData data = null;
        try {
            data = Api.getMerchant().getMerchantAccData();
        } catch (UserFriendlyException e) {
            exceptionInDoBackground = e;
        }
        return data;
    }
}
