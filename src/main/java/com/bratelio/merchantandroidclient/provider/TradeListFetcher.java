/*
 * Loads one page of TradeInfoList filtered by a date range and a MERC_ID, with an optional extra
 * JsonObject handed straight to getTradeList.
 */
package com.bratelio.merchantandroidclient.provider;

import com.google.gson.JsonObject;
import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.TradeInfoList;
import com.bratelio.merchantandroidclient.server.Api;

public class TradeListFetcher extends DataFetcher<TradeInfoList> {
    int PAG_NUM;
    int PAG_SIZ;
    String LAST_ELE_ID;
    private String STARTDATE;
    private String ENDDATE;
    private JsonObject extra;
    private String MERC_ID;

    /**
     * The parameters are stored in fields because DataFetcher takes Integer execute arguments,
     * which are unused here. A single instance can be executed only once, so each new page needs a
     * new fetcher.
     */
    public void get(String STARTDATE, String ENDDATE, int PAG_NUM, int PAG_SIZ, String LAST_ELE_ID, String MERC_ID, JsonObject extra) {
        this.PAG_NUM = PAG_NUM;
        this.PAG_SIZ = PAG_SIZ;
        this.LAST_ELE_ID = LAST_ELE_ID;
        this.STARTDATE = STARTDATE;
        this.ENDDATE = ENDDATE;
        this.extra = extra;
        this.MERC_ID = MERC_ID;
        this.execute();
    }

    @Override
    protected TradeInfoList doInBackground(Integer... integers) {
        TradeInfoList response = null;
        try {
            // The argument order matches get's signature, and extra is passed as received, even
            // when it is null.
            response = Api.getMerchant().getTradeList(STARTDATE, ENDDATE, PAG_NUM, PAG_SIZ, LAST_ELE_ID, MERC_ID, extra);
        } catch (UserFriendlyException e) {
            exceptionInDoBackground = e;
        }
        return response;
    }
}
