/*
 * Retry handler on the works no-data view. It hides the message, shows the spinner and requests
 * the user's song list again with id 203.
 */
package com.quavovo.hsing.fragment;

import android.view.View;

import com.quavovo.hsing.cache.MySongRequest;

class NoDataRetryListener2 implements View.OnClickListener {
    private final UserWorksFragment fragment;

    NoDataRetryListener2(UserWorksFragment worksFragment) {
        super();
        fragment = worksFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.noDataView.hide();
        fragment.loadingView.setVisibility(View.VISIBLE);
        fragment.loadingView.show();
        new MySongRequest(fragment.userInfo.uid,0, 203, 0).load();
    }
}
