/*
 * On the keyboard search action, empties the user list, hides the no-data view and calls onRetry
 * to run the search again.
 */
package com.quavovo.hsing.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.quavovo.hsing.model.UserInfo;

import java.util.ArrayList;

class SearchUserEditorActionListener implements TextView.OnEditorActionListener {
    final SearchUserActivity2 activity;

    SearchUserEditorActionListener(SearchUserActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The list is cleared first because SearchUserResponseHandler leaves the adapter
            // untouched when a reply holds no users, so an empty result shows an empty list.
            this.activity.userAdapter.replaceUsers(new ArrayList<UserInfo>());
            if (this.activity.noDataView != null) {
                this.activity.noDataView.hide();
            }
            this.activity.onRetry();
        }
        return false;
    }
}
