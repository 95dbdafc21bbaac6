/*
 * A singleton that picks an enabled location provider, delivers that provider's last known fix
 * immediately, and registers a LocationForwarder for further updates. Results and errors go to the
 * registered LocationCallback objects. requestLocation starts delivery and stopLocating ends it.
 * The listener list and LocationManager are package-visible so that the forwarder can read them.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.text.TextUtils;

import com.quavovo.hsing.utils.http.NetworkUtils;

import java.util.ArrayList;

public class LocationUtil {

    private static LocationUtil instance = null;
    LocationManager locationManager = null;
    private LocationListener locationListener = null;
    private String provider = null;
    ArrayList<LocationCallback> listeners = null;

    private LocationUtil(Context context) {
        AppLog.info("location=======", "LocationUtil construction");
        listeners = new ArrayList<LocationCallback>();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationForwarder(this);

    }

    /**
     * 请求所在位置
     */
    public void requestLocation() {

        // Error 0 means there is no network connection. Error 1, further down, means neither the
        // GPS provider nor the network provider is enabled.
        if (!NetworkUtils.isNetworkConnected()) {
            for (LocationCallback callback : listeners) {
                callback.onLocationError(0);
            }
        } else {
            boolean isGPS = false;
            boolean isNetwork = false;
            //判断GPS is enable or not
            try {
                isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetwork = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isGPS || isNetwork) {
                Location location = null;
                try {
                    // When both providers are enabled, the network provider is chosen. For
                    // example, GPS on and network on selects the network provider.
                    if (isGPS && !isNetwork) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        provider = LocationManager.GPS_PROVIDER;
                    } else if (!isGPS && isNetwork) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        provider = LocationManager.NETWORK_PROVIDER;
                    } else if (isGPS && isNetwork) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        provider = LocationManager.NETWORK_PROVIDER;
                    }
                    if (!TextUtils.isEmpty(provider)) {
                        // Updates come at most once an hour (1000 * 60 * 60 = 3,600,000 ms) and
                        // only after a move of at least 100 metres.
                        locationManager.requestLocationUpdates(provider, 1000 * 60 * 60, 100, locationListener);
                    }
                } catch (SecurityException e) {
                    //没有GPS权限，防止app崩溃
                    return;
                }
                // Without location permission the method has already returned, so callers get
                // neither a location nor an error.
                if (location != null && listeners != null) {
                    for (LocationCallback callback : listeners) {
                        callback.onLocation(location, true);
                    }
                }
            } else {
                for (LocationCallback callback : listeners) {
                    callback.onLocationError(1);
                }
            }

        }
    }

    /**
     * 停止请求所在位置
     */
    public void stopLocating() {
        // Removing the forwarder ends the updates started by requestLocation. Registered callbacks
        // stay in the list.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * 获取唯一实例
     */
    public static LocationUtil getInstance(Context context) {
        // Only the first caller's context is used. Contexts passed in later calls are ignored once
        // the instance exists.
        if (instance == null) {
            synchronized (LocationUtil.class) {
                if (instance == null) {
                    synchronized (LocationUtil.class) {
                        instance = new LocationUtil(context);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * A callback already in the list is not added again, so it gets one notification per event.
     */
    public void addListener(LocationCallback listener) {
        if (listeners != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(LocationCallback listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public interface LocationCallback {
        /**
         * isCache is true for a last-known fix, whether delivered by requestLocation or when a
         * provider is enabled, and false for live updates and for a disabled provider.
         */
        void onLocation(Location location, boolean isCache);

        void onLocationError(int error);
    }
}
