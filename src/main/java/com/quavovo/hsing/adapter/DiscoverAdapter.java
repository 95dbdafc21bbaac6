/*
 * Drives the discover feed. Adapter position 0 is a header with the banner carousel, four shortcut
 * entries and an empty or failure view, and each later position p shows song post p - 1. setData
 * refills the same list objects that were handed to the banner adapter and to setItems, instead of
 * replacing them. Taps on post controls are forwarded as a view id and post index pair to one
 * OnIntPairListener, while header shortcuts start activities directly. Description expansion per
 * post index lives in expandedPositions, which the helper runnable and click listener created on
 * each bind read and change.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityActivity;
import com.quavovo.hsing.activity.GoodVoiceRateActivity;
import com.quavovo.hsing.activity.NearbyFriendsActivity;
import com.quavovo.hsing.activity.SearchFriendActivity;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.DeviceInfo;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.PagingUtils;
import com.quavovo.hsing.utils.DateFormatUtils;
import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.views.AutoScrollViewPager;
import com.quavovo.hsing.views.CirclePageIndicator;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.LinkSpan;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DiscoverAdapter extends LoadMoreAdapter implements View.OnClickListener
{
	/**
	 * Package-private so the banner and description helpers in this package can reach context,
	 * banners and expandedPositions.
	 */
	Context context;
	/**
	 * The same list object is given to BannerPagerAdapter, so it is only ever cleared and
	 * refilled, never reassigned.
	 */
	ArrayList<Banner> banners;
	private ArrayList<SongFriendsCircleItem> songFriends;
	/**
	 * Post indexes with expanded descriptions, kept as decimal strings; setData leaves the entries
	 * in place.
	 */
	List<String> expandedPositions;
	/**
	 * Mode 2 relabels the delete button as cancel-collect and hides the description, time and
	 * private icon; other values bind normally. Neither mode nor showDeleteButton is reassigned
	 * inside this class.
	 */
	private int mode = 3;
	private boolean showDeleteButton = false;
	private OnIntPairListener actionListener;
	/**
	 * The last holder bound at position 0, which lets start and stopAutoScroll reach the carousel;
	 * it is null until the header is first bound.
	 */
	private DiscoverViewHolder headerHolder;
	private BannerPagerAdapter bannerAdapter;
	/**
	 * When true, an empty feed shows the load-failed view instead of no-data, and tapping that
	 * view requests a reload.
	 */
	private boolean loading = false;

	/*描述部分文字颜色*/
	private ForegroundColorSpan highlightColor = new ForegroundColorSpan(0xFF333333);

	public DiscoverAdapter(Context context) {
		this.context = context;
		songFriends = new ArrayList<>();
		banners = new ArrayList<>();
		bannerAdapter = new BannerPagerAdapter(banners);
		expandedPositions = new ArrayList<>();
		// The footer is enabled, and the base class receives songFriends once; later data changes
		// go through this same list.
		this.setFooterEnabled(true);
		setItems(songFriends);
	}

	public void setData(ArrayList<SongFriendsCircleItem> songFriends, ArrayList<Banner> banners) {
		// Both lists are emptied before refilling, so a null argument throws from addAll after the
		// old data is already gone.
		this.songFriends.clear();
		this.banners.clear();
		this.songFriends.addAll(songFriends);
		this.banners.addAll(banners);
		// The header is rebound as well, so banner visibility and the no-data state follow the new
		// lists.
		notifyDataSetChanged();
	}

	public void setLoading(boolean loading) {
		// The flag only takes effect when the header is next bound, because no notify is issued
		// here.
		this.loading = loading;
	}
	@Override
	public int getItemCount() {
		// With no posts only the header row is reported, for example an empty list gives a count
		// of 1 and position 0 shows the empty state.
		if (songFriends.isEmpty()) {
			return 1;
		}
		return super.getItemCount();
	}

	// 以位置作为视图类型，头部位置0即为类型0
	@Override
	protected int getItemType(int position) {
		// Type 0 selects the header layout and the carousel handling in the attach and detach
		// callbacks; any other value selects the post layout.
		return position;
	}

	@Override
	protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent,
			int viewType) {
		return createDiscoverViewHolder(parent, viewType);
	}

	protected DiscoverViewHolder createDiscoverViewHolder(ViewGroup parent,
			int viewType) {
		View view = null;
		if (viewType == 0) {
			view = LayoutInflater.from(context).inflate(R.layout.item_fragment_discover2_head, parent, false);
		}else{
			view = LayoutInflater.from(context).inflate(R.layout.song_friends_item, parent,false);
		}
		// The view type must be stored as the tag before the holder is built, because the
		// DiscoverViewHolder constructor reads it to choose which views to look up.
		view.setTag(viewType);
		return new DiscoverViewHolder(view);
	}

	@Override
	protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		DiscoverViewHolder adsHolder = (DiscoverViewHolder)holder;
		if (position == 0) {
			if (banners.isEmpty()) {
				adsHolder.adsContainer.setVisibility(View.GONE);//没有广告时隐藏起来
			}else{//有广告则正常显示
				adsHolder.adsContainer.setVisibility(View.VISIBLE);
			}
			// Adapter, indicator, banner click listener and auto-scroll are wired again on every
			// header bind.
			adsHolder.adsPager.setAdapter(bannerAdapter);
			adsHolder.adsIndicator.setViewPager(adsHolder.adsPager);
			adsHolder.adsPager.setOnPageClickListener(new BannerClickListener3(DiscoverAdapter.this));
			adsHolder.adsPager.startAutoScroll(5000);
			// Remembered so the fragment-level start and stop calls act on this carousel.
			headerHolder = adsHolder;
			// A count of 1 means only the header exists, so songFriends is empty; loading then
			// chooses between the failed and no-data views.
			if (getItemCount() == 1) {
				if(loading){
					adsHolder.noDataView.showLoadFailed();
				}else{
					adsHolder.noDataView.showNoData();
				}
			}else {
				adsHolder.noDataView.hide();
			}
		}else{
			// The position shifts by one because of the header, so post index 0 sits at adapter
			// position 1.
			bindSongFriendItem(adsHolder, position - 1);
		}
	}

	/**
	 * 绑定数据到View
	 */
	private void bindSongFriendItem(DiscoverViewHolder holder, int position) {
		SongFriendsCircleItem item = songFriends.get(position);

		// set the onClick and point value to the song_item btn
		holder.songFriendLayout.setOnClickListener(this);
		// Tags hold the post index, not the adapter position, and onClick forwards the tag
		// together with the view id.
		holder.songFriendLayout.setTag(position);

		// 设置是不是征友类型的帖子
		switch (item.mType) {
			case 0://普通帖子
				holder.joinChorusText.setVisibility(View.GONE);
				holder.chorusCountText.setVisibility(View.GONE);
				holder.tipIcon.setVisibility(View.GONE);
				break;
			case 1://征友帖子
				holder.joinChorusText.setVisibility(View.GONE);
				holder.chorusCountText.setVisibility(View.GONE);
				holder.tipIcon.setVisibility(View.VISIBLE);
				break;
			case 2://征集众唱帖子
				holder.joinChorusText.setVisibility(View.VISIBLE);
				holder.chorusCountText.setVisibility(View.VISIBLE);
				holder.tipIcon.setVisibility(View.GONE);
				break;
		}

		// 删除Tag
		holder.deleteText.setOnClickListener(this);
		holder.deleteText.setTag(position);
		// showDeleteButton takes precedence; only in mode 2 is the label replaced with the
		// cancel-collect text.
		if (showDeleteButton) {
			holder.deleteText.setVisibility(View.VISIBLE);
		} else if (mode == 2) {
			holder.deleteText.setVisibility(View.VISIBLE);
			holder.deleteText.setText(context.getString(R.string.cancel_collect));
		} else {
			holder.deleteText.setVisibility(View.GONE);
		}

		holder.nameText.setNickText(item.mUserInfo.nick, item.mUserInfo.isVip());// 用户名

		/* 用户层级头像设置 */
		holder.levelIcon.setBackgroundResource(context.getResources().getIdentifier(
				"song_friends_o" + PagingUtils.pageCount(item.mUserInfo.singerLv),
				"drawable", context.getPackageName()));
		/* 用户称号头像设置 */
		holder.titleIcon.setBackgroundResource(context.getResources().getIdentifier("song_friends_"
				+ item.mUserInfo.singerTitleLv, "drawable", context.getPackageName()));
		/* 歌曲名 */
		holder.songNameText.setText(item.mSong.getSongName());
		/* 听众计数 */
		holder.listenCountText.setText(TextFormatUtils.formatCount(item.mListenCount));

		/* 礼物计数 */
		holder.giftCountText.setText(TextFormatUtils.formatCount(item.mCoinsCount));

		/* 留言计数 */
		holder.commentCountText.setText(TextFormatUtils
				.formatCount(item.mCommentCount));

		/* 点赞计数*/
		holder.praiseCountText.setText(TextFormatUtils
				.formatCount(item.mPraiseCount));

		/*征友计数*/
		holder.chorusCountText.setText(String.format(context.getString(R.string.chorus_count_s),
				TextFormatUtils.formatCount(item.mChorusCount)));
		if (item.isPrivacy()) {
			holder.privateIcon.setVisibility(View.VISIBLE);
		} else {
			holder.privateIcon.setVisibility(View.GONE);
		}

		holder.timeText.setText(DateFormatUtils.formatRecentTime(context,
				item.mCreateAt));

		// In mode 2 the private icon shown just above is hidden again, together with the
		// description and time.
		if (mode != 2) {
			bindDescription(holder,item);
		} else if (mode == 2) {
			holder.descText.setVisibility(View.GONE);
			holder.timeText.setVisibility(View.GONE);
			holder.privateIcon.setVisibility(View.GONE);
		}

		// Posted so the check runs after the TextView has laid out the new text, since
		// getLineCount only reflects the text after layout.
		holder.descText.post(new DescriptionCheckRunnable(DiscoverAdapter.this,holder,position));
		// A new listener is made on each bind, capturing this holder and post index.
		holder.showAllText.setOnClickListener(new ShowAllDescClickListener(DiscoverAdapter.this,holder,position));

		/*征友x人*/
		if (HSingApplication.getInstance().getUid() == item.mUid) {//自己就显示发起征友x人
			holder.joinChorusText.setText(HSingApplication.getInstance().getResources().getString(R.string.chorus_of_people));
		}else {//别人就显示我要征友
			holder.joinChorusText.setText(HSingApplication.getInstance().getResources().getString(R.string.i_want_chorus));
		}
		holder.joinChorusText.setTag(position);
		holder.joinChorusText.setFocusable(false);
		holder.joinChorusText.setOnClickListener(this);

		holder.headView.setAvatarUrl(item.mUserInfo.headImg);
		holder.headView.setVipTag(item.mUserInfo.isVip(), item.mUserInfo.mVipLevel);
		//设置唱歌设备信息
		DeviceInfo deviceInfo = item.mDeviceInfo;
		// The device brand is upper-cased in the default locale, and the headset text is chosen by
		// mHeadSet.
		if (deviceInfo != null) {
			String deviceBrand = deviceInfo.mBrand;
			boolean deviceHeadSet = deviceInfo.mHeadSet;
			if (deviceBrand != null) {//如果设备型号不为空，则显示设备信息
				holder.deviceBrandText.setVisibility(View.VISIBLE);
				holder.headsetText.setVisibility(View.VISIBLE);
				holder.deviceBrandText.setText(deviceBrand.toUpperCase(Locale.getDefault()));
				holder.headsetText.setText(deviceHeadSet ? context.getString(R.string.device_headset_used) : context.getString(R.string.device_headset_not_used));
			}
		} else {
			holder.deviceBrandText.setVisibility(View.GONE);
			holder.headsetText.setVisibility(View.GONE);
		}
	}

	/*绑定歌曲描述*/
	private void bindDescription(DiscoverViewHolder holder, SongFriendsCircleItem item) {
		// Builds the tag link followed by the description; for example, tag "Pop" and description
		// "hi" give "Pophi", with a LinkSpan over 0 to 3 and the colour span over 3 to 5.
		SpannableStringBuilder sb = new SpannableStringBuilder();
		String tag = "";
		boolean hasTag = false;
		// A tag is shown only when both its name and its URL are non-empty.
		if (!TextUtils.isEmpty(item.mSong.tagName) && !TextUtils.isEmpty(item.mSong.tagUrl)) {
			hasTag = true;
			tag = item.mSong.tagName;
			sb.append(tag);
			sb.setSpan(new LinkSpan(item.mSong.tagUrl, context), 0, item.mSong.tagName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (!TextUtils.isEmpty(item.mDesc)) {//如果有描述，则设置描述并将标签添加到开头
			holder.descText.setVisibility(View.VISIBLE);
			/*将连续的大于等于3个换行符设置成只会显示两个换行*/
			String descStr = item.mDesc.replaceAll("\r\n{3,}", "\r\n\r\n").replaceAll("\n{3,}", "\n\n").trim();
			sb.append(descStr);
			// The colour span starts after the tag, so the tag keeps its link styling.
			sb.setSpan(highlightColor,tag.length(),sb.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.descText.setText(sb);
		} else {//否则直接设置成歌曲名
			// Without a description the tag alone is shown, or with no tag the public_solo_hint
			// text followed by the song name in 《》.
			if (hasTag) {
				holder.descText.setText(sb);
			}else{
				holder.descText.setText(context.getString(R.string.public_solo_hint) + "《" + item.mSong.getSongName() + "》");
			}
		}

		// LinkMovementMethod is what makes the LinkSpan respond to taps.
		holder.descText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Acts only on the most recently bound header and does nothing before the first header bind.
	 */
	public void startAutoScroll() {
		if(headerHolder != null){
			headerHolder.adsPager.startAutoScroll();
		}
	}

	public void stopAutoScroll() {
		if(headerHolder != null){
			headerHolder.adsPager.stopAutoScroll();
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		// Type 0 is the header, so the carousel scrolls only while the header view is attached to
		// the window.
		if (holder.getItemViewType() == 0) {
			DiscoverViewHolder discoverViewHolder = (DiscoverViewHolder) holder;
			discoverViewHolder.adsPager.startAutoScroll(5000);
		}
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		if (holder.getItemViewType() == 0) {
			DiscoverViewHolder discoverViewHolder = (DiscoverViewHolder) holder;
			discoverViewHolder.adsPager.stopAutoScroll();
		}
	}

	public void setActionListener(OnIntPairListener listener) {
		actionListener = listener;
	}

	@Override
	public void onClick(View v) {
		if(actionListener != null){
			// Every view routed here carries an Integer post-index tag; for example, delete on the
			// third post sends R.id.song_friends_delete and 2.
			actionListener.onIntPair(v.getId(), (int) v.getTag());
		}
	}

	/**
	 * An inner, non-static class so header clicks can read the adapter's context and loading flag.
	 */
	public class DiscoverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		private FrameLayout adsContainer;
		private AutoScrollViewPager adsPager;
		private CirclePageIndicator adsIndicator;
		private LinearLayout goodVoiceEntry;
		private LinearLayout activityEntry;
		private LinearLayout searchFriendEntry;
		private LinearLayout nearFriendEntry;
		private NoDataView2 noDataView;

		RelativeLayout songFriendLayout;
		ImageView tipIcon;
		TextView chorusCountText;
		TextView joinChorusText;
		GiftSenderView headView;
		UserNickTextView nameText;
		ImageView levelIcon;
		ImageView titleIcon;
		TextView songNameText;
		TextView listenCountText;
		TextView giftCountText;
		TextView commentCountText;
		TextView praiseCountText;
		TextView descText;
		ImageView privateIcon;
		TextView timeText;
		RelativeLayout infoLayout;
		TextView deviceBrandText;
		TextView headsetText;
		TextView deleteText;
		TextView showAllText;

		public DiscoverViewHolder(View itemView) {
			super(itemView);
			// The tag set in createDiscoverViewHolder decides whether header or post views are
			// looked up.
			int viewType = (int) itemView.getTag();
			if (viewType == 0) {
				adsContainer = (FrameLayout) itemView.findViewById(R.id.new_ads_banner_layout);
				adsPager = (AutoScrollViewPager) itemView.findViewById(R.id.ads_viewpager);
				// 广告高度为屏幕宽度的1/3
				WindowManager systemService = (WindowManager) HSingApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics outMetrics = new DisplayMetrics();
				systemService.getDefaultDisplay().getMetrics(outMetrics);
				// The banner height is a third of the screen width, for example 1080 px wide gives
				// 360 px.
				int adsHeight = outMetrics.widthPixels / 3;
				ViewGroup.LayoutParams lp = adsPager.getLayoutParams();
				lp.height = adsHeight;
				adsPager.setLayoutParams(lp);
				adsIndicator = (CirclePageIndicator) itemView.findViewById(R.id.ads_viewpagerindicator);
				activityEntry = (LinearLayout) itemView.findViewById(R.id.item_fragment_discover2_activity_ll);
				activityEntry.setOnClickListener(this);
				goodVoiceEntry = (LinearLayout) itemView.findViewById(R.id.item_fragment_discover2_goodvoice_ll);
				goodVoiceEntry.setOnClickListener(this);
				nearFriendEntry = (LinearLayout) itemView.findViewById(R.id.item_fragment_discover2_nearfriend_ll);
				nearFriendEntry.setOnClickListener(this);
				searchFriendEntry = (LinearLayout) itemView.findViewById(R.id.item_fragment_discover2_searchfriend_ll);
				searchFriendEntry.setOnClickListener(this);
				noDataView = (NoDataView2) itemView.findViewById(R.id.item_fragment_discover2_nodate);
				noDataView.setNoDataText(R.string.add_song_friends_tip);
				// Hidden at first; the header bind decides whether the empty or failed state
				// shows.
				noDataView.hide();
				noDataView.setOnClickListener(this);
			}else {
				songFriendLayout = (RelativeLayout) itemView.findViewById(R.id.song_friends_layout);
				tipIcon = (ImageView) itemView.findViewById(R.id.song_friends_item_tip);
				chorusCountText = (TextView) itemView.findViewById(R.id.song_friends_item_chorus_count);
				joinChorusText = (TextView) itemView.findViewById(R.id.song_friends_item_join_chorus);
				headView = (GiftSenderView) itemView
						.findViewById(R.id.song_friends_item_head);
				nameText = (UserNickTextView) itemView
						.findViewById(R.id.song_friends_item_name_layout_name);
				levelIcon = (ImageView) itemView
						.findViewById(R.id.song_friends_item_name_layout_level);
				titleIcon = (ImageView) itemView
						.findViewById(R.id.song_friends_item_name_layout_title);
				songNameText = (TextView) itemView.findViewById(R.id.song_friends_item_song_name);
				listenCountText = (TextView) itemView
						.findViewById(R.id.song_friends_item_heard);
				giftCountText = (TextView) itemView
						.findViewById(R.id.song_friends_item_gift);
				commentCountText = (TextView) itemView
						.findViewById(R.id.song_friends_item_comment);
				praiseCountText = (TextView) itemView
						.findViewById(R.id.song_friends_item_good);
				descText = (TextView) itemView.findViewById(R.id.song_friends_item_desc);
				privateIcon = (ImageView) itemView.findViewById(R.id.song_friends_item_onlySelfCanSee);
				timeText = (TextView) itemView.findViewById(R.id.song_friends_item_time);
				infoLayout = (RelativeLayout) itemView.findViewById(R.id.song_friends_item_info_layout);
				deviceBrandText = (TextView) itemView.findViewById(R.id.song_friends_singer_device_brand);
				headsetText = (TextView) itemView.findViewById(R.id.song_friends_device_headset);
				deleteText = (TextView) itemView.findViewById(R.id.song_friends_delete);
				showAllText = (TextView) itemView.findViewById(R.id.song_show_all_desc);
			}
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
				case R.id.item_fragment_discover2_activity_ll://跳转活动界面
					intent = new Intent(context, ActivityActivity.class);
					ActivityNavigator.startActivitySafely(context,intent);
					break;
				case R.id.item_fragment_discover2_goodvoice_ll://跳转好声音评测界面
					intent = new Intent(context, GoodVoiceRateActivity.class);
					ActivityNavigator.startActivitySafely(context,intent);
					break;
				case R.id.item_fragment_discover2_nearfriend_ll://跳转附近的人界面
					intent = new Intent(context, NearbyFriendsActivity.class);
					ActivityNavigator.startActivitySafely(context,intent);
					break;
				case R.id.item_fragment_discover2_searchfriend_ll://跳转寻找歌友界面
					intent = new Intent(context, SearchFriendActivity.class);
					ActivityNavigator.startActivitySafely(context,intent);
					break;
				// A reload happens only in the loading state: the view is hidden and event 10101
				// is posted through EventDispatcher for its subscribers.
				case R.id.no_data_root_layout:
					//加载失败时点击空布局重新加载
					if(loading){
						noDataView.hide();
						EventDispatcher.getInstance().post(new EventDispatcher.Event(10101));
					}
					break;
			}
		}
	}
}
