/*
 * Drives the signed-in user's own profile tab. onActivityCreated reads the current UserInfo, binds
 * every view and clickable row, subscribes to EventDispatcher and ListenHistoryManager, and starts
 * requests for medals, gift rank, contributors and sign-in status. Those replies come back through
 * the helper callback classes in this package, which write into this fragment's package-visible
 * fields. refreshUserInfo repaints the header and counters when the tab is visible, events patch
 * single views or rerun the loads, and row clicks open activities or web pages. onDestroy removes
 * both listener registrations.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.AdmireActivity;
import com.quavovo.hsing.activity.AlbumGridActivity;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.FansListActivity;
import com.quavovo.hsing.activity.ListenersActivity;
import com.quavovo.hsing.activity.LocalRecordActivity;
import com.quavovo.hsing.activity.MedalActivity;
import com.quavovo.hsing.activity.MyKroomActivity;
import com.quavovo.hsing.activity.OnlineRecordActivity;
import com.quavovo.hsing.activity.SettingActivity;
import com.quavovo.hsing.activity.UserGiftsActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.data.DataLoader;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.ListenerItem;
import com.quavovo.hsing.model.Medal;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.CollectSongManager;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.ListenHistoryManager;
import com.quavovo.hsing.utils.MedalViews;
import com.quavovo.hsing.utils.PagingUtils;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.RoundImageView;

import java.util.ArrayList;

public class MeFragment extends Fragment implements View.OnClickListener, EventDispatcher.EventListener,
        ListenHistoryManager.ListenHistoryListener {

    /**
     * Holds the last value passed to setUserVisibleHint and starts false. onResume uses it so the
     * header is repainted only when this tab is the one being shown.
     */
    private boolean userVisible;

    /**
     * Becoming visible repaints the header and asks for a fresh listener count; becoming hidden
     * only records the flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;

        if (userVisible) {
            refreshUserInfo();
            requestRefresh();
        }
    }

    /**
     * The listener-count request runs on every resume, even for a hidden tab, while the header
     * repaint waits for visibility. requestRefresh does not touch views itself; its answer lands
     * in onNewListenNum.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            refreshUserInfo();
        }
        requestRefresh();
    }

    /**
     * attachToRoot is false because the fragment machinery adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me2, container, false);
    }

    /**
     * Order matters here. userInfo is read by loadMedals, loadGiftRank and loadContributors, so it
     * is assigned first. initViews binds the views before any reply or event can write to them.
     * signInDialog is created last, which works because signIn only runs from a click on the
     * check-in button.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userInfo = UserInfoManager.getInstance().getCurrentUser();
        initViews();
        // avatar, login name, collection count and user info updates
        EventDispatcher.getInstance().subscribe(this, 104, 401, 3901, 10100);
        ListenHistoryManager.getInstance().addListener(this);
        loadMedals();
        loadGiftRank();
        loadContributors();
        loadSignInStatus();
        loader = new DataLoader(getContext());
        signInDialog = new LoadingDialog(getContext());
    }

    /**
     * Undoes the registrations made in onActivityCreated, so neither the dispatcher nor the
     * listen-history manager keeps calling into this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        EventDispatcher.getInstance().unsubscribe(this);
        ListenHistoryManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Needs getView() to be non-null, so it can only run after onCreateView, and every view field
     * stays null until it does. All clickable rows share this fragment as their listener, and
     * onClick tells them apart by id.
     */
    private void initViews() {
        icon = (GiftSenderView) getView().findViewById(R.id.fragment_me_icon);
        name = (TextView) getView().findViewById(R.id.fragment_me_name);
        userId = (TextView) getView().findViewById(R.id.fragment_me_id);
        collectionCount = (TextView) getView().findViewById(R.id.fragment_me_collection);
        focusCount = (TextView) getView().findViewById(R.id.fragment_me_focus);
        fansCount = (TextView) getView().findViewById(R.id.fragment_me_fans);
        vipText = (TextView) getView().findViewById(R.id.fragment_me_vip);

        singerSignIcon = (ImageView) getView().findViewById(R.id.fragment_me_singer_sign);
        singerLevelIcon = (ImageView) getView().findViewById(R.id.fragment_me_singer_level);
        admireViews[0] = (RoundImageView) getView().findViewById(R.id.fragment_me_admire_1);
        admireViews[1] = (RoundImageView) getView().findViewById(R.id.admire_2_riv);
        admireViews[2] = (RoundImageView) getView().findViewById(R.id.admire_3_riv);
        listenerCount = (TextView) getView().findViewById(R.id.fragment_me_listener);
        giftCount = (TextView) getView().findViewById(R.id.fragment_me_gift);
        medalCount = (TextView) getView().findViewById(R.id.fragment_me_medal);
        checkinButton = (TextView) getView().findViewById(R.id.fragment_me_checkin);

        ticketCount = (TextView) getView().findViewById(R.id.fragment_me_ticket);

        checkinButton.setOnClickListener(this);

        infoLayout = (RelativeLayout) getView().findViewById(R.id.fragment_me_info);
        collectionLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_collection_ll);
        focusLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_focus_ll);
        fansLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_fans_ll);
        walletLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_wallet);
        recordLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_record_ll);
        albumLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_album_ll);
        beanLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_bean_ll);
        vipLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_vip_ll);
        singerSignLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_singer_sign_ll);
        singerLevelLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_singer_level_ll);
        admireLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_admire_ll);
        listenerLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_listener_ll);
        giftLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_gift_ll);
        medalLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_medal_ll);
        setLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_set_ll);
        kroomLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_my_kroom_ll);
        // The k-room row and its divider start hidden, and nothing in this class makes them
        // visible again.
        LinearLayout kroomDivide = (LinearLayout) getView().findViewById(R.id.my_kroom_divide);
        kroomLayout.setVisibility(View.GONE);
        kroomDivide.setVisibility(View.GONE);
        ticketLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_ticket_ll);
        infoLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        focusLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        beanLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        singerSignLayout.setOnClickListener(this);
        singerLevelLayout.setOnClickListener(this);
        admireLayout.setOnClickListener(this);
        listenerLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        medalLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        kroomLayout.setOnClickListener(this);
        ticketLayout.setOnClickListener(this);
    }

    /**
     * Repaints the header and counters from the userInfo captured in onActivityCreated and from
     * the FriendManager and CollectSongManager singletons. It makes no network calls, so values
     * change only when those sources change. It returns early when there is no activity or the
     * fragment is detached.
     */
    final void refreshUserInfo() {
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        focusCount.setText(FriendManager.getInstance().getFocusUids().size() + "");
        icon.setAvatarUrl(userInfo.headImg);
        icon.setVipTag(userInfo.isVip(), userInfo.mVipLevel);
        // mIsVip selects one of three looks. A value of 1 gives a white vip_tag-plus-level badge
        // on a red background and a red name. A value of 2 gives the same badge on gray with a
        // dark name. Any other value gives the gray no_join_vip text at 15.3 sp with a transparent
        // background. For example, mIsVip 2 with level 4 shows the vip_tag string followed by 4,
        // on gray.
        if (userInfo.mIsVip == 1) {
            vipText.setTextSize(9.3f);
            vipText.setText(getString(R.string.vip_tag) + userInfo.mVipLevel);
            vipText.setTextColor(Color.WHITE);
            vipText.setBackgroundResource(R.drawable.shape_bg_red4);
            // The 5 dp horizontal padding is set here so it follows the badge state; the non-VIP
            // branch resets it to 0.
            vipText.setPadding(DensityUtils.dpToPxLegacy(getContext(), 5), 0, DensityUtils.dpToPxLegacy(getContext(), 5), 0);
            name.setTextColor(getResources().getColor(R.color.red));
        } else if (userInfo.mIsVip == 2) {
            vipText.setTextSize(9.3f);
            vipText.setText(getString(R.string.vip_tag) + userInfo.mVipLevel);
            vipText.setTextColor(Color.WHITE);
            vipText.setBackgroundResource(R.drawable.shape_bg_gray4);
            vipText.setPadding(DensityUtils.dpToPxLegacy(getContext(), 5), 0, DensityUtils.dpToPxLegacy(getContext(), 5), 0);
            name.setTextColor(0xff333333);
        } else {
            vipText.setTextSize(15.3f);
            vipText.setText(R.string.no_join_vip);
            vipText.setTextColor(0xff999999);
            vipText.setBackgroundColor(0x00000000);
            vipText.setPadding(0, 0, 0, 0);
            name.setTextColor(0xff333333);
        }
        name.setText(userInfo.nick);
        // The id_d string acts as a format pattern with the uid as its only argument, and it is
        // loaded from the application rather than from this fragment.
        userId.setText(String.format(HSingApplication.getInstance().getString(R.string.id_d), userInfo.uid));

        focusCount.setText(FriendManager.getInstance().getFocusUids().size() + "");
        fansCount.setText(String.valueOf(userInfo.fansNum));

        collectionCount.setText(CollectSongManager.getInstance().getCount() + "");

        // Drawables are looked up by names built at run time, so the artwork must follow this
        // naming. A singerTitleLv of 3 looks up song_friends_3, and if PagingUtils.pageCount
        // returns 2 the level icon looks up song_friends_o2. getIdentifier returns 0 when no
        // drawable has that name.
        int singerTitleResouce = getResources().getIdentifier("song_friends_" + userInfo.singerTitleLv, "drawable",
                HSingApplication.getInstance().getPackageName());
        singerSignIcon.setImageResource(singerTitleResouce);
        int singerLvResouce = getResources().getIdentifier("song_friends_o" + PagingUtils.pageCount(userInfo.singerLv), "drawable",
                HSingApplication.getInstance().getPackageName());
        singerLevelIcon.setImageResource(singerLvResouce);

        // ownedMedals stays null until MedalListCallback stores it, so a repaint before the medal
        // reply shows 0.
        medalCount.setText(String.valueOf(ownedMedals == null ? 0 : ownedMedals.size()));

        ticketCount.setText(userInfo.mMusicTicketNum + getString(R.string.zhang));
    }


    /**
     * Written by MedalListCallback and read by refreshUserInfo and by the medal row click, which
     * passes both lists to MedalActivity. Either list may be null before the first reply.
     */
    ArrayList<Medal> ownedMedals;
    ArrayList<Medal> notOwnedMedals;

    /**
     * Fetches medals for the displayed user's uid. MedalListCallback fills the two fields above
     * and the medal counter.
     */
    private void loadMedals() {
        int uid = userInfo.uid;
        MedalViews.fetchMedalList(uid, new MedalListCallback(this));
    }

    /**
     * The application's uid and token identify the session, while singerUid names the user whose
     * gift rank is wanted, here the user shown on this tab. GiftRankCallback handles the reply.
     */
    private void loadGiftRank() {
        RequestParams params = new RequestParams();
        params.put("action", "GetUserGiftRank");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("singerUid", userInfo.uid);
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, new GiftRankCallback(this), 0, null);
    }

    /**
     * Called by GiftRankCallback. A null or empty list is ignored, so earlier gifts are kept.
     * Otherwise the items are copied into a list this fragment owns, created on first use, so
     * later changes to the caller's list do not appear here. For example, a reply of 3 gifts after
     * an earlier reply of 5 leaves exactly those 3.
     */
    protected void setGifts(ArrayList<FriendsSongMenuGiftItem> gifts) {
        if (gifts == null || gifts.size() == 0) return;

        if (this.gifts == null) {
            this.gifts = new ArrayList<>();
        }
        this.gifts.clear();
        this.gifts.addAll(gifts);
    }

    /**
     * peerUid names the user whose contributors are listed; AdmireListCallback2 shows the first
     * three of them in admireViews.
     */
    private void loadContributors() {
        RequestParams params = new RequestParams();
        params.put("action", "GetUserContributeList");
        params.put("peerUid", userInfo.uid);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, new AdmireListCallback2(this), 0, null);
    }

    /**
     * Asks ListenHistoryManager for the new-listener count with argument 1. The answer arrives
     * asynchronously in onNewListenNum, which acts only on a userId of 1.
     */
    private void requestRefresh() {
        ListenHistoryManager.getInstance().requestNewListenNum(1);
    }

    /**
     * Sends only the session uid and token; SignInStatusCallback enables or disables the check-in
     * button from the reply.
     */
    private void loadSignInStatus() {
        RequestParams params = new RequestParams();
        params.put("action", "HasSignIn");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params, new SignInStatusCallback(this), 0, null);
    }

    DataLoader loader;
    /**
     * Shows signInDialog before the POST is sent, so it depends on onActivityCreated having
     * created the dialog. SignInCallback handles the reply.
     */
    private void signIn() {
        signInDialog.show();
        RequestParams params = new RequestParams();
        params.put("action", "SignIn");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.POST, params, new SignInCallback(this), 0, null);
    }

    LoadingDialog signInDialog;


    /**
     * Views are told apart by id. Most rows build an Intent for one activity. The web-page rows
     * all open BaseWebViewActivity and differ only in the base_webview_url extra.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_me_checkin:
                // Check-in needs a connection; without one, a short toast is shown and no request
                // is made.
                if (NetworkUtils.isNetworkConnected()) {
                    signIn();
                } else {
                    Toast.makeText(getContext(), R.string.checkin_no_net, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.fragment_me_info:
                Intent intent1 = new Intent(getActivity(), UserSpaceActivity.class);
                // The profile opened uses the signed-in uid from the application, not
                // userInfo.uid.
                intent1.putExtra("uid", HSingApplication.getInstance().getUid());
                ActivityNavigator.startActivitySafely(getActivity(), intent1);
                break;

            case R.id.fragment_me_collection_ll:
                Intent intent2 = new Intent(getActivity(), OnlineRecordActivity.class);
                ActivityNavigator.startActivitySafely(getActivity(), intent2);
                break;

            case R.id.fragment_me_focus_ll:
                Intent intent3 = new Intent(getActivity(), FansListActivity.class);
                // The focus and fans rows share one list screen, told apart by extra_query_type: 1
                // for focus and 2 for fans.
                intent3.putExtra("extra_query_type", 1);
                ActivityNavigator.startActivitySafely(getActivity(), intent3);
                break;

            case R.id.fragment_me_fans_ll:
                Intent intent4 = new Intent(getActivity(), FansListActivity.class);
                intent4.putExtra("extra_query_type", 2);
                ActivityNavigator.startActivitySafely(getActivity(), intent4);
                break;

            case R.id.fragment_me_record_ll:
                Intent intent5 = new Intent(getActivity(), LocalRecordActivity.class);
                ActivityNavigator.startActivitySafely(getActivity(), intent5);
                break;

            case R.id.fragment_me_album_ll:
                Intent intent6 = new Intent(getActivity(), AlbumGridActivity.class);
                ActivityNavigator.startActivitySafely(getActivity(), intent6);
                break;
            case R.id.fragment_me_bean_ll:
                Intent intent7 = new Intent(getActivity(), BaseWebViewActivity.class);
                intent7.putExtra("base_webview_url", ApiUrls.taskUrl);
                startActivity(intent7);
                break;
            case R.id.fragment_me_wallet:
                ActivityNavigator.openWallet((Context) getActivity());
                break;
            case R.id.fragment_me_ticket_ll:
                Intent intent8 = new Intent(getActivity(), BaseWebViewActivity.class);
                intent8.putExtra("base_webview_url", ApiUrls.musicTicketUrl);
                startActivity(intent8);
                break;
            case R.id.fragment_me_vip_ll:
                Intent intent9 = new Intent(getActivity(), BaseWebViewActivity.class);
                intent9.putExtra("base_webview_url", ApiUrls.memberUrl);
                startActivity(intent9);
                break;

            case R.id.fragment_me_singer_sign_ll:
                Intent intent10 = new Intent(getActivity(), BaseWebViewActivity.class);
                intent10.putExtra("base_webview_url", ApiUrls.rankTitleUrl);
                startActivity(intent10);
                break;

            case R.id.fragment_me_singer_level_ll:
                Intent intent11 = new Intent(getActivity(), BaseWebViewActivity.class);
                intent11.putExtra("base_webview_url", ApiUrls.rankUrl);
                startActivity(intent11);
                break;

            case R.id.fragment_me_admire_ll:
                Intent intent12 = new Intent(getActivity(), AdmireActivity.class);
                intent12.putExtra("userInfo", userInfo);
                ActivityNavigator.startActivitySafely(getActivity(), intent12);
                break;

            case R.id.fragment_me_listener_ll:
                Intent intent13 = new Intent(getActivity(), ListenersActivity.class);
                intent13.putExtra("from_activity", 1);
                ActivityNavigator.startActivitySafely(getActivity(), intent13);
                break;

            case R.id.fragment_me_gift_ll:
                Intent intent14 = new Intent(getActivity(), UserGiftsActivity.class);
                // gifts is null until GiftRankCallback has delivered a non-empty list, and in that
                // case this extra is null too.
                intent14.putExtra("extra_gifts", gifts);
                intent14.putExtra("extra_user", UserInfoManager.getInstance().getCurrentUser());
                startActivity(intent14);
                break;

            case R.id.fragment_me_medal_ll:
                Intent intent15 = new Intent(getActivity(), MedalActivity.class);
                intent15.putExtra("extra_uid", userInfo.uid);
                // Both medal lists can still be null here if the medal reply has not arrived yet.
                intent15.putExtra("extra_medal_own", ownedMedals);
                intent15.putExtra("extra_medal_not_own", notOwnedMedals);
                startActivity(intent15);

                break;
            case R.id.fragment_me_my_kroom_ll:
                Intent intent16 = new Intent(getActivity(), MyKroomActivity.class);
                ActivityNavigator.startActivitySafely(getActivity(), intent16);
                break;
            case R.id.fragment_me_set_ll:
                Intent intent17 = new Intent(getActivity(), SettingActivity.class);
                ActivityNavigator.startActivitySafely(getActivity(), intent17);
                break;
        }
    }

    /**
     * Once the activity is gone, every event is dropped. Ids not listed in the switch are ignored.
     */
    @Override
    public void onEvent(EventDispatcher.Event event) {
        if (getActivity() == null) return;
        switch (event.id) {

            case 3901:
                // Only events with cacheHit set carry a response to show. The value is written as
                // text, so a response of 12 shows "12".
                if (event.cacheHit) {
                    collectionCount.setText(String.valueOf(event.response));
                }
                break;
            case 104:
                if (event.cacheHit) {
                    icon.setAvatar((Bitmap) event.response);
                }
                break;

            case 401:
                if (event.cacheHit) {
                    // The tag is unboxed from Integer, so a 401 event with cacheHit set needs a
                    // non-null Integer tag. Only tag 1 updates the name, using
                    // response.toString().
                    switch ((Integer) event.tag) {
                        case 1:
                            name.setText(event.response.toString());
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 10100:
                // Reruns the medal, gift-rank and contributor loads and refetches the user's own
                // info through UserInfoCallback; the sign-in status is not reloaded.
                loadMedals();
                loadGiftRank();
                loadContributors();
                UserInfoManager.getInstance().fetchMyselfInfo(new UserInfoCallback(this));

                break;
        }
    }


    /**
     * Left empty because this tab ignores listener lists and uses only the count delivered to
     * onNewListenNum.
     */
    @Override
    public void onListenHistoryLoaded(boolean success, int userId, int page, ArrayList<ListenerItem> listeners) {

    }

    @Override
    public void onMyListenHistory(int page, int canListenNum, boolean success, long total, ArrayList<ListenerItem> items) {

    }

    @Override
    public void onSongListenHistory(int songId, int page, int canListenNum, boolean success, long total, ArrayList<ListenerItem> items) {

    }

    /**
     * Shows the new-listener badge only for replies about userId 1. A num of 0 or less hides the
     * badge. A num from 1 to 99 shows the number with no padding. A num of 100 or more shows "99+"
     * with 6.67 dp horizontal padding. For example, 57 shows "57" and 250 shows "99+".
     */
    @Override
    public void onNewListenNum(boolean success, int num, int userId) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (success && 1 == userId) {
            if (num <= 0) {
                listenerCount.setVisibility(View.GONE);
            } else {
                if (num >= 100) {
                    listenerCount.setVisibility(View.VISIBLE);
                    listenerCount.setPadding(DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 6.67f), 0, DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 6.67f), 0);
                    listenerCount.setText("99" + "+");
                } else {
                    listenerCount.setVisibility(View.VISIBLE);
                    listenerCount.setPadding(0, 0, 0, 0);
                    listenerCount.setText(num + "");
                }
            }
        }
    }

    /**
     * Left empty because this tab does nothing with permission or purchase results.
     */
    @Override
    public void onPermissionChecked(boolean success, boolean permit, int psid, int singerUid) {

    }

    @Override
    public void onBuyMusicResult(boolean success, boolean condition, int psid, int singerUid) {

    }


    /**
     * The user this tab shows, taken once from UserInfoManager in onActivityCreated. The load
     * methods and refreshUserInfo read its uid and profile fields.
     */
    UserInfo userInfo;

    /**
     * Set only through setGifts, and null until the first non-empty gift reply.
     */
    private ArrayList<FriendsSongMenuGiftItem> gifts;

    /**
     * Three avatar slots, bound in initViews and filled by AdmireListCallback2, which writes
     * indexes 0 to 2 only.
     */
    RoundImageView[] admireViews = new RoundImageView[3];
    /**
     * Package-visible so the callback classes can update these views; they stay null until
     * initViews runs.
     */
    TextView giftCount;
    TextView medalCount;
    TextView checkinButton;
    private GiftSenderView icon;
    private ImageView singerSignIcon;
    private ImageView singerLevelIcon;
    private TextView name, userId, collectionCount, focusCount,
            fansCount, listenerCount, vipText, ticketCount;


    private RelativeLayout infoLayout;
    private LinearLayout collectionLayout;
    private LinearLayout focusLayout;
    private LinearLayout fansLayout;
    private LinearLayout walletLayout;
    private LinearLayout recordLayout;
    private LinearLayout albumLayout;
    private LinearLayout beanLayout;
    private LinearLayout ticketLayout;
    private LinearLayout vipLayout;
    private LinearLayout singerSignLayout;
    private LinearLayout singerLevelLayout;
    private LinearLayout admireLayout;
    private LinearLayout listenerLayout;
    private LinearLayout giftLayout;
    private LinearLayout medalLayout;
    private LinearLayout setLayout;
    private LinearLayout kroomLayout;

}
