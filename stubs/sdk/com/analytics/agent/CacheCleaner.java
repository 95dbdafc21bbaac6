/*
 * Stand-in for the analytics SDK's front (the SDK is not served and its service is not rebuilt).
 * The app calls it under this name and, for the session hooks, under com.d.a.a_2 / com.d.a.b_2.
 * Events are written to the log only; nothing is sent anywhere.
 */
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class CacheCleaner {
    private static final String TAG = "Analytics";
    private static int pendingEvents;

    private CacheCleaner() {
    }

    /** Records one custom event with its attributes. */
    public static synchronized void logEvent(Context context, String eventId, Map<String, String> attributes) {
        pendingEvents++;
        Log.i(TAG, "event " + eventId + " " + attributes);
    }

    /** Switches the SDK's own crash catching; this stand-in installs no crash handler either way. */
    public static void setEnabled(boolean catchUncaughtExceptions) {
    }

    /** Called before the process is killed: hands over the events kept so far. */
    public static synchronized void clearCache(Context context) {
        Log.i(TAG, "flush " + pendingEvents + " events");
        pendingEvents = 0;
    }
}
