package com.quavovo.hsing.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchSongEditorActionListener implements TextView.OnEditorActionListener {
    final SearchDialog fragment;

    SearchSongEditorActionListener(SearchDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search action always starts a new keyword at page 0. Returning false leaves the
        // action unconsumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            this.fragment.doSearch(true);
        }
        return false;
    }
}
