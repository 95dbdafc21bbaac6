/*
 * Extends the recommend grid adapter with two full-width rows ahead of the data: a banner row at
 * position 0 and a title row at position 1, so data item i is shown at position i + 2. The banner
 * row wires an auto-scrolling pager, a page indicator and a rank icon grid. It keeps the last
 * bound banner holder so the host can start or stop scrolling. The title row shows either the set
 * title or the all-list string, and its icon opens a shared drop-down popup.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.DropDownPopup;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.views.AutoScrollViewPager;
import com.quavovo.hsing.views.CirclePageIndicator;
import com.quavovo.hsing.views.RankIconLayout;

import java.util.ArrayList;

/************************* 欢唱歌友广场－歌友的adapter ***************************/
public class SongFriendsAdapter extends RecommendGridAdapter {

	private BannerPagerAdapter bannerAdapter;
	/**
	 * Shared with BannerClickListener, which reads the banner at the tapped page index from this
	 * list. The pager adapter is built over the same list.
	 */
	ArrayList<Banner> banners;
	/**
	 * Last banner holder bound. It is null until the banner row is first bound, and until then
	 * start and stop scroll do nothing.
	 */
	private BannerHolder bannerHolder;
	DropDownPopup popupMenu;
	private String title;
	private AdapterView.OnItemClickListener itemClickListener;

	public SongFriendsAdapter(Context context, ArrayList<SongFriendsCircleItem> list,
			ArrayList<Banner> banners,
			AdapterView.OnItemClickListener itemClickListener) {
		super(context, list);
		this.popupMenu = new DropDownPopup(context);
		this.itemClickListener = itemClickListener;
		this.banners = banners;
		this.bannerAdapter = new BannerPagerAdapter(this.banners);
	}

