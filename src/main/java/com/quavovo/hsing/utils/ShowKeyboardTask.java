package com.quavovo.hsing.utils;

import android.view.View;

import java.util.TimerTask;

/**
 * view must be non-null, since run posts to it without a check.
 */
final class ShowKeyboardTask extends TimerTask {

    final View view;

    ShowKeyboardTask(View view) {
        super();
        this.view = view;
    }

    @Override
    public void run() {
        // the timer thread hands the work over to the view's thread
        this.view.post(new ShowKeyboardRunnable(this));
    }
}
