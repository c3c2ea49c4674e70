// Stand-in for the AMap location SDK (a device with AMap's servers behind it): does only what the app calls.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
