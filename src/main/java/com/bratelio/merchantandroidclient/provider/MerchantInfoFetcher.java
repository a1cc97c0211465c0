/*
 * Loads the MerchantSimpleProfile from getMerchantIntro in the background. On a
 * UserFriendlyException the profile stays null, so only the ErrorEvent is posted.
 */
package com.bratelio.merchantandroidclient.provider;

import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.MerchantSimpleProfile;
import com.bratelio.merchantandroidclient.server.Api;

public class MerchantInfoFetcher extends DataFetcher<MerchantSimpleProfile> {

    @Override
    protected MerchantSimpleProfile doInBackground(Integer... integers) {
        MerchantSimpleProfile profile = null;
        try {
            profile = Api.getMerchant().getMerchantIntro();
        } catch (UserFriendlyException e) {
            exceptionInDoBackground = e;
        }
        return profile;
    }
}
