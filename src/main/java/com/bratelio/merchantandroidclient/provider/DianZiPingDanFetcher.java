/*
 * Fetches one DianZiPingDanInfo from the merchant API, on a background thread, for the LOGNO
 * passed to get.
 */
package com.bratelio.merchantandroidclient.provider;

import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.DianZiPingDanInfo;
import com.bratelio.merchantandroidclient.server.Api;

public class DianZiPingDanFetcher extends DataFetcher<DianZiPingDanInfo> {
    String LOGNO;

    /**
     * An AsyncTask runs only once, so every lookup needs a new fetcher instance and a new listener
     * registration.
     */
    public void get(String LOGNO){
        this.LOGNO = LOGNO;
        this.execute();
    }

    @Override
    protected DianZiPingDanInfo doInBackground(Integer... integers) {
        DianZiPingDanInfo info = null;
        try {
            info = Api.getMerchant().getDanziPindan(LOGNO);
        } catch (UserFriendlyException e) {
            exceptionInDoBackground = e;
        }
        return info;
    }
}
