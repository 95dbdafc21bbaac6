/*
 * Feeds a list view with banner rows, each showing an image, an ongoing/ended label and a title.
 * New rows are inflated once and then reused through a ViewHolder stored as the view tag. Images
 * load through ImageLoader with adapter-specific options that fade in and skip the memory cache.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.utils.DensityUtils;

import java.util.ArrayList;

public class BannerAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Banner> banners;
	private DisplayImageOptions imageOptions;
	
	public BannerAdapter(Context context, ArrayList<Banner> banners) {
		this.context = context;
		// Inflates with the application context; the context passed in is used only to measure the
		// screen width.
		inflater = LayoutInflater.from(HSingApplication.getInstance());
		this.banners = banners;		
		// No placeholders and no memory cache: banner images come from the disk cache or the
		// network each time, and they fade in over 300 ms.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading((Drawable) null)
				.showImageForEmptyUri(null)
				.showImageOnFail(null)
				.cacheInMemory(false) 
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
				.build();
	}


	@Override
	public int getCount() {
		return banners.size();
	}

	public Banner getBanner(int position) {
		return banners.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getBanner(position);
	}

	@Override
	public long getItemId(int position) {
		return position ;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_activity, parent, false);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.list_item_activity_layout);
			holder.image = (ImageView) convertView.findViewById(R.id.list_item_activity_iv);
			holder.statusText = (TextView) convertView.findViewById(R.id.list_item_activity_status_tv);
			holder.titleText = (TextView) convertView.findViewById(R.id.list_item_activity_title);

			// Sets the image height to one third of the screen width, for example 360 px on a 1080
			// px wide screen; this is done only on inflation, because reused rows keep their
			// layout params.
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.getScreenWidthLegacy(context)/3);
			holder.image.setLayoutParams(layoutParam);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Clears any background left on the ImageView from the row's previous use before the
			// new image loads.
			holder.image.setBackgroundDrawable(null);
		}
		
		Banner banner = getBanner(position);
		ImageLoader.getInstance().displayImage(banner.mImage, holder.image, imageOptions);
		int end = banner.mEnd;
		// Values other than 0 and 1 set neither branch, so a reused row keeps the label and color
		// from its previous banner.
		if (end == 0) {
			holder.statusText.setText(R.string.ongoing);
			holder.statusText.setBackgroundResource(R.drawable.shape_bg_red2);
		} else if (end == 1) {
			holder.statusText.setText(R.string.end);
			holder.statusText.setBackgroundResource(R.drawable.shape_bg_gray2);
		}

		holder.titleText.setText(banner.mName);
		
		return convertView;
	}
	
	class ViewHolder {
		LinearLayout layout;
		ImageView image;
		TextView statusText;
		TextView titleText;
	}
}
