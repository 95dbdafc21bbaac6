/*
 * Hides MainActivity's cover guide layout on click. GONE is used, so the layout no longer takes up
 * space.
 */
package com.quavovo.hsing.activity;

import android.view.View;

class MainHideBannerListener implements View.OnClickListener {
    final MainActivity activity;

    MainHideBannerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.coverGuideLayout.setVisibility(View.GONE);
    }
}
