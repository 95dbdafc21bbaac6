/*
 * Hosts a two-page swipeable screen: page 0 shows a DownloadedSongsFragment and page 1 a
 * SongListFragment created with extra_from_type set to 4. Both fragments are built in onCreate and
 * kept in the fragments list, which the inner TabPagerAdapter reads by index. Tapping a tab text
 * scrolls the pager, and the pager's page-selected callback then recolors the tab texts and swaps
 * which indicator icon is visible. Tab state therefore follows the pager rather than the taps.
 */
package com.quavovo.hsing.ui.recorded;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.activity.SearchSongActionBarActivity;
import com.quavovo.hsing.fragment.DownloadedSongsFragment;
import com.quavovo.hsing.fragment.SongListFragment;
import com.quavovo.hsing.utils.ToolbarUtils;

import java.util.ArrayList;

public class DownloadedActivity extends SearchSongActionBarActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private TextView downloadedTab;
    private TextView boughtTab;
    private ImageView downloadedIcon;
    private ImageView boughtIcon;
    /**
     * List index is page order, and TabPagerAdapter hands back these same instances.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded);

        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.downloaded, backListener);

        downloadedTab = (TextView) findViewById(R.id.fragment_downloaded_downloaded_tv);
        downloadedTab.setOnClickListener(this);
        boughtTab = (TextView) findViewById(R.id.fragment_downloaded_buied_tv);
        boughtTab.setOnClickListener(this);
        downloadedIcon = (ImageView) findViewById(R.id.fragment_downloaded_downloaded_iv);
        boughtIcon = (ImageView) findViewById(R.id.fragment_downloaded_buied_iv);

        viewPager = (ViewPager) findViewById(R.id.activity_downloaded_vp);

        // Rebuilt on each onCreate, so the pager gets new fragments at indexes 0 and 1.
        fragments = new ArrayList<>();
        DownloadedSongsFragment downloadedSongsFragment = new DownloadedSongsFragment();
        fragments.add(downloadedSongsFragment);
        SongListFragment songListFragment = new SongListFragment();
        Bundle bundle = new Bundle();
        // Arguments must be set before the fragment is attached, which is why this happens before
        // the adapter is created.
        bundle.putInt("extra_from_type", 4);
        songListFragment.setArguments(bundle);
        fragments.add(songListFragment);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Removed again in onDestroy, so the pager does not keep calling into a destroyed
        // activity.
        viewPager.addOnPageChangeListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only positions 0 and 1 exist. The selected tab turns orange with its icon shown, and the
        // other turns gray with its icon INVISIBLE, which keeps its layout space.
        if (position == 0) {
            downloadedTab.setTextColor(getResources().getColor(R.color.orange));
            downloadedIcon.setVisibility(View.VISIBLE);
            boughtIcon.setVisibility(View.INVISIBLE);
            boughtTab.setTextColor(getResources().getColor(R.color.gray));
        } else if (position == 1) {
            downloadedTab.setTextColor(getResources().getColor(R.color.gray));
            downloadedIcon.setVisibility(View.INVISIBLE);
            boughtIcon.setVisibility(View.VISIBLE);
            boughtTab.setTextColor(getResources().getColor(R.color.orange));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Smooth-scrolls the pager; the tab colors change afterwards through onPageSelected, not
        // here.
        switch (v.getId()) {
            case R.id.fragment_downloaded_downloaded_tv:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.fragment_downloaded_buied_tv:
                viewPager.setCurrentItem(1, true);
                break;
            default:
                break;
        }

    }

    /**
     * FragmentStatePagerAdapter may destroy and restore off-screen page fragments, but getItem
     * hands back the instances held in fragments.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Position maps directly to list index; for example, 1 returns the SongListFragment.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
