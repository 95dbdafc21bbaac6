/*
 * Shows the locally stored recordings that are not yet uploaded and lets the user play them
 * through the shared MediaService. onCreate builds the list and registers with the event
 * dispatcher and the playback service. onResume rereads the database each time the page comes back
 * to the front, and onDestroy undoes both registrations. Playback callbacks from the service are
 * passed to LocalRecordAdapter to move or reset its seek progress, and an event with id 224
 * removes a matching song from the list.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.LocalRecordAdapter;
import com.quavovo.hsing.database.MySongDb;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

/**
 * local record page
 */
public class LocalRecordActivity extends BasicActivity implements EventDispatcher.EventListener, MediaService.PlaybackListener {
    private RecyclerView recordList;
    private NoDataView2 noDataView;
    private LocalRecordAdapter adapter;

    /**
     * The instance handed to LocalRecordAdapter; loadRecords only clears and refills it, so it
     * stays the list the adapter was given.
     */
    private ArrayList<MySong> displaySongs = new ArrayList<MySong>();
    private ArrayList<MySong> recordedSongs = new ArrayList<MySong>();

    private MediaService mediaService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_record);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.local_record,
                backListener);
        EventDispatcher.getInstance().subscribe(this, 224);

        mediaService = HSingApplication.getInstance().getMediaService();
        // Without the service the views are never built. Calling finish() from onCreate ends the
        // activity before onResume, so loadRecords never runs against a null adapter or
        // noDataView.
        if (mediaService != null) {
            mediaService.addPlaybackListener(this);
            initViews();
        } else {
            finish();
        }
    }

    private void initViews() {
        recordList = (RecyclerView) findViewById(R.id.activity_local_record_rv);
        recordList.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recordList.setLayoutManager(lm);
        noDataView = (NoDataView2) findViewById(R.id.activity_local_no_record);
        adapter = new LocalRecordAdapter(this, displaySongs,mediaService);
        recordList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the database on every resume, so recordings changed on another page appear
        // without restarting this one.
        loadRecords();
    }

    public void loadRecords() {
        ArrayList<MySong> realDisplay = new ArrayList<MySong>();
        recordedSongs = MySongDb.getInstance(this).findAll();
        // A null or empty result takes the else branch and shows the no-data message. A non-empty
        // result can still end empty after filtering: three rows that all have isUpLoad 1 give no
        // visible items, which the isEmpty check below handles.
        if (recordedSongs != null && recordedSongs.size() != 0) {
            noDataView.hide();
            ArrayList<MySong> needFilterRecords = new ArrayList<>();
            ArrayList<MySong> needUpLoadRecords = new ArrayList<>();
            for (int i = 0; i < recordedSongs.size(); i++) {
                MySong song = recordedSongs.get(i);
                // Every loaded song is tagged with view type 102 before it is sorted into one of
                // the two lists.
                song.viewType = 102;
                if (song.isUpLoad == 1) {
                    needFilterRecords.add(song);
                } else {
                    needUpLoadRecords.add(song);
                }
            }
            // only records that are not uploaded yet are shown
            realDisplay.addAll(needUpLoadRecords);
            displaySongs.clear();
            displaySongs.addAll(realDisplay);
            if (displaySongs.isEmpty()) {
                noDataView.setNoDataText(getString(R.string.record_no_data));
                noDataView.showNoData();
            } else {
                noDataView.hide();
            }
            adapter.notifyDataSetChanged();
        } else {
            displaySongs.clear();
            displaySongs.addAll(realDisplay);
            adapter.notifyDataSetChanged();
            noDataView.setNoDataText(getString(R.string.record_no_data));
            noDataView.showNoData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing and removing the listener mirror the registrations in onCreate; the
        // service reference is then dropped and the adapter released.
        EventDispatcher.getInstance().unsubscribe(this);
        if (mediaService != null) {
            mediaService.removePlaybackListener(this);
            mediaService = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    protected void onStop() {
        if (adapter != null) {
            // Playback is stopped whenever the page leaves the screen, before the superclass
            // handling runs.
            adapter.stopPlayback(false);
        }
        super.onStop();
    }

    @Override
    public void onEvent(EventDispatcher.Event event) {
        switch (event.id) {
            // Matches on both song id (event.response) and mode (event.payload). Both must be
            // Integer values, because they are cast and unboxed for the comparison. A matching
            // song takes the event tag as its desc before the adapter removes it.
            case 224:
                for (MySong ms : displaySongs) {
                    if ((Integer) event.response == ms.getSongID() && (Integer)event.payload == ms.mode) {
                        ms.desc = (String) event.tag;
                        adapter.removeSong(ms);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
    }

    @Override
    public void onPositionChanged(int position) {
        if (adapter != null) {
            adapter.setSeekProgress(position);
        }
    }

    @Override
    public void onStopped() {
        if (adapter != null) {
            adapter.resetSeekProgress();
        }
    }

    @Override
    public void onCompleted() {
        if (adapter != null) {
            adapter.stopCurrent();
        }
    }

    @Override
    public void onItemPrevious(SongFriendsCircleItem item) {
    }

    @Override
    public void onItemSwitched(SongFriendsCircleItem item) {
    }


    @Override
    public void onItemAdvanced(SongFriendsCircleItem item) {

    }
}
