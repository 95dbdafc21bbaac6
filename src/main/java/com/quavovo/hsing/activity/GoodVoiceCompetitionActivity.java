/*
 * Runs the screen for the current singing competition: a sign-up countdown, the places left, the
 * user's rank and rate, and two paged lists of the user's songs, one for songs not entered and one
 * for songs entered. loadData sends asynchronous requests through GoodVoiceManager, and the
 * results come back through the GoodVoiceListener callbacks, which fill the fields, lists and
 * adapters. Once game info arrives, startPolling starts a background thread, and handler messages
 * with what 1 call updateCountdown on the main thread. Songs in the first list play through the
 * shared MediaService. Its playback and download callbacks update playingSong and redraw that
 * song's row at playingPosition.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.GoodVoiceAdapter2;
import com.quavovo.hsing.adapter.GoodVoiceCompetitionAdapter;
import com.quavovo.hsing.listener.OnIntListener;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.GoodVoicePastRankItem;
import com.quavovo.hsing.model.GoodVoiceRankItem;
import com.quavovo.hsing.model.GoodVoiceSongItem;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.GoodVoiceManager;
import com.quavovo.hsing.utils.NotificationHelper;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ScrollRecyclerView;
import com.quavovo.hsing.views.SegmentedGroup;
import com.quavovo.hsing.views.ToastUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 好声音竞赛界面
 */
