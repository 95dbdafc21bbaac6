/*
 * Computes the progress view's geometry on the first global layout that reports a nonzero width,
 * then stops listening. Widths scale from the view width: 534 px gives a progressWidth of 10 px
 * and a scale of about 13.3. The 17.33 dp background band is centred vertically, and the 8 dp mask
 * is centred within it. The 14.33 dp progress marker starts at the band's top and is centred
 * horizontally.
 */
package com.quavovo.hsing.views;

import android.view.ViewTreeObserver;

import com.quavovo.hsing.utils.DensityUtils;

class MoveVoiceProgressLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final MoveVoiceProgressView progressView;

	MoveVoiceProgressLayoutListener(MoveVoiceProgressView progressView) {
		this.progressView = progressView;
	}

	@Override
	public void onGlobalLayout() {
		int width = progressView.getWidth();
		if (width == 0) {
			return;
		}
		progressView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

		progressView.viewWidth = width;
		progressView.progressWidth = progressView.viewWidth / 53.4f;

		progressView.scale = progressView.viewWidth / 40.05f;

		progressView.bgRect.left = 0;
		progressView.bgRect.right = progressView.viewWidth;
		progressView.bgRect.top = (progressView.getHeight() - DensityUtils.dpToPx(17.33f)) / 2;
		progressView.bgRect.bottom = progressView.bgRect.top + DensityUtils.dpToPx(17.33f);

		progressView.maskRect.top = progressView.bgRect.top + (progressView.bgRect.height() - DensityUtils.dpToPx(8f)) / 2;
		progressView.maskRect.bottom = progressView.maskRect.top + DensityUtils.dpToPx(8f);

		progressView.progressRect.left = (progressView.viewWidth - progressView.progressWidth) / 2;
		progressView.progressRect.right = progressView.progressRect.left + progressView.progressWidth;
		progressView.progressRect.top = progressView.bgRect.top;
		progressView.progressRect.bottom = progressView.progressRect.top + DensityUtils.dpToPx(14.33f);
	}
}
