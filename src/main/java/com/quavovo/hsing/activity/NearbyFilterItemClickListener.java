/*
 * Applies a gender filter chosen from the nearby-friends filter list. It closes the filter dialog,
 * writes genderFilter on the activity, reloads the nearby list and swaps the toolbar title to
 * match. The value written here is the one NearbyFriendsRefreshListener passes to its position
 * query.
 */
package com.quavovo.hsing.activity;

import android.view.View;
import android.widget.AdapterView;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.ToolbarUtils;

class NearbyFilterItemClickListener implements AdapterView.OnItemClickListener {
    final NearbyFriendsActivity activity;

    NearbyFilterItemClickListener(NearbyFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.activity.filterDialog != null) {
            this.activity.filterDialog.dismiss();
        }

        // Position 0 sets filter 1 with the man icon title, 1 sets 2 with the woman icon title,
        // and 2 sets 0 and restores the plain text title. Any other position changes nothing after
        // the dialog is closed.
        switch (position) {
            case 0:
                this.activity.genderFilter = 1;
                this.activity.refreshNearby();
                // refreshNearby runs before the toolbar is updated; both toolbar calls keep
                // backListener on the back button.
                ToolbarUtils.setCustomTitleView(
                        this.activity.getToolbar(),
                        this.activity,
                        this.activity.getRightTitle(R.drawable.login_ic_man),
                        this.activity.getResources().getDrawable(R.drawable.selector_ab_back_btn),
                        this.activity.backListener
                );
                break;
            case 1:
                this.activity.genderFilter = 2;
                this.activity.refreshNearby();
                ToolbarUtils.setCustomTitleView(
                        this.activity.getToolbar(),
                        this.activity,
                        this.activity.getRightTitle(R.drawable.login_ic_woman),
                        this.activity.getResources().getDrawable(R.drawable.selector_ab_back_btn),
                        this.activity.backListener
                );
                break;
            case 2:
                this.activity.genderFilter = 0;
                this.activity.refreshNearby();
                ToolbarUtils.setBackTitleRes(
                        this.activity.getToolbar(),
                        this.activity,
                        R.string.near_song_friends,
                        this.activity.backListener
                );
                break;
            default:
                break;
        }
    }
}
