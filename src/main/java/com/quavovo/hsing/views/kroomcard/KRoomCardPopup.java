/*
 * Shows a bottom popup card for one user in a K room, with follow, comment, manager and mute
 * actions that depend on the viewer's own room role. showUser either binds the given info at once
 * or, when its zone is missing, fetches fuller user info first: a non-null immediate return is
 * bound directly, otherwise the result comes through onUserInfo. bindUserInfo fills the views,
 * derives a card mode from the viewer's room user, passes it to updateRoleButtons and redraws the
 * follow button. Follow and unfollow requests go through FriendManager, and their results arrive
 * in onEvent as ids 9203 and 9204, which redraw the follow button. Other button taps are handed to
 * the OnUserIntListener with the bound userInfo, so clicks assume a user has been bound first.
 */
package com.quavovo.hsing.views.kroomcard;

import JNI.pack.KRoomJNI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.listener.OnUserIntListener;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.PagingUtils;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.ToastUtils;

/**
 * Acts as click listener for its own buttons, event listener for follow results and user-info
 * callback for the fetch started in showUser.
 */
public class KRoomCardPopup extends BottomPopupWindow implements View.OnClickListener, EventDispatcher.EventListener,
        UserInfoManager.UserInfoCallback {

    private RelativeLayout    rootView;
    private ImageView         closeButton;

    private RoundImageView    avatarView;
    private TextView          nickView;

    private ImageView         singerTitleView;
    private ImageView         singerLevelView;

    private TextView          fansView;
    private TextView          areaView;
    private TextView          uidView;

    private TextView          descView;

    private LinearLayout      bottomLayout;
    private TextView          commentView;
    private TextView          focusView;
    private TextView          managerView;
    private TextView          muteView;

    /**
     * Card mode from 1 to 5; the constructor argument is only a starting value, since every
     * bindUserInfo call replaces it with the mode derived from the viewer's room role.
     */
    private int               role;
    /**
     * User currently shown; onClick and updateRoleButtons read it without a check, so it must be
     * set before either runs.
     */
    private KRoomUserInfo     userInfo;

    private OnUserIntListener listener;
    /**
     * Holds the latest dialog built by createUnfollowDialog; each tap on a followed user's follow
     * button replaces it.
     */
    private ConfirmDialog     unfollowDialog;

    /**
     * Notified at the end of each bindUserInfo and called there without a null check, so
     * setOnRefreshListener must run before any user is bound.
     */
    private OnRefreshListener refresher;

    public KRoomCardPopup(Activity context, int role) {
        super(context);
        this.role = role;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the XML root's layout parameters are not applied; the popup
        // supplies the layout once this becomes its content view.
        rootView = (RelativeLayout) inflater.inflate(R.layout.kroom_card_popup, null);
        rootView.setAlpha(0.95f);

        // 9203 and 9204 are the same ids passed to FriendManager focus and unfocus, so their
        // results come back through onEvent.
        EventDispatcher.getInstance().subscribe(this, 9203, 9204);
        // initViews must run before bindListeners, which attaches listeners to the views it looks
        // up.
        initViews();
        bindListeners();
        this.setContentView(rootView);

        // Passes touches on the card to the touch handling this popup inherits.
        rootView.setOnTouchListener(this);
    }

    /**
     * Removes the subscription the constructor made for events 9203 and 9204; after this, follow
     * results no longer update the card.
     */
    public void unregister() {
        EventDispatcher.getInstance().unsubscribe(this);
    }

    /**
     * Looks up each view once; the action bar starts visible and updateRoleButtons trims it per
     * mode.
     */
    private void initViews() {
        closeButton = (ImageView) rootView.findViewById(R.id.kroom_card_close_iv);

        avatarView = (RoundImageView) rootView.findViewById(R.id.kroom_card_avatar_riv);
        nickView = (TextView) rootView.findViewById(R.id.kroom_card_nick_tv);

        singerTitleView = (ImageView) rootView.findViewById(R.id.kroom_card_singerTitlelv_iv);
        singerLevelView = (ImageView) rootView.findViewById(R.id.kroom_card_singerlv_iv);

        fansView = (TextView) rootView.findViewById(R.id.kroom_card_fans_tv);
        areaView = (TextView) rootView.findViewById(R.id.kroom_card_area_tv);
        uidView = (TextView) rootView.findViewById(R.id.kroom_card_uid_tv);

        descView = (TextView) rootView.findViewById(R.id.kroom_card_desc_tv);

        bottomLayout = (LinearLayout) rootView.findViewById(R.id.kroom_card_bottom_Llayout);
        commentView = (TextView) rootView.findViewById(R.id.kroom_card_comment_tv);
        focusView = (TextView) rootView.findViewById(R.id.kroom_card_focus_tv);
        managerView = (TextView) rootView.findViewById(R.id.kroom_card_manager_tv);
        muteView = (TextView) rootView.findViewById(R.id.kroom_card_mute_tv);

        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the actions allowed in the given mode: 1 hides the whole action bar, 2 and 3 hide
     * manager and mute, 4 shows mute only, 5 shows manager only, and other values change nothing.
     * Mode 4 reads userInfo, so it must be set first; a target whose role is 2000 gets the
     * cancel-ban label, any other role gets the ban label.
     */
    private void updateRoleButtons(int role) {
        switch (role) {
            // own card: no actions
            case 1:
                bottomLayout.setVisibility(View.GONE);
                break;
            case 2:
            case 3:
                managerView.setVisibility(View.GONE);
                muteView.setVisibility(View.GONE);
                break;
            case 4:
                managerView.setVisibility(View.GONE);
                muteView.setVisibility(View.VISIBLE);
                if (userInfo.getRole() == 2000) {
                    muteView.setText(R.string.cancel_ban_to_post);
                } else {
                    muteView.setText(R.string.ban_to_post);
                }
                break;
            case 5:
                managerView.setVisibility(View.VISIBLE);
                muteView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);

        avatarView.setOnClickListener(this);

        commentView.setOnClickListener(this);
        focusView.setOnClickListener(this);
        managerView.setOnClickListener(this);
        muteView.setOnClickListener(this);
    }

    /**
     * A null zone is taken to mean the info is incomplete and needs a fetch; with a zone the info
     * is bound as it is.
     */
    public void showUser(KRoomUserInfo info) {
        if (info.getPropers().getZone() == null) {
            LoadingDialog2.show(activity, R.string.loading);
            if (NetworkUtils.isNetworkConnected()) {
                // Passes this popup as the callback. A non-null return is bound right away and
                // closes the loading dialog here, while a null return leaves the dialog open until
                // onUserInfo runs; userInfo is set to the incoming info first so that path has an
                // object to update.
                UserInfo outInfo = UserInfoManager.getInstance().getUserInfo(info.getUid(), this, null);
                userInfo = info;
                if (outInfo != null) {
                    userInfo = KRoomUserInfo.convertKroomFromUserInfo(info, outInfo);
                    bindUserInfo(userInfo);
                    LoadingDialog2.dismiss();
                }
            } else {
                // Offline, nothing is bound and the card keeps whatever it showed before.
                ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                LoadingDialog2.dismiss();
            }
        } else {
            bindUserInfo(info);
        }
    }

    public void bindUserInfo(KRoomUserInfo info) {
        userInfo = info;
        ImageLoader.getInstance().displayImage(userInfo.getAvatar(), avatarView, HSingApplication.loginOptions);
        nickView.setText(info.getNick());
        // getIdentifier returns 0 when no drawable of that name exists, and
        // setBackgroundResource(0) then clears the background instead of failing.
        int singerlvId = HSingApplication.getInstance().getResources()
            .getIdentifier("song_friends_o" + PagingUtils.pageCount(info.getSingerLv()), "drawable", HSingApplication.getInstance()
                .getPackageName());
        singerLevelView.setBackgroundResource(singerlvId);
        // The title icon name uses the raw title level, whereas the level icon above goes through
        // PagingUtils.pageCount.
        int singerTitlelvId = HSingApplication.getInstance().getResources()
            .getIdentifier("song_friends_" + info.getSingerTitleLv(), "drawable", HSingApplication.getInstance()
                .getPackageName());
        singerTitleView.setBackgroundResource(singerTitlelvId);

        fansView.setText(String.format(HSingApplication.getInstance().getString(R.string.fans_count_d2), info
            .getFansNum()));
        areaView.setText(info.getZone());
        uidView.setText(String.format(HSingApplication.getInstance().getString(R.string.uid_d), info.getUid()));
        if (TextUtils.isEmpty(info.getSign())) {
            descView.setText(R.string.no_sign);
        } else {
            descView.setText(info.getSign());
        }

        // map the viewer's room role to the card mode
        KRoomUserInfo userSelf = KRoomJNI.getRoomUser(HSingApplication.getInstance().getUid());
        switch (userSelf.getRole()) {
            case 10:
                role = 2;
                break;
            case 300:
                role = 3;
                break;
            case 400:
                role = 4;
                break;
            case 500:
                role = 5;
                break;
            default:
                role = 2;
                break;
        }
        if (info.getUid() == userSelf.getUid()) {
            role = 1;
        }

        // Needed because an earlier mode 1 card may have hidden the bar, and updateRoleButtons
        // only ever hides it.
        bottomLayout.setVisibility(View.VISIBLE);
        updateRoleButtons(role);
        updateFocusButton(info.getUid());

        refresher.onRefresh();
    }

    /**
     * Chooses one of three looks from FriendManager: followed and a friend shows the mutual-follow
     * icon and text, followed only shows the already-following look, and not followed shows the
     * follow prompt in the action bar color. onEvent draws the same looks after a request
     * completes.
     */
    public void updateFocusButton(int uid) {
        boolean isFocused = FriendManager.getInstance().isFocused(uid);
        boolean isFriend = FriendManager.getInstance().isFriend(uid);
        if (isFocused) {
            Drawable drawable;
            if (isFriend) {
                drawable = HSingApplication.getInstance().getResources()
                    .getDrawable(R.drawable.kroom_focused_each);
                // setCompoundDrawables uses the drawable's bounds as given, so a 16 dp square is
                // set first; without bounds the icon would have zero size.
                drawable.setBounds(new Rect(0, 0, DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 16),
                                            DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 16)));
                focusView.setCompoundDrawables(drawable, null, null, null);
                focusView.setCompoundDrawablePadding(DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 3.33f));
                focusView.setText(R.string.each_focus);
                focusView.setTextColor(Color.parseColor("#262626"));
            } else {
                drawable = HSingApplication.getInstance().getResources()
                    .getDrawable(R.drawable.kroom_has_foucsed);
                drawable.setBounds(new Rect(0, 0, DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 16),
                                            DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 16)));
                focusView.setCompoundDrawables(drawable, null, null, null);
                focusView.setCompoundDrawablePadding(DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 3.33f));
                focusView.setText(R.string.already_focus);
                focusView.setTextColor(Color.parseColor("#262626"));
            }
        } else {
            Drawable drawable = HSingApplication.getInstance().getResources()
                .getDrawable(R.drawable.kroom_add_focus);
            drawable.setBounds(new Rect(0, 0, DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 16),
                                        DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 16)));
            focusView.setCompoundDrawables(drawable, null, null, null);
            focusView.setCompoundDrawablePadding(DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 3.33f));
            focusView.setText(R.string.focus);
            focusView.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.bg_actionbar));
        }

    }

    /**
     * Receives taps on manager, mute, avatar and comment; onClick calls it without a null check.
     */
    public void setListener(OnUserIntListener listener) {
        this.listener = listener;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Calls setWindowAlpha with 0.6 only after the popup is on screen.
        setWindowAlpha(0.6f);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kroom_card_close_iv:
                // The isShowing check keeps dismiss from running on a card that is already closed.
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.kroom_card_manager_tv:
            case R.id.kroom_card_mute_tv:
            case R.id.kroom_card_avatar_riv:
            case R.id.kroom_card_comment_tv:
                // Forwards the tapped view id with the bound user so the listener can tell the
                // actions apart.
                listener.onUserInt(v.getId(), userInfo);
                break;
            case R.id.kroom_card_focus_tv:
                final int uid = userInfo.getUid();
                // A followed user goes through a confirmation dialog first; an unfollowed one is
                // followed at once when the network is up, and the result comes back to onEvent as
                // 9203.
                if (FriendManager.getInstance().isFocused(uid)) {
                    showUnfollowDialog(uid);
                } else {
                    if (NetworkUtils.isNetworkConnected()) {
                        FriendManager.getInstance().focus(uid, 9203);
                    } else {
                        ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The positive button unfollows the given uid through UnfollowConfirmListener; the negative
     * one only cancels the dialog.
     */
    private ConfirmDialog createUnfollowDialog(int uid) {
        unfollowDialog = new ConfirmDialog(activity);
        unfollowDialog.setGravity(Gravity.CENTER);
        unfollowDialog.setMessage(R.string.cancel_focus_tip1);
        unfollowDialog.setPositiveButton(HSingApplication.getInstance().getResources().getString(R.string.cancel_focus),
                          new UnfollowConfirmListener(this, uid));
        unfollowDialog.setNegativeButton(HSingApplication.getInstance().getString(R.string.continue_focus),
                          new KeepFocusListener(this));
        return unfollowDialog;
    }

    /**
     * A fresh dialog is built on every call, so the isShowing check runs against the newly created
     * one.
     */
    public void showUnfollowDialog(int uid) {
        unfollowDialog = createUnfollowDialog(uid);
        if (!unfollowDialog.isShowing()) {
            unfollowDialog.show();
        }
    }

    @Override
    public void onEvent(EventDispatcher.Event e) {
        switch (e.id) {
            case 9203:
                if (e.cacheHit) {
                    Drawable drawable;
                    int uid = (Integer) e.tag;
                    boolean is_friend = FriendManager.getInstance().isFriend(uid);
                    if (is_friend) {// each focus
                        drawable = HSingApplication.getInstance().getResources()
                            .getDrawable(R.drawable.kroom_focused_each);
                        drawable.setBounds(new Rect(0, 0, DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 16),
                                                    DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 16)));
                        focusView.setCompoundDrawables(drawable, null, null, null);
                        focusView.setCompoundDrawablePadding(DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),
                                                                                       3.33f));
                        focusView.setText(R.string.each_focus);
                        focusView.setTextColor(Color.parseColor("#262626"));
                    } else {
                        drawable = HSingApplication.getInstance().getResources()
                            .getDrawable(R.drawable.kroom_has_foucsed);
                        drawable.setBounds(new Rect(0, 0, DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 16),
                                                    DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 16)));
                        focusView.setCompoundDrawables(drawable, null, null, null);
                        focusView.setCompoundDrawablePadding(DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),
                                                                                       3.33f));
                        focusView.setText(R.string.already_focus);
                        focusView.setTextColor(Color.parseColor("#262626"));
                    }

                } else {
                    ToastUtils.show(HSingApplication.getInstance(), R.string.fail_focus);
                }
                break;
            case 9204:
                // A successful unfollow returns the button to the follow prompt, since neither
                // followed look applies any more.
                if (e.cacheHit) {
                    Drawable drawable = HSingApplication.getInstance().getResources()
                        .getDrawable(R.drawable.kroom_add_focus);
                    drawable.setBounds(new Rect(0, 0, DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 16),
                                                DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 16)));
                    focusView.setCompoundDrawables(drawable, null, null, null);
                    focusView.setCompoundDrawablePadding(DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 3.33f));
                    focusView.setText(R.string.focus);
                    focusView.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.bg_actionbar));
                } else {
                    ToastUtils.show(HSingApplication.getInstance(), R.string.fail_cancel_focus);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserInfo(boolean isSuccess, UserInfo userInfoRet, Object extra) {
        LoadingDialog2.dismiss();
        if (isSuccess) {
            KRoomUserInfo.convertKroomFromUserInfo(userInfo, userInfoRet);
            bindUserInfo(userInfo);
            refresher.onRefresh();
        } else {
            ToastUtils.show(HSingApplication.getInstance(), R.string.load_error);
        }
    }

    /**
     * These two switch the mute label without rebinding; they set the same texts updateRoleButtons
     * picks for mode 4.
     */
    public void showCancelBanText() {
        if (this != null && muteView != null) {
            muteView.setText(R.string.cancel_ban_to_post);
        }
    }

    public void showBanText() {
        if (this != null && muteView != null) {
            muteView.setText(R.string.ban_to_post);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refresher = listener;
    }

    /**
     * Called after each bind so the owner can react to the card's new content.
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }
}
