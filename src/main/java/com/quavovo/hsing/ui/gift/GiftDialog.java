/*
 * Bottom popup that wraps the gift picker, shows the user's balance and coins, and sends the
 * chosen gift for the song the media service currently holds. The picker reports its selection as
 * event 10001, which is stored in selectedGift and selectedCount. The send button runs network,
 * selection, balance and VIP checks before calling GiftManager. The outcome comes back
 * asynchronously through onSendResult, which refreshes the balance and posts event 10002 on
 * success. The constructor registers with GiftManager and EventDispatcher, so release must be
 * called to undo those registrations and drop the activity.
 */
package com.quavovo.hsing.ui.gift;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.ToastUtils;
import com.quavovo.hsing.views.kroomcard.BottomPopupWindow;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftDialog extends BottomPopupWindow implements View.OnClickListener, EventDispatcher.EventListener, GiftManager.GiftCallback {

    private RelativeLayout rootLayout;

    private GiftInputLayout inputLayout;

    TextView balanceView;
    TextView coinView;
    private View countView;
    private TextView gotoPayView;
    private TextView sendView;

    private String balanceText;

    private LoadingDialog loadingDialog;

    private ConfirmDialog notEnoughDialog;

    private ConfirmDialog vipDialog;

    /**
     * Selection as last reported by the picker; a null gift means nothing is selected, and
     * selectedCount is then 0.
     */
    private FriendsSongMenuGiftItem selectedGift;
    private int selectedCount;

    public GiftDialog(Activity activity) {
        super(activity);

        // Listening starts before any view exists; release is the matching teardown, and without
        // it both GiftManager and EventDispatcher keep calling into this dialog.
        GiftManager.getInstance().addListener(this);
        EventDispatcher.getInstance().subscribe(this, 10001);

        // init root view
        LayoutInflater inflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (RelativeLayout) inflate.inflate(R.layout.gift_input_layout, null);
        setContentView(rootLayout);

        // init gift input layout
        inputLayout = (GiftInputLayout) rootLayout.findViewById(R.id.main_layout);
        inputLayout.initialize();
        inputLayout.setActivity(activity);
        rootLayout.setOnTouchListener(this);

        this.anchor = inputLayout;

        // init other views
        initViews();
    }
    
    /**
     * Undoes the constructor's registrations, dismisses any child dialogs, and has the picker drop
     * its own GiftManager listener and activity. Nulling activity makes GiftUserInfoListener
     * ignore a user-info reply that arrives afterwards.
     */
    public void release() {
        GiftManager.getInstance().removeListener(this);
        EventDispatcher.getInstance().unsubscribe(this);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (notEnoughDialog != null) {
            notEnoughDialog.dismiss();
            notEnoughDialog = null;
        }
        if (vipDialog != null) {
            vipDialog.dismiss();
            vipDialog = null;
        }
        if (inputLayout != null) {
            inputLayout.refresh();
        }
        activity = null;
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(activity);

        balanceView = (TextView) rootLayout.findViewById(R.id.gift_input_head_balance_tv);
        coinView = (TextView) rootLayout.findViewById(R.id.gift_input_head_coin_tv);
        // Cached values are shown at once; registerBalanceListener then fetches fresh user info
        // and overwrites them when it arrives.
        setBalance(UserInfoManager.getInstance().getCurrentUser().balance);
        setCoin(UserInfoManager.getInstance().getCurrentUser().coin);
        registerBalanceListener();
        gotoPayView = (TextView) rootLayout.findViewById(R.id.gift_input_head_gotopay_tv);
        gotoPayView.setOnClickListener(this);
        gotoPayView.setTag(0);

        sendView = (TextView) rootLayout.findViewById(R.id.bottom_layout_send_gift_tv);
        // The picker registers its own click listener on this same view while inflating; a view
        // keeps only one, so this later call routes send taps here.
        sendView.setOnClickListener(this);
        sendView.setTag(0);

        countView = rootLayout.findViewById(R.id.bottom_layout_gift_count_dct);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_layout_send_gift_tv:
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.show(activity, R.string.net_is_invalid_tip);
                    break;
                }
                if (selectedGift == null) {
                    ToastUtils.show(activity, R.string.please_select_gift);
                    break;
                }
                // COIN_NOT_ENOUGH only toasts, BALANCE_NOT_ENOUGH offers the wallet, and only
                // BOTH_ENOUGH can lead to a send; any other result does nothing.
                GiftManager.CheckResult c = GiftManager.getInstance().checkBalance(selectedGift, selectedCount);
                if (c == GiftManager.CheckResult.COIN_NOT_ENOUGH) {
                    ToastUtils.show(activity, R.string.error_10004);
                } else if (c == GiftManager.CheckResult.BALANCE_NOT_ENOUGH) {
                    showNotEnoughDialog();
                } else if (c == GiftManager.CheckResult.BOTH_ENOUGH) {
                    // A gift with isVip == 1 sent by a non-VIP user opens the join-VIP prompt,
                    // which is built once and then reused.
                    if (selectedGift.isVip == 1 && !UserInfoManager.getInstance().getCurrentUser().isVip()) {
                        if (vipDialog == null) {
                            vipDialog = createVipDialog();
                        }
                        vipDialog.show();
                    } else {
                        sendGift();
                    }
                }
                break;
            case R.id.gift_input_head_gotopay_tv:
                ActivityNavigator.openWallet((Context) activity);
                break;
        }
    }

    public void setBalance(int balance) {
        balanceText = String.format(activity.getString(R.string.balance_tatal_d), balance);
        balanceView.setText(balanceText);
    }

    public void setCoin(int coin) {
        String coinText = String.valueOf(coin);
        coinView.setText(coinText);
    }

    public void registerBalanceListener() {
        // Each call starts a new fetch with a new listener, and the reply updates both the balance
        // and the coin labels.
        UserInfoManager.getInstance().fetchMyselfInfo(new GiftUserInfoListener(this));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Clears the picker's highlight and resets its count label each time the popup closes.
        inputLayout.reset();
    }

    @Override
    public void onEvent(Event event) {
        switch (event.id) {
            case 10001:
                // A deselection posts nulls, which clear the selection here.
                if (event.payload != null && event.request != null) {
                    // payload is the quantity and request is the gift item, as posted by
                    // GiftInputLayout.postGift.
                    selectedCount = (Integer) event.payload;
                    selectedGift = (FriendsSongMenuGiftItem) event.request;
                } else {
                    clearSelection();
                }
                break;
        }
    }

    public void clearSelection() {
        selectedGift = null;
        selectedCount = 0;
    }

    private void showNotEnoughDialog() {
        if (notEnoughDialog == null) {
            notEnoughDialog = createNotEnoughDialog();
        }
        notEnoughDialog.show();
    }

    /**
     * Assigns the field as well as returning it, so the caller's assignment stores the same
     * instance.
     */
    private ConfirmDialog createNotEnoughDialog() {
        notEnoughDialog = new ConfirmDialog(activity);
        notEnoughDialog.setGravity(Gravity.CENTER);
        notEnoughDialog.setMessage(R.string.error_10022);
        notEnoughDialog.setNegativeButton(activity.getString(R.string.cancel), new CancelClickListener(this));
        notEnoughDialog.setPositiveButton(activity.getString(R.string.go_to_pay), new GoToPayClickListener(this));
        return notEnoughDialog;
    }

    private ConfirmDialog createVipDialog() {
        vipDialog = new ConfirmDialog(activity);
        vipDialog.setGravity(Gravity.CENTER);
        vipDialog.setMessage(R.string.error_10023);
        vipDialog.setNegativeButton(activity.getString(R.string.join_after), new GiftCancelListener(this));
        vipDialog.setPositiveButton(activity.getString(R.string.join_vip), new GiftRuleListener(this));
        return vipDialog;
    }

    private void sendGift() {
        // The recipient is the owner of the media service's current item; sending to oneself is
        // refused with a toast, and the popup stays open.
        SongFriendsCircleItem item = HSingApplication.getInstance().getMediaService().getCurrentItem();
        if (HSingApplication.getInstance().getUid() == item.mUserInfo.uid) {
            ToastUtils.makeText(activity, R.string.cannot_post_gift_to_self, Toast.LENGTH_SHORT).show();
        } else {
            loadingDialog.show();
            StringBuffer ext = new StringBuffer();
            String giftName = selectedGift.mName;
            int giftPrice = selectedGift.mPrice;
            int giftId = selectedGift.mId;
            // Extra data joined with "::" in the order count, gift name, song name, song id, item
            // uid, price, VIP flag; for example, 3 of a gift named Rose priced 10, for song 42 by
            // uid 7, gives 3::Rose::Song::42::7::10::0.
            ext.append(selectedCount).append("::").append(giftName).append("::")
                    .append(item.mSong.songName).append("::").append(item.mSong.SongId)
                    .append("::").append(item.mUid).append("::").append(giftPrice)
                    .append("::").append(selectedGift.isVip);
            // Gift id 0 marks the flower entry, which uses the separate flower request; every
            // other id goes through sendGift with that id.
            if (selectedGift.mId == 0) {
                GiftManager.getInstance().sendFlower(item.mSong.SongId, selectedCount, ext.toString());
            } else {
                GiftManager.getInstance().sendGift(item.mSong.SongId, selectedCount, giftId, ext.toString());
            }

            // The popup closes as soon as the request starts, and the loading dialog stays up
            // until onSendResult dismisses it.
            dismiss();
        }
    }

    @Override
    public void onGiftListLoaded(ArrayList<FriendsSongMenuGiftItem> flowers, ArrayList<FriendsSongMenuGiftItem> gifts) {
    }

    @Override
    public void onSendResult(int code, JSONObject jsobj, final int jsoncharmAdd, int cols, int givegift) {
        // Filled from the response's charmAdd key; it stays 0 when the key is absent or reading it
        // fails.
        int charmAdd = 0;
        if (loadingDialog != null) loadingDialog.dismiss();
        if (code == 0) {
            // On success the event carries givegift as its payload and the charm gain as its
            // request; it is posted after the toast.
            Event event = new Event(10002);
            registerBalanceListener();
            try {
                if (jsobj.has("charmAdd")) {
                    charmAdd = jsobj.getInt("charmAdd");
                    ToastUtils.show(activity, activity.getResources().getDrawable(R.drawable.ic_), null,
                            String.format(activity.getString(R.string.send_contribution_value),charmAdd));
                } else {
                    ToastUtils.show(activity, activity.getResources().getDrawable(R.drawable.ic_), null,
                            activity.getString(R.string.friends_song_operator_gift_success));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            event.payload = givegift;
			event.request = charmAdd;
            EventDispatcher.getInstance().post(event);
        } else if (code == 10022) { // balance not enough
            showNotEnoughDialog();
        } else {
            // Any other code is turned into a message by HttpHelper2 and shown as a toast.
            String msg = HttpHelper2.getErrorMessage(code);
            ToastUtils.show(activity, msg);
        }
    }

}
