package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.km.kmusic.R;
import com.quavovo.hsing.fragment.RecommendFragment;
import com.quavovo.hsing.utils.ToolbarUtils;

/**
 * Hosts RecommendFragment (the duet ranking, events 509/510) under the back-title toolbar.
 */
public class ChorusRankActivity extends BasicActivity {

    private RecommendFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chorus_rank);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.item_song_chorus_rank_tab, backListener);
        if (savedInstanceState == null) {
            fragment = new RecommendFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.activity_chorus_rank_container, fragment);
            transaction.commitAllowingStateLoss();
        } else {
            fragment = (RecommendFragment) getSupportFragmentManager().findFragmentById(R.id.activity_chorus_rank_container);
        }
    }
}
