/*
 * Timer tick for the frame animation that hands each step to the UI thread as a fresh
 * FrameAnimUpdater, because the timer thread must not touch views.
 */
package com.quavovo.hsing.ui.recorded;

import java.util.TimerTask;

class FrameAnimTask extends TimerTask {

    final KMusicActivity activity;

    FrameAnimTask(KMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new FrameAnimUpdater(this));
    }
}
