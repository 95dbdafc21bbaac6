/*
 * On click, calls the activity's initViews and then loadCheckedFriends, in that order, on the
 * InviteFriendChorusActivity it was built with.
 */
package com.quavovo.hsing.activity;

import android.view.View;

class InviteFriendConfirmListener implements View.OnClickListener {
    final InviteFriendChorusActivity activity;

    InviteFriendConfirmListener(InviteFriendChorusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.initViews();
        this.activity.loadCheckedFriends();
    }
}
