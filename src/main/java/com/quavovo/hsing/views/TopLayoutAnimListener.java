/*
 * When an animation ends, hides the top layout's focusButton, clears its animation, and switches
 * singerLayout to a rounded white background. Start and repeat do nothing.
 */
package com.quavovo.hsing.views;

import android.view.View;
import android.view.animation.Animation;

import com.km.kmusic.R;

class TopLayoutAnimListener implements Animation.AnimationListener {
	final KRoomTopLayout topLayout;

	TopLayoutAnimListener(KRoomTopLayout topLayout) {
		this.topLayout = topLayout;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		topLayout.focusButton.setVisibility(View.GONE);
		topLayout.focusButton.clearAnimation();
		topLayout.singerLayout
				.setBackgroundResource(R.drawable.shape_left_right_round_white);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
