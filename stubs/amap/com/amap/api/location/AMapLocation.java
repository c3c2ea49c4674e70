// Stand-in for the AMap location SDK (a device with AMap's servers behind it): does only what the app calls.
package com.amap.api.location;

import android.location.Location;

/** A successful fix (error code 0); coordinates are the device's, unchanged. */
public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }
}
