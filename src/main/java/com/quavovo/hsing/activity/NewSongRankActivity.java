/*
 * Hosts RecommendOneFragment in a container under a toolbar titled with the new-song list.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.km.kmusic.R;
import com.quavovo.hsing.fragment.RecommendOneFragment;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.ConfirmDialog;

public class NewSongRankActivity extends BasicActivity {
    private RecommendOneFragment fragment;
    private ConfirmDialog filterDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_song_rank);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.new_song_list, backListener);
        // The fragment is added only on a fresh start; after a restore the FragmentManager brings
        // the existing one back, so adding again would create a duplicate.
        if (savedInstanceState == null) {
            onEmojiClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog if it is showing, so it does not outlive the activity.
        if (filterDialog != null) {
            filterDialog.dismiss();
            filterDialog = null;
        }
    }

    private void onEmojiClick() {
        fragment = new RecommendOneFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.activity_new_song_rank_container,fragment);
        // commitAllowingStateLoss lets the commit go ahead even if state has already been saved.
        transaction.commitAllowingStateLoss();
    }
}
