/*
 * Shows one image URL in a zoomable PhotoView. newInstance puts the URL in the arguments, onCreate
 * reads it back, and onActivityCreated loads it only when the host is AlbumDetailActivity. Taps
 * are forwarded to the host through ImageTapListener only when the host implements
 * View.OnClickListener. onDestroy clears the drawable.
 */
package com.quavovo.hsing.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.km.kmusic.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quavovo.hsing.activity.AlbumDetailActivity;

import uk.co.senab.photoview.PhotoView;

public class ImageDetailFragment extends Fragment {

    private ProgressBar progressBar;
    private String imageUrl;
    private PhotoView photoView;

    private DisplayImageOptions displayOptions;

    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString("extra_image_data", imageUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave imageUrl null.
        imageUrl = getArguments() != null ? getArguments().getString("extra_image_data") : null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_detail_fragment, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar = (ProgressBar) getView().findViewById(R.id.album_detail_fragment_progress_bar);
        photoView = (PhotoView) getView().findViewById(R.id.imageView);
        // With any other host the options stay null and nothing is loaded here.
        if (AlbumDetailActivity.class.isInstance(getActivity())) {
            // Disk cache only, with no memory cache. RGB_565 uses two bytes per pixel instead of
            // four for ARGB_8888. The view is cleared before each load and the image fades in over
            // 300 ms. The null placeholders show nothing while loading, for an empty URI or on
            // failure.
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading((Drawable) null)
                    .showImageForEmptyUri(null)
                    .showImageOnFail(null)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                    .build();
            ImageLoader.getInstance().displayImage(imageUrl, photoView, displayOptions);
        }
        // ImageTapListener casts the activity, so it is attached only when that cast succeeds.
        if (View.OnClickListener.class.isInstance(getActivity())) {
            photoView.setOnViewTapListener(new ImageTapListener(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (photoView != null) {
            // Sets the scale type again each time the fragment resumes.
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoView != null) {
            // Drops the drawable so the view no longer holds the bitmap after destroy.
            photoView.setImageDrawable(null);
        }
    }
}
