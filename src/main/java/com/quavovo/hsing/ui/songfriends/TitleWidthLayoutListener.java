/*
 * Global-layout callback that keeps the activity's titleWidth equal to the title view's width plus
 * 34 dp. The first time the title has a non-zero width, it also sizes the title indicator to
 * match.
 */
package com.quavovo.hsing.ui.songfriends;

import android.annotation.SuppressLint;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.quavovo.hsing.utils.DensityUtils;

class TitleWidthLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FriendsSongActivity activity;

    TitleWidthLayoutListener(FriendsSongActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        // Recomputed on every layout pass, so it follows later width changes; for example, if 34
        // dp converts to 102 px, a 200 px title gives 302.
        activity.titleWidth = activity.titleView.getWidth()
                + DensityUtils.dpToPxLegacy(activity.getApplicationContext(),
                34.0f);
        if (!activity.titleWidthSet) {
            // The width stays 0 until the view is measured, so earlier passes are skipped. After
            // that, titleWidthSet stops later passes from resetting the indicator's width and left
            // margin.
            if (activity.titleView.getWidth() != 0) {
                LinearLayout.LayoutParams titleLp = (LinearLayout.LayoutParams) activity.titleIndicator
                        .getLayoutParams();
                titleLp.width = activity.titleView.getWidth();
                titleLp.leftMargin = activity.titleLeftMargin;
                activity.titleIndicator.setLayoutParams(titleLp);
                activity.titleWidthSet = true;
            }
        }
    }
}
