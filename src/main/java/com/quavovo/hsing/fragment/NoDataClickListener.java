/*
 * Forwards a tap on the view with id no_data_root_layout to the fragment's reloadAll, which
 * re-requests the feed data; clicks on any other id do nothing.
 */
package com.quavovo.hsing.fragment;

import android.view.View;

import com.km.kmusic.R;

class NoDataClickListener implements View.OnClickListener {
    final NewRecommendFragment fragment;

    NoDataClickListener(NewRecommendFragment newRecommendFragment) {
        this.fragment = newRecommendFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_data_root_layout:
                fragment.reloadAll();
                break;
        }
    }
}
