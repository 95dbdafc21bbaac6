/*
 * Applies the sing mode picked from a list dialog: position p selects mode p + 1 for the current
 * song, position 5 selects nothing, and the dialog is dismissed in every case.
 */
package com.quavovo.hsing.ui.recorded;

import android.view.View;
import android.widget.AdapterView;

class SingModeItemClickListener implements AdapterView.OnItemClickListener {

    final KMusicActivity activity;

    SingModeItemClickListener(KMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != 5) {
            activity.applyMode(position + 1, activity.currentSong.SongId);
        }
        activity.singModeDialog.dismiss();
    }
}
