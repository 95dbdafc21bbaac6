/*
 * Stand-in for the analytics SDK's session hooks, under the obfuscated name the app calls
 * (com.d.a.b_2). Pages and sessions are written to the log; see com.analytics.agent.CacheCleaner.
 */
package com.d.a;

import android.content.Context;
import android.util.Log;

import com.analytics.agent.CacheCleaner;

public final class b_2 {
    private static final String TAG = "Analytics";

    private b_2() {
    }

    /** A page leaves the screen (onPause). */
    public static void a(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    /** A page comes on screen (onResume). */
    public static void b(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    /** The app comes to the foreground. */
    public static void c(Context context) {
        Log.d(TAG, "foreground");
    }

    /** The process is about to be killed. */
    public static void d(Context context) {
        CacheCleaner.clearCache(context);
    }
}
