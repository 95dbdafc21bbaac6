package com.quavovo.hsing.activity;

import com.quavovo.hsing.listener.OnActionListener;

/** Starts the ad's skip countdown. */
class SkipStartListener implements OnActionListener {

    final AdsActivity activity;

    SkipStartListener(AdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        activity.skipButton.start2();
    }
}
