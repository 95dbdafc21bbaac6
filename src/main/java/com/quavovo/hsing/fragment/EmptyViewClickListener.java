/*
 * Retry handler for the friends empty view: it hides the view, shows the loading view and asks the
 * fragment to request the list again.
 */
package com.quavovo.hsing.fragment;

import android.view.View;

class EmptyViewClickListener implements View.OnClickListener {
    final ContactsFriendsFragment fragment;

    EmptyViewClickListener(ContactsFriendsFragment contactsFriendsFragment) {
        fragment = contactsFriendsFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.emptyView.setVisibility(View.INVISIBLE);
        fragment.loadingView.show();
        fragment.requestFriends();
    }
}
