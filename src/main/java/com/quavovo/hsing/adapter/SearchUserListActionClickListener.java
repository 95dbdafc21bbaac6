/*
 * Handles the action button of one SearchUserListAdapter row. It queues the row's position for the
 * adapter's onEvent and records it as clickedPosition, in either case. Then it opens a chat if the
 * user now at that position is focused, or otherwise calls FriendManager.focus with 3104, an event
 * id the adapter subscribes to.
 */
package com.quavovo.hsing.adapter;

import android.view.View;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.FriendManager;

class SearchUserListActionClickListener implements View.OnClickListener {
    final SearchUserListAdapter.SearchUserListViewHolder holder;
    final SearchUserListAdapter owner;
    final int position;

    SearchUserListActionClickListener(SearchUserListAdapter.SearchUserListViewHolder holder, SearchUserListAdapter owner, int position) {
        this.holder = holder;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        UserInfo user = (UserInfo) owner.users.get(position);
        owner.pendingPositions.add(position);
        owner.clickedPosition = position;

        if (FriendManager.getInstance().isFocused(user.uid)) {
            holder.openChat(user);
        } else {
            FriendManager.getInstance().focus(user.uid, 3104);
        }
    }
}
