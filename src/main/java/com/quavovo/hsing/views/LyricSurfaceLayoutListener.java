/*
 * On every global layout, once the view has a drawer, passes that drawer a rect of the view's
 * current width and height.
 */
package com.quavovo.hsing.views;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class LyricSurfaceLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final LyricSurfaceView surfaceView;

	LyricSurfaceLayoutListener(LyricSurfaceView lyricSurfaceView) {
		surfaceView = lyricSurfaceView;
	}

	@Override
	public void onGlobalLayout() {
		if (surfaceView.drawer != null) {
			surfaceView.drawer.setBounds(new Rect(0, 0, surfaceView.getWidth(), surfaceView.getHeight()));
		}
	}
}
