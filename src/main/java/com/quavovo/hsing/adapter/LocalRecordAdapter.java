/*
 * Lists locally saved recordings in a RecyclerView, plays one at a time through the shared
 * MediaService, and offers delete and upload from each row. Every position gets its own view type,
 * so a holder is built once per position and its controls carry that position as a tag for the
 * listeners. Tapping a row expands it and starts or stops playback; bind then hands that row's
 * play icon, time label and seek bar to adapter fields, which ProgressUpdater refreshes every 100
 * ms until its callbacks are removed. Deleting goes through the lazily built confirm dialog, and
 * sharing opens UploadFileActivity.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.LocalRecordActivity;
import com.quavovo.hsing.database.MySongDb;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.ui.recorded.UploadFileActivity;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.DateFormatUtils;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.NotificationHelper;
import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2.ResultCallback;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class LocalRecordAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements ResultCallback {
    /**
     * Backing list; the listeners read and change each MySong's isClick, isPlaying, progress and
     * playTime fields directly, so the list also holds per-row display state.
     */
    ArrayList<MySong> songs;
    private LayoutInflater inflater;
    private ItemLongClickListener longClickListener;
    private ItemClickListener clickListener;
    private SeekBarListener seekListener;
    private PlayToggleListener playListener;
    private ShareClickListener shareListener;
    /**
     * Decoded in the constructor and recycled by release.
     */
    private Bitmap background;
    /**
     * Host activity; release sets it to null, and onResult checks for that before starting
     * anything.
     */
    LocalRecordActivity activity;
    /**
     * Index of the last row tapped, or -1 before any tap; it stays set after playback stops, so
     * stopPlayback also checks that row's isPlaying flag.
     */
    private int playingPosition = -1;
    /**
     * This field, playTimeText and playButton are the views of the most recently bound expanded
     * row; they stay null until such a row is bound, and ProgressUpdater and PlayToggleListener
     * write to whichever row they point at.
     */
    private SeekBar progressBar;
    private TextView playTimeText;
    private ImageView playButton;
    /**
     * Position that ProgressUpdater shows, fed by setSeekProgress and by the user dragging a seek
     * bar; reset to 0 whenever a row starts playing.
     */
    private int seekProgress;
    /**
     * Row chosen by the last long press; ConfirmDeleteListener deletes the song at this index.
     */
    int longClickPosition = -1;
    /**
     * Built on first use by showDeleteDialog and reused afterwards.
     */
    ConfirmDialog deleteDialog;
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the adapter, so
     * progress ticks run there.
     */
    Handler handler = new Handler();
    /**
     * A single updater instance, so removeCallbacks with it cancels every pending tick at once.
     */
    ProgressUpdater progressUpdater = new ProgressUpdater();
    private MediaService mediaService = null;

    /**
     * One instance of each listener is created here and shared by every row.
     */
    public LocalRecordAdapter(final LocalRecordActivity activity,
                              ArrayList<MySong> songs, MediaService mediaService) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.songs = songs;
        this.mediaService = mediaService;
        shareListener = new ShareClickListener();
        playListener = new PlayToggleListener();
        seekListener = new SeekBarListener();
        clickListener = new ItemClickListener();
        longClickListener = new ItemLongClickListener();
        background = BitmapUtils.decodeResourceStream(
                activity.getResources(), R.drawable.bg_myworks, null);
    }

    /**
     * Frees the decoded background bitmap and clears the activity reference that onResult checks
     * before starting UploadFileActivity.
     */
    public void release() {
        if (background != null) {
            background.recycle();
            background = null;
        }
        activity = null;
    }

    public int getItemCount() {
        return songs.size();
    }

    /**
     * Returning the position makes each row a distinct view type, so RecyclerView only reuses a
     * holder for the same position and the position tags set in the LocalRecordHolder constructor
     * stay correct.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0,
                                                      int viewType) {
        View view = inflater.inflate(
                R.layout.list_item_local_record, arg0, false);
        // The view type is the position; the holder constructor reads this tag to tag its
        // clickable children.
        view.setTag(viewType);
        LocalRecordHolder holder = new LocalRecordHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocalRecordHolder localHolder = (LocalRecordHolder) holder;
        MySong song = songs.get(position);
        localHolder.bind(song, position);
    }


    /**
     * Writes the song back through MySongDb.update; the songs list and the displayed rows are left
     * as they are.
     */
    public void removeSong(MySong song) {
        MySongDb.getInstance(activity).update(song);
    }

    /**
     * The negative button only closes the dialog; the positive one deletes the song at
     * longClickPosition.
     */
    private ConfirmDialog createDeleteDialog(Context context) {
        deleteDialog = new ConfirmDialog(activity);
        deleteDialog.setGravity(Gravity.CENTER);
        deleteDialog.setTitle(R.string.tip_hsing);
        deleteDialog.setMessage(R.string.delete_myworks_tip);
        deleteDialog.setNegativeButton(activity.getString(R.string.no), new CancelDialogListener(this));
        deleteDialog.setPositiveButton(activity.getString(R.string.yes), new ConfirmDeleteListener(this));
        return deleteDialog;
    }

    public void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = createDeleteDialog(activity);
        }
        deleteDialog.show();
    }


    /**
     * Clears the service's playlist, current item and cover display so it plays a bare file, then
     * plays the recording at mySongDir + timeSpan + ".hsing", the same path ConfirmDeleteListener
     * deletes, and starts the progress loop.
     */
    private void playSong(MySong song) {
        NotificationHelper.cancelNotification(NotificationHelper.MUSIC_NOTIFY_ID);
        mediaService.setShowCover(false);
        mediaService.setPlaylist(null);
        mediaService.setCurrentItem(null);
        mediaService.setPlayIndex(0);

        String path = ApiUrls.mySongDir + song.timeSpan + ".hsing";
        if (mediaService != null) {
            mediaService.playFile(path, true);
        }
        if (handler != null) {
            handler.post(progressUpdater);
        }
    }

    /**
     * Without force, returns unless a row has been tapped and that row is flagged as playing; e.g.
     * playingPosition -1 returns at once. An index past the end of songs falls through and stops
     * playback anyway. When it proceeds, it stops the service and cancels pending progress ticks.
     */
    public void stopPlayback(boolean force) {
        if (!force && (playingPosition == -1 || (songs != null && songs.size() > playingPosition && !songs.get(playingPosition).isPlaying))) {
            return;
        }
        if (mediaService != null) {
            mediaService.stopPlayback();
        }
        if (handler != null && progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
        }
    }

    /**
     * Flips the service between play and pause, then starts or cancels progress ticks to match the
     * state the service reports afterwards.
     */
    private void togglePlayback(MySong song) {
        if (mediaService != null) {
            mediaService.togglePlayPause();
            if (handler != null) {
                if (mediaService.isPlaying()) {
                    handler.post(progressUpdater);
                } else {
                    handler.removeCallbacks(progressUpdater);
                }
            }
        }

    }


    /**
     * Sets the position the next ProgressUpdater tick copies into the current song and its seek
     * bar.
     */
    public void setSeekProgress(int seekProgress) {
        this.seekProgress = seekProgress;
    }

    public void resetSeekProgress() {
        this.seekProgress = 0;
    }

    /**
     * Clears the playing flag on the current row and rebinds it so its icon resets, and stops
     * progress ticks; it does not call the media service.
     */
    public void stopCurrent() {
        if (playingPosition != -1 && songs.size() > playingPosition) {
            songs.get(playingPosition).isPlaying = false;
            notifyItemChanged(playingPosition);
        }
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
    }

    /**
     * Opens UploadFileActivity for selectedSong whenever the activity is still live, whatever the
     * status code; only a 200 reply to request code 2 with a successful body adds is_sync_family.
     * A fid of 0 gives 0 and any other number gives 1, e.g. fid "57" gives 1. A parse failure,
     * including a fid that is not a number, is printed and the activity still opens without the
     * extra.
     */
    @Override
    public void onResult(int statusCode, String response, int requestCode,
                         Object tag) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, UploadFileActivity.class);
            intent.putExtra("song", selectedSong);
            if (statusCode == 200) {
                switch (requestCode) {
                    case 2:
                        try {
                            JSONObject body = new JSONObject(response);
                            if (JsonResponseUtils.isSuccess(body)) {
                                JSONObject data = body.getJSONObject("response_data");
                                int fid = Integer.valueOf(data
                                        .getString("fid"));
                                if (fid == 0) {
                                    intent.putExtra(
                                            "is_sync_family",
                                            0);
                                } else {
                                    intent.putExtra(
                                            "is_sync_family",
                                            1);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
            ActivityNavigator.startActivitySafely(activity, intent);
        }
    }

    /**
     * 进度条线程
     *
     */
    class ProgressUpdater implements Runnable {
        /**
         * Copies seekProgress into the song at playingPosition, marks it playing, formats its play
         * time and pushes these into the captured row views, then reschedules itself in 100 ms.
         * Any exception, such as an index of -1 or views still null, is printed and the loop
         * reschedules anyway, so only removeCallbacks ends it.
         */
        @Override
        public void run() {
            try {
                MySong song = songs.get(playingPosition);
                song.progress = seekProgress;
                song.isPlaying = true;
                song.playTime = TextFormatUtils.formatDuration(song.progress);
                playButton.setBackgroundResource(R.drawable.music_ic_off2);
                playTimeText.setText(song.playTime);
                progressBar.setProgress(song.progress);
                progressBar.setMax((int) song.songTime);
                handler.postDelayed(progressUpdater, 100);
            } catch (Exception e) {
                e.printStackTrace();
                handler.postDelayed(progressUpdater, 100);
            }
        }
    }

    /**
     * 长按删除操作
     *
     */
    class ItemLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View arg0) {
            // The tag is the row position set in the holder constructor; returning true consumes
            // the long press.
            int position = (Integer) arg0.getTag();
            longClickPosition = position;
            showDeleteDialog();
            return true;
        }
    }

    /**
     * 条目点击
     *
     */
    class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            // When another row was tapped before, that row is collapsed, rewound to 00:00, rebound
            // and its progress ticks cancelled.
            if (playingPosition >= 0 && playingPosition < songs.size() && playingPosition != position) {
                MySong song = songs.get(playingPosition);
                song.isClick = false;
                song.progress = 0;
                song.isPlaying = false;
                song.playTime = "00:00";
                handler.removeCallbacks(progressUpdater);
                notifyItemChanged(playingPosition);
            }
            playingPosition = position;
            MySong song = songs.get(position);
            // Each tap toggles whether the tapped row is expanded.
            song.isClick = !song.isClick;
            // A playing row, or one that was just collapsed, is force-stopped and reset; an
            // expanded idle row plays from 0. E.g. a first tap on row 3 expands and plays it; a
            // second tap collapses and stops it.
            if (song.isPlaying || !song.isClick) {
                stopPlayback(true);
                song.isPlaying = false;
                song.progress = 0;
                song.playTime = "00:00";
            } else {
                song.isPlaying = true;
                song.progress = 0;
                seekProgress = 0;
                playSong(song);
            }
            // Rebinding lets bind capture this row's views into playButton, playTimeText and
            // progressBar when it is expanded.
            notifyItemChanged(playingPosition);
        }
    }

    /**
     * 进度条事件
     *
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mediaService != null) {
                // Seeks the service to the value the user dropped the thumb at, then resumes
                // progress ticks.
                mediaService.seekTo(seekBar.getProgress());
            }
            if (handler != null) {
                handler.post(progressUpdater);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
            // Pausing ticks during a drag keeps ProgressUpdater from overwriting the thumb
            // position.
            if (handler != null) {
                handler.removeCallbacks(progressUpdater);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (fromUser) {
                // Stores the dragged value so the ticks resumed in onStopTrackingTouch show the
                // new position.
                seekProgress = progress;
                seekBar.setProgress(progress);
            }
        }
    }

    /**
     * 播放或暂停
     *
     */
    class PlayToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            MySong song = songs.get(position);
            togglePlayback(song);
            // The flag is read back from the service rather than inverted, and the icon changed is
            // playButton from the last expanded row bound, not the clicked view.
            song.isPlaying = mediaService.isPlaying();
            if (song.isPlaying) {
                playButton.setBackgroundResource(R.drawable.music_ic_off2);
            } else {
                playButton.setBackgroundResource(R.drawable.music_ic_on2);
            }
        }
    }

    /**
     * Song chosen by the last share tap; onResult puts it into the upload intent.
     */
    private MySong selectedSong;

    /**
     * 分享事件
     *
     */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            selectedSong = songs.get(position);
            // Only recordings with a songTime of at least 60000 can be shared, and only with a
            // network connection; otherwise a toast explains why. Sharing stops playback and opens
            // the upload screen with is_sync_family 0.
            if (selectedSong.songTime >= 60000) {
                if (NetworkUtils.isNetworkConnected()) {
                    stopPlayback(false);
                    handler.removeCallbacks(progressUpdater);
                    Intent intent = new Intent(activity, UploadFileActivity.class);
                    intent.putExtra("song", selectedSong);
                    intent.putExtra("is_sync_family", 0);
                    ActivityNavigator.startActivitySafely(activity, intent);
                } else {
                    ToastUtils.show(activity,
                            R.string.net_is_invalid_tip);
                }
            } else {
                ToastUtils.show(HSingApplication.getInstance(), R.string.share_works_tip);
            }
        }
    }

    class LocalRecordHolder extends RecyclerView.ViewHolder {


        RelativeLayout rootLayout;
        TextView songNameText;
        TextView periodText;
        TextView saveMomentText;
        TextView shareText;
        RelativeLayout bottomLayout;
        TextView playTimeLabel;
        SeekBar seekBar;
        ImageView playIcon;
        View divider;
        TextView chorusText;
        TextView playTimeLabel2;

        public LocalRecordHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.list_item_local_record_top_layout);
            songNameText = (TextView) itemView.findViewById(R.id.list_item_local_record_song_name_tv);
            periodText = (TextView) itemView.findViewById(R.id.list_item_local_record_period_tv);
            saveMomentText = (TextView) itemView.findViewById(R.id.list_item_local_record_save_moment_tv);
            shareText = (TextView) itemView.findViewById(R.id.list_item_local_record_share_tv);
            bottomLayout = (RelativeLayout) itemView.findViewById(R.id.list_item_local_record_bottom_layout);
            playTimeLabel = (TextView) itemView.findViewById(R.id.list_item_local_record_play_time_tv);
            seekBar = (SeekBar) itemView.findViewById(R.id.list_item_local_record_seekbar);
            playIcon = (ImageView) itemView.findViewById(R.id.list_item_local_record_play_iv);
            divider = itemView.findViewById(R.id.list_item_local_record_divider);
            chorusText = (TextView) itemView.findViewById(R.id.list_item_local_record_chorus_tv);
            playTimeLabel2 = (TextView) itemView.findViewById(R.id.list_item_local_record_play_time_tv2);

            // Reads the position stored as the view tag in onCreateViewHolder; bind never
            // refreshes these tags, relying on one view type per position.
            int position = (Integer) itemView.getTag();
            shareText.setTag(position);
            shareText.setOnClickListener(shareListener);
            playIcon.setTag(position);
            playIcon.setOnClickListener(playListener);
            seekBar.setOnSeekBarChangeListener(seekListener);
            rootLayout.setTag(position);
            rootLayout.setOnLongClickListener(longClickListener);
        }

        void bind(MySong song, int position) {
            rootLayout.setOnClickListener(clickListener);
            songNameText.setText(song.SongName);
            periodText.setText(TextFormatUtils.formatDuration(song.songTime));
            String moment = DateFormatUtils.formatDateMinute(song.timeSpan);
            saveMomentText.setText(moment);
            // Outside test mode the share action shows only for songs with isUpLoad 0; in test
            // mode it always shows.
            if (!ApiUrls.isTest) {
                if (song.isUpLoad == 0) {
                    shareText.setVisibility(View.VISIBLE);
                } else {
                    shareText.setVisibility(View.GONE);
                }
            } else {
                shareText.setVisibility(View.VISIBLE);
            }
            playTimeLabel2.setText(TextFormatUtils.formatDuration(song.songTime));
            playTimeLabel.setText(song.playTime);
            seekBar.setProgress(song.progress);
            seekBar.setMax((int) song.songTime);
            // An expanded row hands its play icon, time label and seek bar to the adapter so the
            // progress loop and play toggle update this row.
            if (song.isClick) {
                playButton = playIcon;
                playTimeText = playTimeLabel;
                progressBar = seekBar;
                bottomLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
            }
            if (song.isPlaying) {
                playIcon.setBackgroundResource(R.drawable.music_ic_off2);
            } else {
                playIcon.setBackgroundResource(R.drawable.music_ic_on2);
            }

            // mode 2: chorus recording
            if (song.mode == 2) {
                chorusText.setVisibility(View.VISIBLE);
            } else {
                chorusText.setVisibility(View.GONE);
            }
        }
    }
}
