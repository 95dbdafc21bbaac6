/*
 * Runnable that calls com.d.a.b_2.d with the application, then kills the app's own process.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.HSingApplication;

final class ProcessKiller implements Runnable {
    ProcessKiller() {
    }

    public void run() {
        com.d.a.b_2.d(HSingApplication.getInstance());
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
