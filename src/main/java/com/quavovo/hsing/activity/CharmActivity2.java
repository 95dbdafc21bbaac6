package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.km.kmusic.R;
import com.quavovo.hsing.adapter.TabTitleProvider;
import com.quavovo.hsing.fragment.DailyCharmFragment;
import com.quavovo.hsing.fragment.DailyCharmFragment2;
import com.quavovo.hsing.fragment.DailyCharmFragment3;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.SpaceTabLayout2;

/**
 * Daily, weekly and monthly user ranking, titled by extra_view_type: 1 (default) the charm ranking,
 * 2 the contribution ranking.
 */
public class CharmActivity2 extends BasicActivity implements ViewPager.OnPageChangeListener,
        SpaceTabLayout2.OnTabClickListener {

    private SpaceTabLayout2 tabLayout;
    private ViewPager viewPager;
    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charm2);
        int viewType = getIntent().getIntExtra("extra_view_type", 1);
        ToolbarUtils.setBackTitleRes(getToolbar(), this,
                viewType == 2 ? R.string.contribution_rank : R.string.charm_rank, backListener);

        tabLayout = (SpaceTabLayout2) findViewById(R.id.charm_tab_layout);
        tabLayout.setAdapter(new TabTitleProvider(new String[]{getString(R.string.rank_daily),
                getString(R.string.rank_weekly), getString(R.string.rank_monthly)}, 0));
        tabLayout.setOnTabClickListener(this);

        fragments = new Fragment[]{new DailyCharmFragment3(), new DailyCharmFragment2(), new DailyCharmFragment()};
        viewPager = (ViewPager) findViewById(R.id.charm_view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        viewPager.setOffscreenPageLimit(fragments.length);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onTabSelected(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageSelected(int position) {
        tabLayout.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
