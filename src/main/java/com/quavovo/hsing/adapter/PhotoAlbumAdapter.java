/*
 * Shows a photo grid in a RecyclerView through LoadMoreAdapter, with one item layout per Photo.
 * Each cell loads the photo's path through ImageLoader and shows a cover and check mark when the
 * photo is selected. setItemHeight swaps in a shared layout-params object with the new height and
 * rebinds every cell, so all cells take the same height. A tap on a cell reports the cell layout's
 * id and the position stored in its tag to the OnIntPairListener.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.Photo;

import java.util.ArrayList;

public class PhotoAlbumAdapter extends LoadMoreAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<Photo> photos;
    private AbsListView.LayoutParams layoutParams;
    private DisplayImageOptions imageOptions;
    private OnIntPairListener listener5;
    /**
     * Stays 0 until setItemHeight is called, while the initial layout params use MATCH_PARENT for
     * height.
     */
    private int itemHeight = 0;

    public PhotoAlbumAdapter(Context context, ArrayList<Photo> plainPhotos) {
        this.context = context;
        this.photos = plainPhotos;
        layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_photo)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // LoadMoreAdapter receives the same list object kept in photos, so positions used in
        // bindItemViewHolder index the same data.
        setItems(photos);
    }

    public void setOnIntPairListener(OnIntPairListener listener) {
        listener5 = listener;
    }

    @Override
    protected int getItemType(int position) {
        int type;
        switch (position) {
            default:
                type = 0;
                break;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.grid_item_album, parent, false);
        return new com.quavovo.hsing.adapter.PhotoAlbumAdapter.PhotoViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        com.quavovo.hsing.adapter.PhotoAlbumAdapter.PhotoViewHolder viewHolder = (com.quavovo.hsing.adapter.PhotoAlbumAdapter.PhotoViewHolder) holder;
        // Params are reassigned only when the cell's height differs from the target. The single
        // layoutParams instance is shared by all cells.
        if (viewHolder.layout.getLayoutParams().height != itemHeight) {
            viewHolder.layout.setLayoutParams(layoutParams);
        }
        Photo photo = photos.get(position);
        ImageLoader.getInstance().displayImage(photo.path, viewHolder.photoView, imageOptions);

        // INVISIBLE rather than GONE keeps the cover and check views in the layout, so a cell's
        // size does not change when it is selected.
        if (photo.isSelect) {
            viewHolder.coverView.setVisibility(View.VISIBLE);
            viewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.coverView.setVisibility(View.INVISIBLE);
            viewHolder.checkView.setVisibility(View.INVISIBLE);
        }

        viewHolder.layout.setOnClickListener(this);
        // The position is stored under the layout's id key and read back with that same key in
        // onClick.
        viewHolder.layout.setTag(R.id.grid_item_album_layout, position);
    }

    public void setItemHeight(int height) {
        // Repeating the current height returns early, skipping a full rebind.
        if (height == itemHeight) {
            return;
        }
        itemHeight = height;
        // A fresh params object is created so that cells whose height no longer matches pick it up
        // when notifyDataSetChanged rebinds them.
        layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.grid_item_album_layout:
                // The tag holds the adapter position from the cell's most recent bind.
                int position = (Integer) v.getTag(R.id.grid_item_album_layout);
                // setOnIntPairListener must be called before any tap, because listener5 is used
                // without a null check.
                listener5.onIntPair(v.getId(), position);
                break;
        }
    }

    /**
     * Caches the cell's frame layout, photo, selection cover and check-mark views, looked up once
     * when the holder is created.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        FrameLayout layout;
        ImageView photoView;
        ImageView coverView;
        ImageView checkView;

        public PhotoViewHolder(View view) {
            super(view);
            layout = (FrameLayout) view.findViewById(R.id.grid_item_album_layout);
            photoView = (ImageView) view.findViewById(R.id.grid_item_album_photo_iv);
            coverView = (ImageView) view.findViewById(R.id.grid_item_album_cover_iv);
            checkView = (ImageView) view.findViewById(R.id.grid_item_album_check_iv);
        }
    }

}
