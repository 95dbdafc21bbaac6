/*
 * Scroll callback that fades the toolbar colour according to scroll progress and stores that
 * progress on the activity.
 */
package com.quavovo.hsing.ui.songfriends;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.ColorUtils;
import com.quavovo.hsing.views.CustomScrollView;

class ScrollColorListener implements CustomScrollView.OnScrollChangedListener {
    final FriendsSongActivity activity;

    ScrollColorListener(FriendsSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged(int scrollY, int maxY) {
        // The ratio is scrollY divided by maxY, so 150 of 300 gives 0.5; a maxY of 0 produces
        // Infinity or NaN in float math instead of throwing.
        activity.scrollRatio = (1.0f * scrollY) / maxY;
        // The colour is interpolated from the start constant to the orange resource using scrollY
        // against maxY.
        activity.getToolbar().setBackgroundColor(
                ColorUtils.interpolateColor(scrollY, maxY, 0xFFFFFF, activity
                        .getResources().getColor(R.color.orange)));
    }
}
