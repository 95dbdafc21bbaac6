/*
 * Answers the waiting single upload callback with null, meaning no file was chosen. It then clears
 * the field so the callback is not answered twice.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.listener.OnActionListener;

class ValueCallbackResetListener implements OnActionListener {
    final BaseWebViewActivity activity;

    ValueCallbackResetListener(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        if (activity.uploadMessage != null) {
            activity.uploadMessage.onReceiveValue(null);
            activity.uploadMessage = null;
        }
    }
}
