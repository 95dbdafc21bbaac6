/*
 * Relays platform location-provider events to every callback registered on the owning
 * LocationUtil, reading that owner's listener list and LocationManager directly. LocationUtil
 * creates one forwarder and registers it for updates.
 */
package com.quavovo.hsing.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LocationForwarder implements LocationListener {

    final LocationUtil owner;

    LocationForwarder(LocationUtil locationUtil) {
        owner = locationUtil;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {

        // When a provider is enabled, its last known fix is sent flagged as cached. The fix may be
        // null if the provider has none.
        Location location = owner.locationManager.getLastKnownLocation(provider);
        if (owner.listeners != null) {
            for (LocationUtil.LocationCallback callback : owner.listeners) {
                callback.onLocation(location, true);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (owner.listeners != null) {
            for (LocationUtil.LocationCallback callback : owner.listeners) {
                // A disabled provider is reported as a null location, not flagged as cached.
                callback.onLocation(null, false);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (owner.listeners != null) {
            for (LocationUtil.LocationCallback callback : owner.listeners) {
                // Live updates are passed on with the cache flag false.
                callback.onLocation(location, false);
            }
        }
    }
}