public class GoodVoiceCompetitionActivity extends BasicActivity implements Handler.Callback, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        OnIntPairListener, OnIntListener,
        MediaService.DownloadListener, MediaService.PlaybackListener, GoodVoiceManager.GoodVoiceListener {
    /**
     * Created in initViews and shown by loadData. It is dismissed only when the game-info callback
     * arrives or in onDestroy.
     */
    private LoadingDialog loadingDialog;
    /**
     * Uses this activity as its callback, so its messages reach handleMessage. onDestroy sets it
     * to null, and updateCountdown returns early once it is null.
     */
    Handler handler;
    /**
     * Runs a GoodVoiceTimerTask. startPolling replaces it, and stopPolling interrupts it only
     * while it is alive.
     */
    private Thread pollThread;
    /**
     * Set to true just before the thread starts and to false in stopPolling. onCurrentGameInfo
     * checks it so that a repeated game-info reply does not start a second thread.
     */
    boolean polling;
    private MediaService mediaService;
    /**
     * The first-list item whose player row was last toggled. It becomes null when that item leaves
     * the first list after a join.
     */
    private GoodVoiceSongItem playingSong;
    /**
     * Index of playingSong in firstList. It is used for notifyItemChanged, so it must be
     * recomputed whenever firstList shifts, as onJoinGame does.
     */
    private int playingPosition;
    /**
     * Server time minus local time, in milliseconds. For example, if the server reports 1,000,500
     * while the local clock reads 1,000,000, the offset is 500, and every countdown adds 500 to
     * the local clock.
     */
    private long serverTimeOffset = 0;
    /**
     * Paging offsets for the two song lists. Each successful load adds the page size of 20. While
     * an offset is 0, the next reply replaces that list instead of appending to it.
     */
    private int firstOffset = 0;
    private int secondOffset = 0;

    private ScrollView scrollView;
    private TextView titleView;
    private TextView detailView;
    private TextView topicView;
    private TextView applyDateView;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    private TextView leftPlacesView;// 剩余位置

    private SegmentedGroup segmentGroup;
    private ScrollRecyclerView firstRecycler;
    private ScrollRecyclerView secondRecycler;
    private NoDataView2 noDataView;

    private TextView rankView;
    private TextView rateView;
    private Button judgeButton;

    private GoodVoiceAdapter2 firstAdapter;
    private GoodVoiceCompetitionAdapter secondAdapter;
    private ArrayList<GoodVoiceSongItem> firstList;
    private ArrayList<GoodVoiceSongItem> secondList;

    /**
     * Current game info. It stays null until onCurrentGameInfo succeeds, and it gates the
     * countdown, polling in onRestart, the detail link and the place count from onCountLoaded.
     */
    private GoodVoicePastRankItem pastRank;
    /**
     * The first-list song most recently submitted for joining. onJoinGame moves it to the entered
     * list on success.
     */
    private GoodVoiceSongItem pendingSong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_voice_competition);
        ToolbarUtils.setCustomTitleView(getToolbar(), this,
                ToolbarUtils.createTwoLineTitleView(getToolbar(), "", ""),
                getResources().getDrawable(R.drawable.selector_ab_back_btn), backListener);
        // Registered before the media service check, so onDestroy's removeListener has a matching
        // registration even when the activity finishes right away.
        GoodVoiceManager.getInstance().addListener(this);
        mediaService = HSingApplication.getInstance().getMediaService();
        if (null == mediaService) {
            finish();
            return;
        }
        // The playback listener is removed in onStop and added again in onRestart. The data
        // listener receives the download progress used by onDownloadProgress and onSongFinished.
        mediaService.addPlaybackListener(this);
        mediaService.setDataListener(this);
        // Views must exist first, because loadData shows the loading dialog created in initViews
        // and the callbacks write into the views and adapters.
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GoodVoiceManager.getInstance().removeListener(this);
        // Polling stops before the handler is cleared. Removing all callbacks and messages then
        // ensures no queued countdown update runs after destruction.
        stopPolling();
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (mediaService != null) {
            // Playback is stopped only when this screen's song player row is open, so playback not
            // opened from this screen is left alone.
            if (playingSong != null && playingSong.mShowingPlayer) {
                mediaService.stopPlayback();
            }
            mediaService.removePlaybackListener(this);
            mediaService.removeDataListener(this);
        }
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (null != firstList) {
            firstList.clear();
            firstList = null;
        }
        if (null != secondList) {
            secondList.clear();
            secondList = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restores the playback listener removed in onStop so play-state and position updates
        // reach the rows again.
        mediaService.addPlaybackListener(this);
        mediaService.setDataListener(this);
        // Polling restarts only when game info is already loaded, because updateCountdown does
        // nothing without pastRank.
        if (null != pastRank) {
            startPolling();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mediaService.removePlaybackListener(this);
        // When a player row is open, calling onIntPair on that row flips its mShowingPlayer from
        // true to false. This collapses the row and calls stopPlayback. The service is then also
        // marked paused.
        if (playingSong != null && playingSong.mShowingPlayer) {
            onIntPair(R.id.list_item_good_voice_competition_top_layout, playingPosition);
            mediaService.setPaused(true);
        }
        // The polling thread started by onCurrentGameInfo or onRestart ends here, so the countdown
        // is not updated while the screen is hidden.
        stopPolling();
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.activity_good_voice_competition_scrollview);
        titleView = (TextView) findViewById(R.id.include_title_tv);
        detailView = (TextView) findViewById(R.id.color_tv);
        topicView = (TextView) findViewById(R.id.activity_good_voice_competition_title_layout_topic);
        applyDateView = (TextView) findViewById(R.id.activity_good_voice_competition_apply_date);
        hourView = (TextView) findViewById(R.id.activity_good_voice_competition_count_down_hour);
        minuteView = (TextView) findViewById(R.id.activity_good_voice_competition_count_down_minute);
        secondView = (TextView) findViewById(R.id.activity_good_voice_competition_count_down_second);
        leftPlacesView = (TextView) findViewById(R.id.activity_good_voice_competition_left_places);
        // Tapping the detail text opens the game's detail page; see onClick.
        detailView.setOnClickListener(this);
        initSegments();
        noDataView = (NoDataView2) findViewById(R.id.no_data_view);
        noDataView.setNoDataText(R.string.publish_song_to_PK);
        // Pixel offset of the lists' top: status bar plus action bar plus 48dp and 52dp. For
        // example, a 50 px status bar, a 112 px action bar and 96 and 104 px for the dp values
        // give 362 px.
        int listViewMaxTop = DensityUtils.getStatusBarHeight(GoodVoiceCompetitionActivity.this) + DensityUtils.getActionBarSize(GoodVoiceCompetitionActivity.this)
                + DensityUtils.dpToPxLegacy(GoodVoiceCompetitionActivity.this, 48.0F) + DensityUtils.dpToPxLegacy(this, 52.0F);
        // Each list is sized to the screen height minus that top. On a 1920 px screen with the
        // example above, each list is 1558 px tall.
        int listViewHeight = DensityUtils.getScreenHeightLegacy(HSingApplication.getInstance()) - listViewMaxTop;
        firstRecycler = (ScrollRecyclerView) findViewById(R.id.recycler_view1);
        ((RelativeLayout.LayoutParams) firstRecycler.getLayoutParams()).height = listViewHeight;
        // Both recyclers receive the outer scroll view and the same top offset, so they behave
        // alike when the user switches tabs.
        firstRecycler.setScrollView(scrollView);
        firstRecycler.setListViewMaxTop(listViewMaxTop);
        firstRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(GoodVoiceCompetitionActivity.this);
        firstRecycler.setLayoutManager(layoutManager);
        firstList = new ArrayList<>();
        // The adapter keeps a reference to firstList, so every change to firstList elsewhere in
        // this activity is followed by a notify call. This activity also serves as the adapter's
        // listeners, so row taps and page requests come back through onIntPair and onInt.
        firstAdapter = new GoodVoiceAdapter2(firstList, this, this, this);
        firstRecycler.setAdapter(firstAdapter);
        secondRecycler = (ScrollRecyclerView) findViewById(R.id.recycler_view2);
        ((RelativeLayout.LayoutParams) secondRecycler.getLayoutParams()).height = listViewHeight;
        secondRecycler.setScrollView(scrollView);
        secondRecycler.setListViewMaxTop(listViewMaxTop);
        secondRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(GoodVoiceCompetitionActivity.this);
        secondRecycler.setLayoutManager(layoutManager2);
        secondList = new ArrayList<>();
        // Backed by secondList, which onJoinGame prepends to and the entered-song tap reads in
        // order.
        secondAdapter = new GoodVoiceCompetitionAdapter(secondList, this, this);
        secondRecycler.setAdapter(secondAdapter);
        rankView = (TextView) findViewById(R.id.activity_good_voice_competition_rank_value);
        rateView = (TextView) findViewById(R.id.activity_good_voice_competition_rate_value);
        judgeButton = (Button) findViewById(R.id.activity_good_voice_competition_judge);
        judgeButton.setOnClickListener(this);
        // Must be created here, before loadData calls show on it.
        loadingDialog = new LoadingDialog(GoodVoiceCompetitionActivity.this);
        handler = new Handler(this);
    }

    private void initSegments() {
        segmentGroup = (SegmentedGroup) findViewById(R.id.activity_good_voice_competition_seg);
        segmentGroup.setOrientation(LinearLayout.HORIZONTAL);
        // Both buttons are inflated from the same layout at 120dp wide. Their ids, radio_btn_1 and
        // radio_btn_2, are the ids that onCheckedChanged and onMySongListLoaded compare against.
        final RadioButton notParticipate = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button_item_medal, segmentGroup, false);
        notParticipate.getLayoutParams().width = DensityUtils.dpToPxLegacy(getApplicationContext(), 120.0F);
        notParticipate.setId(R.id.radio_btn_1);
        notParticipate.setText(R.string.songs_not_in_competition);
        segmentGroup.addView(notParticipate);

        final RadioButton participate = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button_item_medal, segmentGroup, false);
        participate.getLayoutParams().width = DensityUtils.dpToPxLegacy(getApplicationContext(), 120.0F);
        participate.setId(R.id.radio_btn_2);
        participate.setText(R.string.songs_in_competition);
        segmentGroup.addView(participate);

        // The check happens before the listener is attached, so the initial selection does not
        // call onCheckedChanged. onMySongListLoaded sets the first list's visibility instead.
        segmentGroup.check(R.id.radio_btn_1);
        segmentGroup.refreshChildren();
        segmentGroup.setOnCheckedChangeListener(this);
    }

    private void loadData() {
        // The dialog stays up until the game-info callback arrives, whatever order the other three
        // replies come in.
        loadingDialog.show();
        requestGameInfo();
        requestRankInfo();
        // Type 0 fills the not-entered list and type 1 fills the entered list, both starting from
        // their current offsets.
        requestSongList(0);
        requestSongList(1);
    }

    /**
     * Precondition: pastRank is non-null, since its game id is read. This is called only from the
     * join button branch of onIntPair.
     */
    private void requestGameSong(int songId) {
        GoodVoiceManager.getInstance().joinGame(pastRank.mGameId, songId);
    }

    private void requestRankInfo() {
        GoodVoiceManager.getInstance().getMyGameRank();
    }

    /**
     * Pages are 20 items. Each type uses its own offset, which onMySongListLoaded advances.
     */
    private void requestSongList(final int type) {
        if(type == 0)
            GoodVoiceManager.getInstance().getMySongList(type, firstOffset, 20);
        else
            GoodVoiceManager.getInstance().getMySongList(type, secondOffset, 20);
    }

    private void requestGameInfo() {
        GoodVoiceManager.getInstance().getCurrentGameInfo();
    }

    private void startPolling() {
        // The flag is set before the thread starts, so onCurrentGameInfo sees a running poll and
        // does not start another one.
        polling = true;
        pollThread = new Thread(new GoodVoiceTimerTask(this));
        pollThread.start();
    }

    private void stopPolling() {
        polling = false;
        // The thread reference is kept after it is interrupted. startPolling simply replaces it.
        if (pollThread != null && pollThread.isAlive()) {
            pollThread.interrupt();
        }
    }

    /**
     * Chooses one of three phases by comparing server-adjusted now with the sign-up window, then
     * sets the date text, the countdown digits and the first adapter's mode (1 before sign-up, 2
     * during, 3 after).
     */
    private void updateCountdown() {
        if (pastRank == null || null == handler) {
            return;
        }
        long now = System.currentTimeMillis() + serverTimeOffset;
        Calendar calendar = Calendar.getInstance();
        String text;
        String hourStr, minuteStr, secondStr;
        // Before sign-up opens, the text shows the start as month.day and hour. Calendar.MONTH is
        // zero-based, hence the +1.
        if (now <= pastRank.mJoinStart) {
            calendar.setTime(new Date(pastRank.mJoinStart));
            text = "" + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH);
            text += "  " + calendar.get(Calendar.HOUR_OF_DAY) + getString(R.string.begin_apply);
            // This value is the remaining milliseconds. For example, 3,723,000 ms gives 3723 s,
            // which displays as 1 hour, 62 % 60 = 2 minutes and 3723 % 60 = 3 seconds. These
            // digits are not zero-padded, unlike the "00" shown after the deadline.
            int second = (int) (pastRank.mJoinStart - now);
            hourStr = String.valueOf(second / 1000 / 60 / 60);
            minuteStr = String.valueOf(second / 1000 / 60 % 60);
            secondStr = String.valueOf(second / 1000 % 60);
            firstAdapter.setMode(1);
        } else if (now >= pastRank.mJoinEnd) {
            text = getString(R.string.apply_dead_line) + "，" + getString(R.string.come_next_time);
            hourStr = "00";
            minuteStr = "00";
            secondStr = "00";
            firstAdapter.setMode(3);
        } else {
            // During sign-up, the text shows the hour at which sign-up closes, and the countdown
            // runs to mJoinEnd using the same arithmetic as above.
            calendar.setTime(new Date(pastRank.mJoinEnd));
            text = getString(R.string.applying) + "，" + calendar.get(Calendar.HOUR_OF_DAY) + getString(R.string.hour_dead_line);
            int second = (int) (pastRank.mJoinEnd - now);
            hourStr = String.valueOf(second / 1000 / 60 / 60);
            minuteStr = String.valueOf(second / 1000 / 60 % 60);
            secondStr = String.valueOf(second / 1000 % 60);
            firstAdapter.setMode(2);
        }
        applyDateView.setText(text);
        hourView.setText(hourStr);
        minuteView.setText(minuteStr);
        secondView.setText(secondStr);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a menu item with blank text that is always shown and disabled, so it appears on the
        // toolbar but cannot be tapped.
        MenuItem item = menu.add(0, R.id.filter_id, 0, "    ");
        MenuItemCompat.setShowAsAction(item,
                MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setEnabled(false);
        return true;
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // Each tab either shows its list or shows the shared empty view with its own message when
        // the list is null or empty. The other tab's recycler is always hidden.
        if (checkedId == R.id.radio_btn_1) {
            if(null == firstList || 0 == firstList.size()) {
                firstRecycler.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setNoDataText(R.string.publish_song_to_PK);
            } else {
                firstRecycler.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }
            secondRecycler.setVisibility(View.GONE);
        } else {
            if(null == secondList || 0 == secondList.size()) {
                secondRecycler.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setNoDataText(R.string.no_works_in_competition);
            } else {
                secondRecycler.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }
            firstRecycler.setVisibility(View.GONE);
            // Setting the flag to true and then calling onIntPair flips it back to false.
            // Switching to the entered tab therefore always closes the open player row and stops
            // playback.
            if(null != playingSong) {
                playingSong.mShowingPlayer = true;
                onIntPair(R.id.list_item_good_voice_competition_top_layout, playingPosition);
            }
        }
    }

    @Override
    public void onCurrentGameInfo(final boolean isSuccess, final int resultCode, final String resultMessage, final GoodVoicePastRankItem item) {
        if(null != loadingDialog) {
            loadingDialog.dismiss();
        }
        if (isSuccess) {
            pastRank = item;
            // The offset is taken when the reply arrives and is reused by every later countdown.
            serverTimeOffset = pastRank.mNow - System.currentTimeMillis();
            ToolbarUtils.setCustomTitleView(getToolbar(), this,
                    ToolbarUtils.createTwoLineTitleView(getToolbar(), pastRank.mType, pastRank.mSubType),
                    getResources().getDrawable(R.drawable.selector_ab_back_btn), backListener);
            detailView.setText(R.string.check_detail);
            titleView.setTextColor(getResources().getColor(R.color.font_black));
            titleView.setText(pastRank.mTitle + "");
            topicView.setText(pastRank.mDetail + "");
            // Places left is the maximum player count minus the current number of players.
            // onCountLoaded later recomputes it from a fresh count.
            leftPlacesView.setText((pastRank.mMaxPlayers - pastRank.mNumPlayers) + "");
            // Without a detail URL the link text is hidden. onClick checks the URL again before
            // opening it.
            if(TextUtils.isEmpty(pastRank.mDetailUrl)) {
                detailView.setVisibility(View.GONE);
            }
            // A repeated successful reply updates the views but does not start a second polling
            // thread.
            if(!polling) {
                startPolling();
            }
        } else {
            // On failure, only the loading dialog is dismissed, and pastRank keeps its earlier
            // value.
            switch (resultCode) {
                default:
                    break;
            }
        }
    }

    /**
     * Past-game results, game lists, listening and rating replies are not used on this screen.
     * These empty bodies exist only to satisfy the GoodVoiceListener interface.
     */
    @Override
    public void onGameResultLoaded(boolean b, int i, String s, GoodVoicePastRankItem rankItem, ArrayList<GoodVoiceRankItem> rank, int myRank) {

    }

    @Override
    public void onGameListLoaded(boolean b, int i, String s, ArrayList<GoodVoicePastRankItem> rank) {

    }

    @Override
    public void onListenSong(boolean b, int i, String s, SongFriendsCircleItem item) {

    }

    @Override
    public void onRateSong(boolean b, int i, String s, int rate, int rank) {

    }

    @Override
    public void onMySongListLoaded(boolean isSuccess, int resultCode, String resultMessage, ArrayList<GoodVoiceSongItem> list, int type) {
        // Replies that arrive while the activity is finishing are dropped before any view or list
        // is touched.
        if (this.isFinishing()) {
            return;
        }
        if (isSuccess) {
            if(type == 0) {
                // The first page replaces earlier contents, so a reload from offset 0 does not
                // duplicate rows.
                if (firstOffset == 0) {
                    firstList.clear();
                }
                firstList.addAll(list);
                firstAdapter.notifyDataSetChanged();
                // The offset advances by 20 whatever the page size. A page of 7 still moves the
                // offset from 0 to 20.
                firstOffset += 20;
                // An empty page tells the adapter that no further pages exist.
                if(list.size() == 0)
                    firstAdapter.setFinished(true);
                // Visibility changes only when this list's tab is selected, so a reply for the
                // hidden tab does not disturb the visible one.
                if (segmentGroup.getCheckedRadioButtonId() == R.id.radio_btn_1) {
                    if (firstList.size() != 0) {
                        noDataView.setVisibility(View.GONE);
                        firstRecycler.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                        firstRecycler.setVisibility(View.GONE);
                    }
                }
            } else {
                // Same replace-or-append paging for the entered list, with its own offset.
                if (secondOffset == 0) {
                    secondList.clear();
                }
                secondList.addAll(list);
                secondAdapter.notifyDataSetChanged();
                secondOffset += 20;
                if (segmentGroup.getCheckedRadioButtonId() == R.id.radio_btn_2) {
                    if (secondList.size() != 0) {
                        noDataView.setVisibility(View.GONE);
                        secondRecycler.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                        secondRecycler.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onJoinGame(final boolean isSuccess, final int resultCode, final String resultMessage) {
        // On success the rank is refreshed, and the joined song is marked with status 2, given the
        // game's subtype and prepended to the entered list.
        if (isSuccess) {
            requestRankInfo();
            pendingSong.mStatus = 2;
            pendingSong.mSubType = pastRank.mSubType;
            secondList.add(0, pendingSong);
            secondAdapter.notifyDataSetChanged();
            // If the joined song is the playing one, the same flag-then-toggle step closes its
            // player row and stops playback before the song leaves the first list.
            if (playingSong != null && playingSong == pendingSong) {
                playingSong.mShowingPlayer = true;
                onIntPair(R.id.list_item_good_voice_competition_top_layout, playingPosition);
            }
            firstList.remove(pendingSong);
            firstAdapter.notifyDataSetChanged();
            // Removing the song shifts indices, so playingPosition is looked up again. For
            // example, if the playing song was at 3 and the joined song was at 1, it is now at 2.
            // If the playing song was the one removed, indexOf returns -1 and playingSong is
            // cleared.
            playingPosition = firstList.indexOf(playingSong);
            if (playingPosition < 0) {
                playingSong = null;
            }
            // The listener is attached by now, so this check also runs onCheckedChanged, which
            // shows the entered list and closes any remaining open player row.
            segmentGroup.check(R.id.radio_btn_2);
        } else {
            // The listed server result codes map to specific messages. Any other code shows the
            // network tip.
            switch (resultCode) {
                case 10201:
                case 10208:
                    ToastUtils.show(getApplicationContext(), R.string.no_join);
                    break;
                case 10203:
                    ToastUtils.show(getApplicationContext(), R.string.player_exceed);
                    break;
                case 10204:
                    ToastUtils.show(getApplicationContext(), R.string.duplicate_song);
                    break;
                default:
                    ToastUtils.show(getApplicationContext(), R.string.net_is_invalid_tip);
                    break;
            }
        }
    }

    @Override
    public void onMyGameRankLoaded(final boolean isSuccess, final int resultCode, final String resultMessage, final int rate, final int rank) {
        // The star's bounds must be set because setCompoundDrawables draws a drawable at its own
        // bounds, here 12dp square.
        if (isSuccess) {
            rankView.setText(String.valueOf(rank));
            rateView.setText(String.valueOf(rate));
            Drawable drawable = getResources().getDrawable(R.drawable.star_yellow_small);
            drawable.setBounds(0, 0, DensityUtils.dpToPxLegacy(getApplicationContext(), 12.0F), DensityUtils.dpToPxLegacy(getApplicationContext(), 12.0F));
            rateView.setCompoundDrawables(drawable, null, null, null);
            rateView.setGravity(Gravity.NO_GRAVITY);
        } else {
            // On failure the icon is removed and the text is centred. The two listed codes show
            // status text in both fields, and other codes leave the previous values.
            rateView.setCompoundDrawables(null, null, null, null);
            rateView.setGravity(Gravity.CENTER);
            switch (resultCode) {
                case 10206:
                    rankView.setText(R.string.wait_to_rate);
                    rateView.setText(R.string.wait_to_rate);
                    break;
                case 10210:
                    rankView.setText(R.string.player_not_exists);
                    rateView.setText(R.string.player_not_exists);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCountLoaded(final boolean isSuccess, final int resultCode, final String resultMessage, final int count) {
        // Uses the fresh player count rather than pastRank.mNumPlayers. It requires pastRank for
        // the maximum.
        if (isSuccess) {
            if(null != pastRank) {
                leftPlacesView.setText((pastRank.mMaxPlayers - count) + "");
            }
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // Once finishing, messages are consumed by returning true without updating any views.
        if (isFinishing()) {
            return true;
        }
        switch (msg.what) {
            case 1:
                updateCountdown();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, as the
        // Handler.Callback contract defines.
        return false;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.activity_good_voice_competition_judge:
                // Collapses any open player row and stops playback before opening the rating
                // screen.
                if(null != playingSong) {
                    playingSong.mShowingPlayer = true;
                    onIntPair(R.id.list_item_good_voice_competition_top_layout, playingPosition);
                }
                Intent rateIntent = new Intent(GoodVoiceCompetitionActivity.this, GoodVoiceRateActivity.class);
                startActivity(rateIntent);
                break;
            case R.id.color_tv:
                // Opens the detail page in a web view only when game info with a non-empty URL has
                // loaded.
                if(null != pastRank && !TextUtils.isEmpty(pastRank.mDetailUrl)) {
                    Intent intent = new Intent(GoodVoiceCompetitionActivity.this, BaseWebViewActivity.class);
                    intent.putExtra("actionbar_title", getResources().getString(R.string.game_detail));
                    intent.putExtra("base_webview_url", pastRank.mDetailUrl);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onIntPair(final int viewId, final int firstInt) {
        switch (viewId) {
            case R.id.list_item_good_voice_competition_btn:
                // Join button: remembers the song for onJoinGame and requests joining with its
                // song id.
                pendingSong = firstList.get(firstInt);
                if (pendingSong != null && pendingSong.mSongItem != null) {
                    requestGameSong(pendingSong.mSongItem.mSong.getSongId());
                }
                break;
            case R.id.list_item_good_voice_competition_top_layout:
                // Toggles the tapped row's player and closes every other row, so at most one row
                // is open. For example, with row 1 open, tapping row 1 closes all rows, while
                // tapping row 2 closes row 1 and opens row 2.
                playingPosition = firstInt;
                GoodVoiceSongItem item;
                for (int i = 0; i < firstList.size(); i++) {
                    item = firstList.get(i);
                    if (i == firstInt) {
                        playingSong = item;
                        item.mShowingPlayer = !item.mShowingPlayer;
                    } else {
                        item.mShowingPlayer = false;
                    }
                }
                firstAdapter.notifyDataSetChanged();
                // Playback always stops first. Only when the row is now open does the service get
                // this song as its current item, with no playlist, the music notification
                // cancelled and the cover hidden.
                mediaService.stopPlayback();
                if (playingSong.mShowingPlayer) {
                    NotificationHelper.cancelNotification(NotificationHelper.MUSIC_NOTIFY_ID);
                    mediaService.setPlaylist(null);
                    mediaService.setCurrentItem(playingSong.mSongItem);
                    mediaService.setShowCover(false);
                }
                break;
            case R.id.list_item_good_voice_competition_applyed_top_layout:
                // Entered-song tap: collects song ids in secondList order and passes the tapped
                // index within that same order.
                ArrayList<SongFriendsCircleItem> list = new ArrayList<>();
                for(GoodVoiceSongItem songItem:secondList) {
                    list.add(songItem.mSongItem);
                }
                ArrayList<Integer> ids = new ArrayList<>();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        ids.add(list.get(i).mSong.SongId);
                    }
                }
                Intent intent = new Intent(GoodVoiceCompetitionActivity.this, FriendsSongActivity.class);
                intent.putExtra("extra_ids", ids);
                intent.putExtra("extra_position", firstInt);
                startActivity(intent);
                break;
            case R.id.list_item_good_voice_competition_music_layout_control_btn:
                // Play/pause button inside an open player row. The resulting state comes back
                // through onPlayStateChanged.
                mediaService.togglePlayPause();
                break;
            default:
                break;
        }
    }

    @Override
    public void onInt(int firstInt) {
        // The adapter asks for the next page of the given type, which requestSongList loads from
        // that type's current offset.
        requestSongList(firstInt);
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Only user drags update the bar here. The actual seek waits until the touch ends.
        if (!fromUser) {
            return;
        }
        seekBar.setProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Seeks once, on release, to the bar's final position.
        mediaService.seekTo(seekBar.getProgress());
    }

    @Override
    public void onCompleted() {
        // Marks the playing song as no longer playing and redraws only its row.
        if (playingSong != null) {
            playingSong.mIsPlaying = false;
            firstAdapter.notifyItemChanged(playingPosition);
        }
    }

    /**
     * Playlist and stop events from the media service do nothing on this screen.
     */
    @Override
    public void onStopped() {

    }

    @Override
    public void onPlayStateChanged(boolean isPausing) {
        if (playingSong != null) {
            playingSong.mIsPlaying = !isPausing;
            firstAdapter.notifyItemChanged(playingPosition);
        }
    }

    @Override
    public void onPositionChanged(int currentTime) {
        // Stores the current time on the playing song and redraws only its row at each update.
        if (playingSong != null) {
            playingSong.mCurrTime = currentTime;
            firstAdapter.notifyItemChanged(playingPosition);
        }
    }

    /**
     * Playlist navigation events are ignored here.
     */
    @Override
    public void onItemAdvanced(SongFriendsCircleItem song) {

    }

    @Override
    public void onItemPrevious(SongFriendsCircleItem song) {

    }

    @Override
    public void onItemSwitched(SongFriendsCircleItem song) {

    }

    /**
     * Only download events for the playing song's id are used. For example, with the conversion
     * here, 1,400 bytes becomes 1400 * 8 / 112 = 100. Both the downloaded and the total sizes use
     * the same scaling.
     */
    @Override
    public void onDownloadProgress(long songID, long fileSize, long totalSize, String filePath) {
        if (playingSong != null && playingSong.mSongItem.mSong.getSongId() == songID) {
            playingSong.mProgress = (int) (fileSize * 8 / 112);
            playingSong.mTotalTime = (int) (totalSize * 8 / 112);
            firstAdapter.notifyItemChanged(playingPosition);
        }
    }

    @Override
    public void onSongFinished(long songID, boolean isSuccess, long fileSize) {
        // When the download finishes, progress and total are both set from the final file size, so
        // they are equal. For example, 11,200 bytes gives 800 for both.
        if (playingSong != null && playingSong.mSongItem.mSong.getSongId() == songID) {
            playingSong.mProgress = (int) (fileSize * 8 / 112);
            playingSong.mTotalTime = (int) (fileSize * 8 / 112);
            firstAdapter.notifyItemChanged(playingPosition);
        }
    }

    /**
     * Lyric download results are not used on this screen.
     */
    @Override
    public void onLyricFinished(long songID, boolean isSuccess) {

    }
}
