/*
 * Binds a list of GoodVoiceSongItem entries to rows. Each row shows the user's head image, song
 * name, post time, an action button and an inline player. The adapter keeps the caller's list by
 * reference and draws every row purely from each item's fields. The caller therefore changes an
 * item, for example its playing flag or current time, and then notifies the adapter to redraw it.
 * Taps go to one OnIntPairListener as the tapped view's id and the row position, and seek bar
 * changes go to one shared listener. loadMoreListener is called as the user nears the end, until
 * setFinished(true).
 */
package com.quavovo.hsing.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.OnIntListener;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.GoodVoiceSongItem;
import com.quavovo.hsing.utils.DateFormatUtils;
import com.quavovo.hsing.utils.TextFormatUtils;

import java.util.ArrayList;

public class GoodVoiceAdapter2 extends RecyclerView.Adapter {

    private int mode = 2;

    /**
     * Set through setFinished; while true, binding rows no longer triggers loadMoreListener.
     */
    private boolean finished;

    private ArrayList<GoodVoiceSongItem> songs;

    private OnIntPairListener clickListener;
    private SeekBar.OnSeekBarChangeListener seekListener;
    private OnIntListener loadMoreListener;

    public GoodVoiceAdapter2(ArrayList<GoodVoiceSongItem> songs, OnIntPairListener clickListener,
                            SeekBar.OnSeekBarChangeListener seekListener, OnIntListener loadMoreListener) {
        this.songs = songs;
        this.clickListener = clickListener;
        this.seekListener = seekListener;
        this.loadMoreListener = loadMoreListener;
    }

    public void setMode(int aMode) {
        // Comparing first skips a full rebind when the mode is unchanged; a change redraws every
        // row because each row's button state depends on it.
        if (this.mode != aMode) {
            this.mode = aMode;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder itemHolder, int i) {
        bindItem((ViewHolder) itemHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        return createItemView(viewGroup, i);
    }

    public void bindItem(final ViewHolder holder, final int i) {
        switch (getItemViewType(i)) {
            case 1:
                holder.bind(i);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses type 1, so createItemView always builds a holder and bindItem always
        // binds it; any other type would give a null holder.
        return 1;
    }

    public ViewHolder createItemView(final ViewGroup viewGroup, int type) {
        ViewHolder holder = null;

        switch (type) {
            case 1:
                View view = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.list_item_good_voice_competition, viewGroup, false);
                holder = new ViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are inserted or removed ahead
        // of a row.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout topLayout;
        ImageView headImage;
        TextView songText;
        TextView timeText;
        Button actionButton;
        RelativeLayout bottomLayout;
        ImageView playButton;
        SeekBar progressBar;
        TextView currentTimeText;
        TextView totalTimeText;

        TextView chorusText;

        public ViewHolder(View itemView) {
            super(itemView);

            topLayout = (RelativeLayout) itemView.findViewById(R.id.list_item_good_voice_competition_top_layout);
            headImage = (ImageView) topLayout.findViewById(R.id.list_item_good_voice_competition_head_iv);
            songText = (TextView) topLayout.findViewById(R.id.list_item_good_voice_competition_song_tv);
            timeText = (TextView) topLayout.findViewById(R.id.list_item_good_voice_competition_time_tv);
            actionButton = (Button) topLayout.findViewById(R.id.list_item_good_voice_competition_btn);

            bottomLayout = (RelativeLayout) itemView.findViewById(R.id.list_item_good_voice_competition_bottom_layout);
            playButton = (ImageView) bottomLayout.findViewById(R.id.list_item_good_voice_competition_music_layout_control_btn);
            progressBar = (SeekBar) bottomLayout.findViewById(R.id.list_item_good_voice_competition_music_layout_seekbar);
            currentTimeText = (TextView) bottomLayout.findViewById(R.id.list_item_good_voice_competition_music_layout_currtime_tv);
            totalTimeText = (TextView) bottomLayout.findViewById(R.id.list_item_good_voice_competition_music_layout_totaltime_tv);

            chorusText = (TextView) itemView.findViewById(R.id.list_item_good_voice_competition_chorus_tv);
        }

        public void bind(int position) {
            GoodVoiceSongItem item = songs.get(position);

            // A new listener per bind captures this position; a row whose item moves without being
            // rebound keeps reporting its old position.
            topLayout.setOnClickListener(new RowClickListener(position));
            playButton.setOnClickListener(new RowClickListener(position));
            // All rows share one seek listener, so the SeekBar passed to its callbacks is the only
            // way to tell which row moved.
            progressBar.setOnSeekBarChangeListener(seekListener);

            // The action button is only usable in mode 2
            switch (mode) {
                case 2:
                    actionButton.setEnabled(true);
                    actionButton.setOnClickListener(new RowClickListener(position));
                    break;
                default:
                    // Outside mode 2 the button is disabled but keeps any click listener set by an
                    // earlier bind, since nothing clears it here.
                    actionButton.setEnabled(false);
                    break;
            }

            ImageLoader.getInstance().displayImage(item.mSongItem.mUserInfo.headImg, headImage);
            songText.setText(item.mSongItem.mSong.getSongName());
            timeText.setText(DateFormatUtils.formatRecentTime(HSingApplication.getInstance(), item.mSongItem.mCreateAt));
            if (item.mIsPlaying) {
                playButton.setBackgroundResource(R.drawable.music_pause_orange);
            } else {
                playButton.setBackgroundResource(R.drawable.music_play_orange);
            }

            // The bar's max, position and secondary position come straight from mTotalTime,
            // mCurrTime and mProgress, and the same two times are formatted as text below.
            progressBar.setMax(item.mTotalTime);
            progressBar.setProgress(item.mCurrTime);
            progressBar.setSecondaryProgress(item.mProgress);
            currentTimeText.setText(TextFormatUtils.formatDuration((long) item.mCurrTime));
            totalTimeText.setText("/" + TextFormatUtils.formatDuration((long) item.mTotalTime));

            if (item.mShowingPlayer) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }

            // Ask for more items when the third-to-last row is bound
            if (!finished && position == songs.size() - 3) {
                loadMoreListener.onInt(0);
            }

            if (item.mSongItem.mType == 1) {
                chorusText.setVisibility(View.VISIBLE);
            } else {
                chorusText.setVisibility(View.GONE);
            }
        }
    }

    private class RowClickListener implements View.OnClickListener {

        private int position;

        public RowClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The listener receives the tapped view's id, so the head area, play button and action
            // button of the same row are told apart by id.
            clickListener.onIntPair(v.getId(), position);
        }

    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
