/*
 * Lists the user's own contest entries, loaded from GoodVoiceManager twenty at a time. The adapter
 * reports taps on an entry through onIntPair and requests for more through onInt. Each reply
 * arrives in onMySongListLoaded, which fills the songItems list shared with the adapter and
 * advances loadOffset. Tapping an entry opens FriendsSongActivity with the ids of all loaded
 * entries and the tapped position.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.adapter.GoodVoiceCompetitionAdapter;
import com.quavovo.hsing.listener.OnIntListener;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.GoodVoicePastRankItem;
import com.quavovo.hsing.model.GoodVoiceRankItem;
import com.quavovo.hsing.model.GoodVoiceSongItem;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.GoodVoiceManager;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public class GoodVoiceRecordActivity extends BasicActivity
        implements OnIntPairListener, OnIntListener, GoodVoiceManager.GoodVoiceListener {

    private RecyclerView recyclerView;
    private NoDataView2 noDataView;

    private GoodVoiceCompetitionAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged. It becomes null only in onDestroy.
     */
    private ArrayList<GoodVoiceSongItem> songItems;

    /**
     * Offset of the next page. It starts at 0 and grows by 20 after each successful reply,
     * whatever that reply's size, so the second request starts at 20.
     */
    private int loadOffset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_voice_record);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.my_play_record, backListener);
        // Paired with removeListener in onDestroy, so replies keep arriving while the screen is in
        // the background.
        GoodVoiceManager.getInstance().addListener(this);

        setupViews();
        loadRecords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GoodVoiceManager.getInstance().removeListener(this);
        if (songItems != null) {
            songItems.clear();
            songItems = null;
        }
    }

    private void setupViews() {
        songItems = new ArrayList<GoodVoiceSongItem>();
        adapter = new GoodVoiceCompetitionAdapter(songItems, this, this);
        recyclerView = (RecyclerView) findViewById(R.id.rcl_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        noDataView = (NoDataView2) findViewById(R.id.no_data_view);
        noDataView.setNoDataText(R.string.no_works_in_competition);
    }

    private void loadRecords() {
        GoodVoiceManager.getInstance().getMySongList(1, loadOffset, 20);
    }

    @Override
    public void onIntPair(int id, int value) {
        switch (id) {
        case R.id.list_item_good_voice_competition_applyed_top_layout:
            ArrayList<SongFriendsCircleItem> items = new ArrayList<SongFriendsCircleItem>();
            // The ids are built in the order of songItems, so the position from the adapter points
            // at the same entry in the id list.
            for(GoodVoiceSongItem gItem : songItems) {
                items.add(gItem.mSongItem);
            }
            ArrayList<Integer> ids = new ArrayList<Integer>();
            if(items != null){
                for(int i = 0; i < items.size(); i++){
                    ids.add(items.get(i).mSong.SongId);
                }
            }
            Intent intent = new Intent(GoodVoiceRecordActivity.this, FriendsSongActivity.class);
            intent.putExtra("extra_ids", ids);
            intent.putExtra("extra_position", value);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void onInt(int value) {
        // Any value from the adapter triggers the next page; the value itself is not used.
        loadRecords();
    }

    @Override
    public void onCurrentGameInfo(boolean success, int errorCode,
            String msg, GoodVoicePastRankItem rankItem) {
    }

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
    public void onListenSong(boolean success, int errorCode, String msg,
            SongFriendsCircleItem songItem) {
    }

    @Override
    public void onRateSong(boolean success, int errorCode, String msg,
            int myScore, int myRank) {
    }

    @Override
    public void onMySongListLoaded(boolean success, int errorCode, String msg,
            ArrayList<GoodVoiceSongItem> songList, int maxItemCount) {
        if (success) {
            // Offset 0 means a first load, so old items are dropped before adding. Later pages
            // append.
            if (loadOffset == 0) {
                songItems.clear();
            }
            songItems.addAll(songList);
            adapter.notifyDataSetChanged();
            loadOffset = loadOffset + 20;
            if (songItems.size() != 0) {
                noDataView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

        } else {
            // On failure the list is hidden and the empty view shows a network message. loadOffset
            // does not advance, so the next request asks for the same page again.
            noDataView.setNoDataText(R.string.net_is_invalid_tip);
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onJoinGame(boolean success, int errorCode, String msg) {
    }

    @Override
    public void onMyGameRankLoaded(boolean success, int errorCode,
            String msg, int totalScore, int rank) {
    }

    @Override
    public void onCountLoaded(boolean success, int errorCode,
            String msg, int count) {
    }
}
