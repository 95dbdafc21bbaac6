/*
 * Shows the achievements tab of a user's profile: singer title and level icons, a row of
 * contributor avatars, up to six gift tiles with a total gift count, and a medal entry, each
 * opening a detail screen when tapped. The profile's UserInfo is read from the hosting
 * UserSpaceActivity in findViews, which then binds labels and icons. Data is fetched by loadData,
 * which sends the contributor request and the gift-rank request together. It runs when the tab
 * becomes visible, or straight after binding if currentIndex is 1. Responses are handled by
 * callback objects that are given this fragment, and gift results become tiles through
 * onGiftsLoaded.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.AdmireActivity;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.MedalActivity;
import com.quavovo.hsing.activity.UserGiftsActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.model.AdmireItem;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.Medal;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.PagingUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

public class AchieveFragment extends Fragment implements View.OnClickListener {
    private NestedScrollView mainLayout;
    private RelativeLayout contentLayout;

    RelativeLayout singerSignLayout;
    private ImageView singerSignIcon;
    RelativeLayout levelLayout;
    private ImageView levelIcon;

    RelativeLayout admireLayout;
    LinearLayout admireContentLayout;

    private TextView giftOwnerText;
    RelativeLayout giftLayout;
    private TextView giftCountText;
    private ImageView nextArrow;
    private ArrayList<FriendsSongMenuGiftItem> gifts;

    private TextView medalOwnerText;
    private RelativeLayout medalLayout;
    private TextView medalCountText;
    private ImageView nextArrow2;
    private LinearLayout medalContentLayout;
    private RelativeLayout giftContentLayout;
    private UserInfo userInfo;
    private ArrayList<Medal> unownedMedals;
    private ArrayList<Medal> ownedMedals;

    /**
     * Read from the "current_index" argument, defaulting to 0; a value of 1 makes bindUserInfo
     * start loading at once instead of waiting for the tab to become visible.
     */
    private int currentIndex;
    LoadingDialogView loadingView;
    NoDataView2 noDataView;
    /**
     * Read with the two flags below in setUserVisibleHint, so that a visible tab does not start a
     * load while one of them is set.
     */
    boolean dataLoaded = false;
    private boolean isLoading = false;

    boolean isRequesting = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before onActivityCreated; loadData then does nothing, because
        // loadingView is still null until findViews runs.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!dataLoaded && !isRequesting && !isLoading) {
                loadData();
            }
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args must not be null here; a missing key yields index 0, so the fragment waits for
        // visibility before loading.
        currentIndex = args.getInt("current_index", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_achieve, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findViews must run first: it sets userInfo, and setClickListeners compares userInfo.uid
        // with the logged-in uid.
        findViews();
        setClickListeners();
    }

    private void findViews() {
        mainLayout = (NestedScrollView) getView().findViewById(R.id.main_layout);
        contentLayout = (RelativeLayout) getView().findViewById(R.id.content_layout);
        singerSignLayout = (RelativeLayout) getView().findViewById(R.id.singer_sign_rlayout);
        singerSignIcon = (ImageView) getView().findViewById(R.id.singer_sign_iv);
        levelLayout = (RelativeLayout) getView().findViewById(R.id.hsing_level_rlayout);
        levelIcon = (ImageView) getView().findViewById(R.id.hsing_level_iv);
        admireLayout = (RelativeLayout) getView().findViewById(R.id.admire_rlayout);
        admireContentLayout = (LinearLayout) getView().findViewById(R.id.admire_llayout);

        giftOwnerText = (TextView) getView().findViewById(R.id.who_gift);
        giftCountText = (TextView) getView().findViewById(R.id.gift_tv);
        giftLayout = (RelativeLayout) getView().findViewById(R.id.gift_rlayout);
        giftContentLayout = (RelativeLayout) getView().findViewById(R.id.gift_content_rlayout);

        medalOwnerText = (TextView) getView().findViewById(R.id.who_medal);
        medalCountText = (TextView) getView().findViewById(R.id.medal_tv);
        medalLayout = (RelativeLayout) getView().findViewById(R.id.medal_rlayout);
        medalContentLayout = (LinearLayout) getView().findViewById(R.id.medal_content_llayout);

        loadingView = (LoadingDialogView) getView().findViewById(R.id.achieve_loading_view);

        noDataView = (NoDataView2) getView().findViewById(R.id.no_data_view);
        noDataView.setOnClickListener(this);
        nextArrow = (ImageView) getView().findViewById(R.id.next_iv);
        nextArrow2 = (ImageView) getView().findViewById(R.id.next_iv2);
        // The cast requires the host to be UserSpaceActivity; any other activity throws
        // ClassCastException here.
        userInfo = ((UserSpaceActivity) getActivity()).userInfo;

            // Binding comes after every view lookup, because bindUserInfo writes to these views
            // and may call loadData, which needs loadingView and noDataView.
            bindUserInfo(userInfo);

    }

    /**
     * Picks icons by building drawable names at runtime. For example, singerTitleLv 3 gives
     * "song_friends_3", and the level icon uses "song_friends_o" followed by PagingUtils.pageCount
     * of singerLv. getIdentifier returns 0 when no drawable has that name.
     */
    private void bindUserInfo(UserInfo userInfo) {
        // 歌手头衔
        singerSignIcon.setImageResource(getResources().getIdentifier(
                "song_friends_" + userInfo.singerTitleLv, "drawable",
                HSingApplication.getInstance().getPackageName()));
        levelIcon.setImageResource(getResources().getIdentifier(
                "song_friends_o" + PagingUtils.pageCount(userInfo.singerLv), "drawable",
                HSingApplication.getInstance().getPackageName()));
        // On the viewer's own profile it shows the "my" labels and both arrows. On another user's
        // profile the arrows keep their layout visibility, sex 0 selects the "his" strings, and
        // any other value selects the "her" strings.
        if (userInfo.uid == HSingApplication.getInstance().getUid()) {
            giftOwnerText.setText(HSingApplication.getInstance().getResources().getString(R.string.my_gift));
            medalOwnerText.setText(HSingApplication.getInstance().getResources().getString(R.string.my_medal));
            nextArrow.setVisibility(View.VISIBLE);
            nextArrow2.setVisibility(View.VISIBLE);

        } else {
            if (userInfo.sex == 0) {
                giftOwnerText.setText(HSingApplication.getInstance().getResources().getString(R.string.his_gift));
                medalOwnerText.setText(HSingApplication.getInstance().getResources().getString(R.string.his_medal));
            } else {
                giftOwnerText.setText(HSingApplication.getInstance().getResources().getString(R.string.her_gift));
                medalOwnerText.setText(HSingApplication.getInstance().getResources().getString(R.string.her_medal));
            }
        }

            // Index 1 loads immediately, because a tab that is already selected may not get a
            // later visibility callback to start the load.
            if (currentIndex == 1) {
                loadData();
            }
    }

    /**
     * Does nothing until findViews has set loadingView. When offline it shows the load-failed
     * state and a toast and sends no request; otherwise it shows the loading view and starts both
     * requests.
     */
    private void loadData() {
        if (loadingView != null) {
            noDataView.hide();
            loadingView.show();
            if (NetworkUtils.isNetworkConnected()) {
                // Both requests go out in parallel; neither waits for the other's response.
                requestContributeList();
                requestGiftRank();
            } else {
                loadingView.hide();
                noDataView.showLoadFailed();
                ToastUtils.show(getActivity(), R.string.net_is_invalid_tip);
            }
        }
    }

    // --请求贡献榜列表
    private void requestContributeList() {
        // peerUid is the profile owner, while uid and token identify the logged-in viewer;
        // AdmireListCallback receives this fragment to report back.
        RequestParams params = new RequestParams();
        params.put("action", "GetUserContributeList");
        params.put("peerUid", userInfo.uid);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        HttpHelper2.request(ApiUrls.indexUrl,
                HttpHelper2.HttpMethod.GET, params, new AdmireListCallback(this), 0, null);
    }

    /**
     * 添加用户头像
     * 
     * @param item
     * @param params
     */

    final void addAdmireView(AdmireItem item, LinearLayout.LayoutParams params, int index) {

        // Adds one 34dp round avatar, centred vertically. The right margin is 5.3dp for every
        // index except 2, which gets 6dp. The passed LayoutParams object is changed in place and
        // attached to the new view.
        RoundImageView view = new RoundImageView(getActivity());
        int unit = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 34);
        params.height = params.width = unit;
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 5.3f);
        if (index == 0 || index == 1) {

        } else if (index == 2) {
            params.rightMargin = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 6);
        }
        // The head image loads asynchronously with the login display options, so the avatar is
        // added before its picture arrives.
        ImageLoader.getInstance().displayImage(item.mUserInfo.headImg, view,
                HSingApplication.loginOptions);
        view.setLayoutParams(params);
        admireContentLayout.addView(view);
    }

    // --请求礼物排行列表
    private void requestGiftRank() {
        RequestParams params = new RequestParams();
        params.put("action", "GetUserGiftRank");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        // singerUid names the profile owner whose received gifts are ranked.
        params.put("singerUid", userInfo.uid);

        HttpHelper2.request(ApiUrls.indexUrl,
                HttpHelper2.HttpMethod.GET, params, new GiftListResponseHandler(this), 0, null);

    }

    protected void onGiftsLoaded(ArrayList<FriendsSongMenuGiftItem> response) {

        // A null response returns early and leaves whatever the gift area showed before.
        if (response == null) {
            return;
        }
        // The response may arrive after the screen has gone; nothing is touched when the activity
        // is null or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The list is created once and then cleared and refilled, so the list already passed to
        // UserGiftsActivity keeps the same identity.
        if (gifts == null) {
            gifts = new ArrayList<FriendsSongMenuGiftItem>();
        }
        gifts.clear();
        gifts.addAll(response);

        if (gifts.size() > 0) {
            giftContentLayout.setVisibility(View.VISIBLE);
            showGiftViews(gifts);
        } else {
            // With an empty list the tile area is hidden and the count text shows the
            // no_obtain_gift message instead of a number.
            giftContentLayout.setVisibility(View.GONE);
            giftCountText.setText(HSingApplication.getInstance().getString(R.string.no_obtain_gift));
        }

    }

    /**
     * The loop is 1-based so that i can serve both as the view id and as the RIGHT_OF target. The
     * amount adds up every gift, but only the first six get tiles. For example, eight gifts with
     * amounts 2,1,1,1,1,1,3,4 give a count of 14 and six tiles.
     */
    private void showGiftViews(ArrayList<FriendsSongMenuGiftItem> gifts) {
        int amount = 0;
        for (int i = 1; i <= gifts.size(); i++) {
            FriendsSongMenuGiftItem gift = gifts.get(i - 1);
            amount += gift.mAmount; // 礼物数量
            if (i < 7) { // 最多6个礼物

            TextView giftTextView = new TextView(getActivity());
            // Ids 1 to 6 chain the tiles left to right. Tile i is placed RIGHT_OF tile i-1, and
            // the first tile has no rule but a 14dp left margin.
            giftTextView.setId(i);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dpToPxLegacy(
                    getActivity(), 38.67f), DensityUtils.dpToPxLegacy(getActivity(),
                    55.33f));
            if (i == 1) {
                params.leftMargin = DensityUtils
                        .dpToPxLegacy(getActivity(), 14);
            } else if (i > 1) {
                params.addRule(RelativeLayout.RIGHT_OF, i - 1);
                params.leftMargin = DensityUtils.dpToPxLegacy(
                        getActivity(), 10.67f);
            }
            params.topMargin = DensityUtils.dpToPxLegacy(getActivity(), 9.33f);
            params.bottomMargin = DensityUtils.dpToPxLegacy(getActivity(),
                    14.67f);
            giftTextView.setLayoutParams(params);
            giftTextView.setTextColor(getResources().getColor(R.color.gray));
            giftTextView.setTextSize(13.33f);
            giftTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            Drawable drawable = getResources().getDrawable(
                    R.drawable.ic_default_gift);
            // setCompoundDrawables uses the drawable's bounds, so the bounds must be set
            // explicitly. This draws the default 38.67dp-square gift icon above the text while
            // GiftImageLoadListener fetches the gift's image for this tile.
            drawable.setBounds(0, 0, DensityUtils.dpToPxLegacy(getActivity(), 38.67f),
                    DensityUtils.dpToPxLegacy(getActivity(), 38.67f));
            giftTextView.setCompoundDrawables(null, drawable, null, null);
            ImageLoader.getInstance().loadImage(gift.mImage, HSingApplication.giftOptions,
                    new GiftImageLoadListener(this, giftTextView, gift));
            giftContentLayout.addView(giftTextView);
            }
        }
        // The total covers all gifts in the list, including those beyond the sixth that have no
        // tile.
        giftCountText.setText(String.valueOf(amount));
    }

    private void setClickListeners() {
        // 只有登录用户Tab区域中为自己时，才添加歌手头衔以及lv等级的点击事件。
        if (userInfo.uid == HSingApplication.getInstance().getUid()) {
            singerSignLayout.setOnClickListener(this);
            levelLayout.setOnClickListener(this);
        }

        // These three entries open detail screens for any profile; only the title and level
        // entries are limited to the viewer's own profile.
        admireLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        medalLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.singer_sign_rlayout:
                // 显示歌手头衔详情
                intent = new Intent(getActivity(), BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", ApiUrls.rankTitleUrl);
                startActivity(intent);
                break;

            case R.id.hsing_level_rlayout:
                // 显示等级经验页面
                intent = new Intent(getActivity(), BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", ApiUrls.rankUrl);
                startActivity(intent);
                break;
            case R.id.admire_rlayout:
                intent = new Intent(getActivity(), AdmireActivity.class);
                intent.putExtra("userInfo", userInfo); // 用户信息
                ActivityNavigator.startActivitySafely(getActivity(), intent);
                break;

            case R.id.gift_rlayout: {
                intent = new Intent(getActivity(), UserGiftsActivity.class);
                // gifts stays null until onGiftsLoaded has received a non-null response, so this
                // extra can be null when tapped early.
                intent.putExtra("extra_gifts", gifts);
                intent.putExtra("extra_user", userInfo);
                startActivity(intent);
                break;
            }
            case R.id.medal_rlayout: {
                intent = new Intent(getActivity(), MedalActivity.class);
                // MedalActivity receives the profile uid together with the two medal lists held in
                // this fragment's fields.
                intent.putExtra("extra_uid", userInfo.uid);
                // 已点亮勋章集合
                intent.putExtra("extra_medal_own",
                        ownedMedals);
                // 未点亮勋章集合
                intent.putExtra("extra_medal_not_own",
                        unownedMedals);
                startActivity(intent);
                break;
            }
            // This is the retry path from the load-failed state; it runs loadData again, including
            // its network check.
            case R.id.no_data_root_layout:
                loadData();
                break;
            default:
                break;

        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
    
}
