/*
 * Fetches one TradeDetailInfo for the LOGNO and MERC_ID given to get, on a background thread.
 */
package com.bratelio.merchantandroidclient.provider;

import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.TradeDetailInfo;
import com.bratelio.merchantandroidclient.server.Api;

public class TradeDetailFetcher extends DataFetcher<TradeDetailInfo> {
    String LOGNO;
    String MERC_ID;

    public void get(String LOGNO,String MERC_ID){
        this.LOGNO = LOGNO;
        this.MERC_ID  =MERC_ID;
        this.execute();
    }

    @Override
    protected TradeDetailInfo doInBackground(Integer... integers) {
        TradeDetailInfo info = null;
        try {
            // On a UserFriendlyException, info stays null and the base class posts the stored
            // exception instead of a completion event.
            info = Api.getMerchant().getTradeDetailBean(LOGNO,MERC_ID);
        } catch (UserFriendlyException e) {
            exceptionInDoBackground = e;
        }
        return info;
    }
}
