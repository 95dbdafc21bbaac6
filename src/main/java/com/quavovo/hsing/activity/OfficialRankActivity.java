/*
 * Hosts RecommendTwoFragment in a container under a toolbar titled with the official
 * recommendation.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.km.kmusic.R;
import com.quavovo.hsing.fragment.RecommendTwoFragment;
import com.quavovo.hsing.utils.ToolbarUtils;

public class OfficialRankActivity extends BasicActivity {

    private RecommendTwoFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_rank);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.official_recommend, backListener);
        // The fragment is added only when there is no saved state, because a restore brings the
        // existing fragment back.
        if (savedInstanceState == null) {
            onEmojiClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void onEmojiClick() {
        fragment = new RecommendTwoFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.activity_official_rank_container,fragment);
        // The commit is allowed even after state has been saved.
        transaction.commitAllowingStateLoss();
    }
}
