/*
 * Lists users with their follow state in a RecyclerView, on top of LoadMoreAdapter, which takes
 * the items through setItems and returns them through getItem. Every item uses one row layout; the
 * style fixed at construction goes to each holder and decides the follow button's size. A row
 * shows the avatar with a VIP tag, the nick, the zone, the fan count and a follow button whose
 * look depends on isFocus and isEachFocus. A user without mUserInfo gets a blanked row instead.
 * The adapter handles clicks itself, tagging views with their position at bind time and routing
 * each tap to one of two optional callbacks.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.FocusUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class FocusUsersAdapter extends LoadMoreAdapter<FocusUser> implements View.OnClickListener {

    private Context context = HSingApplication.getInstance();
    private LayoutInflater inflater = LayoutInflater.from(context);
    private FocusClickListener focusClickListener;
    private FocusActionListener actionListener;
    /**
     * Passed to each FocusUserHolder: 2 shrinks the action button to a 24dp square, and any other
     * value keeps the layout's size.
     */
    private int style;

    public FocusUsersAdapter(ArrayList<FocusUser> items, int style) {
        this.style = style;
        setItems(items);
    }

    @Override
    protected int getItemType(int position) {
        // Every item gets the same fixed type, so createItemViewHolder ignores viewType and always
        // inflates the one layout.
        return -101;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View contactView = inflater.inflate(R.layout.search_userinfo_item, parent, false);
        return new FocusUserHolder(contactView, style);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        FocusUserHolder hold = (FocusUserHolder) holder;
        FocusUser user = getItem(position);
        // A user with no mUserInfo gets a blank row instead of the recycled row's old data.
        if (user.mUserInfo != null) {
            bindFocusUser(hold, user, position);
        } else {
            clearFocusUser(hold);
        }
    }

    /**
     * The setClickable(false) here is undone by setOnClickListener when a user with info is later
     * bound to this holder.
     */
    private void clearFocusUser(FocusUserHolder hold) {
        hold.avatar.setAvatar(null);
        hold.nick.setText("");
        hold.zone.setText("");
        hold.fans.setText("");
        hold.action.setBackgroundColor(Color.TRANSPARENT);
        hold.action.setText("");
        hold.itemView.setClickable(false);
    }

    private void bindFocusUser(FocusUserHolder hold, FocusUser user, int position) {
        UserInfo userInfo = user.mUserInfo;
        hold.avatar.setAvatarUrl(userInfo.headImg);
        hold.avatar.setVipTag(userInfo.isVip(), userInfo.mVipLevel);
        hold.nick.setNickText(userInfo.nick, userInfo.isVip());
        // An empty zone, or the literal text "null", falls back to a fixed string resource.
        if(TextUtils.isEmpty(userInfo.zone) || userInfo.zone.equals("null")){
            hold.zone.setText(R.string.taibei_city);
        } else {
            hold.zone.setText(userInfo.zone);
        }
        // The label and the count are joined directly, e.g. a fansNum of 12 is appended as "12"
        // after the fans_num text.
        hold.fans.setText(context.getString(R.string.fans_num) + userInfo.fansNum);
        // Followed users get a centered gray label with no icon, reading each_focus for a mutual
        // follow and already_focus otherwise. Unfollowed users get the orange button with an
        // 11.67dp icon to the left of the text.
        if (user.isFocus) {
            hold.action.setGravity(Gravity.CENTER);
            hold.action.setCompoundDrawables(null, null, null, null);
            if (user.isEachFocus) {
                hold.action.setText(R.string.each_focus);
                hold.action.setBackgroundResource(R.drawable.shape_gray_stroke_4dp);
                hold.action.setTextColor(context.getResources().getColor(R.color.gray));
            } else {
                hold.action.setText(R.string.already_focus);
                hold.action.setBackgroundResource(R.drawable.shape_gray_stroke_4dp);
                hold.action.setTextColor(context.getResources().getColor(R.color.gray));
            }
        } else {
            hold.action.setGravity(Gravity.CENTER_VERTICAL);
            Drawable addFocus = HSingApplication.getInstance().getResources().getDrawable(R.drawable.add_focus_white);
            addFocus.setBounds(new Rect(0, 0, DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 11.67f), DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 11.67f)));
            hold.action.setCompoundDrawables(addFocus, null, null, null);
            hold.action.setCompoundDrawablePadding(DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 4));
            hold.action.setText(R.string.add_focus);
            hold.action.setBackgroundResource(R.drawable.selector_orange_click_btn);
            hold.action.setTextColor(context.getResources().getColor(R.color.pure_white));
        }
        // The button and the row are tagged and wired separately, each only when its own callback
        // exists at bind time.
        if (actionListener != null) {
            hold.action.setTag(position);
            hold.action.setOnClickListener(this);
        }

        if (focusClickListener != null) {
            hold.itemView.setTag(position);
            hold.itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Routing is by view class: a clicked TextView goes to the action callback and any other
        // view to the row callback, and both read the position stored as the tag at bind time.
        if (v instanceof TextView) {
            int position = (Integer) v.getTag();
            if (actionListener != null) {
                actionListener.onActionClick(v, position);
            }
        } else {
            int position = (Integer) v.getTag();
            if (focusClickListener != null) {
                focusClickListener.onFocusClick(v, position);
            }
        }


    }

    public void setFocusClickListener(FocusClickListener focusClickListener) {
        this.focusClickListener = focusClickListener;
    }

    public void setActionListener(FocusActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private static class FocusUserHolder extends RecyclerView.ViewHolder {

        GiftSenderView avatar;
        UserNickTextView nick;
        TextView zone, fans;
        DrawableCenterTextView action;

        /**
         * In style 2 the action's params are cast to RelativeLayout.LayoutParams, so the action's
         * parent must be a RelativeLayout, or the cast throws.
         */
        public FocusUserHolder(View inflate, int style) {
            super(inflate);
            avatar = (GiftSenderView) inflate.findViewById(R.id.search_userinfo_item_head_img);
            nick = (UserNickTextView) inflate.findViewById(R.id.search_userinfo_item_name);
            zone = (TextView) inflate.findViewById(R.id.search_userinfo_item_zone);
            fans = (TextView) inflate.findViewById(R.id.search_userinfo_item_fans);
            action = (DrawableCenterTextView) inflate.findViewById(R.id.search_userinfo_item_action_tv);
            if (style == 2) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) action.getLayoutParams();
                params.width = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 24);
                params.height = params.width;
                action.setLayoutParams(params);
            }
        }

    }

    /**
     * Receives taps on a whole user row.
     */
    public interface FocusClickListener {
        void onFocusClick(View v, int position);
    }

    /**
     * Receives taps on a row's follow button.
     */
    public interface FocusActionListener {
        void onActionClick(View v, int position);
    }

}
