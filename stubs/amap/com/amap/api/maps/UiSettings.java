// Stand-in for the AMap 3D map SDK (a renderer that draws nothing): does only what the app calls.
package com.amap.api.maps;

/** Drawing only: nothing is drawn here, so the settings are taken and dropped. */
public class UiSettings {
    UiSettings() {
    }

    public void setZoomPosition(int position) {
    }

    public void setLogoBottomMargin(int pixels) {
    }
}
