/*
 * Performs one playback UI refresh for KMusicActivity. It updates the position text and progress
 * bar at most once a second and redraws the lyrics on every run. It also drives the skip-intro and
 * skip-outro hints from the activity's shared flags and timings. It does nothing unless the
 * activity is playing and both the player and the lyric view are present, and it does not re-post
 * itself.
 */
package com.quavovo.hsing.ui.recorded;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.TextFormatUtils;

/** 播放进度更新任务 */
class PlaybackProgressUpdater2 implements Runnable {

    final KMusicActivity activity;

    PlaybackProgressUpdater2(KMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isPlaying && activity.player != null && activity.lyricView != null) {
            long now = System.currentTimeMillis();
            long playPos = activity.player.getPosition();
            // Throttle: the text and bar change only when 1000 ms have passed since
            // lastUpdateTime, while the lyric redraw below runs on every call.
            if (now - activity.lastUpdateTime >= 1000) {
                long dura = activity.songInfo.getDuration() * 1000L;
                String posStr = TextFormatUtils.formatDuration(playPos);
                activity.positionTextView.setText(posStr);
                // The bar range is 0 to 10000; e.g. playPos 30000 ms of a 120 s song gives 30000 /
                // 120000 * 10000 = 2500.
                activity.playProgressBar.setProgress((int) ((float) playPos / dura * 10000));
                activity.lastUpdateTime = now;
            }
            activity.lyricView.invalidate();

            // The song with id 52794 gets no skip hints.
            if (activity.currentSong.getSongId() != 52794) {

                // 显示跳过
                if (activity.introEndMs >= 10 * 1000) {
                    // 显示跳过头部的提示
                    if (!activity.introAnimStarted && playPos / 1000 == 4) {
                        // Fires once, during the 4000 to 4999 ms window, guarded by
                        // introAnimStarted.
                        activity.hintView.startAnimation(activity.hintAnimation);
                        activity.introAnimStarted = true;
                    }

                    // Whole seconds left before introEndMs, truncated; e.g. introEndMs 15000 and
                    // playPos 8000 give 7.
                    int leftTime = (int) ((activity.introEndMs - playPos)
                            / 1000);
                    if (leftTime >= 4) {
                        activity.hintTextView.setText(String.format(activity.getString(R.string.part_form_start), leftTime));
                        activity.skipButton.setText(R.string.skip_to_start);
                    } else {
                        // With fewer than 4 seconds left, skipToStart runs automatically unless
                        // introSkipped is already set.
                        if (!activity.introSkipped) {
                            activity.skipToStart();
                        }
                    }
                }
                // 显示跳过尾部的提示
                if (activity.totalDuration - activity.outroStart >= 10 * 1000) {
                    // Whole seconds past outroStart, truncated toward zero; e.g. outroStart 200000
                    // and playPos 203500 give 3, which starts the hint animation once.
                    int space = (int) ((playPos - activity.outroStart) / 1000);
                    if (!activity.outroAnimStarted && space == 3) {
                        activity.hintView.startAnimation(activity.hintAnimation);
                        activity.outroAnimStarted = true;
                    } else if (space >= 3) {
                        //进度数字倒数
                        int leftTime = (int) ((activity.totalDuration - playPos) / 1000);
                        // Clamped so the countdown never shows a negative number once playPos
                        // passes totalDuration.
                        if (leftTime < 0) {
                            leftTime = 0;
                        }
                        activity.hintTextView.setText(String.format(activity.getString(R.string.part_form_end), leftTime));
                        activity.skipButton.setText(R.string.skip_to_end);
                    } else if (activity.outroAnimStarted && !activity.outroSkipped) {
                        // Reached only when space is below 3 after the outro animation has already
                        // run, for example after moving back before the third second; skipToEnd is
                        // then called unless outroSkipped is set.
                        activity.skipToEnd();
                    }
                }
            }
        }
    }
}
