package com.quavovo.hsing.activity;

import com.quavovo.hsing.utils.SharedPrefUtil;

/**
 * Starts and at once releases a microphone recording, so that the audio permission is asked for,
 * before the grant is persisted under key_audio_permission.
 */
class HotMusicPermissionRunnable implements Runnable {
    final HotMusicActivity activity;

    HotMusicPermissionRunnable(HotMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.startRecording();
        this.activity.onRetry();
        SharedPrefUtil.getInstance().putBoolean3("key_audio_permission", true);
    }
}
