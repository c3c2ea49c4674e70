// Stand-in for the AMap 3D map SDK (a renderer that draws nothing): does only what the app calls.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Records the privacy notice; this stand-in draws nothing either way. */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
