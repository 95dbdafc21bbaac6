/*
 * Global-layout callback that scrolls the activity's scroll view back to the top on every layout
 * pass and then queues a delayed handler message.
 */
package com.quavovo.hsing.ui.songfriends;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.ViewTreeObserver;

class CommentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FriendsSongActivity activity;

    CommentLayoutListener(FriendsSongActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        activity.scrollView.smoothScrollTo(0, 0);
        // Sends message what=5, with this listener as obj, to the activity's handler after 1000
        // ms; the handler's own code decides what it does with the message.
        activity.handler.sendMessageDelayed(
                Message.obtain(activity.handler, 5, this), 1000);
    }
}
