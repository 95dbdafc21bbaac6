/*
 * Runnable that calls requestUpdateInfo, so checkUpdate can start the request on TaskExecutors'
 * long executor.
 */
package com.quavovo.hsing.utils;

class CheckUpdateTask implements Runnable {

    final AppUpdateManager updater;

    CheckUpdateTask(AppUpdateManager updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        updater.requestUpdateInfo();
    }
}
