/*
 * Runnable that stops the playback thread, stops and clears the player if one exists, and resets
 * the play button icon; a second run skips the player step because the field is then null.
 */
package com.quavovo.hsing.ui.recorded;

import com.km.kmusic.R;

class PlaybackStopTask implements Runnable {

    final PlaybackActivity activity;

    PlaybackStopTask(PlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.stopPlaybackThread();
        if (activity.player != null) {
            activity.player.stopPlayback();
            activity.player = null;
        }
        activity.playImage.setBackgroundResource(R.drawable.record_play_ic);
    }
}
