/*
 * Handles taps on PlaybackActivity's re-record menu by reopening KMusicActivity with the current
 * song, sound effect, pitch shift, mode and lyrics copied into extras, and then finishing
 * playback. Position 0 restarts with extra_rerecord set to true. Position 1 continues with it set
 * to false, and only in mode 2. Every tap ends by dismissing rerecordDialog.
 */
package com.quavovo.hsing.ui.recorded;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quavovo.hsing.utils.ActivityNavigator;

class PlaybackMenuItemListener implements AdapterView.OnItemClickListener {

    final PlaybackActivity activity;

    PlaybackMenuItemListener(PlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (position) {
            case 0:
                Intent reintent = new Intent(activity,
                        KMusicActivity.class);
                reintent.putExtra("song", activity.song);
                reintent.putExtra("sound_effect", activity.soundEffect);
                reintent.putExtra("updown_key", activity.pitchShift);
                reintent.putExtra("extra_mode", activity.mode);
                reintent.putExtra("extra_lyric", activity.lyrics);
                reintent.putExtra("extra_rerecord", true);
                ActivityNavigator.startActivitySafely(activity, reintent);
                activity.finish();
                break;
            case 1:
                // In any mode other than 2, position 1 starts nothing, and only the dismiss below
                // runs.
                if (activity.mode == 2) {
                    Intent resintent = new Intent(activity,
                            KMusicActivity.class);
                    resintent.putExtra("song", activity.song);
                    resintent.putExtra("sound_effect", activity.soundEffect);
                    resintent.putExtra("updown_key", activity.pitchShift);
                    resintent.putExtra("extra_mode", activity.mode);
                    resintent.putExtra("extra_lyric", activity.lyrics);
                    resintent.putExtra("extra_rerecord", false);
                    ActivityNavigator
                            .startActivitySafely(activity, resintent);
                    activity.finish();
                }
                break;
        }
        // Runs for every position, including positions that match no case, so the menu always
        // closes; for positions 0 and 1 it runs after finish() has already been called.
        activity.rerecordDialog.dismiss();
    }
}
