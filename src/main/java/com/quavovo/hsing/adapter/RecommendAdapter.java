/*
 * Shows up to ten recommended songs followed by a trailing "more" cell in a RecyclerView.
 * getItemCount adds the extra cell, and getItemViewType marks the last position as type 1 and
 * every other position as type 2. onCreateViewHolder and onBindViewHolder both switch on those
 * types. Clicks come back through onClick, which uses the position tag to tell a "more" click from
 * a song click. Both callbacks report the type value given to the constructor, so one listener can
 * serve several of these lists.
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
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SongFriendsCircleItem> items;
    public RecommendClickListener listener;
    /**
     * Opaque value handed back unchanged with every click callback.
     */
    private int type;

    public RecommendAdapter(Context context, ArrayList<SongFriendsCircleItem> items, int type) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.type = type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types other than 1 and 2 leave this null, but getItemViewType returns only those
        // two.
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (viewType) {
            case 1://最后一个
                view = inflater.inflate(R.layout.item_in_recom_module_more, parent, false);
                holder = new MoreViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_in_reco_module, parent, false);
                holder = new RecommendViewHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 1: {//最后一个
                MoreViewHolder viewHolder = (MoreViewHolder) holder;
                // Tag and click handler are attached only when a listener was present at bind
                // time.
                if (listener != null) {
                    viewHolder.itemView.setTag(position);
                    viewHolder.itemView.setOnClickListener(this);
                }
            }
            break;
            case 2: {
                RecommendViewHolder viewHolder = (RecommendViewHolder) holder;

                // For type 2 the position equals the list index, because the more cell always
                // comes after the songs.
                SongFriendsCircleItem item = items.get(position);
                if (item.mUserInfo != null) {
                    ImageLoader.getInstance().displayImage(item.mUserInfo.headImg, viewHolder.portrait);
                    viewHolder.singerNameView.setNickText(item.mUserInfo.nick,item.mUserInfo.isVip());
                    viewHolder.songNameView.setText(item.mSong.getSongName());
                    viewHolder.listenCountView.setText("" + item.mListenCount);
                    viewHolder.headphoneIcon.setVisibility(View.VISIBLE);
                    // mType 1 shows the chorus tag and any other value hides it, so a recycled row
                    // never keeps the tag from an earlier song.
                    if (item.mType == 1 ) {
                        viewHolder.chorusTag.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.chorusTag.setVisibility(View.GONE);
                    }
                    if (listener != null) {
                        viewHolder.itemView.setTag(position);
                        viewHolder.itemView.setOnClickListener(this);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Caps the list at eleven rows. Fewer than ten items gives size plus one, so 3 items make
        // 4 rows. Ten or more gives ten items plus the more cell, so 15 items make 11 rows and
        // items 10–14 are not shown.
        return items.size() < 10 ? items.size() + 1 : 11;
    }

    /**
     * 判断指定位置的item类型
     *
     * @param position item的位置
     */
    @Override
    public int getItemViewType(int position) {
        // The last row is always the more cell. With 3 items, position 3 is type 1 and positions
        // 0–2 are type 2.
        return position == getItemCount() - 1 ? 1 : 2;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        switch (getItemViewType(position)) {
            case 1:
                // A more click carries no position, only this list's type.
                listener.onMoreClick(v, type);
                break;
            case 2:
                listener.onItemClick(v, position, type);
                break;
            default:
                break;
        }
    }

    public void setOnItemClickListener(RecommendClickListener listener) {
        this.listener = listener;
    }

    public static class MoreViewHolder extends RecyclerView.ViewHolder {
        private ImageView point;

        public MoreViewHolder(View itemView) {
            super(itemView);
            point = (ImageView) itemView.findViewById(R.id.more_point);

        }
    }

    public static class RecommendViewHolder extends RecyclerView.ViewHolder {
        private ImageView chorusTag;
        private ImageView headphoneIcon;
        private TextView listenCountView;
        private ImageView portrait;
        private UserNickTextView singerNameView;
        private TextView songNameView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            portrait = (ImageView) itemView.findViewById(R.id.item_in_module_portrait);
            singerNameView = (UserNickTextView) itemView.findViewById(R.id.item_in_module_singername);
            songNameView = (TextView) itemView.findViewById(R.id.item_in_module_songname);
            chorusTag = (ImageView) itemView.findViewById(R.id.chorus_tag);
            headphoneIcon = (ImageView) itemView.findViewById(R.id.item_in_module_headphone);
            listenCountView = (TextView) itemView.findViewById(R.id.item_in_module_num);
        }
    }

    public interface RecommendClickListener {
        void onMoreClick(View v, int type);

        void onItemClick(View v, int position, int type);
    }
}
