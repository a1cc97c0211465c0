/*
 * Posts a Location's longitude and latitude, with the IMEI, to the merchant API in the background,
 * and reports the Boolean reply through the base class events.
 */
package com.bratelio.merchantandroidclient.provider;

import android.location.Location;

import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.server.Api;

public class LocationReporter extends DataFetcher<Boolean> {
    Location location;
    String IMEI;

    public void report(Location location, String IMEI) {
        this.location = location;
        this.IMEI = IMEI;
        this.execute();
    }

    @Override
    protected Boolean doInBackground(Integer... integers) {
        try {
            // location must be non-null when report is called. Longitude is passed before latitude
            // in this call.
            Boolean result = Api.getMerchant().postLocation(location.getLongitude(), location.getLatitude(), IMEI);
            return result;
        } catch (UserFriendlyException e) {
            exceptionInDoBackground = e;
            return null;
        }
    }
}
