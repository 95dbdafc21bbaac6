/*
 * Runs a fresh clan search when the keyboard's search action is pressed and the clan fragment
 * exists.
 */
package com.quavovo.hsing.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchClanEditorActionListener implements TextView.OnEditorActionListener {
    final SearchClanActivity activity;

    SearchClanEditorActionListener(SearchClanActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH && this.activity.clanFragment != null) {
            this.activity.clanFragment.searchClans(true);
        }
        // Returning false leaves the action unconsumed, so the editor still applies its default
        // handling.
        return false;
    }
}
