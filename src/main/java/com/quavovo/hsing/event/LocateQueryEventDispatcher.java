/*
 * Relays location query results to registered ImSessionListener objects and reports the device
 * position to native code. A single eagerly created instance holds a concurrent listener queue.
 * dispatchEvent switches on the JSON "method" value: it posts sub-type codes to the main thread
 * and passes data and error payloads, as the full JSON text, on the calling thread. As a
 * LocationUtil callback, onLocation forwards latitude, longitude and a value derived from the
 * current user's sex to LocateInterface.SetLocateInfo.
 */
package com.quavovo.hsing.event;

import JNI.pack.LocateInterface;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.LocationUtil;
import com.quavovo.hsing.utils.UserInfoManager;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class LocateQueryEventDispatcher implements LocationUtil.LocationCallback {

    /**
     * Built when the class loads, which also runs the locator field initializer, so the
     * application instance must already exist at that point.
     */
    private static LocateQueryEventDispatcher instance = new LocateQueryEventDispatcher();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls
     * dispatchEvent.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ConcurrentLinkedQueue<ImSessionListener> listeners =
            new ConcurrentLinkedQueue<>();
    private LocateQueryEventDispatcher() {
    }
    public static LocateQueryEventDispatcher getInstance()
    {
        return instance;
    }
    public void addListener(final ImSessionListener listener)
    {
        if (listener != null) {
            // Remove then add keeps one entry per listener and moves a re-added listener to the
            // end.
            listeners.remove(listener);
            listeners.add(listener);
        }
    }
    public void removeListener(final ImSessionListener listener) {
        listeners.remove(listener);
    }
    public void dispatchEvent(final JSONObject js) {

        try {
            switch (js.getInt("method")) {
            case 1:
                // Read before posting, so a missing sub_type is caught below and nothing is
                // posted.
                final int subtype = js.getInt("sub_type");
                // Sub-type listeners are notified on the main thread
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifySubType(subtype);
                    }
                });
                break;
            case 2:
                // Listeners get the whole event as JSON text, including the method key, not just a
                // data field.
                notifyLocateData(js.toString());
                break;
            case 3:
                notifyLocateError(js.toString());
                break;
            // Unknown method codes are ignored.
            default:
                break;
            }
        } catch (JSONException e) {
            // A missing or non-integer method or sub_type drops the event without logging.
            return;
        }
    }
    private void notifySubType(final int subType) {
        for (ImSessionListener l : listeners) {
            if (l != null) {
                l.onCode(subType);
            }
        }
    }
    private void notifyLocateData(final String text) {
        for (ImSessionListener l : listeners) {
            if (l != null) {
                l.onText(text);
            }
        }
    }
    private void notifyLocateError(final String text) {
        for (ImSessionListener l : listeners) {
            if (l != null) {
                l.onError(text);
            }
        }
    }
    @Override
    public void onLocation(Location mLocation, boolean fine) {
        // Null locations are ignored.
        if (mLocation != null) {
            int sex = UserInfoManager.getInstance().getCurrentUser().sex;
            // The third argument is the current user's sex plus one, so a stored 0 is sent as 1.
            LocateInterface.SetLocateInfo(mLocation.getLatitude(),
                    mLocation.getLongitude(),
                    sex + 1);
            // A coarse fix stops location updates after this single report; a fine fix leaves them
            // running.
            if (!fine)
                locator.stopLocating();
            AppLog.info("location=======", "LocateQueryEventDispatcher report location");
        }
    }

    @Override
    public void onLocationError(int errCode) {
    }
    LocationUtil locator = LocationUtil.getInstance(HSingApplication.getInstance());
    long lastLocateTime;
}
