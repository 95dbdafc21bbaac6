/*
 * Click listener bound to an InviteFriendChorusActivity. Its onClick takes no action and it only
 * holds the activity reference.
 */
package com.quavovo.hsing.activity;

import android.view.View;

class InviteFriendClickListener implements View.OnClickListener {
    final InviteFriendChorusActivity activity;

    InviteFriendClickListener(InviteFriendChorusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    }
}
