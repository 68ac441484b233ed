/*
 * Stand-in for the Baidu map SDK (not served). The map is a renderer and is not rebuilt: MapView
 * shows a plain surface, while BaiduMap keeps its overlays and status and reports status changes
 * the way the SDK does; distances are computed for real.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
