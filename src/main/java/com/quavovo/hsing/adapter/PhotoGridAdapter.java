/*
 * Shows a grid of photos in a RecyclerView through LoadMoreAdapter. Each cell loads photo.path
 * with Universal Image Loader, using a placeholder image and caching, and shows a cover and a
 * check icon when the photo is selected. setItemHeight sets the cell height by replacing a shared
 * LayoutParams and redrawing every cell. One shared click listener reads the position stored as a
 * cell's tag and reports the clicked view's id and that position to the OnIntPairListener.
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.km.kmusic.R;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.Photo;

import java.util.ArrayList;

public class PhotoGridAdapter extends LoadMoreAdapter {
    /**
     * Stays 0 until setItemHeight is called; until then layoutParams uses MATCH_PARENT for its
     * height.
     */
    private int itemHeight = 0;

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Photo> photos;
    private OnIntPairListener listener;
    private DisplayImageOptions imageOptions;
    private PhotoClickListener clickListener;
    /**
     * One instance is shared by every cell. A height change replaces it rather than changing it in
     * place.
     */
    private android.widget.AbsListView.LayoutParams layoutParams;

    public PhotoGridAdapter(Context context, ArrayList<Photo> photos, OnIntPairListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.photos = photos;
        this.listener = listener;
        clickListener = new PhotoClickListener();
        layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The same placeholder covers loading, empty URIs and failures. RGB_565 stores 2 bytes per
        // pixel instead of ARGB_8888's 4, halving bitmap memory, and EXACTLY scales the decoded
        // image to the target view's size.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_photo)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        setItems(photos);
    }

    @Override
    protected int getItemType(int position) {
        // All cells use one view type, so any holder can be reused at any position.
        return 0;
    }

    @Override
    public int getItemCount() {
        // Delegates unchanged to LoadMoreAdapter's count.
        return super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.grid_item_album, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
        // Params are reassigned only when the cell's height differs from itemHeight. Before
        // setItemHeight is called, itemHeight is 0 and MATCH_PARENT is -1, so every cell still
        // receives the shared params.
        if (photoHolder.layout.getLayoutParams().height != itemHeight) {
            photoHolder.layout.setLayoutParams(layoutParams);
        }

        // The adapter position is stored as the tag for PhotoClickListener and is also used
        // directly as the index into `photos`.
        photoHolder.layout.setTag(position);
        photoHolder.layout.setOnClickListener(clickListener);

        Photo photo = photos.get(position);
        ImageLoader.getInstance().displayImage(photo.path, photoHolder.photoView, imageOptions);
        // Both icons use INVISIBLE rather than GONE, so they keep their space and the cell's
        // layout does not shift when selection changes.
        if (photo.isSelect) {
            photoHolder.coverIcon.setVisibility(View.VISIBLE);
            photoHolder.checkIcon.setVisibility(View.VISIBLE);
        }
        else {
            photoHolder.coverIcon.setVisibility(View.INVISIBLE);
            photoHolder.checkIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setItemHeight(int height) {
        // Setting the same height again is ignored, which avoids a full redraw of the grid.
        if (height != this.itemHeight) {
            this.itemHeight = height;
            this.layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            notifyDataSetChanged();
        }
    }

    private class PhotoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The listener is called without a null check, so the one given to the constructor
            // must be non-null before any click. The tag is the Integer set in bindItemViewHolder.
            listener.onIntPair(v.getId(), (Integer)v.getTag());
        }

    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        FrameLayout layout;
        ImageView photoView;
        ImageView coverIcon;
        ImageView checkIcon;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            layout = (FrameLayout) itemView.findViewById(R.id.grid_item_album_layout);
            photoView = (ImageView) itemView.findViewById(R.id.grid_item_album_photo_iv);
            coverIcon = (ImageView) itemView.findViewById(R.id.grid_item_album_cover_iv);
            checkIcon = (ImageView) itemView.findViewById(R.id.grid_item_album_check_iv);
        }
    }

}
