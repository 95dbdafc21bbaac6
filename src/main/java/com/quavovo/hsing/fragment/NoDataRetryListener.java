/*
 * Retries the hot-room load through KRoomHotFragment.loadRooms when the clicked view is the
 * no-data root layout; other view ids are ignored.
 */
package com.quavovo.hsing.fragment;

import android.view.View;

import com.km.kmusic.R;

class NoDataRetryListener implements View.OnClickListener {
    final KRoomHotFragment fragment;

    NoDataRetryListener(final KRoomHotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.no_data_root_layout) {
            this.fragment.loadRooms();
        }
    }
}
