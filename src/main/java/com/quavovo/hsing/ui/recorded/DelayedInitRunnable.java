/*
 * Deferred task that sets up the activity's player, skipping the call when playerInitialized shows
 * it is already done.
 */
package com.quavovo.hsing.ui.recorded;

class DelayedInitRunnable implements Runnable {

    final KMusicActivity activity;

    DelayedInitRunnable(KMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.playerInitialized) {
            activity.initPlayer();
        }
    }
}
