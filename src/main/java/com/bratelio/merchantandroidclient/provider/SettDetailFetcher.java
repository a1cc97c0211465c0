/*
 * Fetches one SettDetailInfo, in the background, for the STLID and MERC_ID passed to get, and
 * reports it through the base class events.
 */
package com.bratelio.merchantandroidclient.provider;

import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.SettDetailInfo;
import com.bratelio.merchantandroidclient.server.Api;

public class SettDetailFetcher extends DataFetcher<SettDetailInfo>{
    String STLID;
    String MERC_ID;

    /**
     * The fields are set before execute so that doInBackground reads them. The same instance
     * cannot serve a second get, because an AsyncTask runs only once.
     */
    public void get(String STLID, String MERC_ID) {
        this.STLID = STLID;
        this.MERC_ID = MERC_ID;
        this.execute();
    }

    @Override
    protected SettDetailInfo doInBackground(Integer... integers) {
        SettDetailInfo response = null;
        try {
            response = Api.getMerchant().getSettDetailBean(STLID, MERC_ID);
        } catch (UserFriendlyException e) {
            exceptionInDoBackground = e;
        }
        return response;
    }
}
