package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu location SDK's client: reports this device's position, a setting here as a location simulator gives it. */
public class LocationClient {
    /** Setting (a test may change it): this device's position, bd09ll, with its city and province. */
    public static double latitude = 31.3140;
    public static double longitude = 120.6310;
    public static String city = "苏州市";
    public static String province = "江苏省";
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption locOption = new LocationClientOption();
    private boolean started;

    /**
     * The context is ignored here; the SDK's client needs it to reach its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public LocationClientOption getLocOption() {
        return locOption;
    }

    public void setLocOption(LocationClientOption option) {
        locOption = option;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    /** Asks for one fix; it arrives while the client is started, and never while latitude is NaN (no position). */
    public void requestLocation() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (Double.isNaN(latitude)) {
                return;
            }
            boolean address = locOption.needAddress;
            BDLocation fix = new BDLocation(latitude, longitude, address ? city : null, address ? province : null);
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                if (started) {
                    l.onReceiveLocation(fix);
                }
            }
        });
    }
}
