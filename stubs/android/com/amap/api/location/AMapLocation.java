// Stand-in for the AMap 1.x location SDK (LocationManagerProxy is in no served version): a located position.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(String provider) {
        super(provider);
    }
}
