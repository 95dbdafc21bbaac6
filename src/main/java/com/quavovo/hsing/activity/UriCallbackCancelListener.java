/*
 * Answers the waiting multi-file chooser callback with an empty Uri array and clears it. The
 * choice is then reported as cancelled, and the callback is answered at most once.
 */
package com.quavovo.hsing.activity;

import android.net.Uri;

import com.quavovo.hsing.listener.OnActionListener;

class UriCallbackCancelListener implements OnActionListener{
    final BaseWebViewActivity activity;

    UriCallbackCancelListener(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        if (activity.uploadMessageArray != null) {
            activity.uploadMessageArray.onReceiveValue(new Uri[0]);
            activity.uploadMessageArray = null;
        }
    }
}
