/*
 * Stand-in for the Facebook SDK 4.x: told on the main thread whenever the current token changes,
 * from construction until stopTracking().
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> tracking = new ArrayList<AccessTokenTracker>();

    /**
     * Unlike the Facebook SDK, whose constructor throws unless sdkInitialize has run first, this
     * stub starts tracking with no such check.
     */
    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (tracking) {
            if (!tracking.contains(this)) {
                tracking.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (tracking) {
            tracking.remove(this);
        }
    }

    static void notifyChanged(final AccessToken oldToken, final AccessToken newToken) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<AccessTokenTracker> trackers;
                synchronized (tracking) {
                    trackers = new ArrayList<AccessTokenTracker>(tracking);
                }
                for (AccessTokenTracker tracker : trackers) {
                    tracker.onCurrentAccessTokenChanged(oldToken, newToken);
                }
            }
        });
    }
}
