/*
 * Opens UserSpaceActivity for a tapped charm ranking row. The row view's tag holds the position
 * stored in onBindViewHolder, and that item's user uid goes into the "uid" extra, started from the
 * adapter's enclosing fragment.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.model.CharmUserItem;

class CharmItemClickListener implements OnClickListener {
    final DailyCharmFragment.CharmRankAdapter adapter;

    CharmItemClickListener(DailyCharmFragment.CharmRankAdapter rankAdapter) {
        this.adapter = rankAdapter;
    }

    @Override
    public void onClick(View v) {
        int position = ((Integer) v.getTag()).intValue();
        Intent intent = new Intent(this.adapter.fragment.getActivity(), UserSpaceActivity.class);
        intent.putExtra("uid", ((CharmUserItem) this.adapter.items.get(position)).mUserInfo.uid);
        this.adapter.fragment.startActivity(intent);
    }
}
