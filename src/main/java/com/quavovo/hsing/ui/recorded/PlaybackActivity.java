/*
 * Plays back a just-recorded song, lets the user adjust it, then exports, saves and forwards it.
 * onCreate reads the song, sample rate, lyric mode, effect and volumes from the intent, builds the
 * views and lyric renderer, subscribes to dispatcher events 1001, 1002 and 10104, and starts an
 * AudioPlaybackThread. A background PlaybackThread posts progressUpdater every 50 ms, and the
 * lyric renderer reads the playback clock through getMillisecond. Voice offset, reverb and volume
 * changes go straight to the live player and are also kept in fields, so startExport hands the
 * same values to Mp3Encoder. The encoder callbacks become events 1001 and 1002; the 1002 handler
 * copies the file, stores a MySong row and opens the upload, share or local-record screen.
 */
package com.quavovo.hsing.ui.recorded;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalravik.recording.AudioPlaybackThread;
import com.dalravik.recording.AudioProcessor;
import com.dalravik.recording.Gate;
import com.dalravik.recording.Mp3Encoder;
import com.dalravik.recording.ProgressListener;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.LocalRecordActivity;
import com.quavovo.hsing.dialog.ProgressDialog;
import com.quavovo.hsing.database.MySongDb;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.LyricRenderer;
import com.quavovo.hsing.views.LyricView;
import com.quavovo.hsing.views.MoveVoiceProgressView;
import com.quavovo.hsing.views.SoundEffectView;
import com.quavovo.hsing.views.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is passed as this to player.prepare and exporter.startEncoding. It implements Gate
 * and ProgressListener for those callbacks, PlaybackClock so the lyric renderer takes its time
 * from the player, and ResultCallback for HTTP results handled in onResult.
 */
