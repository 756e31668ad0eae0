// Stand-in for the AMap 1.x location SDK (LocationManagerProxy is in no served version): location requests; this device has no location, so no location is ever delivered.
package com.amap.api.location;

import android.content.Context;

public class LocationManagerProxy {
    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
    }

    public void removeUpdates(AMapLocationListener listener) {
    }
}
