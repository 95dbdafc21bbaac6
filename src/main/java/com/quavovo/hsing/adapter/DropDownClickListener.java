/*
 * Shows the adapter's shared drop-down popup anchored under the tapped view. Both offsets are
 * converted to pixels, shifting it 37 dp left and 2.67 dp down.
 */
package com.quavovo.hsing.adapter;

import android.view.View;

import com.quavovo.hsing.utils.DensityUtils;

class DropDownClickListener implements View.OnClickListener {
    final SongFriendsAdapter adapter;

    DropDownClickListener(SongFriendsAdapter songFriendsAdapter) {
        this.adapter = songFriendsAdapter;
    }

    @Override
    public void onClick(View v) {
        this.adapter.popupMenu.showAsDropDown(v, DensityUtils.dpToPx(-37.0f), DensityUtils.dpToPx(2.67f));
    }
}
