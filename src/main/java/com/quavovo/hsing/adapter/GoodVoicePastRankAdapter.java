/*
 * Supplies rows for a list of past good-voice rankings, each with a head image, a sub-type title,
 * an ended/ongoing badge and a detail title. Rows are reused through a ViewHolder kept in the view
 * tag.
 */
package com.quavovo.hsing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.GoodVoicePastRankItem;

import java.util.ArrayList;

public class GoodVoicePastRankAdapter extends BaseAdapter{
	private ArrayList<GoodVoicePastRankItem> items;
	
	public GoodVoicePastRankAdapter(ArrayList<GoodVoicePastRankItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position past the end instead of throwing.
		return position < items.size() ? items.get(position): null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PastRankViewHolder holder;
		if (convertView == null) {
			holder = new PastRankViewHolder();
			convertView = LayoutInflater.from(HSingApplication.getInstance())
					.inflate(R.layout.list_item_good_voice_past_rank, parent, false);
			holder.headImage = (ImageView) convertView.findViewById(R.id.list_item_good_voice_past_rank_head_iv);
			holder.titleText = (TextView) convertView.findViewById(R.id.list_item_good_voice_past_rank_title_tv);
			holder.statusText = (TextView) convertView.findViewById(R.id.list_item_good_voice_past_rank_status_tv);
			holder.detailText = (TextView) convertView.findViewById(R.id.list_item_good_voice_past_rank_detail_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (PastRankViewHolder) convertView.getTag();
		}
		
		GoodVoicePastRankItem item = items.get(position);
		ImageLoader.getInstance().displayImage(item.mHeadUrl, holder.headImage);
		holder.titleText.setText(item.mSubType);
		// Status 5 shows a gray "ended" badge and every other value shows a blue "ongoing" one;
		// both branches set text and background, so reused rows never keep a stale badge.
		if (item.mStatus == 5) {
			holder.statusText.setText(R.string.end);
			holder.statusText.setBackgroundResource(R.drawable.shape_bg_gray);
		} else {
			holder.statusText.setText(R.string.ongoing);
			holder.statusText.setBackgroundResource(R.drawable.shape_bg_blue);
		}
		holder.detailText.setText(item.mTitle);
		return convertView;
	}
	
	private class PastRankViewHolder {
		public ImageView headImage;
		public TextView titleText;
		public TextView statusText;
		public TextView detailText;
	}
}
