/*
 * Supplies rows for a good-voice ranking list, showing the place, head image, song, nickname with
 * VIP styling, and rank value for each item. The first three places show a badge drawable instead
 * of a number. Rows are reused through a ViewHolder kept in the view tag.
 */
package com.quavovo.hsing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.GoodVoiceRankItem;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class GoodVoiceRankAdapter extends BaseAdapter {
	private ArrayList<GoodVoiceRankItem> items;
	public GoodVoiceRankAdapter(ArrayList<GoodVoiceRankItem> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 :items.size();
	}

	@Override
	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankViewHolder holder;
		if (convertView == null) {
			holder = new RankViewHolder();
			convertView = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.list_item_good_voice_rank, parent, false);
			holder.positionText = (TextView) convertView.findViewById(R.id.list_item_good_voice_rank_position_tv);
			holder.songText = (TextView) convertView.findViewById(R.id.list_item_good_voice_rank_song_tv);
			holder.nameText = (UserNickTextView) convertView.findViewById(R.id.list_item_good_voice_rank_name_tv);
			holder.valueText = (TextView) convertView.findViewById(R.id.list_item_good_voice_rank_value_tv);
			holder.headImage = (RoundImageView) convertView.findViewById(R.id.list_item_good_voice_rank_head_iv);
			
			convertView.setTag(holder);
		} else {
			holder = (RankViewHolder) convertView.getTag();
		}
		
		GoodVoiceRankItem item = items.get(position);
		// Uses the default ImageLoader options, since none are passed.
		ImageLoader.getInstance().displayImage(item.mUserInfo.headImg, holder.headImage);
		// Position 0 resolves the drawable named friends_song_gift_num_1 by name at run time;
		// getIdentifier returns 0 when no such drawable exists, and that leaves no background.
		if (position < 3) {
			holder.positionText.setText("");
			holder.positionText.setBackgroundResource(
					HSingApplication.getInstance().getResources().getIdentifier("friends_song_gift_num_"+(position+1),"drawable",
							HSingApplication.getInstance().getPackageName()));
		} else {
			// From the fourth row on, the 1-based number is shown (position 5 shows "6"), and the
			// badge is cleared in case the reused view came from a top-three row.
			holder.positionText.setText(String.valueOf(position+1));
			holder.positionText.setBackgroundDrawable(null);
		}
		holder.songText.setText(item.mSongItem.mSong.getSongName());
		// Passes the VIP flag with the nickname so the view can style it.
		holder.nameText.setNickText(item.mUserInfo.nick, item.mUserInfo.isVip());
		holder.valueText.setText(String.valueOf(item.mRankValue));
		
		return convertView;
	}
	
	private class RankViewHolder {
		TextView positionText;
		RoundImageView headImage;
		TextView songText;
		UserNickTextView nameText;
		TextView valueText;
	}
}
