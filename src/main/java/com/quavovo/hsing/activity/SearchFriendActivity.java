/*
 * Shows a friend-finding screen with a server-fetched user list, an entry to the user search
 * screen, and invite options for WeChat, Facebook and contacts. onCreate binds views in onStopped
 * before calling onEmojiClick, because onEmojiClick shows loadingView, which onStopped looks up.
 * The refresh button repeats that fetch, and SearchFriendResponseHandler handles each reply. The
 * ShareManager serves only the WeChat invite and is released in onDestroy. The list adapter is
 * paused, resumed and released along with the activity lifecycle.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.SearchUserAdapter;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.ShareManager;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.SearchFriendRecyclerView;
import com.quavovo.hsing.views.ToastUtils;

public class SearchFriendActivity extends BasicActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.find_friend, backListener);
        onStopped();
        onEmojiClick();
        // Created after the first fetch has started. Only onRetry uses it, when the WeChat item is
        // tapped.
        shareHelper = new ShareManager(this);
    }

    LoadingDialogView loadingView;
    SearchUserAdapter friendAdapter;
    private SearchFriendRecyclerView friendList;
    private TextView searchButton, refreshButton;
    private LinearLayout shareWxButton, shareFbButton, shareContactButton;

    /**
     * Looks up views and wires the click listeners. This must run before onEmojiClick, which calls
     * loadingView.show().
     */
    private void onStopped() {
        searchButton = (TextView) findViewById(R.id.activity_search_friend_search);
        searchButton.setOnClickListener(this);

        friendAdapter = new SearchUserAdapter(this);
        friendList = (SearchFriendRecyclerView) findViewById(R.id.activity_search_friend_rv);
        friendList.setLayoutManager(new SearchFriendLayoutManager(this, this));
        friendList.setHasFixedSize(true);
        friendList.setAdapter(friendAdapter);
        shareWxButton = (LinearLayout) findViewById(R.id.activity_search_friend_share_wx);
        shareWxButton.setOnClickListener(this);
        shareFbButton = (LinearLayout) findViewById(R.id.activity_search_friend_share_fb);
        shareFbButton.setOnClickListener(this);
        shareContactButton = (LinearLayout) findViewById(R.id.activity_search_friend_share_contact);
        shareContactButton.setOnClickListener(this);
        refreshButton = (TextView) findViewById(R.id.activity_search_friend_refresh);
        refreshButton.setOnClickListener(this);

        loadingView = (LoadingDialogView) findViewById(R.id.loading_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_search_friend_search:
                Intent intent = new Intent(this, SearchUserActivity2.class);
                // Opens the user search through startActivitySafely and then applies a fade
                // transition instead of the default animation.
                ActivityNavigator.startActivitySafely(this, intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.activity_search_friend_share_wx:
                onRetry();
                break;
            case R.id.activity_search_friend_share_fb:
                startActivity(new Intent(this, InviteFbFriend.class));
                break;
            case R.id.activity_search_friend_share_contact:
                startActivity(new Intent(this, InviteContactFriend.class));
                break;
            case R.id.activity_search_friend_refresh:
                onEmojiClick();
                break;
        }
    }

    /**
     * Posts action GetIntriguedUserList with the current uid and token. When offline it only shows
     * a toast, and the loading view is not shown.
     */
    public void onEmojiClick() {
        if (NetworkUtils.isNetworkConnected()) {
            loadingView.show();
            RequestParams params = new RequestParams();
            params.put("action", "GetIntriguedUserList");
            params.put("uid", HSingApplication.getInstance().getUid());
            params.put("token", HSingApplication.getInstance().getToken());
            HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, params,new SearchFriendResponseHandler(this),0,null);
        } else {
            ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        }
    }

    private void onRetry() {
        WXWebpageObject wxObject = new WXWebpageObject();
        wxObject.webpageUrl = ApiUrls.homeUrl;
        // Decodes the small logo on every tap to use as the share thumbnail.
        Bitmap bitmap = BitmapFactory.decodeResource(SearchFriendActivity.this.getResources(), R.drawable.small_logo);
        // Shares the home page link as a webpage with the invite text and an empty description.
        shareHelper.sendMediaToWeChat(wxObject, getString(R.string.invite_wechat_friend_text), "", bitmap, "webpage", 0);
    }

    private ShareManager shareHelper;

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the adapter's paused state in step with the activity.
        friendAdapter.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        friendAdapter.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share helper once and nulls the field, so a repeated check skips it.
        if (shareHelper != null) {
            shareHelper.release();
            shareHelper = null;
        }
        friendAdapter.release();
    }
}
