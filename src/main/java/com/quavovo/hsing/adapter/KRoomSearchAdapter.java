/*
 * Backs a list of room search results, recycling row views through a holder kept in each row's
 * tag. Every row container routes taps to this adapter. The adapter reports the tapped view id and
 * the row position to the OnIntPairListener given at construction.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.KRoom;

import java.util.ArrayList;

public class KRoomSearchAdapter extends BaseAdapter implements View.OnClickListener{

	private ArrayList<KRoom> rooms;

	private Context context;
	private OnIntPairListener listener;

	private int listType;

	public KRoomSearchAdapter(Context context,ArrayList<KRoom> rooms,OnIntPairListener listener,int listType) {
		this.context = context;
		this.rooms = rooms;
		this.listener = listener;
		this.listType = listType;
	}

	@Override
	public int getCount() {
		return rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only fresh views build a holder; recycled views come back with the holder already set as
		// their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(HSingApplication.getInstance()).inflate(
					R.layout.list_item_search_kroom, parent, false);
			KRoomSearchHolder holder = new KRoomSearchHolder();
			holder.container = (RelativeLayout) convertView.findViewById(R.id.item_kroom_total_layout);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_kroom_name_tv);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.item_kroom_avatar_iv);

			holder.onlineView = (TextView) convertView.findViewById(R.id.item_online_num_tv);
			holder.descView = (TextView) convertView.findViewById(R.id.item_kroom_desc_tv);
			convertView.setTag(holder);
		}

		KRoomSearchHolder holder = (KRoomSearchHolder) convertView.getTag();
		KRoom room = rooms.get(position);

		// The position goes in a tag keyed by the container's id, which onClick reads back for
		// that id.
		holder.container.setOnClickListener(this);
		holder.container.setTag(R.id.item_kroom_total_layout, position);
		holder.nameView.setText(room.getRname());
		ImageLoader.getInstance().displayImage(
				room.getPic_url(), holder.avatarView,
				HSingApplication.listBgOptions);

		holder.onlineView.setText(String.format(HSingApplication.getInstance().getResources().
				getString(R.string.online_num_d),room.getUsers()));
		// The intro is set as is; unlike the hot room list, there is no placeholder for a missing
		// intro.
		holder.descView.setText(room.getIntro());


		return convertView;
	}

	public static class KRoomSearchHolder{
		RelativeLayout container;
		TextView nameView;
		ImageView avatarView;
		TextView onlineView;
		TextView descView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Container taps read the keyed tag. Any other view id falls back to the plain tag, so
		// such a view must carry an Integer tag or the cast fails.
		switch (id){
			case R.id.item_kroom_total_layout:
				listener.onIntPair(v.getId(), (Integer)v.getTag(R.id.item_kroom_total_layout));
				break;
			default:
				listener.onIntPair(v.getId(), (Integer)v.getTag());
				break;
		}

	}
}
