/*
 * Builds and drives a square playback header inside the given FrameLayout. It holds a background
 * image or cover slideshow, lyrics, a seek bar with elapsed and total time, and play, previous,
 * next, repeat and collect buttons. Button taps pass a one-second throttle in onControlAction and,
 * like taps on the header itself, reach the PlaybackControlListener; a finished seek-bar drag
 * sends the chosen position. Playback state comes in from the caller through syncProgress,
 * updateTimeline or updateDuration, setPlayState, showLyric and setCoverImages. The tracking flag
 * keeps playback updates from fighting a drag, and release() must come last because it nulls views
 * and recycles the default background.
 */
package com.quavovo.hsing.ui.songfriends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.views.LyricView;
import com.quavovo.hsing.views.PanelSurfaceView;
import com.quavovo.hsing.views.LyricRenderer;
import com.quavovo.hsing.views.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class SongHeadPanel implements OnClickListener, OnSeekBarChangeListener
{
    private ImageView pauseButton;
    private PanelSurfaceView surfaceView;
    private RelativeLayout headLayout;
    private SeekBar progressBar;
    /**
     * Holds the last position set by the user's drag. onStopTrackingTouch sends it to the
     * listener.
     */
    private int progress;
    private TextView intimeText;
    private TextView allTimeText;
    private LinearLayout controlsLayout;
    private LyricView lyricView;
    private TextView searchText;
    private Bitmap backgroundBitmap;
    private LyricRenderer lyricDrawer;
    /**
     * Time in ms of the last throttled click that was accepted, or 0 before the first one.
     */
    private long lastClickTime = 0;
    private Context context;
    private PlaybackControlListener callback;
    private boolean controlsHidden = false;
    private ImageView collectButton;
    private ImageView repeatButton;
    /**
     * Set while the user drags the seek bar. syncProgress skips its updates during this time so
     * that playback ticks don't move the thumb under the finger.
     */
    private boolean tracking = false;
    /**
     * Starts at 0 and is refreshed only from the media service, in updateTimeline and
     * updateDuration.
     */
    private int duration;

    public interface PlaybackControlListener
    {
        void onRepeat();

        void onNext();

        void onPrevious();

        void onCollect();

        void onSeek(int pos);

        void onPlayToggle(boolean play);

        void onPlayPause();
    }

    public SongHeadPanel(Context context, FrameLayout parent, long startTime, PlaybackControlListener listener)
    {
        this.context = context;

        initViews(parent);

        // The listener is assigned after initViews, so no code that runs while the views are built
        // can reach it.
        callback = listener;
    }

    private void initViews(FrameLayout parent)
    {
        backgroundBitmap = BitmapUtils.decodeResourceStream(context.getResources(),
                R.drawable.song_friends_head_bg2,
                null);

        headLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.frd_song_head_top_layout2,
                parent, false);
        // Width and height are both the screen width, which makes the header square.
        final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(DensityUtils.getScreenWidthLegacy(HSingApplication.getInstance()),
                DensityUtils.getScreenWidthLegacy(HSingApplication.getInstance()));
        headLayout.setLayoutParams(param);
        // The fixed id 101 lets onClick and onControlAction tell taps on the header apart from
        // taps on its buttons. The seek bar's BELOW rule below also refers to this id.
        headLayout.setId(101);
        headLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), backgroundBitmap));
        parent.addView(headLayout);
        headLayout.setOnClickListener(this);

        intimeText = (TextView) headLayout.findViewById(R.id.frd_recorded_intime);
        allTimeText = (TextView) headLayout.findViewById(R.id.frd_recorded_alltime);
        controlsLayout = (LinearLayout) headLayout.findViewById(R.id.img_controler);
        surfaceView = (PanelSurfaceView) headLayout.findViewById(R.id.texture_view);

        searchText = (TextView) headLayout.findViewById(R.id.frd_searching_tv);

        collectButton = (ImageView) headLayout.findViewById(R.id.frd_img_collect);
        collectButton.setOnClickListener(this);

        repeatButton = (ImageView) headLayout.findViewById(R.id.frd_img_re);
        repeatButton.setOnClickListener(this);

        ImageView downloadButton = (ImageView) headLayout.findViewById(R.id.frd_img_up);
        downloadButton.setOnClickListener(this);
        ImageView nextButton = (ImageView) headLayout.findViewById(R.id.frd_img_next);
        nextButton.setOnClickListener(this);
        pauseButton = (ImageView) headLayout.findViewById(R.id.frd_img_pause);
        pauseButton.setOnClickListener(this);
        progressBar = (SeekBar) headLayout.findViewById(R.id.frd_progtessBar);
        RelativeLayout.LayoutParams rparam = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        rparam.addRule(RelativeLayout.BELOW, headLayout.getId());
        progressBar.setLayoutParams(rparam);
        progressBar.bringToFront();
        progressBar.setOnSeekBarChangeListener(this);

        lyricView = (LyricView) headLayout.findViewById(R.id.frd_lrc);
        lyricDrawer = lyricView.getDrawer();
        lyricDrawer.setKaraokeMode(false);
        // duration is still 0 at this point, so the total time label and the bar's maximum start
        // at zero until updateTimeline or updateDuration runs.
        allTimeText.setText(TextFormatUtils.formatDuration(duration));
        progressBar.setMax(duration);
    }

    public void loadSong(Song song)
    {
        // The lyric is loaded and then positioned at time 0. syncProgress moves it forward from
        // there.
        lyricDrawer.loadLyric(song.getSongId(), false, LyricRenderer.normalTextSize);
        lyricDrawer.findCurrentLine(0);
        lyricView.invalidate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if (callback != null)
        {
            // Sends the value stored by the last user move, not the seek bar's current progress.
            callback.onSeek(progress);
        }
        tracking = false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        tracking = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only changes made by the user are stored. The setProgress calls in syncProgress arrive
        // with fromUser false, so playback updates never overwrite the seek target.
        if (fromUser)
        {
            this.progress = progress;
            progressBar.setProgress(this.progress);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case 101:
            case R.id.frd_img_re:
            case R.id.frd_img_up:
            case R.id.frd_img_pause:
            case R.id.frd_img_next:
            case R.id.frd_img_collect:
                // Each listed id goes through onControlAction so that the throttle and the
                // dispatch apply. Any other id is ignored.
                onControlAction(v.getId());
                break;
            default:
                break;
        }
    }

    public void showCollected(boolean success)
    {
        // A failed collect leaves the button inactive. showCancelCollected below mirrors this with
        // the two states swapped.
        if (success)
        {
            collectButton.setActivated(true);
            ToastUtils.show(HSingApplication.getInstance(), R.string.success_collected);
        }
        else
        {
            collectButton.setActivated(false);
        }
    }

    public void showCancelCollected(boolean success)
    {
        if (success)
        {
            collectButton.setActivated(false);
            ToastUtils.show(HSingApplication.getInstance(), R.string.cancel_collected);
        }
        else
        {
            collectButton.setActivated(true);
        }
    }

    public void setCollectActivated(boolean activated)
    {
        collectButton.setActivated(activated);
    }

    public void setRepeatActivated(boolean activated)
    {
        repeatButton.setActivated(activated);
    }

    public void toggleControls()
    {
        if (!controlsHidden)
        {
            // INVISIBLE keeps the row's layout space, so the other views do not shift when the row
            // hides.
            controlsLayout.setVisibility(View.INVISIBLE);
            controlsHidden = true;
        }
        else
        {
            controlsLayout.setVisibility(View.VISIBLE);
            controlsHidden = false;
        }
        if (callback != null)
        {
            // The listener receives true when the controls are now visible.
            callback.onPlayToggle(!controlsHidden);
        }
    }

    public void onControlAction(int id)
    {
        // clicks on the head layout (id 101) are not throttled
        if (id != 101)
        {
            // Clicks within 1000 ms of the last accepted click are dropped and do not move
            // lastClickTime. For example, after a click accepted at 5000 ms, a click at 5600 is
            // ignored and a click at 6100 is accepted.
            if (lastClickTime != 0 && System.currentTimeMillis() - lastClickTime < 1000)
            {
                return;
            }
            lastClickTime = System.currentTimeMillis();
        }
        switch (id)
        {
            case 101:
                toggleControls();
                break;
            case R.id.frd_img_re:
                // The activated state flips first, so the toast and the background chosen below
                // follow the new value.
                repeatButton.setActivated(!repeatButton.isActivated());
                if (repeatButton.isActivated())
                {
                    ToastUtils.show(context, R.string.repeat_play_on);
                    repeatButton.setBackgroundResource(R.drawable.frd_re_play_click_new);
                }
                else
                {
                    ToastUtils.show(context, R.string.repeat_play_off);
                    repeatButton.setBackgroundResource(R.drawable.frd_re_play_new);
                }
                // These branches call the listener without a null check, so a listener must be
                // set. release() clears it.
                callback.onRepeat();
                break;
            case R.id.frd_img_up:
                callback.onPrevious();
                break;
            case R.id.frd_img_pause:
                callback.onPlayPause();
                break;
            case R.id.frd_img_next:
                callback.onNext();
                break;
            case R.id.frd_img_collect:
                callback.onCollect();
                break;
            default:
                break;
        }
    }

    public void updateTimeline(long defaultStartTime, long duration)
    {
        // Duration and buffered position come from the application's media service, not from the
        // arguments. The buffered value is used as secondary progress on the same scale as the
        // maximum.
        this.duration = HSingApplication.getInstance().getMediaService().getDuration();
        final int percent = HSingApplication.getInstance().getMediaService().getBufferedTime();
        if (progressBar != null)
        {
            progressBar.setMax(this.duration);
            progressBar.setSecondaryProgress(percent);
        }
        if (allTimeText != null)
        {
            allTimeText.setText(TextFormatUtils.formatDuration(this.duration));
        }
    }

    public void updateDuration(Song song, long duration)
    {
        this.duration = HSingApplication.getInstance().getMediaService().getDuration();
        if (progressBar != null)
        {
            progressBar.setMax(this.duration);
            // Setting secondary progress to the maximum shows the whole track as buffered.
            progressBar.setSecondaryProgress(progressBar.getMax());
        }
        if (allTimeText != null)
        {
            allTimeText.setText(TextFormatUtils.formatDuration(this.duration));
        }
    }

    public void showLyric(Song song, boolean show)
    {
        if (show)
        {
            loadSong(song);
            // Both branches hide the searching text. Only the show branch loads the song's lyric
            // and makes the lyric view visible.
            searchText.setVisibility(View.GONE);
            lyricView.setVisibility(View.VISIBLE);
        }
        else
        {
            searchText.setVisibility(View.GONE);
            lyricView.setVisibility(View.GONE);
        }
    }

    public void resetCover()
    {
        if (headLayout != null)
        {
            headLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), backgroundBitmap));
        }
        if (surfaceView != null)
        {
            surfaceView.setVisibility(View.GONE);
            surfaceView.stopAnimation();
        }
    }

    public void setCoverImages(boolean fromNet, ArrayList<String> headImgs)
    {
        // More than one URL starts the slideshow, unless it is already running, so repeated calls
        // don't restart it. Exactly one URL becomes a static background. Any other input,
        // including non-network input, changes nothing.
        if (fromNet && headImgs != null && headImgs.size() > 1)
        {
            if (surfaceView != null && !surfaceView.isRunning())
            {
                surfaceView.setVisibility(View.VISIBLE);
                surfaceView.setImageList(headImgs);
            }
        }
        else if (fromNet && headImgs != null && headImgs.size() == 1)
        {
            // Only the disk cache is checked; nothing is downloaded here. If the image is not
            // cached yet, or fails to open or decode, the default background is used instead.
            File loadedFile = ImageLoader.getInstance().getDiskCache().get(headImgs.get(0));
            Bitmap bitmap = null;
            if (loadedFile != null)
            {
                try
                {
                    bitmap = BitmapUtils.decodeResourceStream(context.getResources(), 0, new FileInputStream(loadedFile));
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
            if (bitmap == null)
            {
                bitmap = backgroundBitmap;
            }
            if (headLayout != null)
            {
                headLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
            }
            if (surfaceView != null)
            {
                surfaceView.setVisibility(View.GONE);
                surfaceView.stopAnimation();
            }
            return;
        }
    }

    public void release()
    {
        // Views are reset before their references are cleared, because resetProgress needs them.
        resetProgress();
        callback = null;
        if (surfaceView != null)
        {
            surfaceView.release();
            surfaceView = null;
        }
        if (headLayout != null)
        {
            // The background drawable is detached before the bitmap it wraps is recycled below, so
            // the layout no longer holds that bitmap.
            headLayout.setBackgroundDrawable(null);
            headLayout = null;
        }
        if (backgroundBitmap != null)
        {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    public void setPlayState(boolean playing)
    {
        if (playing)
        {
            pauseButton.setBackgroundResource(R.drawable.selector_frd_music_play);
        }
        else
        {
            pauseButton.setBackgroundResource(R.drawable.selector_frd_music_pause);
            // When not playing, the total time label is also refreshed from the stored duration.
            allTimeText.setText(TextFormatUtils.formatDuration(duration));
        }
    }

    public void showPlayIcon()
    {
        pauseButton.setBackgroundResource(R.drawable.selector_frd_music_play);
    }

    public void resetProgress()
    {
        if (lyricView != null)
        {
            // Returns the panel to its searching state: lyric hidden, searching text shown,
            // slideshow stopped and both progress values at 0.
            lyricView.setVisibility(View.INVISIBLE);
        }
        if (searchText != null)
        {
            searchText.setVisibility(View.VISIBLE);
        }
        if (surfaceView != null)
        {
            surfaceView.stopAnimation();
        }
        if (progressBar != null)
        {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
        }
        intimeText.setText(TextFormatUtils.formatDuration(0));
    }

    public void syncProgress(int progress)
    {
        // Playback ticks are ignored while the user drags. After the drag ends, the next call
        // moves the bar again.
        if (!tracking)
        {
            if (lyricView != null)
            {
                // Moves the lyric highlight to the line for this position before the view redraws.
                lyricDrawer.findCurrentLine(progress);
                lyricView.invalidate();
            }
            intimeText.setText(TextFormatUtils.formatDuration(progress));
            progressBar.setProgress(progress);
        }
    }
}
