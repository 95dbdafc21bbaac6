/*
 * Handles the more-menu on UserSpaceActivity. Every click first dismisses the menu, then the item
 * id chooses between opening the report page and toggling the user's block state.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.utils.ApiUrls;

class UserSpaceMenuItemClickListener implements AdapterView.OnItemClickListener {
    final UserSpaceActivity activity;

    UserSpaceMenuItemClickListener(UserSpaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (activity.moreMenu != null) {
            activity.moreMenu.dismiss();
        }
        // Dispatches on the adapter item id, not the position; ids other than 0 and 1 only close
        // the menu.
        switch ((int) id) {
            case 0:
                Intent intent = new Intent(activity,
                        BaseWebViewActivity.class);
                intent.putExtra("actionbar_title",
                        activity.getString(R.string.report_complain));
                intent.putExtra("base_webview_url",
                        ApiUrls.reportReasonUrl);
                intent.putExtra("base_webview_url",
                        ApiUrls.reportReasonUrl);
                // The report page receives its title, the report URL and the uid of the shown
                // user.
                intent.putExtra("extra_uid", activity.uid);
                activity.startActivity(intent);
                break;
            case 1:
                // focusState 1 asks for confirmation before blocking; any other value removes the
                // uid from the block list at once.
                if (activity.focusState == 1) {
                    activity.showAddBlackDialog();
                } else {
                    FriendManager.getInstance().removeBlackList(activity.uid);
                }
                break;
        }
    }
}
