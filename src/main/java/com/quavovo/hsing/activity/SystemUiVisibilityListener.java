/*
 * Keeps the album detail toolbar in step with the system bars: it hides the toolbar when the
 * low-profile flag is set and shows it otherwise.
 */
package com.quavovo.hsing.activity;

import android.view.View;

class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    final AlbumDetailActivity activity;

    SystemUiVisibilityListener(AlbumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
            activity.setToolbarVisible(false);
        } else {
            activity.setToolbarVisible(true);
        }
    }
}
