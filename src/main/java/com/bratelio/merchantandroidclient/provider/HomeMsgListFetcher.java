/*
 * Loads one page of NoticeMessage items from getGongGao, using the page number, page size and last
 * element id given to get.
 */
package com.bratelio.merchantandroidclient.provider;

import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.NoticeMessage;
import com.bratelio.merchantandroidclient.server.Api;

import java.util.List;

public class HomeMsgListFetcher extends DataFetcher<List<NoticeMessage>> {
    int PAG_NUM;
    int PAG_SIZ;
    int LAST_ELE_ID;

    public void get(int PAG_NUM, int PAG_SIZ, int LAST_ELE_ID) {
        this.PAG_NUM = PAG_NUM;
        this.PAG_SIZ = PAG_SIZ;
        this.LAST_ELE_ID = LAST_ELE_ID;
        this.execute();
    }

    @Override
    protected List<NoticeMessage> doInBackground(Integer... integers) {
        // A List result makes the base class post isListResult true, with NoticeMessage as the
        // element class, or Object.class for an empty page. A null list after a failure posts only
        // the error.
        List<NoticeMessage> response = null;
        try {
            response = Api.getMerchant().getGongGao(PAG_NUM, PAG_SIZ, LAST_ELE_ID);
        } catch (UserFriendlyException e) {
            exceptionInDoBackground = e;
        }
        return response;
    }
}
