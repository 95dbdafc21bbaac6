/*
 * Runnable that passes the top layout's getMillisecond value, truncated to an int, to
 * updateProgress.
 */
package com.quavovo.hsing.views;

class ProgressUpdater implements Runnable {
	final KRoomTopLayout topLayout;

	ProgressUpdater(KRoomTopLayout topLayout) {
		this.topLayout = topLayout;
	}

	@Override
	public void run() {
		topLayout.updateProgress((int) topLayout.getMillisecond());
	}
}
