/*
 * When run, lets the user rate again by turning off the rating bar's indicator-only mode.
 */
package com.quavovo.hsing.activity;

class EnableRatingRunnable implements Runnable {
	final GoodVoiceRateActivity activity;
	EnableRatingRunnable(GoodVoiceRateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
        activity.ratingBar.setIsIndicator(false);
	}
}
