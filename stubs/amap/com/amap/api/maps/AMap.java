// Stand-in for the AMap 3D map SDK (a renderer that draws nothing): does only what the app calls.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition cameraPosition;

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Drawing only: the app's own location updates come from AMapLocationClient. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** The map "loads" on the next turn of the main looper. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        if (listener != null) mainHandler.post(listener::onMapLoaded);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    /** Markers on the map (removed ones left out). */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> result = new ArrayList<>();
        for (Marker m : markers) if (!m.isRemoved()) result.add(m);
        return result;
    }

    /** Circles on the map (removed ones left out); no such getter in the SDK, for tests. */
    public List<Circle> getCircles() {
        List<Circle> result = new ArrayList<>();
        for (Circle c : circles) if (!c.isRemoved()) result.add(c);
        return result;
    }

    public void clear() {
        for (Marker m : markers) m.remove();
        for (Circle c : circles) c.remove();
        markers.clear();
        circles.clear();
    }
}
