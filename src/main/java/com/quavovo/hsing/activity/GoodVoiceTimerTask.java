/*
 * Background loop that sends message 1 to the activity's handler about once a second for as long
 * as polling stays true.
 */
package com.quavovo.hsing.activity;

import android.os.Message;

class GoodVoiceTimerTask implements Runnable {
	final GoodVoiceCompetitionActivity activity;
	GoodVoiceTimerTask(GoodVoiceCompetitionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		while (activity.polling && !Thread.currentThread().isInterrupted()) {
			try {
				Message.obtain(activity.handler, 1).sendToTarget();
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				activity.polling = false;
				e.printStackTrace();
			}
		}
	}
}
