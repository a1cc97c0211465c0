/*
 * Performs either a login or a password change through the DataFetcher flow. login() and
 * modifyPsw() set the mode and arguments and then call execute(), and doInBackground branches on
 * type.
 */
package com.bratelio.merchantandroidclient.provider;

import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.server.Api;
import com.bratelio.merchantandroidclient.server.HttpClientWithAuth;

public class UserLogin extends DataFetcher<Boolean> {

    String NEWPASS;
    String OLDPASS;
    String RENEWPASS;
    /**
     * 0, the default, makes doInBackground call auth(). modifyPsw sets it to 1, and any non-zero
     * value selects modifyPassword.
     */
    int type = 0;

    public void modifyPsw(String newpass, String renewpass, String oldpass) {
        NEWPASS = newpass;
        RENEWPASS = renewpass;
        OLDPASS = oldpass;
        type = 1;
        execute();
    }

    public void login() {
        execute();
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        // Because this starts at false, a caught failure returns false, with the exception kept in
        // exceptionInDoBackground.
        Boolean data = false;
        try {
            if (type == 0)
                data = new HttpClientWithAuth().auth();
            else
                data = Api.getMerchant().modifyPassword(NEWPASS, RENEWPASS, OLDPASS);
        } catch (UserFriendlyException e) {
            exceptionInDoBackground = e;
        }
        return data;
    }
}
