/*
 * Handles taps on the recording menu of KMusicActivity by row position: row 0 restarts recording,
 * row 1 stops it only while recordState is 2, and every tap then dismisses menuDialog.
 */
package com.quavovo.hsing.ui.recorded;

import android.view.View;
import android.widget.AdapterView;

/**
 * 录音菜单Item点击事件监听
 */

class RecordedMenuItemClickListener implements AdapterView.OnItemClickListener {

    final KMusicActivity activity;

    RecordedMenuItemClickListener(KMusicActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (position) {
            case 0:
                activity.restartRecord();
                break;
            case 1:
                if (activity.recordState == 2) {
                    // The recording flag is cleared before stopRecord runs.
                    activity.recording = false;
                    activity.stopRecord();
                }
                break;
            default:
                break;
        }
        activity.menuDialog.dismiss();
    }

}
