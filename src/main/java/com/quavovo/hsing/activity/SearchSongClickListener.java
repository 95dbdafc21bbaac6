package com.quavovo.hsing.activity;

import android.view.View;

/**
 * Tapping the search field hides the no-data view.
 */
class SearchSongClickListener implements View.OnClickListener {
    final SearchDialog fragment;

    SearchSongClickListener(SearchDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.noDataView.setVisibility(View.GONE);
    }
}
