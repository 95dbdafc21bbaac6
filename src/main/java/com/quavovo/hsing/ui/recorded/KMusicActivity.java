/*
 * Drives one recording take as a state machine kept in recordState: preparing while the song
 * downloads or lyrics are marked, counting down, recording, then stopped. Callbacks from the
 * download manager and the player do no UI work themselves; they post messages that handleMessage
 * acts on, where state and flag checks drop late or repeated events. During a take, a background
 * ProgressThread posts progressUpdater to the same handler every 50 ms, and the lyric renderer
 * reads the position back through getMillisecond. Dialogs are built once in initDialogs with
 * listener objects holding this activity. stopRecord, resetRecording, onRecordError and onDestroy
 * each tear the player and decoder down.
 */
package com.quavovo.hsing.ui.recorded;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalravik.playback.AudioRecorder;
import com.dalravik.playback.StopListener;
import com.dalravik.recording.AudioPlayerFacade;
import com.dalravik.recording.AudioProcessor;
import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.LyricMarkActivity;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.event.SongListener;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.FeedbackHelper;
import com.quavovo.hsing.utils.SharedPrefUtil;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.FrameAnimView;
import com.quavovo.hsing.views.KMusicMaskView;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.LyricRenderer;
import com.quavovo.hsing.views.LyricView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recording screen. Extras: "song", "extra_mode" (0 solo, 1 join a duet, 2 start a duet),
 * "sound_effect" and "updown_key" (kept for the preview), "extra_lyric" and "extra_rerecord" (a
 * re-recorded duet keeps its marked lyrics).
 * The song is downloaded first if needed; duets get their lines from LyricMarkActivity. After a
 * 3-2-1 countdown the accompaniment is decoded and played while the mic is recorded over it, with
 * the lyrics following AudioProcessor's position. The take ends with the accompaniment or from the
 * menu, and goes on to PlaybackActivity.
 */
