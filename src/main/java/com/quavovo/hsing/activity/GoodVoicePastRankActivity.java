/*
 * Shows the list of past singing games, fetched through the shared GoodVoiceManager instance, and
 * opens one game's rank screen or the competition screen when a row is tapped. The activity
 * registers itself as a GoodVoiceListener in onCreate and removes itself in onDestroy. loadData
 * shows the loading dialog and asks the manager for the game list. The answer arrives in
 * onGameListLoaded, which refills the items list that the adapter reads by reference. A
 * NoDataView2 placed as the list header shows the empty or failed state, and tapping it reloads.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.adapter.GoodVoicePastRankAdapter;
import com.quavovo.hsing.model.GoodVoicePastRankItem;
import com.quavovo.hsing.model.GoodVoiceRankItem;
import com.quavovo.hsing.model.GoodVoiceSongItem;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.GoodVoiceManager;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

/**
 * 往期回顾
 */
public class GoodVoicePastRankActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener, GoodVoiceManager.GoodVoiceListener {
    private ListView listView;
    /**
     * The adapter holds this same list, so callbacks clear and refill it in place and then notify
     * the adapter. onDestroy sets it to null, and onGameListLoaded treats null as a sign that the
     * screen is gone.
     */
    private ArrayList<GoodVoicePastRankItem> items;
    private GoodVoicePastRankAdapter adapter;
    private LoadingDialog loadingDialog;
    private NoDataView2 noDataView;
    private TextView playRecordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_rank);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.hsing_good_voice, backListener);
        // The listener is registered before initViews calls loadData, so it is already in place
        // when the game-list request goes out.
        GoodVoiceManager.getInstance().addListener(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GoodVoiceManager.getInstance().removeListener(this);
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (null != items) {
            items.clear();
            items = null;
        }
    }

    private void initViews() {
        playRecordText = (TextView) findViewById(R.id.bottom_layout_send_gift_tv);
        playRecordText.setText(R.string.play_record);
        playRecordText.setOnClickListener(this);
        // This view becomes the list's only header, which shifts every adapter row down by one
        // list position.
        noDataView = new NoDataView2(this);
        // The initial text matches the empty-result case, so a no-data state shown before any load
        // reads the same as an empty list.
        noDataView.setNoDataText(R.string.game_coming_soon);
        noDataView.setBtnText(R.string.retry);
        noDataView.setOnClickListener(this);
        items = new ArrayList<GoodVoicePastRankItem>();
        adapter = new GoodVoicePastRankAdapter(items);
        listView = (ListView) findViewById(R.id.listview);
        listView.addHeaderView(noDataView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_layout_send_gift_tv:
                startActivity(new Intent(this, GoodVoiceRecordActivity.class));
                break;
            case R.id.no_data_root_layout:
                loadData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Subtracts the one noDataView header, so list row 1 maps to items index 0. Rows at or
        // past the end of items do nothing.
        int position = i - 1;
        if(position < items.size()) {
            GoodVoicePastRankItem item = items.get(position);
            // Items with mStatus 5 open GoodVoiceRankActivity with the game id, title, subtitle
            // and the from-old flag. Any other status opens the competition screen with no extras.
            if (item.mStatus == 5) {
                Intent intent = new Intent(this, GoodVoiceRankActivity.class);
                intent.putExtra("extra_game_id", item.mGameId);
                intent.putExtra("extra_from_old", true);
                intent.putExtra("extra_title", item.mType);
                intent.putExtra("extra_sub_title", item.mSubType);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, GoodVoiceCompetitionActivity.class));
            }
        }
    }


    private void loadData() {
        loadingDialog.show();
        GoodVoiceManager.getInstance().getGameList();
    }

    @Override
    public void onGameListLoaded(boolean isSuccess, int errCode, String message, ArrayList<GoodVoicePastRankItem> items) {
        // The parameter items shadows the field, hence this.items. A callback that arrives after
        // finishing or after onDestroy is dropped.
        if (!isFinishing() && null != this.items) {
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }
            if (isSuccess) {
                // An empty successful result shows the coming-soon state but keeps the previous
                // rows in the list.
                if (items.size() == 0) {
                    noDataView.setNoDataText(R.string.game_coming_soon);
                    noDataView.showNoData();
                } else {
                    this.items.clear();
                    this.items.addAll(items);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // On failure the list is left as it was, and the header switches to load-failed
                // with its retry button.
                noDataView.setNoDataText(R.string.load_fail);
                noDataView.showLoadFailed();
            }
        }
    }

    @Override
    public void onGameResultLoaded(boolean isSuccess, int errCode, String message, GoodVoicePastRankItem gameItem, ArrayList<GoodVoiceRankItem> items, int gameId) {

    }

    @Override
    public void onListenSong(boolean isSuccess, int errCode, String message, SongFriendsCircleItem songItem) {

    }

    @Override
    public void onRateSong(boolean isSuccess, int errCode, String message, int gameId, int songId) {

    }

    @Override
    public void onJoinGame(boolean isSuccess, int errCode, String message) {

    }

    @Override
    public void onMySongListLoaded(boolean isSuccess, int errCode, String message, ArrayList<GoodVoiceSongItem> items, int gameId) {

    }

    @Override
    public void onCurrentGameInfo(boolean isSuccess, int errCode, String message, GoodVoicePastRankItem item) {

    }

    @Override
    public void onMyGameRankLoaded(boolean isSuccess, int errCode, String message, int gameId, int songId) {

    }

    @Override
    public void onCountLoaded(boolean isSuccess, int errorCode, String msg, int count) {

    }
}
