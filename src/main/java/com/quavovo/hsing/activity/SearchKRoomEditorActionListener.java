package com.quavovo.hsing.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchKRoomEditorActionListener implements TextView.OnEditorActionListener {
    final SearchKRoomActivity activity;

    SearchKRoomEditorActionListener(SearchKRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action triggers a search, and only once kRoomFragment exists. Returning
        // false leaves the action unconsumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && this.activity.kRoomFragment != null) {
            this.activity.kRoomFragment.searchKRooms(true);
        }
        return false;
    }
}
