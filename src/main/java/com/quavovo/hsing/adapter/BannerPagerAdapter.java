/*
 * Supplies one full-size ImageView page per Banner for a ViewPager, loading each banner's image
 * URL asynchronously through the shared ImageLoader. instantiateItem builds, adds and returns the
 * view itself, so isViewFromObject can compare by identity. destroyItem clears the view's
 * drawables before removing it.
 */
package com.quavovo.hsing.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.model.Banner;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Held by reference, so getCount reflects whatever the caller's list holds when the pager
     * asks.
     */
    private ArrayList<Banner> banners;
    private DisplayImageOptions options;

    public BannerPagerAdapter(ArrayList<Banner> banners) {
        this.banners = banners;
        // Banner images are cached on disk but not in memory. They are decoded as RGB_565 at exact
        // scale and fade in over 300 ms, with no placeholder while loading or on failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading((Drawable)null)
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // Shown behind the image until the load completes, and also when it fails, since the load
        // options set no failure image.
        view.setBackgroundResource(R.drawable.bg_banner);

        ImageLoader.getInstance().displayImage(banners.get(position).mImage, view, options);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        view.clearAnimation();
        // Dropping the image and background drawables lets the removed page's bitmap be freed
        // instead of staying referenced by a detached view.
        if(view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
            view.setBackgroundDrawable(null);
        }
        container.removeView(view);
    }

}
