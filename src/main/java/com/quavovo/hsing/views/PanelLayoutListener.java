package com.quavovo.hsing.views;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

/**
 * Once the panel is laid out, picks the part of the 480x480 frame that its visible height shows:
 * the frame is drawn over a screen-wide square, so a panel shorter than wide shows the middle
 * band rather than the top.
 */
class PanelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PanelSurfaceView surfaceView;

    PanelLayoutListener(PanelSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public void onGlobalLayout() {
        int width = surfaceView.getWidth();
        int height = surfaceView.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        surfaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (height < width) {
            int top = (480 - 480 * height / width) / 2;
            surfaceView.mSrcRect = new Rect(0, top, 480, top + 480);
        }
    }
}
