/*
 * Top panel of a karaoke room that follows the current mic item, with a cover background, a singer
 * card with a follow button, song name, lyrics, a progress bar and a countdown. showMic is the
 * main entry point: it hides everything, then shows the parts for no mic, the user's own mic or
 * another user's mic, sets the tip and resets progress and lyrics. The lyric renderer pulls the
 * current time from getMillisecond. Event subscriptions made in initViews bring cover images and
 * follow results into onEvent. release undoes the subscription, stops the lyric thread and
 * recycles the cover bitmaps.
 */
package com.quavovo.hsing.views;

import JNI.pack.KMicJNI;
import JNI.pack.KRoomJNI;

import com.dalravik.stream.RecordSession;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.AlbumPhotoLoader;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.presenter.RoomManagerDialog;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.DateFormatUtils;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.PagingUtils;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.DownloadManager;
import com.quavovo.hsing.utils.http.SingletonDownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class KRoomTopLayout extends RelativeLayout implements View.OnClickListener, EventDispatcher.EventListener, DownloadManager.DownloadListener,
		LyricRenderer.PlaybackClock {

	/**
	 * Slideshow used when there is more than one cover image; it is hidden and stopped whenever a
	 * single bitmap cover is set.
	 */
	private PanelSurfaceView panelSurface;

	// singer
	RelativeLayout singerLayout;
	private RoundImageView singerAvatar;
	private ImageView singerTitleIcon;
	private ImageView levelIcon;
	TextView focusButton;
	private TextView singerNick;

	private RelativeLayout singerClickLayout;

	// song info
	private TextView songNameView;
	private LyricViewLive lyricView;
	private ProgressBar progressBar;

	private TextView closeButton;
	private TextView clockView;
	private TextView tipView;

	/**
	 * Decoded once in initViews and recycled in release. It is the default cover and the fallback
	 * when a single cover image cannot be read.
	 */
	private Bitmap audienceBackground;
	private Bitmap singerBackground;

	/**
	 * Set by showSinger; the follow button click uses its uid.
	 */
	private KRoomUserInfo currentSinger;
	private Animation focusAnimation;
	private LyricRenderer lyricDrawer;
	/**
	 * Item last passed to showMic. Progress, clock, events and the lyric download check against
	 * it.
	 */
	KMicItem currentMic;
	/**
	 * startLyric always stops the previous thread first; stopLyric clears lyricRunning and
	 * interrupts it.
	 */
	private Thread lyricThread;
	boolean lyricRunning;
	/**
	 * Last value given to updateProgress; getMillisecond falls back to it when the own mic is not
	 * being recorded.
	 */
	private int lastProgress;
	private RecordSession audioRecorder;

	private RoomManagerDialog presenter;

	/**
	 * Posted to the UI thread by updateProgress when it is called from another thread.
	 */
	Runnable progressUpdater = new ProgressUpdater(this);

	public KRoomTopLayout(Context context) {
		super(context);
		initViews();
	}

	public KRoomTopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	/**
	 * Unsubscribes first so no event reaches the view while it is being torn down. Nulling
	 * presenter makes later clicks do nothing, because each click path checks it.
	 */
	public void release() {
		EventDispatcher.getInstance().unsubscribe(this);
		stopLyric();
		if (audienceBackground != null) {
			audienceBackground.recycle();
			audienceBackground = null;
		}
		if (singerBackground != null) {
			singerBackground.recycle();
			singerBackground = null;
		}
		audioRecorder = null;
		presenter = null;
	}

	private void initViews() {
		// The same three ids are handled in onEvent; 9203 is also the id passed to
		// FriendManager.focus in onClick.
		EventDispatcher.getInstance().subscribe(this,
				9203,
				102,
				9204);
		singerBackground = BitmapUtils.decodeResourceStream(getResources(),
				R.drawable.kroom_cover_singer, null);
		audienceBackground = BitmapUtils.decodeResourceStream(getResources(),
				R.drawable.kroom_cover_audience, null);
		setBackgroundDrawable(new BitmapDrawable(getResources(),
				audienceBackground));

		singerLayout = (RelativeLayout) findViewById(R.id.kroom_singer_rlayout);
		singerAvatar = (RoundImageView) findViewById(R.id.kroom_singer_avatar_riv);
		singerNick = (TextView) findViewById(R.id.kroom_singer_nick_tv);
		singerTitleIcon = (ImageView) findViewById(R.id.kroom_singer_title_iv);
		levelIcon = (ImageView) findViewById(R.id.kroom_level_iv);
		focusButton = (TextView) findViewById(R.id.kroom_singer_focus_tv);
		focusButton.setOnClickListener(this);

		panelSurface = (PanelSurfaceView) findViewById(R.id.surface_view);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		lyricView = (LyricViewLive) findViewById(R.id.kroom_lrc);
		songNameView = (TextView) findViewById(R.id.kroom_song_name);
		clockView = (TextView) findViewById(R.id.kroom_clock);
		closeButton = (TextView) findViewById(R.id.kroom_close);
		closeButton.setOnClickListener(this);
		tipView = (TextView) findViewById(R.id.kroom_tip);
		// Looks up the same id as singerLayout, so taps on the singer card reach the
		// kroom_singer_rlayout case in onClick.
		singerClickLayout = (RelativeLayout) findViewById(R.id.kroom_singer_rlayout);
		singerClickLayout.setOnClickListener(this);

		// Every song-related view starts hidden until showMic decides what to show.
		singerLayout.setVisibility(INVISIBLE);
		focusButton.setVisibility(INVISIBLE);
		progressBar.setVisibility(INVISIBLE);
		lyricView.setVisibility(INVISIBLE);
		songNameView.setVisibility(INVISIBLE);
		clockView.setVisibility(INVISIBLE);
		closeButton.setVisibility(INVISIBLE);

		// The renderer reads its time from this view through getMillisecond.
		lyricDrawer = lyricView.getDrawer();
		lyricDrawer.setTimeProvider(this);
		lyricDrawer.setTwoLineMode(true);

	}

	public void setPresenter(RoomManagerDialog presenter) {
		this.presenter = presenter;
	}

	public void setAudioRecoder(RecordSession recoder) {
		this.audioRecorder = recoder;
	}

	/**
	 * Resets all views and the cover first so nothing from the previous mic stays visible. A null
	 * item only gets the sing tip, and progress is not touched. The own mic shows clock, close
	 * button, progress and lyrics in karaoke mode on the singer cover. Another user's mic fetches
	 * the lyric file, loads album photos, shows the singer card and turns karaoke mode off. Both
	 * non-null cases then set the tip and reset progress and lyrics.
	 */
	public void showMic(KMicItem item) {
		this.currentMic = item;
		singerLayout.setVisibility(INVISIBLE);
		focusButton.setVisibility(INVISIBLE);
		lyricView.setVisibility(INVISIBLE);
		songNameView.setVisibility(INVISIBLE);
		clockView.setVisibility(INVISIBLE);
		closeButton.setVisibility(INVISIBLE);
		progressBar.setVisibility(INVISIBLE);
		setCoverBitmap(audienceBackground);
		if (item == null) {
			setTip(item);
		} else {
			if (item.isMyMic()) {
				singerLayout.setVisibility(INVISIBLE);
				focusButton.setVisibility(INVISIBLE);
				clockView.setVisibility(VISIBLE);
				closeButton.setVisibility(VISIBLE);
				progressBar.setVisibility(VISIBLE);
				lyricView.setVisibility(VISIBLE);
				setCoverBitmap(singerBackground);
				lyricDrawer.setKaraokeMode(true);
			} else {
				// The song number goes in as the second argument; onFinished reloads lyrics only
				// when its taskId equals currentMic.getSong(), so a download finishing after the
				// mic changed is ignored.
				SingletonDownloadManager.getInstance().download(
						item.getLyricUrl(),
						item.getSong(),
						String.valueOf(item.getSong()),
						ApiUrls.friendsSongDir, this, false, true, null, false);
				progressBar.setVisibility(VISIBLE);
				songNameView.setVisibility(VISIBLE);
				songNameView.setText(String.format(getResources().getString(
						R.string.kroom_song_name), item.getSongName()));
				songNameView.setVisibility(INVISIBLE);
				lyricView.setVisibility(INVISIBLE);
				setCoverBitmap(audienceBackground);
				// 专辑图
				TaskExecutors.getInstance().executeLong(
						new AlbumPhotoLoader(item.getUid()));
				showSinger(item.getUid());
				lyricDrawer.setKaraokeMode(false);
			}

			setTip(item);
			setupProgress(item);
		}
	}

	/**
	 * Four cases: no mic gives the sing prompt, the own mic gives an empty tip, getStart() == 1
	 * gives the song name, and otherwise a confirm prompt with the singer's name.
	 */
	private void setTip(KMicItem item) {
		if (item == null) {
			tipView.setText(R.string.kroom_tip_sing);
			tipView.setTextColor(getResources().getColor(R.color.font_white));
		} else if (item.isMyMic()) {
			tipView.setText("");
		} else if (item.getStart() == 1) {
			showSongTip(true, item.getSongName());
		} else {
			String name = "";
			KRoomUserInfo user = KRoomJNI.getRoomUser(item.getUid());
			if (user != null) {
				name = user.getName();
			}
			String text = String.format(getResources().getString(
					R.string.kroom_tip_confirm), name);
			// Colours the first name.length() characters orange and the rest white, so the
			// kroom_tip_confirm format must place the name first. For example, a 3-letter name
			// gives orange 0-3 and white from 3 to the end. An unknown user gives an empty name
			// and no orange span.
			Spannable spanText = new SpannableString(text);
			spanText.setSpan(
					new TextAppearanceSpan(getContext(),
							R.style.OrangeText46px), 0, name.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spanText.setSpan(
					new TextAppearanceSpan(getContext(),
							R.style.WhiteText46px), name.length(), text.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tipView.setText(spanText);
		}
	}

	public void showSongTip(boolean show, String songName) {
		if (show) {
			tipView.setTextColor(getResources().getColor(R.color.font_white));
			tipView.setText(String.format(getResources().getString(
					R.string.kroom_song_name), songName));
		}
	}

	/**
	 * Off the main thread it only stores the value and posts progressUpdater. On the main thread
	 * it sets the bar and, for the own mic, shows the remaining time. For example, a duration of
	 * 180000 and a position of 45000 leave 135000 ms; 135 seconds are split, and elements 1 and 2
	 * are joined with a colon. A negative remainder, for example with no recorder, is clamped to
	 * 0.
	 */
	public void updateProgress(int currentTime) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			this.lastProgress = currentTime;
			this.post(progressUpdater);
		} else {
			this.lastProgress = currentTime;
			progressBar.setProgress(currentTime);
			if (currentMic != null && currentMic.isMyMic()) {
				long leftTime = getDuration() - getMillisecond();
				if (leftTime < 0) {
					leftTime = 0;
				}
				String time[] = DateFormatUtils.splitDurationPadded(leftTime / 1000);
				clockView.setText(time[1] + ":" + time[2]);
				lyricView.invalidate();
			}
		}

	}

	private void setupProgress(KMicItem item) {
		progressBar.setProgress(0);
		// The bar's maximum is getTime() times 1000, so a value of 240 gives 240000, and
		// updateProgress values are on that scale.
		progressBar.setMax(item.getTime() * 1000);

		// 歌词
		startLyricDrawer(item.getSong());
	}

	/**
	 * Reloads the song's lyrics and rewinds to time 0 with a 20dp scroll offset. It is called from
	 * setupProgress and again from onFinished once the lyric download is done.
	 */
	private void startLyricDrawer(int song) {
		lyricDrawer.loadLyric(song, false,
				LyricRenderer.normalTextSize);
		lyricDrawer.findCurrentLine(0L);
		lyricDrawer.setScrollOffset((float) DensityUtils
				.dpToPxLegacy(getContext(), 20));
		lyricDrawer.applyNormalTextSize();

		this.lyricView.invalidate();
	}

	/**
	 * An unknown uid leaves the card as showMic left it. An already-followed singer gets no follow
	 * button and a background rounded on both sides; otherwise the button shows and only the left
	 * side is rounded. Title and level icons are looked up by resource name built from the
	 * singer's levels.
	 */
	public void showSinger(int uid) {
		currentSinger = KRoomJNI.getRoomUser(uid);
		if (currentSinger != null) {
			if (FriendManager.getInstance().isFocused(
					currentSinger.getUid())) {
				focusButton.setVisibility(INVISIBLE);
				singerLayout.setBackgroundResource(R.drawable.shape_left_right_round_white);
			} else {
				focusButton.setVisibility(VISIBLE);
				singerLayout.setBackgroundResource(R.drawable.shape_left_round_white);
			}
			singerLayout.setVisibility(VISIBLE);
			// Placeholder shown until the asynchronous avatar load replaces it.
			singerAvatar.setImageResource(R.drawable.login_ic_hp_nor);
			ImageLoader.getInstance().displayImage(
					currentSinger.getAvatar(),
					singerAvatar);
			singerNick.setText(currentSinger.getNick());
			singerTitleIcon.setImageResource(getResources().getIdentifier(
					"song_friends_"
							+ currentSinger.getPropers()
									.getSingerTitleLv(), "drawable", HSingApplication.getInstance().getPackageName()));
			levelIcon.setImageResource(getResources().getIdentifier(
					"song_friends_o"
							+ PagingUtils
									.pageCount(currentSinger
											.getPropers().getSingerLv()),
					"drawable", HSingApplication.getInstance().getPackageName()));
		}
	}

	public void setSingerTopMargin(float margin) {
		LayoutParams lp = (LayoutParams) singerLayout.getLayoutParams();
		lp.topMargin = (int) DensityUtils.dpToPxLegacy(getContext(),
				margin);
		// The margin is given in dp and converted; requestLayout makes the new value take effect.
		singerLayout.requestLayout();
	}

	/**
	 * Also hides and stops the slideshow so it does not cover the static background.
	 */
	public void setCoverBitmap(Bitmap background) {
		setBackgroundDrawable(new BitmapDrawable(getResources(), background));
		if (panelSurface != null) {
			panelSurface.setVisibility(GONE);
			panelSurface.stopAnimation();
		}
	}

	/**
	 * More than one URL starts the slideshow unless it is already running. Exactly one URL builds
	 * a cropped cover from the disk cache. A null or empty list changes nothing.
	 */
	public void setCoverImages(ArrayList<String> imageUrls) {
		if (imageUrls != null && imageUrls.size() > 1) {
			if (panelSurface != null && !panelSurface.isRunning()) {
				panelSurface.setVisibility(VISIBLE);
				panelSurface.setImageList(imageUrls);
			}
		} else if (imageUrls != null && imageUrls.size() == 1) {
			Bitmap background = null;
			File file = ImageLoader.getInstance().getDiskCache()
					.get(imageUrls.get(0));
			if (file != null) {
				try {
					FileInputStream fis = new FileInputStream(file);
					background = BitmapUtils.decodeResourceStream(null, 0, fis);
					// 裁剪，居中
					int wh = background.getWidth();
					// 压缩至宽 屏宽
					int outWh = (int) ((Float.valueOf(wh) * 1.0f / getWidth()) * getHeight());
					// 裁剪
					int hh = background.getHeight();
					// Crops to the view's aspect ratio around the centre. For a 1080x600 view and
					// an 800x600 bitmap, outWh = 800/1080*600 = 444, which fits, so rows 78 to 522
					// are kept. For an 800x300 bitmap, outWh = 444 > 300, so the width is cut to
					// 300/600*1080 = 540 from x = 130.
					if (outWh > hh) {
						int outW = (int) ((Float.valueOf(hh) * 1.0f / getHeight()) * getWidth());
						background = Bitmap.createBitmap(background,
								(wh - outW) / 2, 0, outW, hh);
					} else {
						background = Bitmap.createBitmap(background, 0,
								(hh - outWh) / 2, wh, outWh);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			// A file missing from the disk cache or failing to open falls back to the default
			// audience cover.
			if (background == null) {
				background = audienceBackground;
			}

			setBackgroundDrawable(new BitmapDrawable(getResources(), background));
			if (panelSurface != null) {
				panelSurface.setVisibility(GONE);
				panelSurface.stopAnimation();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.kroom_singer_focus_tv:
				if (currentSinger != null) {
					FriendManager.getInstance()
							.focus(currentSinger.getUid(), 9203);
				}
				break;
			case R.id.kroom_singer_rlayout:
				// Uses the first mic item from KMicJNI rather than currentSinger to choose whose
				// details to show.
				KMicItem item = KMicJNI.getFirstMicItem();
				if (item != null) {
					KRoomUserInfo user = KRoomJNI.getRoomUser(item.getUid());
					if (user != null && presenter != null) {
						presenter.showUserInfo(user);
					}
				}
				break;
			case R.id.kroom_close:
				if (presenter != null) {
					presenter.onCloseClicked();
				}
				break;
		}
	}

	/**
	 * Tells the presenter first, then removes the current item from the native mic list by its id.
	 */
	public void removeCurrentMic() {
		if (presenter != null) {
			presenter.cancelMic();
		}
		if (currentMic != null) {
			KMicJNI.removeItem(currentMic.getId());
		}
	}

	@Override
	public void onEvent(EventDispatcher.Event event) {
		switch (event.id) {
			case 102: {
				@SuppressWarnings("unchecked")
				ArrayList<String> response = (ArrayList<String>) event.response;
				// The images apply only if the first mic item still belongs to the uid in the
				// payload, so results for an earlier singer are dropped.
				int uid = (Integer) event.payload;
				KMicItem item = KMicJNI.getFirstMicItem();
				if (item != null && item.getUid() == uid) {
					setCoverImages(response);
				}
			}
				break;
			case 9203: {
				// Only results whose request uid matches the current mic's singer are handled.
				// netInvalid shows the failure toast; cacheHit plays the button animation and
				// shows the already-followed toast.
				if (currentMic != null && (Integer) event.request == currentMic.getUid()) {
					if (event.netInvalid) {
						ToastUtils.show(getContext(),
								R.string.fail_focus);
					}
					if (event.cacheHit) {
						playFocusAnimation();
						ToastUtils.show(getContext(),
								R.string.already_focus);
					}
				}
			}

				break;
			case 9204:
				// Shows the follow button again and restores the left-only rounded background for
				// the current singer.
				if (currentMic != null && (Integer) event.request == currentMic.getUid()) {
					focusButton.setVisibility(VISIBLE);
					singerLayout
							.setBackgroundResource(R.drawable.shape_left_round_white);
				}
				break;
		}
	}

	private void playFocusAnimation() {
		// Loaded once on first use and reused for later follows.
		if (focusAnimation == null) {
			focusAnimation = AnimationUtils.loadAnimation(HSingApplication.getInstance(),
					R.anim.slide_left_out_scale);
			focusAnimation.setAnimationListener(new TopLayoutAnimListener(this));
		}
		focusButton.startAnimation(focusAnimation);
	}

	private long getDuration() {
		// With no recorder this is 0, which makes the countdown show the clamped remainder of 0.
		return audioRecorder != null ? audioRecorder.getFilePosition() * 1000L : 0;
	}

	@Override
	public long getMillisecond() {
		// The own mic with a recorder reports the recorder's play position; every other case
		// returns the last updateProgress value.
		return currentMic != null && currentMic.isMyMic() && audioRecorder != null ? audioRecorder.getPlayPosition() : lastProgress;
	}

	public void stopLyric() {
		lyricRunning = false;
		if (lyricThread != null) {
			lyricThread.interrupt();
		}
	}

	public void startLyric() {
		// Stops any running lyric thread first so only one runs at a time.
		stopLyric();
		lyricThread = new Thread(new LiveLyricThread(this));
		lyricThread.setName("liveLyricThread");
		lyricThread.start();
	}

	@Override
	public void onProgress2(long taskId, long percent, long speed, String filePath) {
	}

	@Override
	public void onFinished(long taskId, boolean success, long speed, String filePath) {
		if (currentMic != null && taskId == currentMic.getSong() && success) {

			startLyricDrawer(currentMic.getSong());
		}
	}

}
