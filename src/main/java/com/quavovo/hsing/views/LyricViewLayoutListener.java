/*
 * Once the view has a width, calls updateLayout on each layout and stops listening after the first
 * call that returns true.
 */
package com.quavovo.hsing.views;

import android.view.ViewTreeObserver;

class LyricViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final LyricView lyricView;

	LyricViewLayoutListener(LyricView lyricView) {
		this.lyricView = lyricView;
	}

	@Override
	public void onGlobalLayout() {
		if (lyricView.getWidth() == 0) {
			return;
		}
		if (lyricView.updateLayout()) {
			lyricView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}
}
