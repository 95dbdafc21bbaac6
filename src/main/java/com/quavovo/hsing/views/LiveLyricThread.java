/*
 * Every 50 ms this loop logs the current mic id and posts the top layout's progressUpdater to the
 * view's thread. It runs until lyricRunning goes false or the thread is interrupted.
 */
package com.quavovo.hsing.views;

import android.util.Log;

class LiveLyricThread implements Runnable {
	final KRoomTopLayout topLayout;

	LiveLyricThread(KRoomTopLayout topLayout) {
		this.topLayout = topLayout;
	}

	@Override
	public void run() {
		topLayout.lyricRunning = true;
		while (topLayout.lyricRunning && !Thread.currentThread().isInterrupted()) {
			Log.i("TEST","liveLyricThread "
					+ (topLayout.currentMic == null ? 0 : topLayout.currentMic
							.getId()));
			try {
				topLayout.post(topLayout.progressUpdater);
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
				topLayout.lyricRunning = false;
				// sleep clears the interrupt flag when it throws; setting it again lets the loop
				// condition see the interrupt.
				Thread.currentThread().interrupt();
			}
		}
	}
}
