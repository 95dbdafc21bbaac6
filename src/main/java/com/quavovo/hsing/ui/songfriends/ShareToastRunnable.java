/*
 * Delayed task that shows the share hint popup at the bottom-right of the window and writes a
 * false is_show_share_toast flag to shared preferences.
 */
package com.quavovo.hsing.ui.songfriends;

import android.view.Gravity;

import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.SharedPrefUtil;

class ShareToastRunnable implements Runnable {
    final FriendsSongActivity activity;

    ShareToastRunnable(FriendsSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs only while the activity's handler is non-null; otherwise neither the preference nor
        // the popup is touched.
        if (activity.handler != null) {
            SharedPrefUtil.getInstance().putBoolean3("is_show_share_toast",
                    false);
            // The flag is written before the popup is shown. The anchor view supplies the window
            // token, the x offset is 7.3 dp from the right edge, and the y offset equals the
            // anchor's height from the bottom.
            activity.shareToastPopup.showAtLocation(
                    activity.shareAnchorView,
                    (Gravity.BOTTOM | Gravity.RIGHT), DensityUtils.dpToPx(7.3f),
                    activity.shareAnchorView.getHeight());
        }
    }
}
