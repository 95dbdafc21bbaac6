/*
 * Layout manager for the friend search list that never reports vertical scroll ability; it keeps
 * the activity it was built for.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose only change is that canScrollVertically() always returns false.
 */
class SearchFriendLayoutManager extends LinearLayoutManager {
    final SearchFriendActivity activity;

    SearchFriendLayoutManager(SearchFriendActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
