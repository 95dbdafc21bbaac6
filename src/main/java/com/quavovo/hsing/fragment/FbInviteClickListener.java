/*
 * Invite button handler that asks FindFBFragment to request friends, passing the Facebook name
 * stored at login.
 */
package com.quavovo.hsing.fragment;

import android.view.View;

class FbInviteClickListener implements View.OnClickListener {
    final FindFBFragment fragment;

    FbInviteClickListener(FindFBFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.requestFriends(fragment.fbName);
    }
}
