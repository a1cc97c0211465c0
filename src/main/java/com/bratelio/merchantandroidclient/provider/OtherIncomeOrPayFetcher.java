/*
 * Loads a List of OtherPayIncome for a STLID and MERC_ID, choosing income or pay through the
 * ISINCOME flag sent to getOtherPayIncome.
 */
package com.bratelio.merchantandroidclient.provider;

import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.OtherPayIncome;
import com.bratelio.merchantandroidclient.server.Api;

import java.util.List;

public class OtherIncomeOrPayFetcher extends DataFetcher<List<OtherPayIncome>> {
    int ISINCOME;
    String MERC_ID;
    private String STLID;

    public void getIncome(String STLID,String MERC_ID){
        // getIncome sends ISINCOME 0 and getPay sends 1. The API receives these numbers exactly as
        // given.
        this.ISINCOME = 0;
        this.STLID = STLID;
        this.MERC_ID = MERC_ID;
        this.execute();
    }

    public void getPay(String STLID,String MERC_ID){
        this.ISINCOME = 1;
        this.STLID = STLID;
        this.MERC_ID = MERC_ID;
        this.execute();
    }

    @Override
    protected List<OtherPayIncome> doInBackground(Integer... integers) {
        // A list result reaches listeners with isListResult set to true and the first element's
        // class.
        List<OtherPayIncome> result = null;
        try {
            result = Api.getMerchant().getOtherPayIncome(ISINCOME, STLID, MERC_ID);
        } catch (UserFriendlyException e) {
            exceptionInDoBackground = e;
        }
        return result;
    }
}
