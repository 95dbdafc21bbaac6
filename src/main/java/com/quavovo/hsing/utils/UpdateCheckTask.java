/*
 * Runnable whose run starts the APK download through AppUpdateManager.downloadApk.
 */
package com.quavovo.hsing.utils;

class UpdateCheckTask implements Runnable {
	
	final AppUpdateManager updater;
	
	UpdateCheckTask(AppUpdateManager manager) {
		updater = manager;
	}

	@Override
	public void run() {
		updater.downloadApk();
	}

}
