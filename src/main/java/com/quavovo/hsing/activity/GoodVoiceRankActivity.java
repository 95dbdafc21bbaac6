/*
 * Shows the final ranking of one singing game, chosen by the game id passed in the launching
 * Intent. onCreate reads the extras, registers with the shared GoodVoiceManager and calls
 * initViews and then initAdapter. initAdapter calls loadRank, which requests the result for
 * gameId. onGameResultLoaded fills the header with the game's title, topic and detail link,
 * refills rankItems for the adapter and appends each entry's song to songItems. Tapping a rank row
 * passes those song ids and the row index to FriendsSongActivity.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.adapter.GoodVoiceRankAdapter;
import com.quavovo.hsing.model.GoodVoicePastRankItem;
import com.quavovo.hsing.model.GoodVoiceRankItem;
import com.quavovo.hsing.model.GoodVoiceSongItem;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.GoodVoiceManager;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public class GoodVoiceRankActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener, GoodVoiceManager.GoodVoiceListener {
    private ListView listView;
    /**
     * The adapter holds this same list. It is refilled in place on each successful load and set to
     * null in onDestroy.
     */
    private ArrayList<GoodVoiceRankItem> rankItems;
    private GoodVoiceRankAdapter adapter;
    private LoadingDialog loadingDialog;
    private NoDataView2 noDataView;
    /**
     * Read from extra_game_id, with 0 when the extra is absent. It is also used to drop result
     * callbacks for other games.
     */
    private int gameId;
    private TextView checkDetailText;
    private TextView titleText;
    private TextView topicText;
    /**
     * Kept in the same order as rankItems, so onItemClick can turn it into the id list for the
     * song player.
     */
    private ArrayList<SongFriendsCircleItem> songItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_voice_rank);
        // A two-line title with empty strings is set first, so the toolbar has a title view before
        // the extras or the server data are known.
        ToolbarUtils.setCustomTitleView(getToolbar(), this, createTitleView("", ""), getResources().getDrawable(R.drawable.selector_ab_back_btn), backListener);
        GoodVoiceManager.getInstance().addListener(this);
        gameId = getIntent().getIntExtra("extra_game_id", 0);
        String title = getIntent().getStringExtra("extra_title");
        String subTitle = getIntent().getStringExtra("extra_sub_title");
        // The extras replace the placeholder only when both are present. onGameResultLoaded later
        // overwrites them with the server's type and subtype.
        if (null != title && null != subTitle) {
            ToolbarUtils.setCustomTitleView(getToolbar(), this, createTitleView(title, subTitle), getResources().getDrawable(R.drawable.selector_ab_back_btn), backListener);
        }
        initViews();
        initAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GoodVoiceManager.getInstance().removeListener(this);
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (null != rankItems) {
            rankItems.clear();
            rankItems = null;
        }
    }

    private View createTitleView(String typeGood, String gameName) {
        return ToolbarUtils.createTwoLineTitleView(getToolbar(), typeGood, gameName);
    }

    private void initViews() {
        noDataView = new NoDataView2(this);
        noDataView.setNoDataText("");
        noDataView.setBtnText(R.string.retry);
        noDataView.setOnClickListener(this);
        // This header carries the game's title, topic and detail link. It is the only header
        // added, so getHeaderViewsCount in onItemClick returns 1.
        View headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.include_game_detail, listView, false);
        titleText = (TextView) headerView.findViewById(R.id.include_title_tv);
        titleText.setTextColor(getResources().getColor(R.color.font_black));
        checkDetailText = (TextView) headerView.findViewById(R.id.color_tv);
        checkDetailText.setText(R.string.check_detail);
        topicText = (TextView) headerView.findViewById(R.id.activity_good_voice_competition_title_layout_topic);
        listView = (ListView) findViewById(R.id.listview);
        // The header is added before initAdapter calls setAdapter.
        listView.addHeaderView(headerView);
        loadingDialog = new LoadingDialog(this);

    }

    private void initAdapter() {
        rankItems = new ArrayList<GoodVoiceRankItem>();
        adapter = new GoodVoiceRankAdapter(rankItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadRank();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_layout_send_gift_tv:
                startActivity(new Intent(this, GoodVoiceRateActivity.class));
                break;
            case R.id.bottom_layout_gift_count_dct:
                startActivity(new Intent(this, GoodVoiceCompetitionActivity.class));
                break;
            case R.id.no_data_root_layout:
                loadRank();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The rank index is row i minus the header rows; taps that give an index outside rankItems are ignored.
        int position = i - listView.getHeaderViewsCount();
        if (position >= 0 && position < rankItems.size()) {
            ArrayList<Integer> songIds = new ArrayList<Integer>();
            // When no result has loaded yet, songIds stays empty and FriendsSongActivity still
            // gets the tapped position.
            if (null != songItems) {
                for (int j = 0; j < songItems.size(); j++) {
                    songIds.add(songItems.get(j).mSong.SongId);
                }
            }
            Intent intent = new Intent(this, FriendsSongActivity.class);
            intent.putExtra("extra_ids", songIds);
            intent.putExtra("extra_position", position);
            startActivity(intent);
        }
    }

    private void loadRank() {
        // The no-data state is hidden before each request, so a retry tap clears the previous
        // empty or failed message while the dialog shows.
        noDataView.hide();
        loadingDialog.show();
        GoodVoiceManager.getInstance().getGameResult(gameId);
    }

    @Override
    public void onGameResultLoaded(boolean isSuccess, int errCode, String message, GoodVoicePastRankItem gameItem, ArrayList<GoodVoiceRankItem> items, int gameId) {
        // Every registered listener receives each game result, so results whose gameId differs
        // from this screen's are ignored.
        if (this.gameId == gameId) {
            // The dialog is dismissed before the finishing check, so it closes even when the
            // screen is going away.
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }
            if (!isFinishing()) {
                if (isSuccess) {
                    if (null != gameItem) {
                        ToolbarUtils.setCustomTitleView(getToolbar(), this, createTitleView(gameItem.mType, gameItem.mSubType), getResources().getDrawable(R.drawable.selector_ab_back_btn), backListener);
                        titleText.setText(gameItem.mTitle);
                        topicText.setText(gameItem.mDetail);
                        checkDetailText.setOnClickListener(new GoodVoiceDetailClickListener(this, gameItem));
                        // An empty detail URL hides the link. The shown code never makes it
                        // visible again.
                        if (TextUtils.isEmpty(gameItem.mDetailUrl)) {
                            checkDetailText.setVisibility(View.GONE);
                        }
                    }
                    if (null != items) {
                        rankItems.clear();
                        rankItems.addAll(items);
                        // An empty ranking shows the coming-soon text with no image, and the
                        // adapter is still notified so old rows disappear.
                        if (rankItems.isEmpty()) {
                            noDataView.showNoData();
                            noDataView.setNoDataText(R.string.rank_coming_soon);
                            noDataView.setImageVisible(false);
                        }
                        adapter.notifyDataSetChanged();
                        if (null == songItems) {
                            songItems = new ArrayList<SongFriendsCircleItem>();
                        }
                        // Each rank entry's mSongItem is appended in rankItems order, for example
                        // rank entries A and B add A's song and then B's.
                        for (GoodVoiceRankItem item : rankItems) {
                            SongFriendsCircleItem songItem = item.mSongItem;
                            songItems.add(songItem);
                        }
                    }

                } else {
                    // Error code 10200 gets the coming-soon text with no image. Any other failure
                    // gets the load-failed state with its retry button.
                    if (errCode == 10200) {
                        noDataView.setNoDataText(R.string.rank_coming_soon);
                        noDataView.setImageVisible(false);
                    } else {
                        noDataView.setNoDataText(R.string.load_fail);
                        noDataView.showLoadFailed();
                    }
                }
            }
        }
    }

    @Override
    public void onGameListLoaded(boolean isSuccess, int errCode, String message, ArrayList<GoodVoicePastRankItem> items) {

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
