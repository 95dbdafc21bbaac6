/*
 * Opens SearchKRoomActivity from the hot-rooms fragment's activity whenever the search bar this
 * listener is attached to is clicked.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.view.View;

import com.quavovo.hsing.activity.SearchKRoomActivity;

class KRoomSearchClickListener implements View.OnClickListener {
    final KRoomHotFragment fragment;

    KRoomSearchClickListener(final KRoomHotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        this.fragment.startActivity(new Intent(this.fragment.getActivity(), SearchKRoomActivity.class));
    }
}