	public void setTitle(String title) {
		this.title = title;
		// A null title turns on the superclass's showZone flag and a non-null one turns it off;
		// either way the whole list is then rebound.
		showZone = this.title == null;
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {

		// With no data the list still has getFooterCount() rows, that is 2, so the banner and
		// title rows stay visible.
		return  getDataCount() == 0 ? getFooterCount() : super.getItemCount();
	}
	
	@Override
	public int getFooterCount() {
		// Fixed at 2, which getItemCount returns as the whole count when there is no data.
		return 2;
	}
	@Override
	public int getItemType(int position) {

		// Position 0 maps to banner type 102, position 1 to title type 101, and every later
		// position to item type 1.
		int type = 1;
		if (position == 0) {
			type = 102;
		} else if (position == 1) {
			type = 101;
		}
		return type;
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view;
		switch (viewType) {		
		
		case 102:
			view = inflater.inflate(R.layout.icon_grid_layout,
					parent, false);
			holder = new BannerHolder(view);
			break;
			
		case 101:
			view = inflater.inflate(
					R.layout.include_title_left_color_with_btn, parent, false);
			holder = new TitleHolder(view);
			break;
		case 1:
			holder = super.createItemViewHolder(parent, viewType);
			break;
		}
		return holder;
	}
	
	@Override
	public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (this.getItemViewType(position)) {
		case 102:
			BannerHolder banweHolder = (BannerHolder) holder;
			// An empty banner list hides the ads frame, but the pager is still given its adapter
			// and started.
			if(banners.isEmpty()){
				banweHolder.adsLayout.setVisibility(View.GONE); 
			}else{
				banweHolder.adsLayout.setVisibility(View.VISIBLE);
			}
			banweHolder.bannerPager.setAdapter(bannerAdapter);
            banweHolder.bannerIndicator.setViewPager(banweHolder.bannerPager);
            banweHolder.bannerPager.setOnPageClickListener(new BannerClickListener(this));
            banweHolder.bannerPager.startAutoScroll(5000);
            // Remembered so that startBannerScroll and stopBannerScroll act on the most recently
            // bound pager.
            bannerHolder = banweHolder;
            ViewGroup.LayoutParams lp5 = banweHolder.rootView.getLayoutParams();
			if (lp5 instanceof StaggeredGridLayoutManager.LayoutParams) {
				StaggeredGridLayoutManager.LayoutParams sglp5 = (StaggeredGridLayoutManager.LayoutParams) lp5;
				sglp5.setFullSpan(true);
			}
            break;

		case 101:
			TitleHolder titleHolder = (TitleHolder) holder;
			ViewGroup.LayoutParams lp4 = titleHolder.rootView
					.getLayoutParams();
			if (lp4 instanceof StaggeredGridLayoutManager.LayoutParams) {
				StaggeredGridLayoutManager.LayoutParams sglp4 = (StaggeredGridLayoutManager.LayoutParams) lp4;
				sglp4.setFullSpan(true);
			}
			
			if(title != null){
				titleHolder.titleView.setText(title);
			}else {
				titleHolder.titleView.setText(context.getResources().getString(R.string.all_list));
			}
			// The colour label routes to this adapter's onClick, while the icon opens the popup
			// through DropDownClickListener.
			titleHolder.colorView.setOnClickListener(this);
			titleHolder.toastIcon.setOnClickListener(new DropDownClickListener(this));
			break;

		// Data index is position minus two, so position 2 binds the first item.
		case 1:
			// 前两项是轮播图和标题
			this.bindRecommendItem(holder, position -2);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Taps on the colour label go to clickListener when one is set; every other id is handled
		// by the superclass.
		switch (v.getId()) { 
		case R.id.color_tv:
			if(clickListener != null){
				clickListener.onViewClick(v);
			}
			break;
		default:
			super.onClick(v);
			break;
		}

	}
	
	public void startBannerScroll(){
		if(bannerHolder != null){
			bannerHolder.bannerPager.startAutoScroll();
		}
	}
	public void stopBannerScroll(){
		if(bannerHolder != null){
			bannerHolder.bannerPager.stopAutoScroll();
		}
	}
	

	public class BannerHolder extends RecyclerView.ViewHolder {

		private AutoScrollViewPager bannerPager;
		private CirclePageIndicator bannerIndicator;
		private FrameLayout adsLayout;
		View rootView;

		public BannerHolder(View view) {
			super(view);
			this.rootView = view;
			RankIconLayout mainIconLayout = (RankIconLayout) rootView
					.findViewById(R.id.rank_layouy);
			// The rank icon grid reports clicks straight to the item click listener passed to the
			// adapter's constructor.
			mainIconLayout.setOnItemClickListener(itemClickListener);
			adsLayout = (FrameLayout) itemView
			 		.findViewById(R.id.new_ads_banner_layout);
			bannerPager = (AutoScrollViewPager) rootView
					.findViewById(R.id.ads_viewpager);
			WindowManager manager=(WindowManager) HSingApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			manager.getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			// Banner height is a third of the screen width, so a 1080-pixel-wide screen gives a
			// 360-pixel-tall pager.
			int mheight = (int) width/3;
			ViewGroup.LayoutParams ivLayoutParams = bannerPager.getLayoutParams();
			ivLayoutParams.height = mheight;
			bannerPager.setLayoutParams(ivLayoutParams);
			bannerIndicator = (CirclePageIndicator) itemView
					.findViewById(R.id.ads_viewpagerindicator);
			
		}
	}

	public static class TitleHolder extends RecyclerView.ViewHolder {
		private TextView titleView;
		private TextView colorView;
		private ImageView toastIcon;
		View rootView;

		public TitleHolder(View view) {
			super(view);
			this.rootView = view;
			this.titleView = (TextView) view
					.findViewById(R.id.include_title_tv);
			this.colorView = (TextView) view.findViewById(R.id.color_tv);
			toastIcon = (ImageView) view.findViewById(R.id.include_title_toast);
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);

		switch (holder.getItemViewType()) {
		case 0:
			((BannerHolder) holder).bannerPager.startAutoScroll(5000);
			break;
		}
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		switch (holder.getItemViewType()) {
		case 0:
			((BannerHolder) holder).bannerPager.stopAutoScroll();
			break;
		}
	}

}
