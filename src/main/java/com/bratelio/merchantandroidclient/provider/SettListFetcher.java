/*
 * Loads one page of SettList for a start and end date, using the page number, page size and last
 * element id stored by get before execute.
 */
package com.bratelio.merchantandroidclient.provider;

import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.SettList;
import com.bratelio.merchantandroidclient.server.Api;

public class SettListFetcher extends DataFetcher<SettList>{
    int PAG_NUM;
    int PAG_SIZ;
    String LAST_ELE_ID;
    private String STARTDATE;
    private String ENDDATE;

    public void get(String STARTDATE, String ENDDATE, int PAG_NUM, int PAG_SIZ, String LAST_ELE_ID) {
        this.PAG_NUM = PAG_NUM;
        this.PAG_SIZ = PAG_SIZ;
        this.LAST_ELE_ID = LAST_ELE_ID;
        this.STARTDATE = STARTDATE;
        this.ENDDATE = ENDDATE;
        this.execute();
    }

    @Override
    protected SettList doInBackground(Integer... integers) {
        SettList response = null;
        try {
            // The arguments keep get's order. The result is reported with isListResult false
            // unless SettList is itself a java.util.List, since the base class decides that
            // through an instanceof check.
            response = Api.getMerchant().getSettList(STARTDATE,ENDDATE,PAG_NUM, PAG_SIZ, LAST_ELE_ID);
        } catch (UserFriendlyException e) {
            exceptionInDoBackground = e;
        }
        return response;
    }
}
