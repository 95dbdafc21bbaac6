package com.quavovo.hsing.views;

/**
 * The panel's animation thread: steps the transitions while the panel runs, and waits while its
 * surface is released.
 */
class AnimationRunnable implements Runnable {
    final PanelSurfaceView surfaceView;

    AnimationRunnable(PanelSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public void run() {
        while (surfaceView.running) {
            if (!surfaceView.surfaceReleased) {
                surfaceView.animate(surfaceView.mCurrImgCnt);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                if (!surfaceView.running) {
                    break;
                }
            }
        }
    }
}