public class KMusicActivity extends BasicActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, Animation.AnimationListener, Handler.Callback,
        StopListener, AudioRecorder.OnEndListener, LyricRenderer.PlaybackClock, SongListener {

    /**
     * Request code for LyricMarkActivity; onActivityResult ignores every other code.
     */
    private static final int REQUEST_LYRIC_MARK = 1;
    /**
     * The pitch key is kept within -MAX_KEY to MAX_KEY, that is -6 to 6.
     */
    private static final int MAX_KEY = 6;
    /**
     * Message codes for the handler; the download, stop and error callbacks post these so their
     * work runs on the handler's thread.
     */
    private static final int MSG_SONG_READY = 1;
    private static final int MSG_DOWNLOAD_FAILED = 2;
    private static final int MSG_TAKE_END = 3;
    private static final int MSG_RECORD_ERROR = 4;

    Song currentSong;
    private int mode;
    private int soundEffect;
    private int pitchKey;
    private boolean rerecord;
    private List<LyricObject> lyrics;

    /**
     * Created in initPlayer and set to null whenever a take stops, is reset or fails, so callers
     * check it for null first.
     */
    AudioProcessor player;
    /**
     * Accompaniment decoder; its duration sets totalDuration, and its position is passed along
     * with each seek.
     */
    AudioPlayerFacade songInfo;
    /**
     * Set by initPlayer and cleared by releaseDecoder, so onFramesFinished calls initPlayer only
     * if it has not yet run for this take.
     */
    boolean playerInitialized;
    /**
     * 0 preparing (download, lyrics), 1 counting down, 2 recording, 3 stopped.
     */
    int recordState;
    /**
     * True while a running take should go on to the preview when the accompaniment ends.
     */
    boolean recording;
    /**
     * Read by ProgressThread on its own thread to decide whether to post the updater.
     */
    boolean isPlaying;
    long lastUpdateTime;

    LyricView lyricView;
    TextView positionTextView;
    private TextView durationTextView;
    private TextView keyTextView;
    ProgressBar playProgressBar;

    View hintView;
    TextView hintTextView;
    TextView skipButton;
    Animation hintAnimation;
    /** Start of the first sung line, end of the last one and the song length, in ms. */
    long introEndMs, outroStart, totalDuration;
    /**
     * Index of the first sung line: 1 when the lyric opens with the marker line, else 0.
     */
    private int introLine;
    /**
     * Each hint can animate and be skipped once per take; startCountdown clears all four flags.
     */
    boolean introAnimStarted, outroAnimStarted, introSkipped, outroSkipped;

    FrameAnimView frameAnimView;
    /**
     * Countdown frame counter, reset to 0 at the start of every countdown.
     */
    int frameIndex;
    Bitmap frameBitmap1, frameBitmap2, frameBitmap3;
    private Timer frameTimer;
    private KMusicMaskView maskView;
    private int tipStep;

    CompoundButton originalToggle;
    CheckBox vipCheckBox;
    AgreementPrefs agreementPrefs = new AgreementPrefs();
    /**
     * Per-user preference key, so each account answers the VIP offer separately.
     */
    String agreementInfo;
    ConfirmDialog agreementDialog;
    Dialog menuDialog;
    /** The accompaniment problem report: rows 0-4 are problem types 1-5, row 5 cancels. */
    Dialog singModeDialog;
    private ConfirmDialog exitDialog, resetDialog, originalDialog, errorDialog;

    /**
     * Built with this activity as its callback on the thread creating the activity, so every
     * posted message and runnable runs there.
     */
    private Handler handler = new Handler(this);
    private Runnable progressUpdater = new PlaybackProgressUpdater2(this);
    private ProgressThread progressThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kmusic);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        currentSong = (Song) intent.getSerializableExtra("song");
        mode = intent.getIntExtra("extra_mode", 0);
        soundEffect = intent.getIntExtra("sound_effect", 0);
        pitchKey = intent.getIntExtra("updown_key", 0);
        rerecord = intent.getBooleanExtra("extra_rerecord", false);
        // Unchecked cast; null when the caller sent no lyrics, in which case a duet goes to
        // LyricMarkActivity.
        lyrics = (List<LyricObject>) intent.getSerializableExtra("extra_lyric");

        ToolbarUtils.setTitleWithBackIconAndStyle(getToolbar(), this, currentSong.getSongName(),
                getResources().getDrawable(R.drawable.selector_back_btn_write), backListener,
                R.style.WhiteTitleStyle);
        // Fully transparent toolbar background (alpha 0).
        getToolbar().setBackgroundColor(0x00FFFFFF);

        initViews();
        initDialogs();
        agreementInfo = "vip_agreement_" + HSingApplication.getInstance().getUid();

        // Either starts the lyric step at once or waits for SongDownloadManager, whose onSong
        // callback later posts MSG_SONG_READY or MSG_DOWNLOAD_FAILED.
        if (isSongReady()) {
            prepareLyrics();
        } else {
            maskView.setVisibility(View.VISIBLE);
            // The listener is added before the download starts so no progress or completion event
            // is missed.
            SongDownloadManager.getInstance().addListener(this);
            SongDownloadManager.getInstance().downloadSong(currentSong);
        }
    }

    private void initViews() {
        lyricView = (LyricView) findViewById(R.id.kmusic_lrc);
        positionTextView = (TextView) findViewById(R.id.kmusic_position_tv);
        durationTextView = (TextView) findViewById(R.id.kmusic_duration_tv);
        playProgressBar = (ProgressBar) findViewById(R.id.kmusic_progressbar);
        // Both labels show zero until initPlayer sets the real duration.
        positionTextView.setText(TextFormatUtils.formatDuration(0));
        durationTextView.setText(TextFormatUtils.formatDuration(0));

        hintView = findViewById(R.id.kmusic_hint_layout);
        hintTextView = (TextView) findViewById(R.id.kmusic_hint_tv);
        skipButton = (TextView) findViewById(R.id.kmusic_skip_btn);
        skipButton.setOnClickListener(this);
        // The hint stays invisible until the progress updater starts this fade-in.
        hintAnimation = new AlphaAnimation(0f, 1f);
        hintAnimation.setDuration(500);
        hintAnimation.setFillAfter(true);
        hintAnimation.setAnimationListener(this);

        keyTextView = (TextView) findViewById(R.id.kmusic_key_tv);
        showKey();
        findViewById(R.id.kmusic_key_down_btn).setOnClickListener(this);
        findViewById(R.id.kmusic_key_up_btn).setOnClickListener(this);
        findViewById(R.id.kmusic_feedback_btn).setOnClickListener(this);
        findViewById(R.id.kmusic_menu_btn).setOnClickListener(this);

        // Checked is the accompaniment, unchecked the original track; usable only during a take.
        originalToggle = (CompoundButton) findViewById(R.id.kmusic_original_tb);
        // Hidden when the song has no original track.
        originalToggle.setVisibility(currentSong.hasOrig() ? View.VISIBLE : View.GONE);
        originalToggle.setEnabled(false);
        originalToggle.setOnCheckedChangeListener(this);

        vipCheckBox = (CheckBox) findViewById(R.id.kmusic_vip_cb);
        // VIP users never see the offer box.
        vipCheckBox.setVisibility(UserInfoManager.getInstance().getCurrentUser().isVip() ? View.GONE : View.VISIBLE);
        vipCheckBox.setOnCheckedChangeListener(this);

        maskView = (KMusicMaskView) findViewById(R.id.kmusic_mask_view);
        frameAnimView = (FrameAnimView) findViewById(R.id.kmusic_frame_anim_view);
        // The three countdown frames are decoded once here and recycled in onDestroy.
        frameBitmap1 = BitmapUtils.decodeResourceStream(getResources(), R.drawable.kmusic_count_3, null);
        frameBitmap2 = BitmapUtils.decodeResourceStream(getResources(), R.drawable.kmusic_count_2, null);
        frameBitmap3 = BitmapUtils.decodeResourceStream(getResources(), R.drawable.kmusic_count_1, null);

        LyricRenderer drawer = lyricView.getDrawer();
        drawer.setTimeProvider(this);
        drawer.findCurrentLine(0);
        drawer.setScrollOffset(DensityUtils.getScreenHeightLegacy(HSingApplication.getInstance()));
    }

    private void initDialogs() {
        // Every dialog is built once here; only errorDialog is rebuilt, on each showErrorDialog.
        exitDialog = newConfirmDialog(R.string.play_back_exit_tip, new ExitConfirmCallback(this),
                new KMusicDialogCancelListener(this));
        resetDialog = newConfirmDialog(R.string.kmusic_restart_tip, new KMusicResetDialogListener(this),
                new KMusicDialogDismissListener(this));
        originalDialog = newConfirmDialog(R.string.kmusic_orig_tip, new OriginalTrackDialogListener(this),
                new KMusicDialogCancelListener(this));
        agreementDialog = newConfirmDialog(R.string.kmusic_vip_agreement, new VipAgreementAcceptCallback(this),
                new VipAgreementDeclineCallback(this));

        // Three rows: re-record directly, finish, cancel; the menu opens only while a take is
        // recording.
        List<ListDialogs.ListItem> menuItems = new ArrayList<ListDialogs.ListItem>();
        menuItems.add(new ListDialogs.ListItem(R.string.rerecord_directly, false, 0));
        menuItems.add(new ListDialogs.ListItem(R.string.kmusic_finish, false, 0));
        menuItems.add(new ListDialogs.ListItem(R.string.cancel, false, 0));
        menuDialog = ListDialogs.createListDialog(this, menuItems, new RecordedMenuItemClickListener(this));

        List<ListDialogs.ListItem> feedbackItems = new ArrayList<ListDialogs.ListItem>();
        feedbackItems.add(new ListDialogs.ListItem(R.string.kmusic_feedback_1, false, 0));
        feedbackItems.add(new ListDialogs.ListItem(R.string.kmusic_feedback_2, false, 0));
        feedbackItems.add(new ListDialogs.ListItem(R.string.kmusic_feedback_3, false, 0));
        feedbackItems.add(new ListDialogs.ListItem(R.string.kmusic_feedback_4, false, 0));
        feedbackItems.add(new ListDialogs.ListItem(R.string.kmusic_feedback_5, false, 0));
        feedbackItems.add(new ListDialogs.ListItem(R.string.cancel, false, 0));
        singModeDialog = ListDialogs.createListDialog(this, feedbackItems, new SingModeItemClickListener(this));
    }

    private ConfirmDialog newConfirmDialog(int messageId, DialogHelper.DialogClickListener positive,
                                           DialogHelper.DialogClickListener negative) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(messageId);
        dialog.setPositiveButton(getString(R.string.ok), positive);
        // A null negative listener gives a dialog with only the OK button, which is how the error
        // dialog is built.
        if (negative != null) {
            dialog.setNegativeButton(getString(R.string.cancel), negative);
        }
        return dialog;
    }

    /**
     * The accompaniment file, and the lyric file except for the song sung without accompaniment.
     */
    private boolean isSongReady() {
        // The accompaniment's local name comes from the download manager; the lyric file is named
        // by the song id alone.
        File audio = new File(ApiUrls.accompanyDir + SongDownloadManager.getInstance().getLocalFileName(currentSong));
        File lyric = new File(ApiUrls.accompanyDir + currentSong.getSongId());
        return audio.exists() && (currentSong.getSongId() == 52794 || lyric.exists());
    }

    /**
     * Solo takes parse the song's own lyric. Duets take the lines from LyricMarkActivity, unless a
     * re-recording brought them along.
     */
    private void prepareLyrics() {
        if (mode == 0) {
            lyricView.getDrawer().loadLyric(currentSong.getSongId(), false, LyricRenderer.normalTextSize);
            startCountdown();
        } else if (rerecord && lyrics != null) {
            lyricView.getDrawer().setLyrics(lyrics);
            startCountdown();
        } else {
            Intent intent = new Intent(this, LyricMarkActivity.class);
            intent.putExtra("song", currentSong);
            intent.putExtra("extra_mode", mode);
            // True on a re-record, so the marking screen is asked only to read the lyric.
            intent.putExtra("extra_read_lyric_only", rerecord);
            startActivityForResult(intent, REQUEST_LYRIC_MARK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LYRIC_MARK) {
            // Cancelling or returning no data closes this screen, because a duet cannot start
            // without its lines.
            if (resultCode == RESULT_OK && data != null) {
                lyrics = (List<LyricObject>) data.getSerializableExtra("extra_lyric");
                lyricView.getDrawer().setLyrics(lyrics);
                startCountdown();
            } else {
                finish();
            }
        }
    }

    /**
     * Finds the skip hints' times in the lyric, then shows 3-2-1; the decoder starts meanwhile.
     */
    private void startCountdown() {
        List<LyricObject> list = lyricView.getDrawer().getLyrics();
        // Reset on every take; with no lyric, the intro end stays 0 and initPlayer sets the outro
        // to the song length.
        introEndMs = 0;
        outroStart = 0;
        introLine = 0;
        introAnimStarted = outroAnimStarted = introSkipped = outroSkipped = false;
        if (list != null && !list.isEmpty()) {
            // The parser puts a line of dots before the first sung line.
            if ("\u25CF\u25CF\u25CF".equals(list.get(0).lrc) && list.size() > 1) {
                introLine = 1;
            }
            introEndMs = list.get(introLine).begintime;
            LyricObject last = list.get(list.size() - 1);
            // The outro begins at the last word's end time when word timings exist, otherwise at
            // the last line's start; for example, a last line starting at 200000 ms whose last
            // word ends at 203500 gives 203500.
            outroStart = (last.wordList == null || last.wordList.isEmpty()) ? last.begintime
                    : last.wordList.get(last.wordList.size() - 1).endTime;
        }
        lyricView.getDrawer().findCurrentLine(0);

        recordState = 1;
        frameIndex = 0;
        frameAnimView.setVisibility(View.VISIBLE);
        frameTimer = new Timer();
        // Fires at once and then every 1000 ms; onFramesFinished cancels the timer.
        frameTimer.schedule(new FrameAnimTask(this), 0, 1000);
        // Posted on the handler, so onDestroy's removeCallbacksAndMessages drops it if it is still
        // pending.
        handler.postDelayed(new DelayedInitRunnable(this), 500);
    }

    /**
     * Starts decoding the accompaniment into the PCM file the take plays from.
     */
    void initPlayer() {
        // Set first, so onFramesFinished does not run initPlayer a second time in the same take.
        playerInitialized = true;
        songInfo = new AudioPlayerFacade();
        songInfo.start(ApiUrls.accompanyDir + SongDownloadManager.getInstance().getLocalFileName(currentSong), null, 0);
        // Scaled by 1000 into milliseconds, the unit of the lyric times: a duration of 245 becomes
        // 245000.
        totalDuration = songInfo.getDuration() * 1000L;
        // With no lyric-based outro, the outro hint point falls at the song's end.
        if (outroStart <= 0) {
            outroStart = totalDuration;
        }
        durationTextView.setText(TextFormatUtils.formatDuration(totalDuration));
        player = new AudioProcessor();
        lyricView.bindPlayer(player, songInfo);
    }

    void onFramesFinished() {
        if (frameTimer != null) {
            // Cancelled so no further countdown frames fire once recording begins.
            frameTimer.cancel();
            frameTimer = null;
        }
        frameAnimView.setVisibility(View.GONE);
        if (!playerInitialized) {
            initPlayer();
        }
        startRecord();
    }

    private void startRecord() {
        // erlo is the song's peak level; the players scale the accompaniment by it.
        if (!player.startRecording(this, currentSong.erlo, this, currentSong.hasOrig())) {
            // The take never starts; onRecordError stops everything and shows a non-cancelable
            // error dialog.
            onRecordError();
            return;
        }
        // setVolume hands the key to the accompaniment player's pitch shifter.
        player.setVolume(pitchKey);
        // An unchecked toggle mutes the accompaniment, matching what onCheckedChanged does later.
        player.setAccompanyMuted(!originalToggle.isChecked());
        // The toggle stays usable only from here until the take stops, resets or fails.
        originalToggle.setEnabled(true);
        recordState = 2;
        recording = true;
        isPlaying = true;
        lastUpdateTime = 0;
        // A new thread for each take; any earlier one was flagged to stop by stopProgressThread.
        progressThread = new ProgressThread();
        progressThread.start();
    }

    /**
     * Ends the take and opens the preview with it.
     */
    void stopRecord() {
        // A take that has already stopped or failed leaves player null, so a menu finish and the
        // end message cannot both open the preview.
        if (player == null) {
            return;
        }
        recordState = 3;
        isPlaying = false;
        stopProgressThread();
        originalToggle.setEnabled(false);
        // The preview receives a headset value of 1 or 0 from the player's encoder state, plus the
        // current music volume.
        currentSong.headset = player.isEncoderActive() ? 1 : 0;
        currentSong.volume = ((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        // Read before stopRecording, while the player still exists.
        int sampleRate = player.getSampleRate();
        // Only this path passes true; reset, error and destroy pass false.
        player.stopRecording(true);
        player = null;
        releaseDecoder();

        Intent intent = new Intent(this, PlaybackActivity.class);
        intent.putExtra("song", currentSong);
        intent.putExtra("sampleRate", sampleRate);
        intent.putExtra("extra_mode", mode);
        intent.putExtra("sound_effect", soundEffect);
        intent.putExtra("updown_key", pitchKey);
        List<LyricObject> list = lyricView.getDrawer().getLyrics();
        if (list != null) {
            // The preview reads the lines as an ArrayList.
            intent.putExtra("extra_lyric", new ArrayList<LyricObject>(list));
        }
        startActivity(intent);
        // Closes this screen, so going back from the preview does not return to the recording.
        finish();
    }

    void restartRecord() {
        // Only asks; resetDialog's positive listener handles the answer.
        resetDialog.show();
    }

    /**
     * Drops the take and starts again from the countdown.
     */
    void resetRecording() {
        // Cleared first, so a MSG_TAKE_END that is already queued is ignored.
        recording = false;
        isPlaying = false;
        stopProgressThread();
        if (frameTimer != null) {
            frameTimer.cancel();
            frameTimer = null;
        }
        originalToggle.setEnabled(false);
        if (player != null) {
            player.stopRecording(false);
            player = null;
        }
        releaseDecoder();
        hideHint();
        positionTextView.setText(TextFormatUtils.formatDuration(0));
        playProgressBar.setProgress(0);
        startCountdown();
    }

    private void releaseDecoder() {
        if (songInfo != null) {
            songInfo.stop();
            songInfo = null;
        }
        playerInitialized = false;
    }

    /**
     * From the skip button, jumps to 3 s before the first line; from the progress updater near the
     * end of the intro, only hides the hint.
     */
    void skipToStart() {
        // Marked as skipped before the check, so the hint is not offered again even when no seek
        // happens.
        introSkipped = true;
        hideHint();
        // Seeks only if more than 4 s remain before the first line, landing 3 s before it: at 2000
        // ms with the line at 30000 it seeks to 27000, but at 27000 it does nothing.
        if (player != null && introEndMs - player.getPosition() > 4000
                && player.seekTo(introEndMs - 3000, songInfo.getPosition())) {
            lyricView.getDrawer().startCountdown(introLine, introEndMs);
        }
    }

    /**
     * From the skip button, ends the take in the outro; from the progress updater, only hides the
     * hint.
     */
    void skipToEnd() {
        outroSkipped = true;
        hideHint();
        // Ends only while recording and at least 3 s past outroStart; an outroStart of 200000
        // needs a position of 203000.
        if (recordState == 2 && player != null && player.getPosition() >= outroStart + 3000) {
            // Cleared before stopping, so the end message that follows is ignored.
            recording = false;
            stopRecord();
        }
    }

    private void hideHint() {
        hintView.clearAnimation();
        hintView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reports a problem of this accompaniment; the result comes to FeedbackResultCallback with the
     * song id as its result code.
     */
    void applyMode(int problem, int songId) {
        JSONObject content = new JSONObject();
        try {
            content.put("musicId", songId);
            content.put("problem", problem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("action", "Feedback");
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", "" + HSingApplication.getInstance().getToken());
        // The feedback type sent is the enum ordinal plus one.
        params.put("type", "" + (FeedbackHelper.FeedbackType.ACCOMPANY_ERROR.ordinal() + 1));
        params.put("content", content.toString());
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, params,
                new FeedbackResultCallback(this), songId, null);
    }

    private void showKey() {
        keyTextView.setText(String.format(getString(R.string.kmusic_key_d), pitchKey));
    }

    private void onRecordError() {
        recording = false;
        isPlaying = false;
        // State 3 makes handleMessage ignore any later MSG_RECORD_ERROR.
        recordState = 3;
        stopProgressThread();
        originalToggle.setEnabled(false);
        if (player != null) {
            player.stopRecording(false);
            player = null;
        }
        releaseDecoder();
        showErrorDialog(R.string.record_error_kroom, new KMusicExitDialogListener(this));
    }

    private void showErrorDialog(int messageId, DialogHelper.DialogClickListener listener) {
        // A new dialog each time; the field keeps the latest one so onDestroy can dismiss it.
        errorDialog = newConfirmDialog(messageId, listener, null);
        // Not cancelable, so the user has to press OK and its listener always runs.
        errorDialog.setCancelable(false);
        errorDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kmusic_skip_btn:
                // Acts on the intro while it is still ahead and not yet skipped; otherwise
                // skipToEnd decides, and it ends the take only in the outro.
                if (!introSkipped && player != null && player.getPosition() < introEndMs) {
                    skipToStart();
                } else {
                    skipToEnd();
                }
                break;
            case R.id.kmusic_key_down_btn:
            case R.id.kmusic_key_up_btn:
                pitchKey += v.getId() == R.id.kmusic_key_up_btn ? 1 : -1;
                // Clamped: at 6, pressing up stays 6; at -6, pressing down stays -6.
                pitchKey = Math.max(-MAX_KEY, Math.min(MAX_KEY, pitchKey));
                showKey();
                // Before a take the key is only stored; startRecord applies it.
                if (player != null) {
                    player.setVolume(pitchKey);
                }
                break;
            case R.id.kmusic_feedback_btn:
                singModeDialog.show();
                break;
            case R.id.kmusic_menu_btn:
                if (recordState == 2) {
                    menuDialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == originalToggle) {
            // The first switch to the original track asks first; its listener switches it.
            if (!isChecked && SharedPrefUtil.getInstance().getBoolean3("key_first_orig", true)) {
                // setChecked(true) calls this method again with isChecked true, which only unmutes
                // the accompaniment.
                originalToggle.setChecked(true);
                originalDialog.show();
            } else if (player != null) {
                player.setAccompanyMuted(!isChecked);
            }
        } else if (buttonView == vipCheckBox) {
            // Unchecking does nothing here; checking shows the offer until an answer is saved for
            // this user.
            if (isChecked && !agreementPrefs.isSaved(agreementInfo)) {
                agreementDialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation instead of leaving at once.
        exitDialog.show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SONG_READY:
                // The listener is removed on either outcome, so later events for this song are
                // ignored.
                SongDownloadManager.getInstance().removeListener(this);
                maskView.setVisibility(View.GONE);
                prepareLyrics();
                break;
            case MSG_DOWNLOAD_FAILED:
                SongDownloadManager.getInstance().removeListener(this);
                showErrorDialog(R.string.kmusic_download_failed, new CloseDialogCallback(this));
                break;
            case MSG_TAKE_END:
                // Only the first end message stops the take.
                if (recording) {
                    recording = false;
                    stopRecord();
                }
                break;
            case MSG_RECORD_ERROR:
                // Errors reported outside a recording are ignored.
                if (recordState == 2) {
                    onRecordError();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onStopped(boolean value) {
        // True when the accompaniment played to its end, false after a release.
        if (value) {
            // Posted rather than handled here, so the preview opens on the handler's thread.
            handler.sendEmptyMessage(MSG_TAKE_END);
        }
        return value;
    }

    @Override
    public void onEnd() {
        // Posted like the stop event, so it is handled on the handler's thread and ignored unless
        // a take is recording.
        handler.sendEmptyMessage(MSG_RECORD_ERROR);
    }

    @Override
    public long getMillisecond() {
        // The lyric clock reads 0 before the player exists and after it is released.
        return player != null ? player.getPosition() : 0;
    }

    @Override
    public void onSongProgress(int songId, int progress) {
        if (songId == currentSong.getSongId()) {
            maskView.setDownloadProgress(progress);
            // The tip changes each time progress crosses a multiple of 20; going from 19 to 21
            // moves the step from 0 to 1.
            if (progress / 20 != tipStep) {
                tipStep = progress / 20;
                maskView.nextTip();
            }
        }
    }

    @Override
    public void onSong(Song song) {
        if (song.getSongId() == currentSong.getSongId()) {
            // Every other download state is ignored; only DOWNLOADED and UNDOWNLOAD end the wait.
            if (song.getDownloadState() == Song.DOWNLOADED) {
                handler.sendEmptyMessage(MSG_SONG_READY);
            } else if (song.getDownloadState() == Song.UNDOWNLOAD) {
                handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The hint becomes visible when the fade starts; hideHint hides it again.
        hintView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    private void stopProgressThread() {
        if (progressThread != null) {
            // Only sets the flag; the thread sees it within one 50 ms sleep and exits, while the
            // field is dropped at once.
            progressThread.stopRequested = true;
            progressThread = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The download listener and pending messages go first, so no callback reaches views or
        // players after they are released.
        SongDownloadManager.getInstance().removeListener(this);
        handler.removeCallbacksAndMessages(null);
        stopProgressThread();
        if (frameTimer != null) {
            frameTimer.cancel();
            frameTimer = null;
        }
        if (player != null) {
            player.stopRecording(false);
            player = null;
        }
        releaseDecoder();
        // errorDialog is null if no error was ever shown; the null check covers it.
        Dialog[] dialogs = {exitDialog, resetDialog, originalDialog, agreementDialog, menuDialog,
                singModeDialog, errorDialog};
        for (Dialog dialog : dialogs) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        lyricView.reset();
        frameAnimView = null;
        Bitmap[] bitmaps = {frameBitmap1, frameBitmap2, frameBitmap3};
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                // Recycled last, once nothing will draw the countdown frames again.
                bitmap.recycle();
            }
        }
        super.onDestroy();
    }

    /**
     * Posts the progress updater every 50 ms while the take plays.
     */
    class ProgressThread extends Thread {
        volatile boolean stopRequested;

        @Override
        public void run() {
            while (!stopRequested) {
                if (isPlaying) {
                    // The thread only times the posts; the updater itself runs on the handler's
                    // thread.
                    handler.post(progressUpdater);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread just as a stop request does.
                    return;
                }
            }
        }
    }

    /**
     * Remembers that the VIP offer was answered, so it is shown once per user.
     */
    static class AgreementPrefs {
        void save(String info) {
            // isSaved reads the same key, defaulting to false, so a save is seen by every later
            // check for this user.
            SharedPrefUtil.getInstance().putBoolean3(info, true);
        }

        boolean isSaved(String info) {
            return SharedPrefUtil.getInstance().getBoolean3(info, false);
        }
    }
}
