/*
 * Runnable that refreshes the playback UI. Each run redraws the lyric view. At most once per
 * second of wall-clock time, it also updates the elapsed-time text and, unless the user is
 * dragging, the progress bar, both from the player's current position.
 */
package com.quavovo.hsing.ui.recorded;

import com.quavovo.hsing.utils.TextFormatUtils;

class PlaybackProgressUpdater implements Runnable {

    final PlaybackActivity activity;

    PlaybackProgressUpdater(PlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.player != null) {
            activity.lyricView.invalidate();
            long nowMillis = System.currentTimeMillis();
            long timeInterval = nowMillis - activity.elapsedMillis;
            if (timeInterval >= 1000) {
                long playerPos = activity.player.getPosition();
                activity.inTimeText.setText(TextFormatUtils.formatDuration(playerPos));
                if (!activity.isTracking) {
                    activity.progressBar.setProgress((int) playerPos);
                }
                activity.elapsedMillis = nowMillis;
            }
        }
    }
}
