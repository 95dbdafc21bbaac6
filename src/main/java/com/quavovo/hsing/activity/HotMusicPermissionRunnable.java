package com.quavovo.hsing.activity;

import com.quavovo.hsing.utils.SharedPrefUtil;

/**
 * Runs once audio permission is granted. The activity callback and the data load run before the
 * grant is persisted under key_audio_permission.
 */
class HotMusicPermissionRunnable implements Runnable {
    final HotMusicActivity activity;

    HotMusicPermissionRunnable(HotMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.onAudioPermissionGranted();
        this.activity.loadData();
        SharedPrefUtil.getInstance().putBoolean3("key_audio_permission", true);
    }
}
