/*
 * Shows one chorus work's header (song name, owner nick, partner count, avatar) above a list of
 * the works other users recorded against it, and lets the user start their own chorus of it. The
 * work comes from the launching intent or, when absent, is looked up by song id through the song
 * feed cache, whose onSongInfo callback continues the same path as loadData. Once a work is known,
 * requestChorusPartners sends request id 1, and onResult refills the shared circleItems list shown
 * by the adapter and switches between the list, empty and failure views. A broadcast receiver is
 * registered in loadData and unregistered in onDestroy.
 */
package com.quavovo.hsing.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.SongFriendsAdapter2;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.JsonResponseUtils;
import com.quavovo.hsing.utils.SongFeedCache;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.ToastUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合唱成员列表页面
 */
public class PersonWithChorusActivity extends BasicActivity implements View.OnClickListener, OnIntPairListener, HttpHelper2.ResultCallback, SongFeedCache.SongInfoCallback {

    /**
     * Action of the broadcast this screen registers for, prefixed with the app name from ApiUrls.
     */
    public static final String updateAction = ApiUrls.appName + "_updata_data_list";
    private RoundImageView headImage;
    private TextView songNameView;
    private TextView nickView;
    private TextView countView;

    /**
     * The work whose partners are listed; the request, the header, the join button and the
     * empty-list text all read it, so it must be set before requestChorusPartners runs.
     */
    private SongFriendsCircleItem chorusItem;
    private RecyclerView recyclerView;
    private TextView joinButton;

    private LinearLayout noDataLayout;
    private NoDataView2 noDataView;

    SongFriendsAdapter2 adapter;

    /**
     * Passed to the adapter at construction; onResult clears and refills this same instance before
     * calling notifyDataSetChanged.
     */
    private ArrayList<SongFriendsCircleItem> circleItems;

    /**
     * Stays 0 when an item was passed in; onSongInfo acts only on callbacks whose id matches this
     * value.
     */
    private int songId;// 未传入chorusItem时，按songId再请求一次

    /**
     * Value 1 makes private works be refused with a toast and the screen closed.
     */
    private int fromType;//入口来源

