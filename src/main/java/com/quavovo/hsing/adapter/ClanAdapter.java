/*
 * Feeds a ListView of clans: each row, built from list_item_hot_clan, shows a clan's name, avatar,
 * level, member count, work count and description. Rows reuse a ClanViewHolder stored as the view
 * tag. A tap on a row reports the row layout's id and the row's list position to the
 * OnIntPairListener given at construction.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;

public class ClanAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<Clan> clans;
    /**
     * Used only to look up the fallback description text; the inflater and the other strings come
     * from the application instance.
     */
    private Context context;
    /**
     * Receives (view id, position) pairs from onClick and must be non-null, since onClick calls it
     * without a check.
     */
    private OnIntPairListener listener;
    private int mode;


    public ClanAdapter(Context context, ArrayList<Clan> clans, OnIntPairListener listener, int mode) {
        this.context = context;
        this.clans = clans;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public Object getItem(int position) {
        return clans.get(position);
    }


    @Override
    public long getItemId(int id) {
        // The id is just the position passed in.
        return id;
    }


    @Override
    public int getCount() {
        // Expects a non-null list; a null one throws here.
        return clans.size();
    }


    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    public static class ClanViewHolder {
        RelativeLayout layout;
        TextView nameView;
        TextView levelView;
        RoundImageView1 avatarView;
        TextView memberNumView;
        TextView workNumView;
        TextView signView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ClanViewHolder holder;
        // A null view means no recycled row is available, so one is inflated and its children are
        // cached in a new holder; otherwise the holder set earlier as the tag is reused.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(HSingApplication.getInstance());
            view = inflater.inflate(R.layout.list_item_hot_clan, parent, false);
            holder = new ClanViewHolder();
            holder.layout = (RelativeLayout) view.findViewById(R.id.item_clan_total_layout);
            holder.nameView = (TextView) view.findViewById(R.id.item_clan_name_tv);
            holder.avatarView = (RoundImageView1) view.findViewById(R.id.item_clan_avatar_riv);
            holder.levelView = (TextView) view.findViewById(R.id.item_clan_level_tv);
            holder.memberNumView = (TextView) view.findViewById(R.id.item_member_num_tv);
            holder.workNumView = (TextView) view.findViewById(R.id.item_work_num_tv);
            holder.signView = (TextView) view.findViewById(R.id.item_clan_sign_tv);
            view.setTag(holder);
        } else {
            holder = (ClanViewHolder) view.getTag();
        }

        Clan clan = clans.get(position);
        // The listener and position tag are set on every bind, because a recycled row may have
        // shown a different position before.
        holder.layout.setOnClickListener(this);
        // The position is stored with the layout's own id as the key, which is the same key
        // onClick reads back.
        holder.layout.setTag(R.id.item_clan_total_layout, position);
        holder.nameView.setText(clan.getFamilyname());
        ImageLoader.getInstance().displayImage(clan.getAvatar(), holder.avatarView, HSingApplication.clanOptions);
        // level_d, member_s and work_s are format strings; each count from the clan is passed into
        // its string through String.format.
        holder.levelView.setText(String.format(HSingApplication.getInstance().getResources().getString(R.string.level_d), clan.getmClanLv()));
        holder.memberNumView.setText(String.format(HSingApplication.getInstance().getResources().getString(R.string.member_s), clan.getMember_num()));
        holder.workNumView.setText(String.format(HSingApplication.getInstance().getResources().getString(R.string.work_s), clan.getSong_num()));

        // A null or empty description shows the no_clan_desc text. Both branches set the text so a
        // recycled row never keeps the previous clan's description.
        if (TextUtils.isEmpty(clan.getDescription())) {
            holder.signView.setText(context.getResources().getString(R.string.no_clan_desc));
        } else {
            holder.signView.setText(clan.getDescription());
        }

        return view;
    }



    @Override
    public void onClick(View view)
    {
        // Row taps arrive with the layout id, read the position from the keyed tag and pass (id,
        // position) on; the default branch casts the view's unkeyed tag to Integer instead.
        switch (view.getId()) {
        case R.id.item_clan_total_layout:
            listener.onIntPair(view.getId(), (Integer) view.getTag(R.id.item_clan_total_layout));
            break;
        default:
            listener.onIntPair(view.getId(), (Integer)view.getTag());
            break;
        }
    }
}
