/*
 * Binds a RecyclerView of good-voice competition entries, each showing the singer's head image,
 * the song name, a sub-type value and either a status badge or a rate and rank. Taps on a row's
 * top area go to the OnIntPairListener as (view id, position). Binding the third-from-last row
 * signals the load-more listener with 1.
 */
package com.quavovo.hsing.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.OnIntListener;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.GoodVoiceSongItem;

import java.util.ArrayList;

public class GoodVoiceCompetitionAdapter extends RecyclerView.Adapter<GoodVoiceCompetitionAdapter.CompetitionViewHolder>{
	private ArrayList<GoodVoiceSongItem> items;
	private OnIntPairListener listener;
	private OnIntListener loadMoreListener;
	/**
	 * Captures the position at bind time; a new instance is attached on every bind, so a reused
	 * holder reports the position it was last bound to.
	 */
	private class ApplyClickListener implements View.OnClickListener {
		private int position;
		public ApplyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Only topLayout gets this listener, so the id reported is always that layout's id.
			listener.onIntPair(v.getId(), position);
		}
	}

	public GoodVoiceCompetitionAdapter(ArrayList<GoodVoiceSongItem> items, OnIntPairListener listener, OnIntListener loadMoreListener) {
		this.items = items;
		this.listener = listener;
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty instead of throwing.
		return items != null ? items.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void onBindViewHolder(CompetitionViewHolder holder, int position) {
		// getItemViewType always returns 1, so every position reaches bind.
		switch (getItemViewType(position)) {
		case 1:
			CompetitionViewHolder competitionHolder = (CompetitionViewHolder) holder;
			competitionHolder.bind(position);
			break;
		}
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public CompetitionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CompetitionViewHolder competitionHolder = null;
		View view = null;
		// Only viewType 1 is built, which matches the single type that getItemViewType produces.
		switch (viewType) {
		case 1:
			view = LayoutInflater.from(HSingApplication.getInstance())
					.inflate(R.layout.list_item_good_voice_competition_applyed, parent, false);
			competitionHolder = new CompetitionViewHolder(view);
			break;
		}
		
		return competitionHolder;
	}
	
	class CompetitionViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout topLayout;
		LinearLayout rateLayout;
		ImageView headImage;
		TextView songText;
		TextView statusText;
		TextView rateText;
		TextView rankText;
		TextView numText;

		public CompetitionViewHolder(View view) {
			super(view);
			topLayout = (RelativeLayout) view.findViewById(R.id.list_item_good_voice_competition_applyed_top_layout);
			headImage = (ImageView) topLayout.findViewById(R.id.list_item_good_voice_competition_applyed_head_iv);
			songText = (TextView) topLayout.findViewById(R.id.list_item_good_voice_competition_applyed_song_tv);
			statusText = (TextView) topLayout.findViewById(R.id.list_item_good_voice_competition_applyed_status_tv);
			rateLayout = (LinearLayout) view.findViewById(R.id.list_item_good_voice_competition_applyed_rate_layout);
			rateText = (TextView) rateLayout.findViewById(R.id.list_item_good_voice_competition_applyed_rate_tv);
			rankText = (TextView) rateLayout.findViewById(R.id.list_item_good_voice_competition_applyed_rank_tv);
			numText = (TextView) view.findViewById(R.id.list_item_good_voice_competition_applyed_num);
		}
		
		public void bind(int position) {
			GoodVoiceSongItem item = items.get(position);
			topLayout.setOnClickListener(new ApplyClickListener(position));
			
			// No options are passed, so the image uses the default options set in
			// HSingApplication.initImageLoader.
			ImageLoader.getInstance().displayImage(item.mSongItem.mUserInfo.headImg, headImage);
			songText.setText(item.mSongItem.mSong.getSongName());
			numText.setText(item.mSubType);
			//根据状态设置样式
			switch (item.mStatus) {
			case 1:
			case 2:
				rateLayout.setVisibility(View.GONE);
				statusText.setVisibility(View.VISIBLE);
				statusText.setBackgroundResource(R.drawable.shape_bg_red);
				statusText.setText(R.string.applied);
				break;
			case 3:
				rateLayout.setVisibility(View.GONE);
				statusText.setVisibility(View.VISIBLE);
				statusText.setBackgroundResource(R.drawable.shape_bg_red);
				statusText.setText(R.string.applied);
				break;
			case 4:
				rateLayout.setVisibility(View.GONE);
				statusText.setVisibility(View.VISIBLE);
				statusText.setBackgroundResource(R.drawable.shape_bg_blue);
				statusText.setText(R.string.judging);
				break;
			case 5:
				statusText.setVisibility(View.GONE);
				rateLayout.setVisibility(View.VISIBLE);
				rateText.setText(String.valueOf(item.mRate));
				rankText.setText(HSingApplication.getInstance().getString(R.string.rank) + " " +item.mRanking+"/"+item.mTotal);
				break;
			}
			
			// With 20 items this fires when position 17 is bound; with fewer than 3 items, size −
			// 3 is negative and it never fires. It fires again each time that row is rebound.
			if (position == items.size() -3 ){
				loadMoreListener.onInt(1);
			}
		}
	}
}
