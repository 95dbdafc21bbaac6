/*
 * Runs one round of rating contest songs. It asks GoodVoiceManager for the current game and then
 * for a song, hands that song to the shared MediaService, and shows the singer's details, a
 * blurred cover and a rating bar. The manager, media service, user-info lookup and image loader
 * all reply through this class's callbacks, and songId, singerUid and headImgUrl tie each reply to
 * the song on screen. Rating stays locked until a task posted ten seconds after the first playback
 * position report runs. A rating reply switches to the score view, and the next button restarts
 * the cycle through resetState.
 */
package com.quavovo.hsing.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.GoodVoicePastRankItem;
import com.quavovo.hsing.model.GoodVoiceRankItem;
import com.quavovo.hsing.model.GoodVoiceSongItem;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.ui.gift.GiftDialog;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.GoodVoiceManager;
import com.quavovo.hsing.utils.NotificationHelper;
import com.quavovo.hsing.utils.PagingUtils;
import com.quavovo.hsing.utils.StackBlur;
import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.LoadingTextView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.ToastUtils;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

/**
 * 好声音评分界面
 */
@SuppressLint("ClickableViewAccessibility")
public class GoodVoiceRateActivity extends BasicActivity implements
        View.OnClickListener, View.OnTouchListener, Animation.AnimationListener,
        RatingBar.OnRatingBarChangeListener, SeekBar.OnSeekBarChangeListener,
        com.nostra13.universalimageloader.core.listener.ImageLoadingListener, MediaService.DownloadListener, MediaService.PlaybackListener,
        GoodVoiceManager.GoodVoiceListener, UserInfoManager.UserInfoCallback {

    private NoDataView2 noDataView;
    private LoadingTextView loadingView;
    private RoundImageView headImage;
    private RoundImageView pastHeadImage;
    private UserNickTextView nickText;
    private TextView songNameText;
    private TextView tipText;
    RatingBar ratingBar;
    private ImageView titleImage;
    private ImageView levelImage;
    private TextView rankText;
    private TextView scoreText;
    private Button giftButton;
    private Button nextButton;
    private RelativeLayout musicLayout;
    private RelativeLayout userLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout dataLayout;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView playButton;
    private ImageView blurImageView;
    private TextView giftTipText;
    private GiftDialog giftDialog;

    /**
     * Each animation is a single shared instance, because onAnimationStart and onAnimationEnd tell
     * them apart by reference comparison.
     */
    private AlphaAnimation fadeInAnimation;
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;
    private RotateAnimation rotateAnimation;

    /**
     * Application-wide player fetched in onCreate. Its callbacks may concern a song other than
     * this screen's, so most playback handlers first compare its current item with songId.
     */
    private MediaService mediaService;
    private SongFriendsCircleItem songItem;
    /**
     * Set by the first successful onCurrentGameInfo and never replaced. Every listen and rate
     * request sends its mGameId, and onRateSong shows its mMaxPlayers, so resetState and
     * onRateSong need it to be non-null.
     */
    private GoodVoicePastRankItem rankItem;

    /**
     * Created on the main thread in onCreate. It carries only the delayed rating task, and
     * resetState removes everything pending on it.
     */
    private Handler handler;
    /**
     * URL of the singer image last requested. resetState sets it to null, so an image result that
     * arrives later for the previous singer fails the match in onLoadingComplete.
     */
    private String headImgUrl;
    /**
     * Copy of the loaded singer image. After scoring it becomes the head image, and when next is
     * pressed it becomes the outgoing image; it is null until the image arrives.
     */
    private Bitmap coverBitmap;
    /**
     * Compared with the Integer request tag in onUserInfo, so late replies for an earlier singer
     * are ignored.
     */
    private int singerUid;
    private String songName;
    private int songId;
    /**
     * Last position the user dragged to, in the seek bar's millisecond units. It is applied only
     * when the drag ends.
     */
    private int seekProgress;

    /**
     * 是否已开始延时以允许评分
     */
    private boolean progressUpdatePending;

    /**
     * 是否显示了评分分数
     */
    private boolean scoreShown;
    /**
     * 标志是否从歌友圈返回，用来恢复播放位置
     */
    private boolean returningFromFriends;
    /**
     * Playback position captured when the friends song page opens. onRestart restores it if the
     * service has moved on to another song.
     */
    private int savedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_voice_rate);
        ToolbarUtils.setBackTitleRes(getToolbar(), this,
                R.string.good_voice_rate, backListener);
        // Listeners are registered before loadData so the game info reply has a receiver. The
        // manager listener is dropped in onStop and re-added in onRestart, while the media
        // listeners stay until onDestroy.
        GoodVoiceManager.getInstance().addListener(this);
        mediaService = HSingApplication.getInstance().getMediaService();
        mediaService.setDataListener(this);
        mediaService.addPlaybackListener(this);
        handler = new Handler();

        // initViews must come first, because the callbacks that loadData triggers use the views
        // and animations it creates.
        initViews();
        loadData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-registers the manager listener removed in onStop, so listen and rate replies reach
        // this screen again.
        GoodVoiceManager.getInstance().addListener(this);
        NotificationHelper.cancelNotification(NotificationHelper.MUSIC_NOTIFY_ID);
        // After a visit to the friends song page, the service may hold another song. If it has a
        // playlist and its current item is missing or different, this song is put back without
        // cover at savedPosition. With a null playlist the service is left untouched.
        if (returningFromFriends) {
            returningFromFriends = false;
            if (mediaService.getPlaylist() != null &&
                    (mediaService.getCurrentItem() == null || mediaService.getCurrentItem().mSong.getSongId() != songId) ) {
                mediaService.stopPlayback();
                mediaService.setShowCover(false);
                mediaService.setPlaylist((ArrayList) null);
                mediaService.setCurrentItem(songItem);
                mediaService.setSeekPosition(savedPosition);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Manager callbacks stay unsubscribed while the screen is not visible.
        GoodVoiceManager.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (giftDialog != null) {
            giftDialog.dismiss();
            giftDialog.release();
        }
        if (mediaService != null) {
            // Playback is stopped only if a song was loaded, so leaving before any song arrives
            // leaves the service's current playback alone.
            if (songItem != null) {
                mediaService.stopPlayback();
            }
            mediaService.removePlaybackListener(this);
            mediaService.removeDataListener(this);
        }
    }

    /**
     * Finds views, wires listeners and builds the four animations. The data area starts gone and
     * the score and user areas start invisible, so the loading view is all that shows until
     * onListenSong delivers a song.
     */
    private void initViews() {
        giftDialog = new GiftDialog(this);
        dataLayout = (RelativeLayout) findViewById(R.id.activity_good_voice_rate_data_layout);

        headImage = (RoundImageView) findViewById(R.id.activity_good_voice_rate_head);
        pastHeadImage = (RoundImageView) findViewById(R.id.activity_good_voice_rate_head_past);
        songNameText = (TextView) findViewById(R.id.activity_good_voice_rate_song_tv);
        userLayout = (RelativeLayout) findViewById(R.id.activity_good_voice_rate_user_layout);
        nickText = (UserNickTextView) userLayout.findViewById(R.id.activity_good_voice_rate_name_tv);
        titleImage = (ImageView) userLayout.findViewById(R.id.activity_good_voice_rate_title_iv);
        levelImage = (ImageView) userLayout.findViewById(R.id.activity_good_voice_rate_level_iv);
        tipText = (TextView) findViewById(R.id.activity_good_voice_rate_tip_tv);
        ratingBar = (RatingBar) findViewById(R.id.activity_good_voice_rate_ratingbar);
        bottomLayout = (RelativeLayout) findViewById(R.id.activity_good_voice_rate_bottom_layout);
        scoreText = (TextView) bottomLayout.findViewById(R.id.activity_good_voice_rate_score_tv);
        rankText = (TextView) bottomLayout.findViewById(R.id.activity_good_voice_rate_rank_tv);
        giftButton = (Button) bottomLayout.findViewById(R.id.activity_good_voice_rate_gift_btn);
        nextButton = (Button) bottomLayout.findViewById(R.id.activity_good_voice_rate_next_btn);
        giftTipText = (TextView) bottomLayout.findViewById(R.id.activity_good_voice_rate_gift_tip_tv);
        musicLayout = (RelativeLayout) findViewById(R.id.activity_good_voice_rate_music_layout);
        currentTimeText = (TextView) musicLayout.findViewById(R.id.activity_good_voice_rate_music_layout_currtime_tv);
        totalTimeText = (TextView) musicLayout.findViewById(R.id.activity_good_voice_rate_music_layout_totaltime_tv);
        seekBar = (SeekBar) musicLayout.findViewById(R.id.activity_good_voice_rate_music_layout_seekbar);
        playButton = (ImageView) musicLayout.findViewById(R.id.activity_good_voice_rate_music_layout_control_btn);

        blurImageView = (ImageView) findViewById(R.id.activity_good_voice_rate_blur_iv);
        noDataView = (NoDataView2) findViewById(R.id.nodata);
        noDataView.setVisibility(View.GONE);
        loadingView = (LoadingTextView) findViewById(R.id.activity_good_voice_loading);
        loadingView.setImageSrc(R.drawable.loading2);

        headImage.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(this);
        ratingBar.setOnTouchListener(this);
        nextButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        dataLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.INVISIBLE);
        userLayout.setVisibility(View.INVISIBLE);

        // The fade runs linearly for 800 ms. While it runs the gift and next buttons are not
        // clickable, and when it ends the head rotation starts.
        fadeInAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
        fadeInAnimation.setInterpolator(new LinearInterpolator());
        fadeInAnimation.setDuration(800);
        fadeInAnimation.setAnimationListener(this);

        // Makes one turn every 25 seconds and restarts forever. It is started and cleared to
        // follow play and pause.
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        rotateAnimation.setDuration(25000);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        // Slides the new head image in from one own-width to the right (1.0 to 0). Fill-after
        // keeps the view at the end position.
        slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideInAnimation.setDuration(1000);
        slideInAnimation.setFillAfter(true);
        slideInAnimation.setInterpolator(new AccelerateInterpolator());
        slideInAnimation.setAnimationListener(this);

        // Slides the previous head image one own-width to the left. It has no fill-after, and
        // onAnimationEnd then puts the default cover back on that view.
        slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideOutAnimation.setDuration(1000);
        slideOutAnimation.setFillAfter(false);
        slideOutAnimation.setInterpolator(new AccelerateInterpolator());
        slideOutAnimation.setAnimationListener(this);
    }

    /**
     * Records the id, name and singer uid that later callbacks are matched against. A non-null
     * result from getUserInfo is shown at once; otherwise the info is handled when onUserInfo
     * receives the Integer uid tag passed here.
     */
    private void loadSong(SongFriendsCircleItem item) {
        songItem = item;
        songId = item.mSong.getSongId();
        songName = item.mSong.getSongName();
        singerUid = item.mUid;
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo(item.mUid, this, Integer.valueOf(singerUid));
        if (userInfo != null) showUserInfo(userInfo);
        songNameText.setText(songName);
    }

    /**
     * Stores the info on songItem and fills the nick, title and level views. The drawables are
     * looked up by names built from the singer's title level and from PagingUtils.pageCount of the
     * singer level; getIdentifier returns 0 when no drawable has that name.
     */
    private void showUserInfo(UserInfo info) {
        songItem.mUserInfo = info;
        nickText.setNickText(info.nick, info.isVip());
        int titleDrawable = getResources().getIdentifier("song_friends_" + info.singerTitleLv, "drawable", getPackageName());
        titleImage.setBackgroundResource(titleDrawable);
        int levelDrawable = getResources().getIdentifier("song_friends_o" + PagingUtils.pageCount(info.singerLv), "drawable", getPackageName());
        levelImage.setBackgroundResource(levelDrawable);
        // sex 0 picks R.string.he and any other value picks R.string.her. The choice fills the
        // placeholder in the gift tip.
        String gender = info.sex == 0 ? getString(R.string.he) : getString(R.string.her);
        giftTipText.setText(String.format(getString(R.string.send_gift_if_you_like), gender));
        headImgUrl = info.headImg;
        // This activity is the listener, so onLoadingComplete turns the result into coverBitmap
        // and the blurred background.
        ImageLoader.getInstance().loadImage(headImgUrl, this);
    }

    private void loadData() {
        // This only starts the request. The game arrives in onCurrentGameInfo, which then asks for
        // the first song.
        GoodVoiceManager.getInstance().getCurrentGameInfo();
    }

    /**
     * Clears per-song state and requests the next song for the current game. Removing all handler
     * callbacks cancels a rating unlock still pending from the previous song, and clearing
     * progressUpdatePending lets onPositionChanged schedule a new one. The rating bar is locked
     * again. rankItem must already be set.
     */
    private void resetState() {
        headImgUrl = null;
        coverBitmap = null;
        scoreShown = false;
        progressUpdatePending = false;
        handler.removeCallbacksAndMessages(null);
        if (!loadingView.isShowing()) loadingView.show();
        headImage.setImageResource(R.drawable.default_album_cover);
        blurImageView.setBackgroundDrawable(null);
        ratingBar.setIsIndicator(true);

        GoodVoiceManager.getInstance().listenSong(rankItem.mGameId);
    }

    /**
     * Fades the rating bar back in. The new head image slides in from the right while
     * pastHeadImage, holding the previous cover, slides out to the left.
     */
    private void showRatingView() {
        ratingBar.setVisibility(View.VISIBLE);
        ratingBar.startAnimation(fadeInAnimation);
        headImage.startAnimation(slideInAnimation);
        pastHeadImage.startAnimation(slideOutAnimation);
        bottomLayout.setVisibility(View.INVISIBLE);
        userLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the rating bar and fades in the score, rank and singer areas. Setting the rating to 0
     * sends nothing, because onRatingChanged acts only on user changes.
     */
    private void showScoreView() {
        ratingBar.setVisibility(View.INVISIBLE);
        ratingBar.setRating(0);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.startAnimation(fadeInAnimation);
        userLayout.setVisibility(View.VISIBLE);
        userLayout.startAnimation(fadeInAnimation);
        headImage.startAnimation(fadeInAnimation);
    }

    /**
     * 显示送礼物的窗口
     */
    public void showGiftDialog() {
        giftDialog.clearSelection();
        giftDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (fromUser) {
            // The float rating is cut to an int, so 3.5 stars is sent as 3. The reply arrives in
            // onRateSong.
            GoodVoiceManager.getInstance().rateSong(rankItem.mGameId, songId, (int)rating);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the locked bar shows the wait message. Returning false lets the bar still
        // handle the touch.
        if (v == ratingBar && event.getAction() == MotionEvent.ACTION_DOWN && ratingBar.isIndicator()) {
            ToastUtils.show(getApplicationContext(), R.string.rate_after_10_second);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_good_voice_rate_head:
            // The head image opens the friends song page only after a score is shown. The flag and
            // saved position let onRestart put this song back into the service.
            if (scoreShown) {
                returningFromFriends = true;
                savedPosition = mediaService.getCurrentPosition();
                Intent intent = new Intent(this, FriendsSongActivity.class);
                intent.putExtra("extra_song_id", songItem.mSong.getSongId());
                startActivity(intent);
            }
            break;
        case R.id.activity_good_voice_rate_gift_btn:
            showGiftDialog();
            break;
        case R.id.activity_good_voice_rate_next_btn:
            // Moves the current cover to pastHeadImage so it can slide out and puts the default
            // cover on the head image. resetState then requests the next song.
            tipText.setText(R.string.please_rate);
            headImage.setImageResource(R.drawable.default_album_cover);
            if (coverBitmap != null) pastHeadImage.setImageBitmap(coverBitmap);
            pastHeadImage.setVisibility(View.VISIBLE);
            showRatingView();
            resetState();
            break;
        case R.id.activity_good_voice_rate_music_layout_control_btn:
            // If the service holds no song or a different one, this song is loaded instead of
            // toggled, so the button never pauses another track.
            if (mediaService.getCurrentItem() == null || mediaService.getCurrentItem().mSong.getSongId() != songId) {
                mediaService.setCurrentItem(songItem);
            } else {
                mediaService.togglePlayPause();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Any fade-in disables the gift and next buttons, so neither can be pressed
        // mid-transition.
        if (animation == fadeInAnimation) {
            giftButton.setClickable(false);
            nextButton.setClickable(false);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == fadeInAnimation) {
            giftButton.setClickable(true);
            nextButton.setClickable(true);
            // The check keeps a head image that is already rotating from restarting. Rotation
            // starts here whether or not playback is running.
            if (headImage.getAnimation() != rotateAnimation) {
                headImage.startAnimation(rotateAnimation);
            }
        } else if (animation == slideOutAnimation) {
            // With no fill-after the view returns to its place, so its image goes back to the
            // default cover.
            pastHeadImage.setImageResource(R.drawable.default_album_cover);
        } else if (animation == slideInAnimation) {
            // Rotation resumes only if the service is playing, because onPlayStateChanged skips
            // starting it while the slide runs.
            headImage.clearAnimation();
            if (mediaService.isPlaying()) {
                headImage.startAnimation(rotateAnimation);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onCurrentGameInfo(boolean success, int errorCode,
            String msg, GoodVoicePastRankItem rankItem) {
        // Only the first reply counts; once rankItem is set, later game info is ignored. On
        // failure the empty view shows the coming-soon text.
        if (this.rankItem == null) {
            if (success) {
                ToolbarUtils.setCustomTitleView(
                        getToolbar(),
                        this,
                        ToolbarUtils.createTwoLineTitleView(getToolbar(), getString(R.string.good_voice_rate), rankItem.mSubType),
                        getResources().getDrawable(R.drawable.selector_ab_back_btn),
                        backListener);
                this.rankItem = rankItem;
                headImage.startAnimation(slideInAnimation);
                resetState();
            } else {
                dataLayout.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setNoDataText(R.string.rate_coming_soon);
            }
        }
    }

    @Override
    public void onRateSong(boolean success, int errorCode, String msg,
            int score, int rank) {
        // Replies are dropped while finishing, or when the service has moved to a different song,
        // so a late rating for an earlier song cannot overwrite the screen. Example: rank 3 with
        // mMaxPlayers 50 shows the rank label followed by ":3/50".
        if (isFinishing()) return;
        if (mediaService.getCurrentItem() == null || songId == mediaService.getCurrentItem().mSong.getSongId()) {
            if (success) {
                scoreShown = true;
                showScoreView();
                rankText.setText(getString(R.string.rank) + ":" + String.valueOf(rank) + "/" + rankItem.mMaxPlayers);
                scoreText.setText(String.valueOf(score));
                tipText.setText(R.string.score_and_rank);
                if (coverBitmap != null) headImage.setImageBitmap(coverBitmap);
            } else {
                ToastUtils.show(getApplicationContext(), R.string.net_is_invalid_tip);
            }
        }
    }

    @Override
    public void onListenSong(boolean success, int errorCode, String msg,
            SongFriendsCircleItem songItem) {
        if (isFinishing()) return;
        if (success) {
            if (songItem == null) {
                // A successful reply with no song calls resetState, which asks for another song
                // straight away.
                resetState();
            } else {
                dataLayout.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                NotificationHelper.cancelNotification(NotificationHelper.MUSIC_NOTIFY_ID);
                // Clears the service playlist and stops current playback before setting the new
                // item, so this song plays on its own without cover.
                if (mediaService != null) {
                    mediaService.setPausedByUser(false);
                    mediaService.setPlaylist((ArrayList) null);
                    mediaService.stopPlayback();
                    mediaService.setShowCover(false);
                    mediaService.setCurrentItem(songItem);
                }
                loadSong(songItem);
            }
        } else {
            // Known error codes choose the empty-view message. Any other code keeps whatever text
            // the view already had.
            switch (errorCode) {
            case 10209:
                noDataView.setNoDataText(R.string.no_song_left);
                break;
            case 10202:
                noDataView.setNoDataText(R.string.game_over_come_next_time);
                break;
            case 10206:
                noDataView.setNoDataText(R.string.rate_coming_soon);
                break;
            default:
                break;
            }
            dataLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Required by GoodVoiceListener. These game callbacks are not used on this screen.
     */
    @Override
    public void onGameResultLoaded(boolean success, int errorCode,
            String msg, GoodVoicePastRankItem rankItem,
            ArrayList<GoodVoiceRankItem> itemList, int maxPlayerCount) {
    }

    @Override
    public void onGameListLoaded(boolean success, int errorCode, String msg,
            ArrayList<GoodVoicePastRankItem> rankList) {
    }

    @Override
    public void onCompleted() {
        // Each playback callback updates controls only when the service's current item is this
        // song or absent. Completion shows the play icon and stops the rotation.
        if (mediaService.getCurrentItem() == null || songId == mediaService.getCurrentItem().mSong.getSongId()) {
            playButton.setBackgroundResource(R.drawable.selector_music_play);
            if (headImage.getAnimation() == rotateAnimation) {
                headImage.clearAnimation();
            }
        }
    }

    @Override
    public void onStopped() {
        // A stop resets the bar and the time text to zero as well as the controls.
        if (mediaService.getCurrentItem() == null || songId == mediaService.getCurrentItem().mSong.getSongId()) {
            seekBar.setProgress(0);
            currentTimeText.setText(TextFormatUtils.formatDuration(0L));
            playButton.setBackgroundResource(R.drawable.selector_music_play);
            if (headImage.getAnimation() == rotateAnimation) {
                headImage.clearAnimation();
            }
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPaused) {
        if (mediaService.getCurrentItem() == null || songId == mediaService.getCurrentItem().mSong.getSongId()) {
            if (isPaused) {
                playButton.setBackgroundResource(R.drawable.selector_music_play);
                if (headImage.getAnimation() == rotateAnimation) {
                    headImage.clearAnimation();
                }
            } else {
                playButton.setBackgroundResource(R.drawable.selector_music_pause);
                // Rotation is not started during the slide-in, since starting it would replace the
                // slide. The slide's end starts rotation if playback is still running.
                if (headImage.getAnimation() != slideInAnimation && headImage.getAnimation() != rotateAnimation) {
                    headImage.startAnimation(rotateAnimation);
                }
            }
        }
    }

    @Override
    public void onPositionChanged(int pos) {
        if (mediaService.getCurrentItem() == null || songId == mediaService.getCurrentItem().mSong.getSongId()) {
            // The first position report after resetState posts the rating unlock ten seconds
            // later, and the flag stops later reports from posting more. Each report also hides
            // the loading view.
            if (!progressUpdatePending) {
                progressUpdatePending = true;
                handler.postDelayed(new EnableRatingRunnable(this), 10 * 1000);
            }
            currentTimeText.setText(TextFormatUtils.formatDuration((long) pos));
            seekBar.setProgress(pos);
            if (loadingView != null) loadingView.hide();
        }
    }

    @Override
    public void onItemAdvanced(SongFriendsCircleItem item) {
    }

    @Override
    public void onItemPrevious(SongFriendsCircleItem item) {
    }

    @Override
    public void onItemSwitched(SongFriendsCircleItem item) {
    }

    @Override
    public void onDownloadProgress(long songId, long bytesReceived,
            long totalBytes, String mediaPath) {
        // Download progress for any other song is ignored.
        if (this.songId == songId) {
            // 按 112kbps 码率把字节数换算为毫秒
            int total = (int) (totalBytes * 8 / 112);
            // Example: 1,400,000 total bytes is 11,200,000 bits, and dividing by 112 gives 100,000
            // ms, so the bar maximum is 100 seconds. The bytes received so far are shown as
            // secondary progress in the same units.
            int progress = (int) (bytesReceived * 8 / 112);
            if (seekBar != null) {
                seekBar.setMax(total);
                seekBar.setSecondaryProgress(progress);
            }
            totalTimeText.setText("/" + TextFormatUtils.formatDuration((long)total));
        }
    }

    @Override
    public void onSongFinished(long songId, boolean needDelete, long fileSize) {
        if (this.songId != songId) return;
        // When needDelete is true, the full file size converted the same way becomes both the bar
        // maximum and the buffered mark. When it is false, resetState requests another song.
        if (needDelete) {
            int total = (int) (fileSize * 8 / 112);
            if (seekBar != null) {
                seekBar.setMax(total);
                seekBar.setSecondaryProgress(total);
            }
            totalTimeText.setText("/" + TextFormatUtils.formatDuration((long)total));
        } else {
            resetState();
        }
    }

    @Override
    public void onLyricFinished(long songId, boolean needDelete) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Only user drags are recorded, and the seek happens once in onStopTrackingTouch, so
        // progress set from onPositionChanged never causes a seek.
        if (fromUser) {
            seekProgress = progress;
            this.seekBar.setProgress(seekProgress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the last recorded drag position. A touch without a move leaves seekProgress at
        // its previous value, which starts at 0.
        mediaService.seekTo(seekProgress);
    }

    @Override
    public void onUserInfo(boolean success, UserInfo userInfo,
            Object requestTag) {
        // The tag is the Integer uid passed in loadSong. Replies for another singer, failed
        // replies and null info are ignored.
        int uid = (Integer) requestTag;
        if (singerUid == uid && success && userInfo != null) {
            showUserInfo(userInfo);
        }
    }

    @Override
    public void onLoadingStarted(String uri, View view) {
    }

    @Override
    public void onLoadingFailed(String uri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
        // Results for a URL other than headImgUrl are ignored, including after resetState has set
        // it to null. The image is copied as a mutable ARGB_4444 bitmap, kept as coverBitmap, and
        // blurred with radius 64 into the background. Any exception is printed and leaves the
        // background unset.
        if (loadedImage != null && uri == headImgUrl) {
            try {
                coverBitmap = loadedImage.copy(Bitmap.Config.ARGB_4444, true);
                blurImageView.setBackgroundDrawable(new BitmapDrawable(getResources(),
                        StackBlur
                                .stackBlur(coverBitmap, 64, false)));
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onLoadingCancelled(String uri, View view) {
    }

    @Override
    public void onMySongListLoaded(boolean success, int errorCode,
            String msg, ArrayList<GoodVoiceSongItem> songList, int maxItemCount) {
    }

    @Override
    public void onJoinGame(boolean success, int errorCode, String msg) {
    }

    @Override
    public void onMyGameRankLoaded(boolean success, int errorCode,
            String msg, int totalScore, int rank) {
    }

    @Override
    public void onCountLoaded(boolean success, int errorCode, String msg,
            int count) {
    }

}
