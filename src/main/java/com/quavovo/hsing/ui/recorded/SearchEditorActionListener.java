/*
 * Editor listener that runs SearchActivity.search(true, "") when the keyboard's search action
 * fires. It returns false for every action, so the event is not reported as consumed.
 */
package com.quavovo.hsing.ui.recorded;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final SearchActivity activity;

    SearchEditorActionListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.search(true, "");
        }
        return false;
    }
}