public class PlaybackActivity extends BasicActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Gate, ProgressListener, EventDispatcher.EventListener,
        HttpHelper2.ResultCallback, SoundEffectView.OnEffectSelectedListener, LyricRenderer.PlaybackClock {
    private final static String TAG = "PlaybackActivity";
    ImageView playImage;
    private TextView rerecordText, saveText, publishText;
    private TextView voiceMoveText;
    private RelativeLayout voiceMoveLayout;
    private Button voiceBackwardButton, voiceForwardButton;
    TextView inTimeText;
    private TextView allTimeText;
    SeekBar progressBar;
    private SeekBar musicVolumeBar, humanVolumeBar;
    /**
     * onCreate replaces this with the extra_lyric intent extra; the list is read only when mode is
     * not 0.
     */
    ArrayList<LyricObject> lyrics = new ArrayList<LyricObject>();
    Song song;
    private MySong mySong;
    private int sampleRate;
    long elapsedMillis;
    /**
     * soundEffect is an index turned into a reverb by AudioProcessor.reverbFromIndex, both for the
     * live player and for the export.
     */
    int soundEffect, pitchShift;
    private LinearLayout contentLayout;
    private Bitmap background;
    private SoundEffectView soundEffectView;
    private MoveVoiceProgressView voiceMoveView;
    private RelativeLayout moveMusicVolumeLayout, moveHumanVolumeLayout, recordedTimeLayout;
    /**
     * voicePosition runs from 0 to 2000 in steps of 10, with 1000 as the centre meaning no shift.
     * voiceOffset is voicePosition minus 1000, so it spans -1000 to 1000, and it is the value
     * given to the player and to the encoder.
     */
    private int voicePosition = 1000, voiceOffset;
    private ForegroundColorSpan grayColorSpan, orangeColorSpan;
    private ConfirmDialog exitDialog, shareDialog;
    /**
     * mode 为 0 时按歌曲 id 加载歌词，其他模式使用前一页面通过 extra_lyric 这个键传来的歌词。
     */
    int mode;

    /**
     * Set true by stopPlaybackThread and reset to false at the start of PlaybackThread.run; the
     * loop ends once it sees true.
     */
    private boolean stopRequested;
    private PowerManager.WakeLock wakeLock;
    private long startTime;
    private Mp3Encoder exporter;
    /**
     * Gains where 1 is the default; the volume bars hold these values multiplied by 1000.
     */
    private float musicVolume = 1, humanVolume = 1;
    /**
     * Taken from player.getDuration in startPlayback. It becomes the progress bar maximum and the
     * saved MySong.songTime, which the 1002 handler compares with 60 000.
     */
    private long duration = 0;
    private ProgressDialog progressDialog;
    /**
     * Set only by the publish button. In the 1002 handler it chooses between the upload path and
     * the local record list.
     */
    private boolean shouldUpload = false;
    LyricView lyricView;
    private boolean isVip;
    private LyricRenderer lyricDrawer;
    private Handler handler = new Handler();
    private LinearLayout musicBgLayout;
    private Runnable progressUpdater = new PlaybackProgressUpdater(this);
    Dialog rerecordDialog;
    /**
     * seekProgress holds the last position the user dragged to. lastSeekProgress holds the value
     * from the previous drag end, so the two can be compared to detect a backward seek.
     */
    private int seekProgress = 0;
    private int lastSeekProgress = 0;
    /**
     * Mirrors the fromUser flag of the latest progress change, so any programmatic change sets it
     * back to false.
     */
    boolean isTracking = false;

    /**
     * Starts from the isSave extra. While it is true, back finishes directly and the Save button
     * is disabled; saveRecording overwrites it with the copy result.
     */
    private boolean isSaved = false;
    /**
     * stopPlaybackThread sets this and startPlayback clears it. When it is true at the end of a
     * drag, onStopTrackingTouch rebuilds playback before seeking.
     */
    private boolean needResume = false;
    ConfirmDialog vipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);

        // 保持屏幕常亮
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The SCREEN_DIM wake lock keeps the screen on, dimmed. Because it is not reference
        // counted, the single release in onDestroy undoes any number of acquire calls from
        // onResume.
        wakeLock = pm
                .newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK), "My Tag");
        wakeLock.setReferenceCounted(false);

        Intent intent = getIntent();
        song = (Song) intent.getSerializableExtra("song");
        mySong = (MySong) intent.getSerializableExtra("mySong");
        isSaved = intent.getBooleanExtra("isSave", false);
        // Defaults to 44100 when the caller does not supply a rate. The same value goes to the
        // player and to the encoder.
        sampleRate = intent.getIntExtra("sampleRate", 44100);
        mode = intent.getIntExtra("extra_mode", 0);
        // The cast is unchecked and the result can be null when the extra is absent; the list is
        // only consumed when mode is not 0.
        lyrics = (ArrayList<LyricObject>) intent
                .getSerializableExtra("extra_lyric");

        ToolbarUtils.setTitleWithBackIconAndStyle(getToolbar(),
                this, song.getSongName(),
                getResources()
                        .getDrawable(R.drawable.selector_back_btn_write), backListener,
                R.style.WhiteTitleStyle);

        // An alpha byte of 00 makes the toolbar fully transparent, so the content background shows
        // through.
        getToolbar().setBackgroundColor(0x00FFFFFF);
        // 获取效果
        soundEffect = intent.getIntExtra("sound_effect", 0);
        // 获取升降调
        pitchShift = intent.getIntExtra("updown_key", 0);
        // 获取音量
        musicVolume = intent.getFloatExtra("extra_music_volumn", 1.0f);
        humanVolume = intent.getFloatExtra("extra_human_volumn", 1.0f);

        // initViews must run before initLyricDrawer, because it assigns lyricDrawer from
        // lyricView. It must also run before startPlayback, which writes to progressBar,
        // allTimeText and playImage.
        initViews();
        initLyricDrawer();

        // 1001 carries encoder progress and 1002 marks encoder completion, both posted by this
        // class. On 10104 onEvent re-reads the VIP state.
        EventDispatcher.getInstance().subscribe(this, 1001, 1002, 10104);

        startPlayback();
        // startTime is taken once per activity. It names the saved audio file and the copied lyric
        // mark file and becomes MySong.timeSpan, so a second save from the same screen reuses the
        // same names.
        startTime = System.currentTimeMillis();

        // The spans are created after playback starts, but they are used only in
        // updateVoiceMoveText, which runs on button clicks after onCreate has finished.
        grayColorSpan = new ForegroundColorSpan(getResources().getColor(
                R.color.gray));
        orangeColorSpan = new ForegroundColorSpan(getResources().getColor(
                R.color.orange));
    }

    @Override
    public void onBackPressed() {
        // Once the recording is saved, back leaves at once; otherwise the exit confirmation is
        // shown.
        if (isSaved) {
            finish();
        } else {
            showExitDialog();
        }
    }

    private void showRerecordDialog() {
        // Built once and cached. It holds two items, or three when mode is 2. dismissDialogs nulls
        // it, which forces a rebuild on the next show.
        if (rerecordDialog == null) {
            List<ListDialogs.ListItem> items = new ArrayList<ListDialogs.ListItem>();
            items.add(new ListDialogs.ListItem(R.string.rerecord_directly, false, 0));
            if (mode == 2) {
                items.add(new ListDialogs.ListItem(R.string.rerecord_and_remark, false, 0));
            }
            items.add(new ListDialogs.ListItem(R.string.cancel, false, 0));
            rerecordDialog = ListDialogs.createListDialog(this, items, new PlaybackMenuItemListener(this));
        }
        rerecordDialog.show();
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);

        // The bitmap is kept in a field so onDestroy can detach it and recycle it.
        background = BitmapUtils.decodeResourceStream(getResources(),
                R.drawable.bg_record, null);
        contentLayout.setBackgroundDrawable(new BitmapDrawable(getResources(),
                background));

        soundEffectView = (SoundEffectView) findViewById(R.id.activity_playback_sound_effect_layout);
        soundEffectView.setBackgroundColor(0x33000000);
        // isVip is handed to the effect view together with the starting effect. onEvent pushes a
        // refreshed value through setVip when event 10104 arrives.
        isVip = UserInfoManager.getInstance().getCurrentUser().isVip();
        soundEffectView.setup(isVip, soundEffect, this);
        soundEffectView.setBackgroundDrawable(null);

        musicBgLayout = (LinearLayout) findViewById(R.id.music_bg);

        playImage = (ImageView) findViewById(R.id.kmusic_activity_play_iv);

        rerecordText = (TextView) findViewById(R.id.kmusic_activity_rerecord_tv);

        saveText = (TextView) findViewById(R.id.kmusic_activity_save_tv);

        playImage.setOnClickListener(this);
        rerecordText.setOnClickListener(this);
        saveText.setOnClickListener(this);

        if (isSaved) {
            saveText.setEnabled(false);
        }

        recordedTimeLayout = (RelativeLayout) findViewById(R.id.pl_recorded_time_layout);

        inTimeText = (TextView) findViewById(R.id.pl_recorded_intime);

        allTimeText = (TextView) findViewById(R.id.pl_recorded_alltime);

        progressBar = (SeekBar) findViewById(R.id.pl_progtessBar);

        progressBar.setOnSeekBarChangeListener(this);

        voiceMoveLayout = (RelativeLayout) findViewById(R.id.activity_playback_voice_move_layout);
        voiceMoveText = (TextView) findViewById(R.id.activity_playback_voice_move_tv);

        voiceBackwardButton = (Button) findViewById(R.id.activity_playback_voice_backward_btn);
        voiceForwardButton = (Button) findViewById(R.id.activity_playback_voice_forward_btn);
        voiceMoveView = (MoveVoiceProgressView) findViewById(R.id.activity_playback_voice_move_view);

        voiceMoveText.setText(R.string.move_voice);

        voiceBackwardButton.setOnClickListener(this);
        voiceForwardButton.setOnClickListener(this);

        // 调整音量
        moveMusicVolumeLayout = (RelativeLayout) findViewById(R.id.activity_playback_move_music_volumn_layout);
        musicVolumeBar = (SeekBar) findViewById(R.id.activity_playback_move_music_volumn_bar);
        moveHumanVolumeLayout = (RelativeLayout) findViewById(R.id.activity_playback_move_human_volumn_layout);
        humanVolumeBar = (SeekBar) findViewById(R.id.activity_playback_move_human_volumn_bar);
        // The bars store volume multiplied by 1000 and truncated: 0.75 becomes 750.
        // onStopTrackingTouch divides back, so 750 / 1000 gives 0.75.
        musicVolumeBar.setProgress((int) (1000 * musicVolume));
        humanVolumeBar.setProgress((int) (1000 * humanVolume));
        musicVolumeBar.setOnSeekBarChangeListener(this);
        humanVolumeBar.setOnSeekBarChangeListener(this);

        RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) recordedTimeLayout
                .getLayoutParams();
        RelativeLayout.LayoutParams bgLayoutParams = (RelativeLayout.LayoutParams) musicBgLayout
                .getLayoutParams();
        // The voice-move panel and both volume panels are always shown, so the time row and the
        // music background are anchored above the voice-move layout.
        voiceMoveLayout.setVisibility(View.VISIBLE);
        moveMusicVolumeLayout.setVisibility(View.VISIBLE);
        moveHumanVolumeLayout.setVisibility(View.VISIBLE);
        layoutParams.addRule(RelativeLayout.ABOVE,
                R.id.activity_playback_voice_move_layout);
        bgLayoutParams.addRule(RelativeLayout.ABOVE,
                R.id.activity_playback_voice_move_layout);
        recordedTimeLayout.setLayoutParams(layoutParams);
        musicBgLayout.setLayoutParams(bgLayoutParams);
        lyricView = (com.quavovo.hsing.views.LyricView) findViewById(R.id.pl_lrc);
        lyricDrawer = lyricView.getDrawer();
        lyricDrawer.setFocusDivisor(20);
        publishText = (TextView) findViewById(R.id.kmusic_activity_publish_tv);
        publishText.setOnClickListener(this);
    }

    /**
     * One player per playback session. startPlayback replaces it and onDestroy nulls it.
     * PlaybackThread reads it as well as the UI thread.
     */
    AudioPlaybackThread player = null;

    private void startPlayback() {
        // The previous player is stopped before its reference is replaced, so it is not left
        // running unreachable.
        if (player != null) {
            player.stopPlayback();
        }

        player = new AudioPlaybackThread();
        player.prepare(this, sampleRate, song.erlo);

        // Argument order is voice gain first, then music gain, the same order used in the volume
        // bar handlers.
        player.setVolume(humanVolume, musicVolume);
        player.startPlayback();
        startPlaybackThread();
        // The duration is read only after playback starts. It is cast to int for the progress bar
        // maximum.
        duration = player.getDuration();
        progressBar.setMax((int) duration);
        allTimeText.setText(TextFormatUtils.formatDuration(duration));
        playImage.setBackgroundResource(R.drawable.record_pause_ic);
        // A freshly started player means no resume is pending.
        needResume = false;
        // 初始化歌词
        lyricDrawer.findCurrentLine(0);
        lyricDrawer.setScrollOffset(DensityUtils
                .getScreenHeightLegacy(HSingApplication.getInstance()));
    }

    private void startPlaybackThread() {
        if (playbackThread == null || playbackThread.isInterrupted()) {
            playbackThread = new PlaybackThread();
        }
        playbackThread.start();
    }

    @Override
    protected void onResume() {
        // The lock is acquired on every resume; because it is not reference counted, repeated
        // acquires stay harmless.
        wakeLock.acquire();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first stops events 1001, 1002 and 10104 from reaching onEvent while the
        // activity is torn down.
        EventDispatcher.getInstance().unsubscribe(this);

        dismissProgressDialog();
        dismissAllDialogs();
        // The player is nulled before stopPlaybackThread is called, and PlaybackThread's loop also
        // ends as soon as it sees a null player.
        if (player != null) {
            player.stopPlayback();
            player = null;
        }

        stopPlaybackThread();

        wakeLock.release();

        dismissVipDialog();
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }

        if (lyricView != null) {
            lyricView.reset();
            lyricView = null;
        }
        if (musicBgLayout != null) {
            musicBgLayout.setBackgroundDrawable(null);
            musicBgLayout = null;
        }
        if (contentLayout != null) {
            contentLayout.setBackgroundDrawable(null);
            contentLayout = null;
        }

        // The bitmap is recycled only after contentLayout's drawable was removed above, so no view
        // is left drawing a recycled bitmap.
        if (background != null) {
            background.recycle();
            background = null;
        }

        super.onDestroy();
    }

    public void initLyricDrawer() {
        // With this activity as time provider, the renderer asks getMillisecond for the playback
        // position.
        lyricDrawer.setTimeProvider(this);
        if (mode == 0) {
            lyricDrawer.loadLyric(song.getSongId(), false, LyricRenderer.normalTextSize);
        } else {
            lyricDrawer.setLyrics(lyrics);
        }

        // 初始化歌词
        lyricDrawer.findCurrentLine(0);
        lyricDrawer.setScrollOffset(DensityUtils
                .getScreenHeightLegacy(HSingApplication.getInstance()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kmusic_activity_play_iv:
                // 播放暂停按钮
                if (player != null) {
                    // The existing player is paused or resumed and the icon flipped to match. A
                    // new player is created only when none exists.
                    if (player.isPlaying()) {
                        player.setPaused(true);
                        playImage.setBackgroundResource(R.drawable.record_play_ic);
                    } else {
                        player.setPaused(false);
                        playImage
                                .setBackgroundResource(R.drawable.record_pause_ic);
                    }
                } else {
                    startPlayback();
                }
                break;
            case R.id.kmusic_activity_rerecord_tv:
                showRerecordDialog();
                break;
            // Stops playback, starts the export and marks it for upload; the 1002 handler reads
            // shouldUpload once encoding ends.
            case R.id.kmusic_activity_publish_tv:
            // 保存并上传
            if (player != null) {
                player.stopPlayback();
            }

            startExport();
            shouldUpload = true;
            break;
            // Same export as publish, but shouldUpload stays false, so the 1002 handler opens
            // LocalRecordActivity.
            case R.id.kmusic_activity_save_tv:
                // 停止播放
                if (player != null) {
                    player.stopPlayback();
                }
                startExport();
                break;

            // 移动录音后退
            case R.id.activity_playback_voice_backward_btn:
                // The position is clamped, the slider view is updated, and updateVoiceMoveText
                // both relabels the text and pushes the new offset to the player.
                moveVoiceBackward();
                voiceMoveView.setProgress(voicePosition);
                updateVoiceMoveText();
                break;

            // 移动录音前进
            case R.id.activity_playback_voice_forward_btn:
                moveVoiceForward();
                voiceMoveView.setProgress(voicePosition);
                updateVoiceMoveText();
                break;
            default:
        }
    }

    private void startExport() {
        // The dialog is shown before encoding starts, because the 1001 handler updates progress
        // only while the dialog is showing.
        showProgressDialog();
        exporter = new Mp3Encoder();
        // Encodes with the current voice offset, the reverb for the chosen effect index and both
        // volumes. Progress and completion come back through onProgress3 and onFinished.
        exporter.startEncoding(song.erlo, sampleRate, voiceOffset,
                AudioProcessor.reverbFromIndex(soundEffect), humanVolume,
                musicVolume, this);
    }

    private void moveVoiceBackward() {
        // Clamps at 0: from 10, one step gives 0, and further steps stay at 0.
        if (voicePosition - 10 <= 0) {
            voicePosition = 0;
        } else {
            voicePosition = voicePosition - 10;
        }
    }

    private void moveVoiceForward() {
        // Clamps at 2000: from 1990, one step gives 2000, and further steps stay there.
        if (voicePosition + 10 >= 2000) {
            voicePosition = 2000;
        } else {
            voicePosition = voicePosition + 10;
        }
    }

    private void updateVoiceMoveText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Example: two backward clicks from 1000 give 980, an offset of -20, and the text shows
        // the voice_forward label followed by 20 and the ms label. Three forward clicks from 1000
        // give 1030, an offset of 30, and the voice_backward label with 30.
        voiceOffset = voicePosition - 1000;
        // 音乐超前
        if (voicePosition < 1000) {
            ssb.append(getString(R.string.voice_forward));
            int start = ssb.length();
            ssb.setSpan(grayColorSpan, 0, start,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(String.valueOf(1000 - voicePosition));
            ssb.setSpan(orangeColorSpan, start, ssb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = ssb.length();
            ssb.append(getString(R.string.ms));
            ssb.setSpan(grayColorSpan, start, ssb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            voiceMoveText.setText(ssb);
        }
        // 人声超前
        else if (voicePosition > 1000) {
            ssb.append(getString(R.string.voice_backward));
            int start = ssb.length();
            ssb.setSpan(grayColorSpan, 0, start,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(String.valueOf(voicePosition - 1000));
            ssb.setSpan(orangeColorSpan, start, ssb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = ssb.length();
            ssb.append(getString(R.string.ms));
            ssb.setSpan(grayColorSpan, start, ssb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            voiceMoveText.setText(ssb);
        } else {
            voiceMoveText.setText(R.string.move_voice);
        }
        // The live player receives the offset here; the export reads the voiceOffset field when
        // startExport runs.
        if (player != null) {
            player.setDelay(voiceOffset);
        }
    }

    private void saveRecording() {
        // Copies rootDir/music.hsing into mySongDir under the name startTime plus .hsing; for
        // example, a startTime of 123456 gives 123456.hsing.
        isSaved = saveMusicFile(ApiUrls.rootDir + "/music.hsing",
                ApiUrls.mySongDir, startTime, String.valueOf(startTime)
                        + ".hsing");
        // The lyric mark is copied whatever the audio copy returned.
        moveLyricFile();
        // After a successful save the voice-move panel is hidden, so the offset can no longer be
        // changed.
        if (isSaved) {
            voiceMoveLayout.setVisibility(View.GONE);
            saveText.setEnabled(true);
        } else {
            ToastUtils.show(HSingApplication.getInstance(), R.string.save_failed);
        }

    }

    private void moveLyricFile() {
        // Copies lyric_mark_ followed by the song id from the lyric directory to a file named just
        // startTime in mySongDir; for song 42 and startTime 123456, lyric_mark_42 becomes 123456.
        File lyricMarkFile = new File(FileUtils.getLyricDir(), "lyric_mark_"
                + song.getSongId());
        File lyricMarkNewFile = new File(ApiUrls.mySongDir,
                String.valueOf(startTime));
        FileUtils.copyFile(lyricMarkFile.getPath(), lyricMarkNewFile.getPath());
    }

    /**
     * Returns true only when the source exists and both the copy and the database save finish
     * without an exception. A missing source returns false with no message of its own;
     * saveRecording shows the failure toast.
     */
    public boolean saveMusicFile(String fromPath, String toPath, long time,
                                 String name) {
        boolean isok = false;
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {

            File file = new File(fromPath);
            if (file.exists()) {
                inStream = new FileInputStream(fromPath);
                File file1 = new File(toPath);
                // Creates the whole destination directory tree when it is missing.
                if (!file1.exists()) {
                    file1.mkdirs();
                }
                File file2 = new File(file1, name);
                fs = new FileOutputStream(file2.getPath());
                int byteread = 0;
                // Copies in 10 KB chunks until read returns -1.
                byte[] buffer = new byte[10 * 1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                // Replaces the mySong field with the new record. The 1002 handler then reads its
                // songTime and passes this same object to UploadFileActivity.
                mySong = new MySong();
                mySong.isUpLoad = 0;
                mySong.Singer = song.getSinger();
                mySong.setSongID(song.getMusicId());
                mySong.SongName = song.getSongName();
                mySong.songTime = duration;
                // timeSpan equals startTime, which ties the database row to the saved file names.
                mySong.timeSpan = time;
                mySong.type = 0;
                mySong.LyricUrl = song.getLyricUrl();
                mySong.headset = song.headset;
                mySong.volume = song.volume;
                mySong.mode = mode;
                mySong.chorusId = song.mChorusId;
                mySong.desc = song.desc;
                MySongDb.getInstance(PlaybackActivity.this)
                        .save(mySong);
                ToastUtils.show(
                        PlaybackActivity.this,
                        getResources().getDrawable(
                                R.drawable.ic_),
                        null,
                        getString(R.string.save_success));

                isok = true;
            }
        } catch (Exception e) {
            AppLog.debug(TAG, e.toString());
            e.printStackTrace();
        } finally {

            // Runs whether or not the copy succeeded; the output is flushed before it is closed.
            try {
                if (fs != null) {
                    fs.flush();
                    fs.close();
                }

                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        AppLog.debug(TAG, "isok  " + isok + " , " + "mMySong " + mySong);
        return isok;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of the back key acts, so repeats from a held key are ignored;
        // super.onKeyDown still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (isSaved) {
                finish();
            } else {
                showExitDialog();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Posts progress updates to the UI thread while playback is running.
    class PlaybackThread extends Thread {
        @Override
        public void run() {
            stopRequested = false;
            // The loop also ends when player becomes null, as it does in onDestroy.
            while (player != null && !stopRequested) {
                try {
                    if (player != null && player.isPlaying()) {
                        // Updates are posted only while playing, so the progress display holds
                        // still when paused.
                        handler.post(progressUpdater);
                    }
                    // A 50 ms sleep gives about 20 progress posts per second.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // sleep clears the interrupt status when it throws, so it is set again here.
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                }
            }
        }
    }

    private PlaybackThread playbackThread = null;

    /**
     * Signals the thread, waits up to 2000 ms for it, and interrupts it if it is still alive. It
     * then logs the elapsed time, drops the reference and sets needResume, so the next drag end on
     * the progress bar rebuilds playback.
     */
    final void stopPlaybackThread() {
        if (playbackThread != null) {
            long t = System.currentTimeMillis();
            stopRequested = true;
            try {
                playbackThread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (playbackThread.isAlive()) {
                playbackThread.interrupt();
                AppLog.error(TAG, "call stop, but thread is alive");
            }
            AppLog.info("TEST", "draw_PlayRunable free  "
                    + (System.currentTimeMillis() - t));
            playbackThread = null;
            needResume = true;
        }
    }

    @Override
    public boolean allow(boolean isComplete) {
        // Returns false in every case. runOnUiThread runs PlaybackStopTask directly when already
        // on the UI thread and queues it otherwise.
        if (isComplete && !isFinishing()) {
            runOnUiThread(new PlaybackStopTask(this));
        }
        return false;
    }

    private ConfirmDialog createExitDialog(Activity context) {
        // Also assigns the exitDialog field, and then returns the same object.
        exitDialog = new ConfirmDialog(context);
        exitDialog.setGravity(Gravity.CENTER);
        exitDialog.setTitle(R.string.tip);
        exitDialog.setMessage(R.string.play_back_exit_tip);
        exitDialog.setNegativeButton(getString(R.string.no), new PlaybackDialogCancelListener(this));
        exitDialog.setPositiveButton(getString(R.string.yes), new PlaybackExitDialogListener(this));
        return exitDialog;
    }

    public void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = createExitDialog(this);
        }
        // The isShowing check keeps repeated calls from reopening a dialog that is already
        // visible.
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    public void dismissDialogs() {
        // Nulling both dialogs makes the next show build fresh ones.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (rerecordDialog != null) {
            rerecordDialog.dismiss();
            rerecordDialog = null;
        }
    }

    public void dismissAllDialogs() {
        dismissDialogs();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // 播放进度条
        if (seekBar == progressBar) {
            isTracking = fromUser;
            // seekProgress changes only on user drags, so positions set in code never trigger a
            // seek.
            if (fromUser) seekProgress = progress;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar == progressBar) {
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 播放进度条
        if (seekBar == progressBar) {
            isTracking = false;
            // When needResume is set, a new player is started from the beginning before the seek
            // below is applied.
            if (needResume) {
                startPlayback();
                needResume = false;
                playImage.setBackgroundResource(R.drawable.record_pause_ic);
            }
            lyricDrawer.reset();
            // Only a backward seek resets the scroll offset: a quarter of the screen height minus
            // the value from findCurrentLine(0) times the line pitch, lineHeight plus lineGap
            // minus 1. Forward seeks skip this.
            if (seekProgress < lastSeekProgress) {
                lyricDrawer.setScrollOffset(DensityUtils
                        .getScreenHeightLegacy(HSingApplication.getInstance()) / 4
                        - lyricDrawer.findCurrentLine(0)
                        * (lyricDrawer.getLineHeight() + lyricDrawer
                        .lineGap - 1.0f));
            }
            lastSeekProgress = seekProgress;
            // 跳转位置按万分比传给播放器
            float degree = (float) (seekProgress) / player.getDuration();
            player.seekTo((int) (degree * 10000));
        } else if (seekBar == musicVolumeBar) {
            // Both volume bars apply their value only on release, not while dragging.
            musicVolume = seekBar.getProgress() / 1000.0f;
            if (player != null) {
                player.setVolume(humanVolume, musicVolume);
            }
        } else if (seekBar == humanVolumeBar) {
            humanVolume = seekBar.getProgress() / 1000.0f;
            if (player != null) {
                player.setVolume(humanVolume, musicVolume);
            }
        }
    }

    /* 合成完毕 回调 */
    @Override
    public void onFinished() {
        // Completion is only announced here; the save and the navigation happen in onEvent under
        // event 1002.
        EventDispatcher.Event successEvent = new EventDispatcher.Event(1002);
        EventDispatcher.getInstance().post(successEvent);

    }

    /* 合成进行中回调 */
    @Override
    public void onProgress3(int progress) {
        // Only even values are forwarded: 37 is dropped and 38 is posted, which halves the number
        // of events.
        if (progress % 2 == 0) {
            EventDispatcher.Event uiEvent = new EventDispatcher.Event(1001);
            uiEvent.response = progress;
            EventDispatcher.getInstance().post(uiEvent);
        }

    }

    @Override
    public void onEvent(EventDispatcher.Event event) {
        // Events that arrive once the activity is finishing are ignored.
        if (isFinishing()) return;
        switch (event.id) {
            case 10104: {
                isVip = UserInfoManager.getInstance().getCurrentUser().isVip();
                soundEffectView.setVip(isVip);
                break;
            }
            case 1001:
                if (progressDialog != null && progressDialog.isShowing()) {
                    int progress = (Integer) event.response;
                    progressDialog.setProgressText(String.valueOf(progress));
                }
                break;
            case 1002:
                // The progress dialog closes and the encoder is stopped before saveRecording
                // copies the output.
                dismissProgressDialog();
                if (exporter != null) {
                    exporter.stopEncoding();
                }
                saveRecording();
                // 保存成功则跳转
                if (shouldUpload && isSaved) {
                    // 1 * 60 * 1000 is 60000, one minute in milliseconds.
                    if (mySong.songTime >= 1 * 60 * 1000) {
                        if(!NetworkUtils.isNetworkConnected()){
                            ToastUtils.show(this, R.string.net_is_invalid_tip);
                            return;
                        }
                        Intent intent = new Intent(PlaybackActivity.this,
                                UploadFileActivity.class);
                        intent.putExtra("song", mySong);
                        intent.putExtra("is_sync_family", 0);
                        ActivityNavigator.startActivitySafely(this, intent);
                        finish();
                    } else {
                        if (shareDialog == null) {
                            shareDialog = new ConfirmDialog(
                                    PlaybackActivity.this);
                            shareDialog.setGravity(Gravity.CENTER);
                            shareDialog.setMessage(R.string.share_works_tip);
                            shareDialog.setSingleButton();
                            shareDialog.setPositiveButton(getString(R.string.ok),
                                    new PlaybackLocalRecordListener(this));
                        }
                        shareDialog.show();
                    }

                } else {
                    // 不保存跳转
                    startActivity(new Intent(PlaybackActivity.this,
                            LocalRecordActivity.class));
                    finish();
                }
                break;
        }
    }

    private void showProgressDialog() {
        // The dialog is created once and reused; a later export resets its text to "0". It cannot
        // be cancelled while encoding runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(PlaybackActivity.this,
                    R.style.myProgressDialog, getString(R.string.compressing));
        } else {
            progressDialog.setProgressText("0");
        }
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public long getMillisecond() {
        // Returns the player position, or 0 once the player is gone, so the lyric renderer still
        // gets a value.
        if (player != null) {
            return player.getPosition();
        } else {
            return 0;
        }

    }

    @Override
    public void onEffectSelected(int effect, boolean isEnabled) {
        // A disabled effect opens the VIP dialog and leaves soundEffect unchanged. select runs in
        // both branches, so a refused choice snaps the highlight back to the current effect.
        if (!isEnabled) {
            showVipDialog();
        } else {
            // The index is stored so a later export uses the same reverb as live playback.
            soundEffect = effect;
            if (player != null) {
                player.setReverb(AudioProcessor.reverbFromIndex(soundEffect));
            }
        }
        soundEffectView.select(soundEffect);
    }

    @Override
    public void onResult(int action_id, String result, int type, Object argv) {
        Intent intent = new Intent(PlaybackActivity.this,
                UploadFileActivity.class);
        intent.putExtra("song", mySong);
        // Only action 200 with type 2 is handled; any other result is ignored.
        if (action_id == 200 && type == 2) {
            try {
                JSONObject response = new JSONObject(result);
                if (JsonResponseUtils.isSuccess(response)) {
                    JSONObject dataObject = response.getJSONObject("response_data");
                    String fid = dataObject.getString("fid");
                    // fid is parsed as an integer: "0" gives is_sync_family 0 and "15" gives 1. A
                    // non-numeric fid throws, the exception is caught, no flag is added, and
                    // navigation still follows.
                    int familyId = Integer.valueOf(fid);
                    if (familyId == 0) {
                        intent.putExtra("is_sync_family", 0);
                    } else {
                        intent.putExtra("is_sync_family", 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 跳转到上传页面
            ActivityNavigator.startActivitySafely(this, intent);
            finish();
        }
    }

    private void showVipDialog() {
        // The dialog object is reused, but its message and both buttons are set again on every
        // call.
        if (vipDialog == null) {
            vipDialog = new ConfirmDialog(PlaybackActivity.this);
        }
        vipDialog.setCancelable(false);
        vipDialog.setMessage(R.string.vip_effect_tip);
        vipDialog.setPositiveButton(
                HSingApplication.getInstance().getString(R.string.open_vip),
                new PlaybackWebViewListener(this));
        vipDialog.setNegativeButton(
                HSingApplication.getInstance().getString(R.string.open_vip_lastly),
                new PlaybackDismissListener(this));
        vipDialog.show();
    }

    private void dismissVipDialog() {
        if (vipDialog != null) {
            // The dialog is hidden rather than dismissed, and the field is nulled so a later call
            // builds a new one.
            vipDialog.hide();
            vipDialog = null;
        }
    }

}
