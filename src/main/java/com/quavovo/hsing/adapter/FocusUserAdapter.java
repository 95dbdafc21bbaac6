/*
 * Feeds a list of FocusUser rows into an AdapterView. Each row shows the user's nick, avatar and a
 * focus icon, plus either a fans-and-zone line or the fbName line, chosen by whether fbName is
 * empty. getView binds a recycled ViewHolder and stores the row position as a tag on two clickable
 * layouts. onClick reads that tag back and hands the clicked view id and position to the
 * OnIntPairListener given in the constructor, so the caller decides what each click does.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.FocusUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class FocusUserAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * The backing list is held by reference, and getCount and getItem read it directly, so the
     * caller must call notifyDataSetChanged after changing it.
     */
    private ArrayList<FocusUser> users;
    private Context context;
    /**
     * Receives the pair (view id, position) for every click on a row's whole layout or its focus
     * layout.
     */
    private OnIntPairListener listener;

    public FocusUserAdapter(Context context, ArrayList<FocusUser> users, OnIntPairListener listener){
        this.context = context;
        this.users = users;
        this.listener = listener;
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are inflated and looked up only when no recycled row is offered; a reused
        // row carries its ViewHolder in its plain tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.list_item_recom_focus, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.totalLayout = (RelativeLayout) convertView.findViewById(R.id.item_recom_total_layout);
            viewHolder.focusLayout = (RelativeLayout) convertView.findViewById(R.id.item_recom_focus_rlayout);
            viewHolder.fansLayout = (LinearLayout) convertView.findViewById(R.id.item_recom_fans_layout);
            viewHolder.fbLayout = (LinearLayout) convertView.findViewById(R.id.item_recom_fb_layout);
            viewHolder.nickView = (UserNickTextView) convertView.findViewById(R.id.item_recom_name_tv);
            viewHolder.avatarView = (RoundImageView) convertView.findViewById(R.id.item_recom_avatar_riv);
            viewHolder.fansView = (TextView) convertView.findViewById(R.id.item_recom_fans_tv);
            viewHolder.zoneView = (TextView) convertView.findViewById(R.id.item_recom_zone_tv);
            viewHolder.focusIcon = (ImageView) convertView.findViewById(R.id.item_recom_focus_iv);
            viewHolder.fbView = (TextView) convertView.findViewById(R.id.item_recom_fb_tv);
            viewHolder.friendView = (TextView) convertView.findViewById(R.id.item_recom_friend_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FocusUser user = users.get(position);

        UserInfo mUserInfo = user.mUserInfo;

        viewHolder.totalLayout.setOnClickListener(this);
        // A keyed tag keeps the position out of this view's plain tag; onClick reads it back with
        // the same key.
        viewHolder.totalLayout.setTag(R.id.item_recom_total_layout,position);

        viewHolder.focusLayout.setOnClickListener(this);
        // The focus layout keeps the position in its plain tag, which the default branch of
        // onClick unboxes as an Integer.
        viewHolder.focusLayout.setTag(position);

        viewHolder.nickView.setNickText(mUserInfo.nick, mUserInfo.isVip());
        ImageLoader.getInstance().displayImage(mUserInfo.headImg, viewHolder.avatarView, HSingApplication.loginOptions);
        // Both branches set the icon, because a recycled row may still show the previous user's
        // state.
        if (user.isFocus)
            viewHolder.focusIcon.setBackgroundResource(R.drawable.recom_focus_remove);
        else
            viewHolder.focusIcon.setBackgroundResource(R.drawable.recom_focus_add);
        // An empty or null fbName shows the fans count and zone; otherwise only fbName is shown.
        // Each branch sets both visibilities, so a recycled row never shows both layouts.
        if(TextUtils.isEmpty(user.mUserInfo.fbName)) {
            viewHolder.fansLayout.setVisibility(View.VISIBLE);
            viewHolder.fbLayout.setVisibility(View.GONE);
            // fans_count_d3 serves as a format string, with fansNum as its one argument.
            viewHolder.fansView.setText(String.format(HSingApplication.getInstance().getResources().getString(R.string.fans_count_d3),mUserInfo.fansNum));
            viewHolder.zoneView.setText(mUserInfo.zone);
        }else {
            viewHolder.fansLayout.setVisibility(View.GONE);
            viewHolder.fbLayout.setVisibility(View.VISIBLE);
            viewHolder.friendView.setText(user.mUserInfo.fbName);
        }
        return convertView;
    }

    /**
     * Caches one inflated row's child views in the row's tag, so findViewById runs once per row.
     */
    static public class ViewHolder {
        RelativeLayout totalLayout;
        RelativeLayout focusLayout;
        LinearLayout fansLayout;
        LinearLayout fbLayout;
        UserNickTextView nickView;
        RoundImageView avatarView;
        TextView fansView;
        TextView zoneView;
        ImageView focusIcon;
        TextView fbView;
        TextView friendView;
    }

    @Override
    public void onClick(View v) {
        // The whole-row layout is matched by its id and keyed tag. Any other clicked view, here
        // the focus layout, must carry an Integer plain tag for the cast to succeed.
        switch (v.getId()){
            case R.id.item_recom_total_layout:
                listener.onIntPair(v.getId(),(int) v.getTag(R.id.item_recom_total_layout));
                break;
            default:
                listener.onIntPair(v.getId(),(Integer)v.getTag());
                break;
        }
    }

}
