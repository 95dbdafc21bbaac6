/*
 * Switches three child fragments inside one container from a tab bar. onActivityCreated wires the
 * tab layout to TabPagerAdapter and takes the child fragment manager. Each tab click and each
 * onResume calls selectTab, which hides every child made so far, then adds the chosen child on
 * first use or shows it again. Children are created lazily and kept in fields, so hiding keeps
 * them alive across switches. TabScrollListener is a separate scroll listener that pauses
 * ImageLoader while a list moves.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.views.TabLayout;

@Deprecated
public class RecommendTabFragment extends Fragment implements TabLayout.TabClickListener {
    private int currentTab;
    private RankFragment allSongsFragment;
    private RecommendOneFragment recommendOneFragment;
    private TabLayout tabLayout;

    private ZoneRankFragment newSongFragment;
    private FragmentManager fragmentManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_recommend_tab, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTabs();


    }

    /**
     * Titles come from string resources when the adapter is built, so it needs an attached
     * fragment; getIconRes returns the matching entry of counts, which is 0 for each of the three
     * tabs.
     */
    class TabPagerAdapter implements TabLayout.TabAdapter {
        private String[] titles = new String[]{getString(R.string.all_list), getString(R.string.zone_list), getString(R.string.new_song_list)};
        private int[] counts = new int[]{0, 0, 0};

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getTitle(int index) {
            return titles[index];
        }

        @Override
        public int getIconRes(int i) {
            return counts[i];
        }
    }

    private void initTabs() {
        tabLayout = (TabLayout) getView().findViewById(R.id.fragment_recommend_tab_layout);
        tabLayout.setAdapter(new TabPagerAdapter());
        tabLayout.setOnTabClickListener(this);
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabClick(int tab) {
        selectTab(tab);
    }

    /**
     * Index to fragment: 0 is RankFragment, 1 is ZoneRankFragment held in newSongFragment, 2 is
     * RecommendOneFragment. E.g. the first click on tab 1 hides the RankFragment if it exists and
     * adds a ZoneRankFragment; a second click only shows it.
     */
    private void selectTab(int tab) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        hideAllFragments(ft);
        switch (tab) {
            case 0:
                if (allSongsFragment == null) {
                    allSongsFragment = new RankFragment();
                    ft.add(R.id.fragment_recommend_content_layout, allSongsFragment);
                } else {
                    ft.show(allSongsFragment);
                }
                break;
            case 1:
                if (newSongFragment == null) {
                    newSongFragment = new ZoneRankFragment();
                    ft.add(R.id.fragment_recommend_content_layout, newSongFragment);
                } else {
                    ft.show(newSongFragment);
                }
                break;
            case 2:
                if (recommendOneFragment == null) {
                    recommendOneFragment = new RecommendOneFragment();
                    ft.add(R.id.fragment_recommend_content_layout, recommendOneFragment);
                } else {
                    ft.show(recommendOneFragment);
                }
                break;
            // Any other index leaves every child hidden, and currentTab still takes that index.
            default:
                break;
        }
        // commitAllowingStateLoss lets the switch run even after the state is saved, at the cost
        // that the switch may not be restored.
        ft.commitAllowingStateLoss();
        currentTab = tab;
    }


    private void hideAllFragments(FragmentTransaction ft) {
        if (allSongsFragment != null) {
            ft.hide(allSongsFragment);
        }
        if (recommendOneFragment != null) {
            ft.hide(recommendOneFragment);
        }
        if (newSongFragment != null) {
            ft.hide(newSongFragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // currentTab starts at 0, so the first resume opens the first tab; later resumes show the
        // child that was selected.
        selectTab(currentTab);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Idle resumes ImageLoader, while dragging and settling both pause it, so images load only
     * while the list stands still.
     */
    public static class TabScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    ImageLoader.getInstance().resume();
                    break;
                default:
                    ImageLoader.getInstance().pause();
            }
        }
    }
}
