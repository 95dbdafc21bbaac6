/*
 * Lists the users of one room category chosen by type, each with avatar, nickname and two badge
 * icons, and opens a menu to revoke a user's role. Binding attaches ItemClickListener and
 * ActionClickListener, each given this adapter, to a row's cancel area and user area, with the row
 * position as their tag. showCancelDialog builds the menu and records the user's role for getRole.
 * The context it uses is captured in onCreateViewHolder, so it only works once a holder has been
 * created.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.PagingUtils;
import com.quavovo.hsing.views.ActionMenu;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class RoomUserAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<KRoomUserInfo> users;
    /**
     * Taken from the parent in onCreateViewHolder; binding and showCancelDialog both use it.
     */
    private Context context;
    int type;
    private Boolean showCancel;
    /**
     * Role of the user last passed to showCancelDialog; 0 until then.
     */
    private int role = 0;
    OnIntPairListener listener;
    /**
     * Last menu shown; dismissDialog only drops this reference.
     */
    ActionMenu dialog;

    public RoomUserAdapter(ArrayList<KRoomUserInfo> users, boolean showCancel, int type, OnIntPairListener listener) {
        this.users = users;
        this.showCancel = showCancel;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(
                R.layout.kroom_adminvip_user_item, viewGroup, false);
        RoomUserHolder holder = new RoomUserHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        KRoomUserInfo data = users.get(position);
        RoomUserHolder userHolder = (RoomUserHolder) holder;
        ImageLoader.getInstance().displayImage(
                data.getAvatar(), userHolder.portraitView, HSingApplication.loginOptions);
        userHolder.nameText.setText(data.getNick());
        // Badge drawables are looked up by name; getIdentifier returns 0 when nothing matches, and
        // the icon is then made INVISIBLE so the row keeps its layout space.
        int singerTitleId = context.getResources().getIdentifier("song_friends_" + data.getSingerTitleLv(), "drawable", context.getPackageName());
        if (singerTitleId != 0) {
            userHolder.singerTitleIcon.setBackgroundResource(singerTitleId);
            userHolder.singerTitleIcon.setVisibility(View.VISIBLE);
        } else {
            userHolder.singerTitleIcon.setVisibility(View.INVISIBLE);
        }
        // The level badge name joins the song_friends_o prefix with PagingUtils.pageCount of the
        // singer level.
        int levelId = context.getResources().getIdentifier("song_friends_o" + PagingUtils.pageCount(data.getSingerLv()), "drawable", context.getPackageName());
        if (levelId != 0) {
            userHolder.levelIcon.setBackgroundResource(levelId);
            userHolder.levelIcon.setVisibility(View.VISIBLE);
        } else {
            userHolder.levelIcon.setVisibility(View.INVISIBLE);
        }
        // type 2: blacklist
        if (type == 2) {
            userHolder.cancelLayout
                    .setVisibility(View.VISIBLE);
        } else if (showCancel) {
            userHolder.cancelLayout
                    .setVisibility(View.VISIBLE);
        } else {
            userHolder.cancelLayout.setVisibility(View.INVISIBLE);
        }

        userHolder.cancelLayout
                .setTag(position);
        // New listeners are created on every bind, each holding this adapter; the clicked view's
        // tag carries the position.
        userHolder.cancelLayout
                .setOnClickListener(new ItemClickListener(this));
        userHolder.userLayout.setTag(position);
        userHolder.userLayout.setOnClickListener(new ActionClickListener(this));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Picks the revoke label for the type, e.g. type 1 gives cancel_vip; for any other type resId
     * stays 0 and the menu holds only the cancel entry.
     */
    final void showCancelDialog(int position) {
        KRoomUserInfo user = users.get(position);
        role = user.getRole();
        int resId = 0;
        // type 0: admins, 1: VIPs, 2: blacklist
        if (type == 0) {
            resId = R.string.cancel_manager;
        } else if (type == 1) {
            resId = R.string.cancel_vip;
        } else if (type == 2) {
            resId = R.string.cancel_black;
        }
        List<ListDialogs.ListItem> items = new ArrayList<ListDialogs.ListItem>();
        if (resId != 0) {
            items.add(new ListDialogs.ListItem(context.getString(resId), false, 0));
        }
        items.add(new ListDialogs.ListItem(context.getString(R.string.cancel), false, 0));
        // RoleMenuClickListener gets both this adapter and the user, so the choice applies to the
        // user captured here.
        dialog = ListDialogs.createListDialog(context, items, new RoleMenuClickListener(this, user));
        dialog.show();
    }

    public class RoomUserHolder extends RecyclerView.ViewHolder {
        private View userLayout;
        private RoundImageView portraitView;
        private TextView nameText;
        private ImageView singerTitleIcon;
        private ImageView levelIcon;
        private View cancelLayout;
        private ImageView cancelOrder;

        public RoomUserHolder(View itemView) {
            super(itemView);
            userLayout = itemView.findViewById(R.id.user_layout);
            portraitView = (RoundImageView) itemView
                    .findViewById(R.id.user_portrait_iv);
            nameText = (TextView) itemView.findViewById(R.id.user_name_tv);
            singerTitleIcon = (ImageView) itemView
                    .findViewById(R.id.user_singer_title_iv);
            levelIcon = (ImageView) itemView.findViewById(R.id.user_level_iv);
            cancelLayout = itemView
                    .findViewById(R.id.cancel_layout);
            cancelOrder = (ImageView) itemView.findViewById(R.id.cancel_order);
        }

    }

    public int getRole() {
        return role;
    }

    /**
     * Clears the stored menu reference without dismissing the menu.
     */
    public void dismissDialog() {
        dialog = null;
    }
}
