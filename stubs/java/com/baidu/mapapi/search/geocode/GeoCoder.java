package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's geocoder: reverse geocoding from the stand-in's place table.
 * The address is the nearest place's (within 300 m) or "near" it; the places are those within 20 km.
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        List<PoiInfo> near = new ArrayList<>();
        for (PoiInfo p : PlaceTable.places(option.location)) {
            if (p.distance <= 20000) {
                near.add(p);
            }
        }
        String address = "";
        if (!near.isEmpty()) {
            PoiInfo p = near.get(0);
            address = p.distance <= 300 ? p.address : p.province + p.city + p.area + p.name + "附近";
        }
        ReverseGeoCodeResult result = new ReverseGeoCodeResult(address, near);
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetReverseGeoCodeResult(result));
        return true;
    }

    /** Frees the geocoder; nothing is held here. */
    public void destroy() {
    }
}
