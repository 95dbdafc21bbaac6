/*
 * Advances the activity's shared frameIndex by one on each tick. Ticks 1 to 3 show the three frame
 * bitmaps in turn, and the fourth tick calls onFramesFinished.
 */
package com.quavovo.hsing.ui.recorded;

class FrameAnimUpdater implements Runnable {

    final FrameAnimTask task;

    FrameAnimUpdater(FrameAnimTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // When the view is gone or the activity is finishing, the tick is dropped without
        // advancing frameIndex.
        if (task.activity.frameAnimView != null && !task.activity.isFinishing()) {
            task.activity.frameIndex++;
            switch (task.activity.frameIndex) {
                case 1:
                    task.activity.frameAnimView.getImageView().setImageBitmap(task.activity.frameBitmap1);
                    break;
                case 2:
                    task.activity.frameAnimView.getImageView().setImageBitmap(task.activity.frameBitmap2);
                    break;
                case 3:
                    task.activity.frameAnimView.getImageView().setImageBitmap(task.activity.frameBitmap3);
                    break;
                case 4:
                    task.activity.onFramesFinished();
                    break;
                // Ticks after the fourth reach this branch and change nothing.
                default:
                    break;
            }
        }
    }
}
