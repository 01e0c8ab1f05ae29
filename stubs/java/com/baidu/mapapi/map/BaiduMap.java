package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu map SDK's map: status, markers and my-location data, kept in memory; moves and touches reported to the listeners. */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    /** Baidu's default centre (Tiananmen, Beijing). */
    MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    final List<MarkerOptions> markers = new ArrayList<>();
    MyLocationData myLocationData;
    OnMapStatusChangeListener statusListener;
    OnMapTouchListener touchListener;
    private final View view;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;

    BaiduMap(View view) {
        this.view = view;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * The type is only stored in this stub and the map looks the same for every type, while the
     * Baidu SDK switches the map's imagery, for example to satellite.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /**
     * Only marker options are accepted here, because any other overlay kind fails the cast, and
     * nothing is returned; the Baidu SDK draws any overlay kind and returns an Overlay.
     */
    public void addOverlay(OverlayOptions options) {
        markers.add((MarkerOptions) options);
        view.invalidate();
    }

    /** Moves the map; a move that changes the status is reported finished once the map has moved. */
    public void animateMapStatus(MapStatus update) {
        final MapStatus next = new MapStatus(update.target != null ? update.target : status.target, update.zoom);
        if (next.zoom == status.zoom && next.target.latitude == status.target.latitude && next.target.longitude == status.target.longitude) {
            return;
        }
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
        }
        status = next;
        view.invalidate();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (statusListener != null) {
                statusListener.onMapStatusChangeFinish(next);
            }
        });
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }
}
