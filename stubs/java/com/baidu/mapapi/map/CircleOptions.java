/*
 * Stand-in for the Baidu map SDK (not served). The map is a renderer and is not rebuilt: MapView
 * shows a plain surface, while BaiduMap keeps its overlays and status and reports status changes
 * the way the SDK does; distances are computed for real.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {

    private LatLng center;
    private int radius;
    private int fillColor;
    private Stroke stroke;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Circle(center, radius);
    }

    /**
     * A circle drawn on the map.
     */
    public static class Circle extends Overlay {
        public final LatLng center;
        public final int radius;

        Circle(LatLng center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }
}
