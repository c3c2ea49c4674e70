// Stand-in for the AMap location SDK (a device with AMap's servers behind it): does only what the app calls.
package com.amap.api.location;

/**
 * Only the interval reaches AMapLocationClient. The other settings concern AMap's servers (mode, address,
 * timeout, cache, latest of a one-off fix); fixes here come from LocationManager, so the setters keep nothing.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    /** The SDK's default: a fix every 2 s. */
    final long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long millis) {
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }
}
