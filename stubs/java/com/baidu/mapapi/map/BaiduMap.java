/*
 * Stand-in for the Baidu map SDK (not served). The map is a renderer and is not rebuilt: MapView
 * shows a plain surface, while BaiduMap keeps its overlays and status and reports status changes
 * the way the SDK does; distances are computed for real.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps overlays, location data and map status in memory and draws nothing, unlike the SDK's map,
 * which renders them; status changes and the loaded callback are posted to the main thread.
 */
public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private OnMapStatusChangeListener statusListener;
    private MapStatus status;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private boolean myLocationEnabled;
    private float maxZoom = 21;
    private float minZoom = 4;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setIndoorEnable(boolean enable) {
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public void removeOverLays(List<Overlay> remove) {
        overlays.removeAll(remove);
        for (Overlay overlay : remove) {
            overlay.removed = true;
        }
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    void clear() {
        overlays.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /**
     * Moves the map; the listener installed by then hears the finished move on the main thread.
     */
    public void setMapStatus(MapStatusUpdate update) {
        float zoom = Math.max(minZoom, Math.min(maxZoom, update.zoom));
        // the visible box: about 0.0055 degrees of latitude at zoom 16, doubling per level out
        double halfSpan = 360 / Math.pow(2, zoom) / 2;
        LatLng target = update.target;
        LatLngBounds bound = new LatLngBounds(new LatLng(target.latitude - halfSpan, target.longitude - halfSpan),
                new LatLng(target.latitude + halfSpan, target.longitude + halfSpan));
        final MapStatus next = new MapStatus(target, zoom, bound);
        handler.post(() -> {
            status = next;
            if (statusListener != null) {
                statusListener.onMapStatusChangeStart(next);
                statusListener.onMapStatusChangeStart(next, 3);
                statusListener.onMapStatusChange(next);
                statusListener.onMapStatusChangeFinish(next);
            }
        });
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        handler.post(callback::onMapLoaded);
    }
}
