package com.quavovo.hsing.activity;

import com.km.kmusic.R;

/**
 * One tick of the resend countdown. It reschedules itself until countdown runs out.
 */
class ResendCountdownTask implements Runnable {
	final BindPhoneActivity.ResendTimer timer;
	ResendCountdownTask(BindPhoneActivity.ResendTimer timer) {
		this.timer = timer;
	}

	@Override
	public void run() {
		if(timer.activity.countdown > 0){
			timer.activity.sendCodeButton.setText(String.format(timer.activity.getString(R.string.resend_verify_code_d), timer.activity.countdown--));
			timer.activity.scheduleNextTick();
		}else{
			// At zero the timer is cancelled, countdownFinished is cleared and the button returns to its
			// send label.
			timer.activity.countdownTask.cancel();
			timer.activity.countdownFinished = false;
			timer.activity.sendCodeButton.setText(timer.activity.getString(R.string.send_verify_code));
			timer.activity.enableSendCodeButton();
		}
	}
}
