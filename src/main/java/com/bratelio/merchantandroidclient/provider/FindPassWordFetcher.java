/*
 * Sends the mer_sn, bank_no and phone values given to findPsd to the merchant findPassword call on
 * a background thread, and reports the Boolean reply.
 */
package com.bratelio.merchantandroidclient.provider;

import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.server.Api;

public class FindPassWordFetcher extends DataFetcher<Boolean> {
    String mer_sn,bank_no,phone;

    public void findPsd(String mer_sn,String bank_no,String phone){
        this.mer_sn = mer_sn;
        this.bank_no = bank_no;
        this.phone = phone;
        this.execute();
    }

    @Override
    protected Boolean doInBackground(Integer... integers) {
        // Starts as false, so a failed call returns false. The base class still posts only the
        // stored exception as an error, not the false value.
        Boolean ret = false;
        try {
            ret = Api.getMerchant().findPassword(mer_sn, bank_no, phone);
        } catch (UserFriendlyException e) {
            exceptionInDoBackground = e;
        }
        return ret;
    }
}
