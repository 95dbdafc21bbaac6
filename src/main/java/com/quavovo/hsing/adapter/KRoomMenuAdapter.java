/*
 * Feeds a list of room members where each entry is either an Integer head row showing an online
 * count or a KRoomUserInfo row with avatar, nick, role label and two level badges. getItemViewType
 * picks the row kind from the entry's class. getView inflates the matching layout only when no
 * recycled view is available, and keeps that layout's children in a MenuViewHolder stored as the
 * view's tag. The list is kept as given, not copied, so getCount and getView always read its
 * current contents.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.PagingUtils;
import com.quavovo.hsing.views.RoundImageView;

import java.util.ArrayList;

public class KRoomMenuAdapter extends BaseAdapter {

    /**
     * The application instance, not an activity, is the context used for inflation and drawable
     * lookups.
     */
    private Context context = HSingApplication.getInstance();
    private ArrayList<Object> items;

    /**
     * Only the length of this array is read, which fixes the number of row kinds at two to match
     * the 0 and 1 from getItemViewType.
     */
    int viewTypes[] = {0, 1};

    public KRoomMenuAdapter(ArrayList<Object> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // Any entry that is not a KRoomUserInfo counts as a head row (type 0), and getView casts
        // head entries to Integer, so they must be Integers.
        Object item =  items.get(position);
        int viewType = 1;
        if (item instanceof Integer || !(item instanceof KRoomUserInfo)) {
            viewType = 0;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypes.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Object item = items.get(position);
        int itemType = getItemViewType(position);

        MenuViewHolder holder;

        if(convertView == null){
            holder = new MenuViewHolder();
            if(itemType == 0){
                convertView = LayoutInflater.from(context).inflate(R.layout.ktv_right_menu_head, parent, false);
                holder.countView = (TextView) convertView.findViewById(R.id.list_item_nick_tv);
            }else if(itemType == 1){
                convertView = LayoutInflater.from(context).inflate(R.layout.ktv_right_menu_item, parent, false);
                holder.avatarView = (RoundImageView) convertView.findViewById(R.id.kroom_right_avatar_riv);
                holder.nameView = (TextView) convertView.findViewById(R.id.kroom_right_name_tv);
                holder.roleView = (TextView) convertView.findViewById(R.id.kroom_right_identity_tv);
                holder.singerLvView = (ImageView) convertView.findViewById(R.id.kroom_right_singerlv_iv);
                holder.singerTitleView = (ImageView) convertView.findViewById(R.id.kroom_right_singerTitlelv_iv);
            }

            convertView.setTag(holder);
        }else{
            holder = (MenuViewHolder) convertView.getTag();
        }

        if (itemType == 0) {
            holder.countView.setAlpha(0.95f);
            // The Integer entry fills the online_num_d format, e.g. an entry of 12 puts 12 in its
            // number slot.
            holder.countView.setText(String.format(HSingApplication.getInstance().getString(R.string.online_num_d), (Integer ) item));

        } else if (itemType == 1) {
            KRoomUserInfo userInfo = (KRoomUserInfo) item;

            holder.nameView.setText(userInfo.getNick());
            // Role codes 300, 400 and 500 show the kroom_vip, kroom_admin and kroom_owner labels.
            // Any other code hides the label explicitly, because a recycled row may still show the
            // previous member's label.
            switch (userInfo.getRole()) {
                case 300:
                    holder.roleView.setVisibility(View.VISIBLE);
                    holder.roleView.setText(R.string.kroom_vip);
                    break;
                case 400:
                    holder.roleView.setVisibility(View.VISIBLE);
                    holder.roleView.setText(R.string.kroom_admin);
                    break;
                case 500:
                    holder.roleView.setVisibility(View.VISIBLE);
                    holder.roleView.setText(R.string.kroom_owner);
                    break;
                default:
                    holder.roleView.setVisibility(View.GONE);
                    break;
            }

            // Clearing the image and setting the default background before the asynchronous load
            // keeps a recycled row from showing the previous member's avatar.
            holder.avatarView.setImageDrawable(null);
            holder.avatarView.setBackgroundResource(R.drawable.login_ic_hp_nor);
            ImageLoader.getInstance().displayImage(userInfo.getAvatar(),holder.avatarView,HSingApplication.loginOptions);
            String  singerlvBg = "song_friends_o" + PagingUtils.pageCount( userInfo.getSingerLv());
            // The badge drawable is found by name at run time, and if no drawable has that name
            // getIdentifier returns 0, which leaves no background.
            holder.singerLvView.setBackgroundResource(context.getResources().getIdentifier(singerlvBg,"drawable",context.getPackageName()));
            // The title badge name appends the raw title level, so level 3 looks up a drawable
            // named song_friends_3.
            String singerTitlelvBg = "song_friends_" + userInfo.getSingerTitleLv();
            holder.singerTitleView.setBackgroundResource(context.getResources().getIdentifier(singerTitlelvBg,"drawable",context.getPackageName()));
        }

        return convertView;
    }

    /**
     * A head row fills only countView, and a member row fills every field except countView.
     */
    public class MenuViewHolder {
        RoundImageView avatarView;
        TextView countView;
        TextView roleView;
        TextView nameView;
        ImageView singerLvView;
        ImageView singerTitleView;
    }

}
