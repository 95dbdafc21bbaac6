/*
 * Shows one accompaniment song's details and its two ranking pages, and routes the sing button
 * through download, payment and purchase checks. The song comes from the "song" intent extra. When
 * that extra is absent, SongLoader fetches the song by id, and the response comes back as
 * dispatcher event 3002, which fills the views through fillSongInfo. Download progress arrives
 * through the SongListener callbacks, which update the shared song field and redraw the state
 * button. A tap on a paid song asks ListenHistoryManager for permission; the answer in
 * onPermissionChecked either starts singing or opens a VIP or coin dialog, and a completed
 * purchase posts event 2002 and starts singing.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.TabTitleProvider;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.SongListener;
import com.quavovo.hsing.fragment.SongRankFragment;
import com.quavovo.hsing.model.ListenerItem;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.ListenHistoryManager;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.OpenVipDialog;
import com.quavovo.hsing.views.SpaceTabLayout2;
import com.quavovo.hsing.views.ToastUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class SongActivity extends SearchSongActionBarActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, EventDispatcher.EventListener, SongListener, ListenHistoryManager.ListenHistoryListener, SpaceTabLayout2.OnTabClickListener {

    /**
     * The song shown on screen. It is set from the intent, or replaced when event 3002 arrives
     * with cacheHit true, and stays null until then, so callbacks check it first.
     */
    private Song            song;

    private TextView        songNameText, songOwnText, vipText, originText, sizeText, singerText;
    private TextView        stateText, versionText;
    private ViewPager       viewPager;
    private ProgressBar     downloadProgressBar;

    private SpaceTabLayout2 tabLayout;
    private ConfirmDialog   buyDialog;//购买歌曲dialog
    private OpenVipDialog   payDialog;//toast开通vip dialog
    private OpenVipDialog   songPayDialog;//金币不足  开通vip dialog

    private ArrayList<Fragment> fragments;
    /**
     * Position last passed to the adapter's getItem; onEvent uses it to pick the fragment that
     * receives a newly loaded song.
     */
    private int             currentPage  = 0;
    /**
     * Id from the accompany_id extra, read only when no song extra is given; 0 means it is
     * missing.
     */
    private int             accompanyId;
    /**
     * True when the download state is neither 0 nor 2, or when the accompaniment file exists. It
     * lets onClick start singing no matter how many songs are already downloaded.
     */
    private boolean         isDownloaded = false;
    ConfirmDialog firstDialog,secondDialog,thirdDialog,fourthDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.song, backListener);
        // Listens for event 3002, posted with the song-info response, and event 2002, posted after
        // a purchase; onDestroy unsubscribes.
        EventDispatcher.getInstance().subscribe(this, 3002, 2002);

        ListenHistoryManager.getInstance().addListener(this);
        
        Intent i = getIntent();
        song = (Song)i.getSerializableExtra("song");
        if(song!=null){
            int fromActivity = i.getIntExtra("from_activity", 0);
            // Coming from activity type 1 or 2 marks the song as owned before the views are
            // filled.
            if(fromActivity==1||fromActivity==2){
                song.setOwn(1);
            }
        }
        // Views are bound before either branch so the asynchronous event 3002 path can fill them
        // later.
        bindViews();
        if(song==null){
            accompanyId=i.getIntExtra("accompany_id",0);
            // Without a song or a nonzero id nothing can be loaded, so the screen shows an error
            // and closes.
            if(accompanyId==0){
                ToastUtils.show(getApplicationContext(),R.string.error);
                finish();
                return;
            }
            SongLoader.requestSong(accompanyId);
        }else {
            fillSongInfo();
            // In the fetched-song path this registration happens in onEvent instead, once a song
            // exists.
            SongDownloadManager.getInstance().addListener(this);
        }
    }

    /**
     * Builds the works and chorus rank pages as two SongRankFragments with extra_from_type 1 and
     * 2, passes the song when there is one, and attaches them to the pager.
     */
    private void initFragments() {
        SongRankFragment work =new SongRankFragment();//得到参与排名的fragment
        Bundle b1 = new Bundle();
        b1.putInt("extra_from_type", 1);
        if(song!=null)
            b1.putSerializable("extra_music", song);
        work.setArguments(b1);
        fragments.add(work);

        SongRankFragment chorus =new SongRankFragment();//合唱排名的fragment
        Bundle b2 = new Bundle();
        b2.putInt("extra_from_type", 2);
        if(song!=null)
            b2.putSerializable("extra_music", song);
        chorus.setArguments(b2);
        fragments.add(chorus);
        viewPager.setAdapter(new SongFragmentAdapter(getSupportFragmentManager(), fragments));
        // Keeps every page alive, so both fragments are created up front and not rebuilt when
        // swiping.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(SongActivity.this);
    }
    private void bindViews() {
        songNameText = (TextView) findViewById(R.id.activity_song_name_tv);
        songOwnText = (TextView) findViewById(R.id.activity_song_own_tv);
        vipText = (TextView) findViewById(R.id.activity_song_vip_tv);
        originText = (TextView) findViewById(R.id.origin_music_tv);
        sizeText = (TextView) findViewById(R.id.activity_song_size_tv);
        singerText = (TextView) findViewById(R.id.activity_song_singer_tv);
        downloadProgressBar = (ProgressBar) findViewById(R.id.activity_song_progressbar);
        stateText = (TextView) findViewById(R.id.activity_song_state_tv);
        versionText = (TextView) findViewById(R.id.version_tv);
        stateText.setOnClickListener(this);
        tabLayout = (SpaceTabLayout2) findViewById(R.id.activity_song_tablayout);
        // Tab titles are in the same order as the fragments, so a tab index equals a pager page
        // index; onTabSelected and onPageSelected rely on this.
        TabTitleProvider adapter = new TabTitleProvider(new String[] {
                getResources().getString(R.string.item_song_works_rank_tab), getResources().getString(R.string.item_song_chorus_rank_tab) }, R.dimen.line_198px);
        tabLayout.setAdapter(adapter);
        tabLayout.setOnTabClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Filled by initFragments and shared with the pager adapter.
        fragments = new ArrayList<Fragment>();
        
    }

    /**
     * Writes the song's name, size, singer and badges into the views, then refreshes the state
     * button and builds the rank pages. It needs a non-null song and bound views.
     */
    private void fillSongInfo() {
        songNameText.setText(song.songName + "");
        // Converts bytes to megabytes: 1572864 / 1024 / 1024 = 1.5, formatted as 1.50M. The
        // pattern always keeps two decimals and at least one integer digit, so 524288 gives 0.50M.
        float size = song.getSongSize() / 1024f / 1024f;
        DecimalFormat df = new DecimalFormat("##0.00M");
        String songSize = df.format(size);
        sizeText.setText(songSize);
        singerText.setText(song.getSinger() + "");
        if (song.isBuyed()) {
            songOwnText.setVisibility(View.VISIBLE);
        } else {
            songOwnText.setVisibility(View.GONE);
        }

        if (song.isVipSong()) {
            vipText.setVisibility(View.VISIBLE);
        } else {
            vipText.setVisibility(View.GONE);
        }
        if(song.hasOrig()){
            originText.setVisibility(View.VISIBLE);
        }else{
            originText.setVisibility(View.GONE);
        }
        if (song.showTag == 1) {
            versionText.setVisibility(View.VISIBLE);
            int resId;
            if (song.copyright != 0) {
                resId = R.drawable.v_copyright;
            } else {
                resId = R.drawable.v_internet;
            }
            Drawable drawable = getResources().getDrawable(resId);
            // setCompoundDrawables draws only within explicit bounds, so the icon is sized to an
            // 11.33 dp square here.
            drawable.setBounds(0, 0, DensityUtils.dpToPx(11.33f),  DensityUtils.dpToPx(11.33f));
            versionText.setCompoundDrawables(drawable, null, null, null);
            versionText.setCompoundDrawablePadding( DensityUtils.dpToPx(4.0f));
            versionText.setText(song.tag);

        } else {
            versionText.setVisibility(View.GONE);

        }

        updateDownloadState();
        initFragments();
    }

    /**
     * Maps the download state to the button. State 0 shows the choose text, state 2 shows the
     * progress bar with the current progress, and every other value shows the sing text and marks
     * the song downloaded.
     */
    private void updateDownloadState() {
        if (song.getDownloadState() == 0) {
            downloadProgressBar.setVisibility(View.INVISIBLE);
            stateText.setText(getResources().getString(R.string.choose_song));
            stateText.setTextColor(getResources().getColor(R.color.orange));
            stateText.setBackgroundResource(R.drawable.selector_orange_btn_stroke);
            isDownloaded = false;
        } else if (song.getDownloadState() == 2) {
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadProgressBar.setProgress(song.getDownloadProgress());
            stateText.setText(getResources().getString(R.string.downloading));
            stateText.setTextColor(getResources().getColor(R.color.light_orange2));
            stateText.setBackgroundColor(getResources().getColor(R.color.transparent));
            isDownloaded = false;
        } else {
            downloadProgressBar.setVisibility(View.INVISIBLE);
            stateText.setTextColor(getResources().getColor(R.color.pure_white));
            stateText.setText(getResources().getString(R.string.k_song));
            stateText.setBackgroundResource(R.drawable.selector_orange_click_btn);
            isDownloaded = true;
        }

    }

    @Override
    public void onTabSelected(int page) {
        viewPager.setCurrentItem(page);
    }

    /**
     * Static loader for a song by id, used when the activity was opened without a song object.
     */
    public static class SongLoader {

        public static void requestSong(final int songId) {

            // Runs SongPositionRunnable on the long-task executor, so the request starts off the
            // calling thread.
            TaskExecutors.getInstance().executeLong(new SongPositionRunnable(songId));
        }

        /**
         * Posts GetMusicInfo with the music id, uid and token. The handler receives an event 3002
         * whose cacheHit starts false, and onEvent fills the screen only when cacheHit is true.
         */
        static void fetchMusicInfo(int songId) {
            final EventDispatcher.Event event = new EventDispatcher.Event(3002);
            event.cacheHit = false;
            RequestParams params = new RequestParams();
            params.put("action", "GetMusicInfo");
            params.put("musicId", songId);
            params.put("uid", HSingApplication.getInstance().getUid() + "");
            params.put("token", HSingApplication.getInstance().getToken());
            HttpHelper2.requestAsync(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST,
                    params, null, 0, 0, null,
                    new SongFetchHandler(event));

        }
    }

    /**
     * Pager adapter over the activity's fragment list; it holds the same list object that it was
     * given.
     */
    public class SongFragmentAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Fragment> fragments;

        public SongFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;

        }

        @Override
        public Fragment getItem(int position) {
            // Records the position being created, which onEvent later uses as the page to notify.
            currentPage = position;
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    @Override
    protected void onDestroy() {
        
        // Removes all three listeners registered in onCreate and onEvent, and dismisses any dialog
        // still shown so none outlives the activity.
        EventDispatcher.getInstance().unsubscribe(this);
        SongDownloadManager.getInstance().removeListener(this);
        ListenHistoryManager.getInstance().removeListener(this);
        LoadingDialog2.dismiss();
        dismissBuyDialog();
        if (payDialog != null) {
            payDialog.dismiss();
            payDialog = null;
        }
        if (songPayDialog != null) {
            songPayDialog.dismiss();
            songPayDialog = null;
        }
        if(thirdDialog!=null){
            thirdDialog.dismiss();
            thirdDialog = null;
        }
        if(fourthDialog!=null){
            fourthDialog.dismiss();
            fourthDialog = null;
        }
        if(firstDialog!=null){
            firstDialog.dismiss();
            firstDialog = null;
        }
        if(secondDialog!=null){
            secondDialog.dismiss();
            secondDialog=null;
        }
        super.onDestroy();
    }

    @Override
    public void onSong(Song s) {
        if (song != null && song.getSongId() == s.getSongId()) {
            song.setDownloadProgress(s.getDownloadProgress());
            song.setDownloadState(s.getDownloadState());
            updateDownloadState();
        }
    }

    @Override
    public void onSongProgress(int songId, int progress) {
        
        // Progress-only update; the state is left as it is, so the bar moves only while the state
        // is 2.
        if (song != null && song.getSongId() == songId) {
            song.setDownloadProgress(progress);
            updateDownloadState();
        }
    }
    
    @Override
    public void onClick(View v) {
        if(song!=null){
            ArrayList<Song> downloadedSongs = SongDownloadManager.getInstance().getDownloadedSongs();
            // Paid songs first ask for permission with pay type 5; onPermissionChecked continues
            // the flow.
            if(song.isNeedPay()){//判断是否  已付款 已免费


                LoadingDialog2.show(this, R.string.loading);
                ListenHistoryManager.getInstance().checkPermission(song.getMusicId(), 0, 5);

            }else{
            
                // A free song starts when it is downloaded, when no download list exists or when
                // at most 4 songs are downloaded. For example, with 5 downloaded songs and this
                // one not downloaded, a tip is shown instead.
                if (isDownloaded || downloadedSongs == null || downloadedSongs.size() <= 4) {
                    startSing();
                } else {
                    ToastUtils.show(HSingApplication.getInstance(), R.string.load_more_tip);
                }
            }
        }
    }
    
    private void startSing(){
        // this song id skips the sing-mode chooser
        if (song.getSongId()==52794) {
            Intent i = new Intent(this, com.quavovo.hsing.ui.recorded.KMusicActivity.class);
            i.putExtra("song", song);
            i.putExtra("extra_mode", 0);
            startActivity(i);
            return;
        }
        // Every other song opens the sing-mode chooser with the song attached.
        Intent intent=new Intent(this, DialogChooseSingModeActivity.class);
        intent.putExtra("song", song);
        startActivity(intent); 
    }
    
    
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps the tab strip in step when the page changes by swiping.
        tabLayout.setCurrentItem(arg0);

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onEvent(EventDispatcher.Event event) {
        // Events can arrive after the activity starts closing; they are dropped then.
        if(isFinishing())
            return;
        switch (event.id) {
            case 3002:
                // A failed or unparsable response shows a toast and leaves the screen as it is.
                if (event.showErrorIfAny()) {
                    ToastUtils.show(this, R.string.parse_error);
                    return;
                }
                if (event.cacheHit) {
                    song = (Song) event.response;
                    
                    // The download state depends on whether <songId>.hsing exists in the
                    // accompaniment folder; for example, song 120 looks for 120.hsing.
                    File file = new File(ApiUrls.accompanyDir + song.getSongId() + ".hsing");
                    if (file.exists()) {
                        song.setDownloadState(1);
                        isDownloaded = true;
                    } else {
                        song.setDownloadState(0);
                    }
                    fillSongInfo();
                    // Only now can download callbacks match this song, since the song field was
                    // null before.
                    SongDownloadManager.getInstance().addListener(this);
                    ((SongRankFragment) fragments.get(currentPage)).onSongChanged(song, song.getMusicId());
                }

                break;
            case 2002:
                if (song == null)
                    break;
                // Marks the shown song owned and refreshes the owned label from isBuyed.
                song.setOwn(1);
                if (song.isBuyed()) {
                    songOwnText.setVisibility(View.VISIBLE);
                } else {
                    songOwnText.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onListenHistoryLoaded(boolean success, int pageIndex, int totalCount, ArrayList<ListenerItem> items) {
    }

    @Override
    public void onMyListenHistory(int uid, int totalCount, boolean success, long time, ArrayList<ListenerItem> items) {

    }

    @Override
    public void onSongListenHistory(int musicId, int pageIndex, int totalCount, boolean success, long time, ArrayList<ListenerItem> items) {

    }

    @Override
    public void onNewListenNum(boolean success, int totalCount, int musicId) {

    }



    @Override
    public void onPermissionChecked(boolean success, boolean hasPermission, int permissionId, int payType) {

        // The loading dialog opened by onClick is closed on every result, even ones that are not
        // for pay type 5.
        LoadingDialog2.dismiss();
        //gftype 5时  代表播放歌曲时候的判断是否付费
        if (payType == 5) {
            // A failed check does nothing further.
            if (!success)
                return;

            if (hasPermission) {
                startSing();
            } else {
                UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
                int type = song.getPay_type();
                // Pay type 1 opens the VIP dialog, pay type 2 compares coins with the price, and
                // other types do nothing. The coin check is strict: with 10 coins and a price of
                // 10 the too-few-coins dialog opens, while with 11 coins the buy dialog opens.
                if (type == 1) {
                    showPayDialog(permissionId,song);
                } else if (type == 2) {
                    if (userInfo.coin > song.getPay_value()) {
                        showBuyDialog(song,permissionId, song.getPay_value());
                    } else {//开通vip
                        showCoinDialog(permissionId,song);
                    }
                }
            }
        }
    }

    /**
     * Replaces buyDialog with a newly built one on each call and shows it.
     */
    public void showBuyDialog(Song s,int permissionId, int price) {
        buyDialog = createBuyDialog(s,permissionId, price, SongActivity.this);
        if (!buyDialog.isShowing()) {
            buyDialog.show();
        }

    }

    public void dismissBuyDialog() {
        if (buyDialog != null)
            buyDialog.dismiss();
    }


    @Override
    public void onBuyMusicResult(boolean success, boolean hasPermission, int musicId, int payType) {
        // Only results for pay type 5, the type onClick uses, are handled; a failed or refused
        // purchase does nothing here.
        if (payType == 5) {
            LoadingDialog2.dismiss();
            if (success && hasPermission) {
                // Posts 2002 with the song id, which this activity's own onEvent turns into
                // marking the song owned. It then starts singing and refetches the current user's
                // info.
                EventDispatcher.Event event = new EventDispatcher.Event(2002);
                event.payload = song.getSongId();
                EventDispatcher.getInstance().post(event);
                ToastUtils.show(this, R.string.buy_in_success);
                startSing();
                UserInfoManager.getInstance().fetchMyselfInfo(new UserInfoUpdateCallback(this));
            }
        }
    }

    /**
     * Builds a centered dialog whose message is formatted with the price. Cancel dismisses it
     * through DismissSongDialogListener, and OK buys through BuySongConfirmListener with the song
     * and permission id. The method also assigns the buyDialog field.
     */
    private ConfirmDialog createBuyDialog(Song s,int permissionId, int songPrice, Context context) {
        buyDialog = new ConfirmDialog(this);
        buyDialog.setGravity(Gravity.CENTER);
        buyDialog.setMessage(String.format(HSingApplication.getInstance().getString(R.string.buy_accompany_by_kcoin_d), songPrice));
        buyDialog.setNegativeButton(context.getString(R.string.cancel), new DismissSongDialogListener(this));
        buyDialog.setPositiveButton(context.getString(R.string.ok), new BuySongConfirmListener(this,s, permissionId));
        return buyDialog;
    }

    private void showPayDialog(int permissionId,Song song) {
        UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
        // Built once per activity and then reused, so its listener keeps the user, song and
        // permission id from the first call.
        if (payDialog == null) {
            payDialog = new OpenVipDialog(this, song.isVipSong(), song.hasOrig(), true);
            payDialog.setAccompanyCount(song.getPay_value());
            payDialog.setOnActionListener(new BuySongChoiceListener(this,userInfo, song, permissionId));
        }
        payDialog.showWithAnimation();
    }
    private void showCoinDialog(int permissionId,Song song) {
        UserInfoManager.getInstance().getCurrentUser();
        // Created once and reused; its listener is OpenVipListener rather than a purchase
        // listener.
        if (songPayDialog == null) {
            songPayDialog = new OpenVipDialog(this, song.isVipSong(), song.hasOrig(), false);
            songPayDialog.setOnActionListener(new OpenVipListener(this));
        }
        songPayDialog.showWithAnimation();
    }
    
    
    

}
