/*
 * Binds SongFriendsCircleItem entries into a staggered RecyclerView grid through LoadMoreAdapter,
 * all as view type 1. The item layout is chosen from ApiUrls.appName. Each bound card shows the
 * user's nick with VIP state, an optional zone, the song name, a cleaned-up description, a
 * formatted listen count, a rounded avatar and a tag icon for mType 1. A card reports taps to
 * ItemSelectListener, with the position carried in the view's tag, only if a select listener was
 * set before the card was bound.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class RecommendGridAdapter extends LoadMoreAdapter implements View.OnClickListener {
	protected Context context;
	protected LayoutInflater inflater;
    protected ItemSelectListener selectListener;
    protected ViewClickListener clickListener;
	protected ArrayList<SongFriendsCircleItem> items2;

    /**
     * When false, the zone text is set to an empty string, so recycled cards do not keep an old
     * zone.
     */
    protected boolean showZone = true;

    private DisplayImageOptions imageOptions;
    private int lastPosition = 0;

    public RecommendGridAdapter(Context context, ArrayList<SongFriendsCircleItem> circleItems) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items2 = circleItems;
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading((Drawable)null)
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // LoadMoreAdapter is given the same list held in items2, which bindRecommendItem indexes
        // by position.
        setItems(items2);
    }

    @Override
    protected int getItemType(int position) {
        int type = 0;
        switch (position) {
            default:
                type = 1;
                break;
        }
        return type;
    }


    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1: {
                // The layout differs only by whether ApiUrls.appName equals "oksing". Both layouts
                // must contain every id that RecommendViewHolder looks up.
                View view = ApiUrls.appName.equals("oksing") ? inflater.inflate(R.layout.grid_item_recommend, parent, false) :
                        inflater.inflate(R.layout.grid_item_recommend2, parent, false);

                viewHolder = new RecommendViewHolder(view, context);
                break;
            }
            default:
                break;
        }
        return viewHolder;

    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is read back through getItemViewType, so only positions reported as type 1 are
        // bound.
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                bindRecommendItem(holder, position);
                break;
            default:
                break;
        }
    }

    protected void bindRecommendItem(RecyclerView.ViewHolder holder, int position) {
        RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        layoutParams.isFullSpan();
        SongFriendsCircleItem item = items2.get(position);
        // Items without user info are left unbound, so a recycled holder keeps whatever the last
        // item showed.
        if (item.mUserInfo != null) {
            viewHolder.nameView.setNickText(item.mUserInfo.nick, item.mUserInfo.isVip());
            if (showZone) {
                viewHolder.zoneView.setText(item.mUserInfo.zone);
            } else {
                viewHolder.zoneView.setText("");
            }
            viewHolder.songView.setText(item.mSong.getSongName());
            // Collapses repeated line breaks and then trims. The first pattern turns a \r followed
            // by two or more \n into \r\n, and the others shrink runs of \r or of \n. For example,
            // "a\n\n\nb" becomes "a\nb".
            String desc = item.mSong.desc.replaceAll("\r\n{2,}", "\r\n")
                    .replaceAll("\r{2,}", "\r")
                    .replaceAll("\n{2,}", "\n")
                    .trim();
            viewHolder.descView.setText(desc);
            int mListenCount = item.mListenCount;
            viewHolder.listenCountView.setText(TextFormatUtils.formatCount(mListenCount));
            ImageLoader.getInstance().displayImage(item.mUserInfo.headImg, viewHolder.portraitView, HSingApplication.roundedListOptions);
            // The tag and click handler are set only when a select listener exists, because
            // onClick reads both.
            if (selectListener != null) {
                viewHolder.itemView.setTag(Integer.valueOf(position));
                viewHolder.itemView.setOnClickListener(this);
            }

            // mType 1 shows the tag icon. Any other value hides it with GONE, so it takes no
            // space.
            if (item.mType == 1) {
                viewHolder.tagView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tagView.setVisibility(View.GONE);
            }
        }
    }

    public interface ItemSelectListener {
        public void onItemSelect(View v, int position);
    }

    public interface ViewClickListener {
        public void onViewClick(View v);
    }

    public static class RecommendViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout gridItemLayout;
        RelativeLayout infoLayout;
        ImageView portraitView;
        UserNickTextView nameView;
        TextView songView;
        TextView listenCountView;
        TextView zoneView;
        ImageView tagView;
        private TextView descView;

        public RecommendViewHolder(View view, Context context) {
            super(view);
            gridItemLayout = (RelativeLayout) view.findViewById(R.id.grid_item_recommend_grid_item);
            infoLayout = (RelativeLayout) view.findViewById(R.id.grid_item_recommend_info_layout);
            portraitView = (ImageView) view.findViewById(R.id.grid_item_recommend_portrait);
            RelativeLayout.LayoutParams portraitViewLayoutParams = (RelativeLayout.LayoutParams) portraitView.getLayoutParams();
            // Registered once per holder when it is created, with the holder and the portrait's
            // RelativeLayout params.
            portraitView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewHeightSyncListener(this, portraitViewLayoutParams)
            );

            nameView = (UserNickTextView) view.findViewById(R.id.grid_item_recommend_name);
            songView = (TextView) view.findViewById(R.id.grid_item_recommend_song);
            descView = (TextView) view.findViewById(R.id.grid_item_recommend_desc);

            listenCountView = (TextView) view.findViewById(R.id.grid_item_recommend_listen_count);
            zoneView = (TextView) view.findViewById(R.id.grid_item_recommend_zone);
            tagView = (ImageView) view.findViewById(R.id.grid_item_recommend_tag);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position stored during binding.
        int position = (Integer) v.getTag();
        selectListener.onItemSelect(v, position);
    }

    /**
     * Must be set before cards are bound, because bindRecommendItem attaches click handling only
     * while it is non-null.
     */
    public void setSelectListener(ItemSelectListener listener) {
        selectListener = listener;
    }

    public void setClickListener(ViewClickListener listener) {
        clickListener = listener;
    }
}
