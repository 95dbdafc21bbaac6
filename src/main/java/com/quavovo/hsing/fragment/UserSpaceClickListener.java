/*
 * Opens UserSpaceActivity for a user in a DailyCharmFragment2 list. The clicked view's tag must
 * hold the row position as an Integer; it indexes charmUsers to get the uid that is passed as
 * "uid".
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.view.View;

import com.quavovo.hsing.activity.UserSpaceActivity;

class UserSpaceClickListener implements View.OnClickListener {
    final DailyCharmFragment2.CharmAdapter holder;

    UserSpaceClickListener(DailyCharmFragment2.CharmAdapter charmAdapter) {
        holder = charmAdapter;
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        Intent intent = new Intent(holder.fragment.getActivity(), UserSpaceActivity.class);
        intent.putExtra("uid", holder.charmUsers.get(pos).mUserInfo.uid);
        holder.fragment.startActivity(intent);
    }
}
