/*
 * Sends each tagged message at four levels to both BuglyLog and the platform Log. The
 * null-skipping info and warn helpers write only to the platform Log. startTimer and stopTimer
 * measure elapsed wall-clock time per tag, sharing one map that is created lazily.
 */
package com.quavovo.hsing.utils;

import android.util.Log;

import com.tencent.bugly.crashreport.BuglyLog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class AppLog{
    public static boolean enabled = true;
    public static int level = 0;
    public static int maxLines = 100;
    public static ArrayList<String> history = new ArrayList<String>();
    static FileOutputStream fileStream = null;

    public static void debug(String tag, String msg) {
        BuglyLog.d(tag, msg);
        Log.d(tag, msg);
    }


    public static void info(String tag, String msg) {
        BuglyLog.i(tag, msg);
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        BuglyLog.w(tag, msg);
        Log.w(tag, msg);
    }


    public static void error(String tag, String msg) {
        BuglyLog.e(tag, msg);
        Log.e(tag, msg);
    }


    /**
     * Skips null messages entirely, and unlike info it writes nothing to BuglyLog.
     */
    public static void infoIfNotNull(String tag, String msg) {
        if (msg != null) {
            Log.i(tag, msg);
        }
    }

    public static void warnIfNotNull(String tag, String msg) {
        if (msg != null) {
            Log.w(tag, msg);
        }
    }

    /**
     * Maps each tag to its start time in milliseconds. It is created by the first startTimer call.
     */
    private static HashMap<String, Long> timers;

    public static void startTimer(String tag) {
        if (null == timers) {
            timers = new HashMap<String, Long>();
        }
        // Starting a tag that is already running overwrites its start, so only the latest start is
        // measured.
        timers.put(tag, System.currentTimeMillis());
    }

    public static void stopTimer(String tag) {
        // remove both reads and clears the entry, so a second stopTimer for the same tag takes the
        // else branch and logs the raw current time instead of a duration.
        Long startAt = timers.remove(tag);
        if (null != startAt) {
            // Example: started at 1000 ms and stopped at 1250 ms, this logs "time tag --> 250".
            Log.i("TEST", "time " + tag + " --> " + (System.currentTimeMillis() - startAt));
        } else {
            Log.i("TEST", "time " + tag + " --> " + System.currentTimeMillis());
        }
    }
}
