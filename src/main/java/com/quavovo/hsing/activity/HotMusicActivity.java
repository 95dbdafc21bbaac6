/*
 * Home screen for singing. It shows a banner carousel, three song-list tabs, shortcuts to singing
 * without accompaniment, to downloads and to local recordings, and a one-time cover guide.
 * onCreate builds the views and fragments, subscribes to events 9005 and 3002, and then fires the
 * requests whose replies onEvent handles. A 9005 reply fills the banner list, and onStopped builds
 * the carousel from it. A 3002 reply stores the song used by the no-accompaniment button. The
 * audio-permission pref gates a delayed HotMusicPermissionRunnable. Any MediaRecorder created by
 * startRecording is released in onStop through onRetry.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.BannerPagerAdapter;
import com.quavovo.hsing.adapter.TabTitleProvider;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.fragment.SongListFragment;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.ui.recorded.DownloadedActivity;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.ui.recorded.SearchActivity;
import com.quavovo.hsing.utils.ActivityListUtils;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.SharedPrefUtil;
import com.quavovo.hsing.views.AutoScrollViewPager;
import com.quavovo.hsing.views.CirclePageIndicator;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.io.IOException;
import java.util.ArrayList;

public class HotMusicActivity extends BasicActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, EventDispatcher.EventListener, SpaceTabLayout2.OnTabClickListener {
	private ImageView backImage;
	private TextView searchView;
	private FrameLayout bannerLayout;
	private AutoScrollViewPager bannerPager;
	private CirclePageIndicator bannerIndicator;
	private TextView noAccompanyText;
	private TextView downloadAccompanyText;
	private TextView localRecordText;
	RelativeLayout coverGuideLayout;
	ImageView coverGuideImage;
	private TabTitleProvider tabAdapter;
	private SpaceTabLayout2 tabLayout;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	ArrayList<Banner> banners;
	private BannerPagerAdapter bannerAdapter;
	/**
	 * Stays null until a cache-hit 3002 event arrives. Until then the no-accompaniment button asks
	 * for the song again.
	 */
	private Song song;
	/**
	 * Non-null only between startRecording and onRetry.
	 */
	private MediaRecorder recorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_music);
		setTitleEnabled(true);
		initViews();
		initFragments();
		// Subscribing comes before the two requests below, so their replies reach onEvent.
		EventDispatcher.getInstance().subscribe(this, 9005, 3002);
		// Posts activity event (5, 1, 9005) using the same id 9005 that was just subscribed to.
		EventSender.send();
		SongActivity.SongLoader.requestSong(52794);
        // The guide shows only once, because the flag is cleared right after it is shown.
        if(SharedPrefUtil.getInstance().isFirstOpenHotMusic()) {
            showCoverGuide();
            SharedPrefUtil.getInstance().setFirstOpenHotMusic(false);
        }
		if(!SharedPrefUtil.getInstance().getBoolean3("key_audio_permission", false)) {
			// The runnable is posted to a view with a 100 delay, so it runs on the UI thread after
			// the current pass instead of inside onCreate.
			bannerLayout.postDelayed(new HotMusicPermissionRunnable(this), 100);
		}
	}

	public static class EventSender {
		public static void send() {
			ActivityListUtils.postActivityEvent(5, 1, 9005);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventDispatcher.getInstance().unsubscribe(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		onRetry();
	}

	final void onRetry() {
		// stop is wrapped in a try, so a failure there is only printed and release still runs. The
		// field is then cleared, so a second call does nothing.
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}

	final void startRecording() {
		// MIC source, default container and AAC encoder. Output goes to a.temp under
		// FileUtils.getBaseDir(), and each call replaces that file. Any exception from prepare or
		// start is only printed, and the recorder stays assigned for onRetry to release.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 音源
		recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);// 输出格式
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 音频编码方式
		recorder.setOutputFile(FileUtils.getBaseDir() + "/a.temp");
		try {
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 int counter = 0;
    private void showCoverGuide() {
        coverGuideLayout = (RelativeLayout) findViewById(R.id.cover_guide_layout);
        coverGuideImage = (ImageView)findViewById(R.id.cover_guide_img);
        coverGuideLayout.setOnClickListener(new HotMusicGuideClickListener(this));
        coverGuideLayout.setVisibility(View.VISIBLE);
        Bitmap coverBg = BitmapUtils.decodeResourceStream(getResources(), R.drawable.cover_guide_search, null);
        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverGuideImage.getLayoutParams();
        // Guide image is fixed at 360 x 91 dp and sits 6 dp below the top of its parent. dpToPx
        // turns these sizes into pixels for the current density.
        coverParams.height = DensityUtils.dpToPx(91.0F);
        coverParams.width = DensityUtils.dpToPx(360.0F);
        coverParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        coverParams.topMargin = DensityUtils.dpToPx(6.0F);
        coverGuideImage.setImageBitmap(coverBg);
    }

    /**
     * Value passed as "extra_from_type" to the SongListFragment at the same index: tab 0 gets 1,
     * tab 1 gets 2, tab 2 gets 3.
     */
    private int[] fragmentTypes = new int[] { 1, 2, 3 };

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.hot_back_iv);
		searchView = (TextView) findViewById(R.id.hot_search_layout);
		backImage.setOnClickListener(this);
		searchView.setOnClickListener(this);

		bannerLayout = (FrameLayout) findViewById(R.id.hot_music_banner_layout);
		bannerPager = (AutoScrollViewPager) findViewById(R.id.viewpager);
		WindowManager wm = (WindowManager) HSingApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		ViewGroup.LayoutParams layoutParams = bannerPager.getLayoutParams();
		// Banner height is one third of the screen width. For example, a 1080 px wide display
		// gives a 360 px tall banner.
		layoutParams.height = metrics.widthPixels / 3;
		bannerPager.setLayoutParams(layoutParams);
		bannerIndicator = (CirclePageIndicator) findViewById(R.id.viewpagerindicator);

		noAccompanyText = (TextView) findViewById(R.id.sing_no_accompany_tv);
		noAccompanyText.setOnClickListener(this);

		downloadAccompanyText = (TextView) findViewById(R.id.download_accompany_tv);
		downloadAccompanyText.setOnClickListener(this);
		localRecordText = (TextView) findViewById(R.id.local_record_tv);
		localRecordText.setOnClickListener(this);

		String[] tabTitles = new String[] { getString(R.string.hot_song), getString(R.string.chorus_recommend),
				getString(R.string.new_song) };

		// Three titles in tab order: hot songs, chorus recommendations, new songs. Their order
		// must match fragmentTypes and the pager pages.
		tabAdapter = new TabTitleProvider(tabTitles, R.dimen.line_198px);
		tabLayout = (SpaceTabLayout2) findViewById(R.id.hot_music_tab_layout);
		tabLayout.setAdapter(tabAdapter);
		tabLayout.setOnTabClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.hot_view_pager);
	}

	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < 3; i++) {
			SongListFragment fragment = new SongListFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("extra_from_type", fragmentTypes[i]);
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
		viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
		// With the limit set to the page count (3), the pager keeps every song list alive instead
		// of destroying pages as it scrolls.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.hot_back_iv:
			finish();
			break;
		case R.id.hot_search_layout:
			ActivityNavigator.startActivitySafely(this, new Intent(this, SearchActivity.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.sing_no_accompany_tv:
			// Without a loaded song, the first tap only re-sends the request. A later tap opens
			// KMusicActivity once the 3002 event has stored the song.
			if (song == null) {
				SongActivity.SongLoader.requestSong(52794);
			} else {
				Intent intent = new Intent(HotMusicActivity.this, KMusicActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("song", song);
				// The song is passed with extra_mode 0.
				intent.putExtra("extra_mode", 0);
				startActivity(intent);
			}
			break;
		case R.id.download_accompany_tv:
			ActivityNavigator.startActivitySafely(this, new Intent(this, DownloadedActivity.class));
			break;
		case R.id.local_record_tv:
			ActivityNavigator.startActivitySafely(this, new Intent(this, LocalRecordActivity.class));
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
        onEmojiClick();
		// Keeps the tab strip in step with swipes; onTabSelected does the reverse.
		tabLayout.setCurrentItem(position);
	}

    public void onEmojiClick() {}

	/**
	 * getItem returns the instances built in initFragments instead of creating new ones. getCount
	 * follows the list size.
	 */
	public class FragmentListAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Fragment> fragments;

		public FragmentListAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	@Override
	public void onTabSelected(int position) {
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onEvent(EventDispatcher.Event event) {
		switch (event.id) {
		case 9005: {
			if (event.success) {
				bannerLayout.setVisibility(View.GONE);
			} else if (event.cacheHit) {
				bannerLayout.setVisibility(View.VISIBLE);
				banners = (ArrayList<Banner>) event.response;
                // banners must be assigned before onStopped runs, because onStopped builds the
                // adapter from this list.
                onStopped();
			}
		}
			break;
		case 3002: {
			// Only cache-hit replies set the song, so other 3002 replies leave song unchanged.
			if (event.cacheHit) {
				song = (Song) event.response;
			}
		}
			break;
		}
	}

    public void onStopped() {
        // A new adapter and a new click listener are attached on every call, and auto-scroll is
        // started with an interval of 5000.
        bannerAdapter = new BannerPagerAdapter(banners);
        bannerPager.setAdapter(bannerAdapter);
        bannerIndicator.setViewPager(bannerPager);
        bannerPager.setOnPageClickListener(new HotMusicBannerListener(this));
        bannerPager.startAutoScroll(5000);
    }
}
