/*
 * Click handler for the no-data view of a BaseSongListFragment: shows the loading view, then
 * requests the list again through reloadData.
 */
package com.quavovo.hsing.fragment;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final BaseSongListFragment fragment;

    RetryClickListener(BaseSongListFragment baseSongListFragment) {
        fragment = baseSongListFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.loadingView.setVisibility(View.VISIBLE);
        fragment.loadingView.show();
        fragment.reloadData();
    }
}
