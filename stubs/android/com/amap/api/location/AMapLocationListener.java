// Stand-in for the AMap 1.x location SDK (LocationManagerProxy is in no served version): receives AMap locations (the 1.x listener extends LocationListener).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
