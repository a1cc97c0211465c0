/*
 * Delivers a location to the caller's listener. When GPS is enabled and a cached GPS fix exists,
 * that fix is handed over at once. Otherwise network updates are requested through a static
 * wrapper listener. Each call that reaches the network path unregisters the previous wrapper, so
 * at most one such registration is active, and it lasts until the next such call.
 */
package com.bratelio.merchantandroidclient.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LocationHelper {
	public static final String TAG = LocationHelper.class.getSimpleName();

	private static LocationListener sNetworkListener;

	public static void asyncGetLocation(final Context context, final LocationListener locationListener) {
		Log.d(TAG, "LocationHelper asyncGetLocation");
        //获取地理位置管理器
		LocationManager locationManager = null;
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			/*获取定位信息：最近的一次定位信息*/
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			
			// A null locationListener skips this early return even when a fix exists, and the call
			// falls through to the network request.
			if (location != null && locationListener != null) {
				Log.d(TAG, "location != null");
				//调用获取信息方法
				locationListener.onLocationChanged(location);
				return;
			}
		}
		
		/*通过网络定位，最短间隔1秒、最小距离100米更新位置信息*/
		Log.d(TAG, "locationManager.requestLocationUpdates");
		// Removing the prior wrapper also stops updates to an earlier caller's listener.
		if (sNetworkListener != null) {
			locationManager.removeUpdates(sNetworkListener);
		}
		sNetworkListener = new LocationListener() {
            // Holds the last location this wrapper forwarded.
            Location lastKnownLocation;

            @Override
			public void onLocationChanged(Location location) {
				Log.d(TAG, "locationManager.onLocationChanged");
                // The first update is always forwarded. Later ones are forwarded only when
                // latitude or longitude differs exactly, so repeated identical fixes are dropped.
                if(lastKnownLocation == null){
                    lastKnownLocation = location;
                    if (locationListener != null) {
                        locationListener.onLocationChanged(location);
                    }
                }else if(location!=null
                        && (lastKnownLocation.getLongitude() != location.getLongitude() || lastKnownLocation.getLatitude() != location.getLatitude())){
                    lastKnownLocation = location;
                    if (locationListener != null) {
                        locationListener.onLocationChanged(location);
                    }
                }
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				Log.d(TAG, "locationManager.onStatusChanged");
			}

			@Override
			public void onProviderEnabled(String provider) {
				Log.d(TAG, "locationManager.onProviderEnabled");
			}

			@Override
			public void onProviderDisabled(String provider) {
				Log.d(TAG, "locationManager.onProviderDisabled");
			}
		};
		// Updates come at least 1000 ms and 100 m apart. This overload delivers callbacks on the
		// calling thread's Looper, so the caller needs one.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 100, sNetworkListener);
		
	}
	
}
