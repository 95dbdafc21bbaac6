/*
 * Handles a tap on a SearchUserListAdapter row. The row's position is pushed onto pendingPositions
 * and stored as clickedPosition. Then UserSpaceActivity is started with the uid of whichever user
 * sits at that position at click time. The adapter's onEvent consumes that queued position when
 * the next event of a subscribed id arrives.
 */
package com.quavovo.hsing.adapter;

import android.content.Intent;
import android.view.View;

import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityNavigator;

class SearchUserListItemClickListener implements View.OnClickListener {
    final SearchUserListAdapter.SearchUserListViewHolder holder;
    final SearchUserListAdapter owner;
    final int position;

    SearchUserListItemClickListener(SearchUserListAdapter.SearchUserListViewHolder holder, SearchUserListAdapter owner, int position) {
        this.holder = holder;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        UserInfo user = (UserInfo) owner.users.get(position);
        owner.pendingPositions.add(position);
        owner.clickedPosition = position;
        Intent intent = new Intent(owner.context, UserSpaceActivity.class);
        intent.putExtra("uid", user.uid);
        ActivityNavigator.startActivitySafely(owner.context, intent);
    }
}
