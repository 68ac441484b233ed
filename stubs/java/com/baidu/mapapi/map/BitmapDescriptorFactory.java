/*
 * Stand-in for the Baidu map SDK (not served). The map is a renderer and is not rebuilt: MapView
 * shows a plain surface, while BaiduMap keeps its overlays and status and reports status changes
 * the way the SDK does; distances are computed for real.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(SDKInitializer.getContext() == null ? null
                : BitmapFactory.decodeResource(SDKInitializer.getContext().getResources(), resId));
    }

    /**
     * The view drawn at its measured size.
     */
    public static BitmapDescriptor fromView(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }
}
