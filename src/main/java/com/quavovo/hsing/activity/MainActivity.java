package com.quavovo.hsing.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.ActivityAdsRequest;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.fragment.ContactsFriendsFragment;
import com.quavovo.hsing.fragment.KRoomHotFragment;
import com.quavovo.hsing.fragment.MeFragment;
import com.quavovo.hsing.fragment.NewRecommendFragment;
import com.quavovo.hsing.fragment.SessionListFragment;
import com.quavovo.hsing.fragment.SongFriendsFragment;
import com.quavovo.hsing.model.AdsPage;
import com.quavovo.hsing.utils.CollectSongManager;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.SessionUtil;
import com.quavovo.hsing.utils.SharedPrefUtil;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.BottomTab;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.ConfirmDialog2;

import java.util.ArrayList;

/**
 * The main screen. Its pages are the four bottom tabs (home, song circle, rooms, me) and, beyond
 * them, the message centre, opened from the toolbar or by a message notification ("Nick" extra).
 * The centre button opens the accompaniment list.
 */
public class MainActivity extends BasicActivity implements BottomTab.OnTabClickListener,
        ViewPager.OnPageChangeListener, DialogHelper.DialogClickListener {

    /**
     * Pages of the message centre and the friend list. They have no tab, so BottomTab shows no tab
     * selected there.
     */
    private static final int MESSAGE_PAGE = 4;
    private static final int FRIENDS_PAGE = 5;
    private static final int MENU_MESSAGES = Menu.FIRST;
    private static final int MENU_FRIENDS = Menu.FIRST + 1;
    /**
     * The rooms page offers the user's own rooms (MyKroomActivity, where a room is also created).
     */
    private static final int KROOM_PAGE = 2;
    private static final int MENU_MY_KROOMS = Menu.FIRST + 2;

    /**
     * Step of the first-run guide; MainGuideClickListener advances it.
     */
    int tabIndex = 0;
    ImageView coverGuideImage;
    View coverGuideLayout;

    private ViewPager viewPager;
    private BottomTab bottomTab;
    private String[] pageTitles;
    private ConfirmDialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        if (SharedPrefUtil.getInstance().isFirstOpenMainPage()) {
            showCoverGuide();
            SharedPrefUtil.getInstance().setFirstOpenMainPage(false);
        }
        handleEntry(getIntent());
        // Refreshes the saved ads, so the next start can show one.
        TaskExecutors.getInstance().executeShort(new ActivityAdsRequest());
        // The ids of the works the user collected, which the collection page and collect buttons read.
        CollectSongManager.getInstance().requestCollectList(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleEntry(intent);
    }

    private void initViews() {
        pageTitles = new String[] { getString(R.string.main_tab_home), getString(R.string.main_tab_song_friends),
                getString(R.string.main_tab_kroom), getString(R.string.main_tab_me), getString(R.string.main_messages),
                getString(R.string.hsing_friends) };

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(NewRecommendFragment.newInstance(true));
        fragments.add(new SongFriendsFragment());
        fragments.add(new KRoomHotFragment());
        fragments.add(new MeFragment());
        fragments.add(new SessionListFragment());
        fragments.add(new ContactsFriendsFragment());

        viewPager = (ViewPager) findViewById(R.id.main_view_pager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(this);

        bottomTab = (BottomTab) findViewById(R.id.main_bottom_tab);
        bottomTab.setAdapter(new MainTabAdapter());
        bottomTab.setOnTabClickListener(this);
        bottomTab.setCurrentItem(0);
        ToolbarUtils.setTitle(getToolbar(), this, pageTitles[0]);

        findViewById(R.id.main_sing_btn).setOnClickListener(new MainOpenHotMusicListener(this));
    }

    private void showCoverGuide() {
        coverGuideLayout = findViewById(R.id.cover_guide_layout);
        coverGuideImage = (ImageView) findViewById(R.id.cover_guide_img);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        coverGuideLayout.setOnClickListener(new MainGuideClickListener(this, landscape));
        coverGuideImage.setOnClickListener(new MainHideBannerListener(this));
        coverGuideLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A message notification opens the message centre. A deep link kept while the app started
     * or logged in opens now; otherwise a start that asks for it shows the saved ad.
     */
    private void handleEntry(Intent intent) {
        if (intent.hasExtra("Nick")) {
            selectPage(MESSAGE_PAGE);
        }
        if (!openPendingJump() && intent.getBooleanExtra("extra_is_show_ad", false)) {
            showAd();
        }
    }

    private boolean openPendingJump() {
        HSingApplication app = HSingApplication.getInstance();
        String controller = app.getPendingData();
        Intent intent = app.getPendingIntent();
        app.setPendingData(null);
        app.setPendingIntent(null);
        return controller != null && intent != null && ActivityNavigator.startActivityByName(this, controller, intent);
    }

    /**
     * The ad marked shown by AdsResponseHandler, while its start and end times (ms) hold now.
     */
    private void showAd() {
        long now = System.currentTimeMillis();
        for (AdsPage ad : AdsPage.parseAdPagesFromJson(SharedPrefUtil.getInstance().getSaveAdsInfo())) {
            if (ad.show && ad.starttime <= now && now <= ad.endtime) {
                Intent intent = new Intent(this, AdsActivity.class);
                intent.putExtra("extra_ad", ad);
                startActivity(intent);
                return;
            }
        }
    }

    private void selectPage(int page) {
        viewPager.setCurrentItem(page, false);
        bottomTab.setCurrentItem(page);
        ToolbarUtils.setTitle(getToolbar(), this, pageTitles[page]);
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onTabClick(int index) {
        selectPage(index);
    }

    @Override
    public void onPageSelected(int position) {
        bottomTab.setCurrentItem(position);
        ToolbarUtils.setTitle(getToolbar(), this, pageTitles[position]);
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_MESSAGES, Menu.NONE, R.string.main_messages)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, MENU_FRIENDS, Menu.NONE, R.string.hsing_friends)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, MENU_MY_KROOMS, Menu.NONE, R.string.my_kroom)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(MENU_MY_KROOMS).setVisible(viewPager.getCurrentItem() == KROOM_PAGE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_MESSAGES) {
            selectPage(MESSAGE_PAGE);
            return true;
        }
        if (item.getItemId() == MENU_FRIENDS) {
            selectPage(FRIENDS_PAGE);
            return true;
        }
        if (item.getItemId() == MENU_MY_KROOMS) {
            startActivity(new Intent(this, MyKroomActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (exitDialog == null) {
            exitDialog = DialogHelper.showDialog(this, R.string.tip, R.string.main_exit_tip);
            exitDialog.setNegativeButton(getString(R.string.cancel), new MainCancelDialogListener(this));
            exitDialog.setPositiveButton(getString(R.string.confirm), this);
        }
        exitDialog.show();
    }

    /**
     * Exit confirmed: the services stop and the process ends.
     */
    @Override
    public void onClick(ConfirmDialog2 dialog, int which) {
        dialog.dismiss();
        SessionUtil.forceExit();
    }

    private class MainTabAdapter implements BottomTab.TabAdapter {
        @Override
        public int getCount2() {
            // the tabs are the pages before the message centre
            return MESSAGE_PAGE;
        }

        @Override
        public CharSequence getTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public int getIconRes(int position) {
            return 0;
        }

        @Override
        public boolean isReady() {
            return true;
        }
    }

    private static class MainPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments;

        MainPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
