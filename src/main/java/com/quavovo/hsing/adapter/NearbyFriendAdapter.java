/*
 * Lists nearby friends through a BaseAdapter, one row per NearbyFriend, showing the distance, the
 * nick and the head image. getView reuses rows with the view-holder pattern. A new row is inflated
 * and its views are cached in a NearbyFriendHolder stored as the row's tag. A recycled row gets
 * its holder back from that tag before it is rebound.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.NearbyFriend;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class NearbyFriendAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<NearbyFriend> friends;
	private Context context;

	@Override
	public Object getItem(int position) {
		return getFriend(position);
	}

	public NearbyFriendAdapter(ArrayList<NearbyFriend> friend, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.friends = friend;
		this.context = context;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	public NearbyFriend getFriend(int position) {
		return friends.get(position);
	}

	/**
	 * Row ids are just positions, so an item's id changes whenever the list order changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NearbyFriendHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_nearby_frd, parent,
					false);
			holder = new NearbyFriendHolder();
			holder.nameView = (UserNickTextView) convertView
					.findViewById(R.id.nearby_frd_name);
			holder.distanceView = (TextView) convertView
					.findViewById(R.id.nearby_frd_distance);
			holder.headView = (RoundImageView) convertView.findViewById(R.id.nearby_frd_head);
			convertView.setTag(holder);
		} else {
			holder = (NearbyFriendHolder) convertView.getTag();
		}
		holder.setPosition(position);
		NearbyFriend friend = getFriend(position);
		// The distance value is joined directly to the R.string.content text, with no separator
		// added.
		holder.distanceView.setText(friend.distance + context.getResources().getString(R.string.content));
		// With no userInfo, the name and head are cleared so a recycled row shows nothing stale.
		if (friend.userInfo != null) {
			holder.bindUserInfo(friend.userInfo);
		} else {
			holder.nameView.setNickText("", false);
			ImageLoader.getInstance().displayImage(null, holder.headView, HSingApplication.loginOptions);
		}
		return convertView;
	}

	/**
	 * An inner holder cached as a row view's tag; it keeps the three row views so that recycled
	 * rows skip findViewById.
	 */
	public class NearbyFriendHolder {
		TextView distanceView;
		UserNickTextView nameView;
		RoundImageView headView;
		int position;

		public void setPosition(int position) {
			this.position = position;
		}

		/**
		 * Passes the nick together with isVip to the nick view, and loads headImg with
		 * loginOptions, the same options used when a row without userInfo is cleared.
		 */
		private void bindUserInfo(UserInfo userInfo) {
			nameView.setNickText(userInfo.nick, userInfo.isVip());
			ImageLoader.getInstance().displayImage(userInfo.headImg,
					headView, HSingApplication.loginOptions);
		}
	}
}