    private BroadcastReceiver updateReceiver = new DataUpdateReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_with_chorus);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.person_with_chorus_title, backListener);
        initViews();
        // initViews must run first because loadData can reach showNetError and showSongInfo, which
        // use the views.
        loadData();
    }

    private void loadData() {
        // The dialog is dismissed either by the offline branch below or by the request 1 branch of
        // onResult.
        LoadingDialog2.show(this, R.string.loading, true);
        // The offline branch only shows the failure state and a toast; execution continues, so the
        // receiver is still registered and the work still resolved.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(HSingApplication.getInstance(), getResources().getString(R.string.net_is_invalid_tip));
            showNetError();
            LoadingDialog2.dismiss();
        }
        registerUpdateReceiver();
        chorusItem = (SongFriendsCircleItem) getIntent().getSerializableExtra("chorus_list_sign");
        fromType = getIntent().getIntExtra("extra_from_type", 0);
        if(chorusItem == null) {
            songId = getIntent().getIntExtra("extra_song_id", 0);
            // When this returns null nothing more happens here, and the screen waits for
            // onSongInfo, since this activity is passed as the callback.
            chorusItem = SongFeedCache.getInstance().getSongItem(songId, this, null);
        }
        if( chorusItem != null ) {
            // A private work opened with from type 1 is refused and the screen closes without
            // requesting partners.
            if( fromType == 1 && chorusItem.isPrivacy()) {
                ToastUtils.show(this, R.string.privacy_not_allow_chorus);
                finish();
            } else {
                // The header is filled from chorusItem at once while the partner list loads in the
                // background.
                requestChorusPartners();
                showSongInfo();
            }
        }
    }

    /**
     * Sends token, uid, the action name and the work's song id as chorus_id; request id 1 routes
     * the reply to the case 1 branch of onResult, and chorusItem must be non-null here.
     */
    final void requestChorusPartners() {
        // 请求合唱成员列表；
        RequestParams params = new RequestParams();
        String token = HSingApplication.getInstance().getToken();
        params.put("token", token);
        int myId = HSingApplication.getInstance().getUid();
        params.put("uid", myId);
        params.put("action", "GetChorusPartnerList");
        params.put("chorus_id", chorusItem.mSong.getSongId());
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, this, 1, null);
    }


    private void initViews() {
        headImage = (RoundImageView)findViewById(R.id.person_with_chorus_roundimage);
        songNameView = (TextView)findViewById(R.id.person_with_chorus_songname);
        nickView = (TextView)findViewById(R.id.person_with_chorus_nick);
        countView = (TextView)findViewById(R.id.person_with_chorus_count);

        joinButton = (TextView)findViewById(R.id.person_with_chorus_join_btn);
        joinButton.setOnClickListener(this);

        circleItems = new ArrayList<SongFriendsCircleItem>();

        recyclerView = (RecyclerView)findViewById(R.id.person_with_chorus_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        noDataLayout = (LinearLayout)findViewById(R.id.person_with_chorus_nodata);
        // The no-data view is built in code inside the placeholder layout and later shows either
        // an empty message or a load-failed state.
        noDataView = new NoDataView2(this);
        noDataLayout.addView(noDataView);

        adapter = new SongFriendsAdapter2(circleItems, 6, false);
        // Row taps come back through onIntPair because this activity registers itself as the
        // listener.
        adapter.setOnIntPairListener(this);
        recyclerView.setAdapter(adapter);

    }

    private void showSongInfo() {
        if(chorusItem != null) {
            songNameView.setText(chorusItem.mSong.songName);
            nickView.setText(chorusItem.mUserInfo.nick);
            // For example, mChorusCount 3 shows "3" followed by the count suffix string.
            countView.setText(String.valueOf(chorusItem.mChorusCount)+getResources().getString(R.string.person_with_chorus_count));
            String imageUrl = chorusItem.mUserInfo.headImg;
            // A null or empty avatar URL falls back to the default drawable set as background
            // instead of loading an image.
            if(TextUtils.isEmpty(imageUrl)) {
                headImage.setBackgroundResource(R.drawable.login_ic_hp_nor);
            } else {
                ImageLoader.getInstance().displayImage(imageUrl, headImage);
            }
        }
    }

    @Override
    public void onResult(int code, String result, int requestId, Object tag) {
        // Replies that arrive after the activity has begun finishing are ignored.
        if( this == null || this.isFinishing() ) {
            return;
        }
        switch (requestId) {
            case 1:
                LoadingDialog2.dismiss();
                if(code == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int status = JsonResponseUtils.getStatusCode(object);
                        // Only status 0 changes the list; any other status, or a JSONException,
                        // leaves the previous rows and views as they were.
                        if (status == 0) {
                            circleItems.clear();
                            // The user array is only saved into UserInfoManager and never becomes
                            // rows; each row comes from the song array.
                            JSONObject object1 = object.getJSONObject("response_data");
                            JSONArray array = object1.getJSONArray("user");
                            JSONArray songArray = object1.getJSONArray("song");
                            int userCount = array.length();
                            int songCount = songArray.length();
                            for (int i = 0; i < userCount; i++) {
                                UserInfo info = UserInfo.parseFromJson(array.getJSONObject(i));
                                UserInfoManager.getInstance().saveUserInfo(info);
                            }

                            for (int i = 0; i < songCount; i++) {
                                SongFriendsCircleItem item = SongFriendsCircleItem.parseSongFriendsItemFromJson(songArray.getJSONObject(i));
                                // Entries that fail to parse or carry no user info are dropped, so
                                // 5 songs with one missing user give 4 rows.
                                if(item != null && item.mUserInfo != null) {
                                    circleItems.add(item);
                                }
                            }
                            // The emptiness test runs after filtering, so a reply whose songs were
                            // all dropped also shows the no-data view.
                            if(circleItems.size() <= 0) {
                                showNoData();
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                noDataLayout.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                            adapter.setFooterHidden(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 reply shows the failure state; the dialog was already dismissed
                    // above.
                    showNetError();
                }
                break;
        }
    }

    private void showNoData() {
        // A positive chorus count with no rows selects the works-deleted message rather than the
        // plain empty message.
        if(chorusItem.mChorusCount > 0) {
            noDataView.setNoDataText(R.string.person_with_chorus_works_deleted);
        } else {
            noDataView.setNoDataText(R.string.person_with_chorus_no_data);
        }
        noDataView.showNoData();
        recyclerView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    private void showNetError() {
        recyclerView.setVisibility(View.GONE);
        noDataView.showLoadFailed();
        noDataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_with_chorus_join_btn:
                if(chorusItem == null) return;
                // The clone gets the chorus lyric URL and, when present, the owner's nick as
                // singer before it goes to the recording screen with extra_mode 1.
                Song song = (Song)chorusItem.mSong.clone();
                song.lyricUrl = chorusItem.mChorusLyric;
                if(chorusItem.mUserInfo != null) {
                    song.setSinger(chorusItem.mUserInfo.nick);
                }
                Intent intent = new Intent(PersonWithChorusActivity.this, KMusicActivity.class);
                intent.putExtra("song", song);
                intent.putExtra("extra_mode", 1);
                startActivity(intent);
                break;

            // Tapping the no-data icon retries by running loadData again.
            case R.id.no_data_icon:
                loadData();
                break;
            default:
                break;
        }
    }

    /**
     * Passes every listed work's song id in list order plus the tapped index; for example, ids
     * [11, 42, 7] with index 1 open the viewer at id 42. A negative index does nothing.
     */
    public void openFriendsSongs(int index) {
        if(index >= 0) {
            ArrayList<Integer> ids = new ArrayList<Integer>();
            if(circleItems != null) {
                for(int i=0;i<circleItems.size();i++) {
                    ids.add(circleItems.get(i).mSong.SongId);
                }
            }
            Intent intent = new Intent(PersonWithChorusActivity.this, FriendsSongActivity.class);
            intent.putExtra("extra_ids", ids);
            intent.putExtra("extra_position", index);
            ActivityNavigator.startActivitySafely(this, intent);
        }
    }

    @Override
    public void onSongInfo(boolean successful, int errorCode, int songId, SongFriendsCircleItem songFriendsCircleItem, Object tag) {
        // Acts only for the id requested in loadData and only while the screen is not finishing.
        if( !isFinishing() && songId == this.songId ) {
            // Success with error code 10010 is handled like a failure: both show the message for
            // 10010 and close the screen.
            if (successful && errorCode != 10010) {
                chorusItem = songFriendsCircleItem;
                if (fromType == 1 && songFriendsCircleItem.isPrivacy()) {//禁止私有作品
                    ToastUtils.show(this, R.string.privacy_not_allow_chorus);
                    finish();
                } else {
                    // Same continuation as loadData once the cached lookup has produced the work.
                    requestChorusPartners();
                    showSongInfo();
                }
            } else {
                ToastUtils.show(this, HttpHelper2.getErrorMessage(10010));
                finish();
            }
        }
    }

    @Override
    public void onIntPair(int id, int value) {
        // Only taps reported with the song_friends_layout id open the viewer, and the value is the
        // tapped row index.
        switch (id) {
            case R.id.song_friends_layout:
                openFriendsSongs(value);
                break;
            default:
                break;
        }
    }

    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(updateAction);
        registerReceiver(updateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in loadData.
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }
}
