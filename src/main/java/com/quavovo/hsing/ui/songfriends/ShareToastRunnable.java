package com.quavovo.hsing.ui.songfriends;

import android.view.Gravity;

import com.quavovo.hsing.utils.DisplayUtils;
import com.quavovo.hsing.utils.SharedPrefUtil;

class ShareToastRunnable implements Runnable {
    final FriendsSongActivity activity;

    ShareToastRunnable(FriendsSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A null handler skips everything and leaves the flag set; otherwise the flag is cleared
        // before the popup shows.
        if (activity.handler != null) {
            SharedPrefUtil.getInstance().putBoolean("is_show_share_toast",
                    false);
            // Offsets are measured from the window's bottom-right: 7.3dp in from the right, raised
            // by the anchor's height.
            activity.shareToastPopup.showAtLocation(
                    activity.shareAnchorView,
                    (Gravity.BOTTOM | Gravity.RIGHT), DisplayUtils.dpToPx(7.3f),
                    activity.shareAnchorView.getHeight());
        }
    }
}
