/*
 * Opens the user space screen for a tapped row of the daily charm ranking. It finds the user by
 * the row position that the adapter stored as the view's tag.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.view.View;

import com.quavovo.hsing.activity.UserSpaceActivity;

class CharmItemClickListener2 implements View.OnClickListener {
    final com.quavovo.hsing.fragment.DailyCharmFragment3.CharmRankAdapter adapter;

    CharmItemClickListener2(com.quavovo.hsing.fragment.DailyCharmFragment3.CharmRankAdapter charmRankingAdapter) {
        adapter = charmRankingAdapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is set to the bound position in onBindViewHolder, which is why it can be cast
        // straight to Integer.
        int position = (Integer)v.getTag();
        Intent intent2 = new Intent(adapter.getFragment().getActivity(), UserSpaceActivity.class);
        intent2.putExtra("uid", adapter.charmUsers.get(position).mUserInfo.uid);
        adapter.getFragment().startActivity(intent2);

    }
}
