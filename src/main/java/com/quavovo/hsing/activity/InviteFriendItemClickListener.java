/*
 * Toggles one friend's selection in the chorus invite list. A tap on an unselected row checks it
 * and adds the user through the activity. A tap on a selected row unchecks it and removes the
 * user. At most five friends can be checked, and a non-blank search box is cleared before the
 * toggle.
 */
package com.quavovo.hsing.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.UserItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class InviteFriendItemClickListener implements View.OnClickListener {
    /**
     * Rebuilt from checkedFriends on every click, so it is only a snapshot of uids used for the
     * membership test below.
     */
    private List<Integer> selectedUids;
    final InviteFriendChorusActivity.InviteFriendAdapter adapter;
    final UserItem user;
    final InviteFriendChorusActivity.InviteFriendViewHolder holder;

    InviteFriendItemClickListener(InviteFriendChorusActivity.InviteFriendAdapter adapter, UserItem user,
                                  InviteFriendChorusActivity.InviteFriendViewHolder holder) {
        this.adapter = adapter;
        this.user = user;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Only a non-blank search box is cleared. Whitespace-only text is left as it is.
        if (!TextUtils.isEmpty(this.adapter.chorusActivity.searchEditText.getText().toString().trim())) {
            this.adapter.chorusActivity.searchEditText.setText("");
        }

        this.selectedUids = new ArrayList<>();
        Iterator iterator;
        if (this.adapter.chorusActivity.checkedFriends.size() > 0) {
            iterator = this.adapter.chorusActivity.checkedFriends.iterator();

            while(iterator.hasNext()) {
                UserItem item = (UserItem)iterator.next();
                this.selectedUids.add(item.mUid);
            }
        }

        // Membership is tested by uid, not by object, so a different UserItem with the same uid
        // counts as already selected.
        if (!this.selectedUids.contains(this.user.mUid)) {
            // The cap applies only to adding, never to removing. With five checked, a sixth tap
            // shows a toast; with four checked, the user is added, making five.
            if (this.adapter.chorusActivity.checkedFriends.size() >= 5) {
                Toast.makeText(HSingApplication.getInstance(),
                        R.string.invite_chorus_max_person, Toast.LENGTH_SHORT).show();
            } else {
                this.holder.checkView.setImageResource(R.drawable.checked_green);
                this.adapter.chorusActivity.addCheckedFriend(this.user);
            }
        } else {
            this.holder.checkView.setImageResource(R.drawable.checked_blank);
            this.adapter.chorusActivity.removeCheckedFriend(this.user);
        }

    }
}
