/*
 * Finishes the given ads activity when its action listener fires, so that action closes the ads
 * screen.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.listener.OnActionListener;

class AdsFinishCallback implements OnActionListener {

    final AdsActivity activity;

    AdsFinishCallback(AdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        activity.finish();
    }
}
