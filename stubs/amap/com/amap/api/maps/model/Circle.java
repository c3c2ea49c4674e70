// Stand-in for the AMap 3D map SDK (a renderer that draws nothing): does only what the app calls.
package com.amap.api.maps.model;

public final class Circle {
    private final CircleOptions options;
    private boolean removed;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    /** Drawing only: nothing is drawn here. */
    public void setStrokeWidth(float width) {
    }

    public double getRadius() {
        return options.getRadius();
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
    }
}
