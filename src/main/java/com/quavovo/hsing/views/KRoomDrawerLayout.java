/*
 * Drawer that lists the online users. setUsers updates the online count text and replaces the
 * contents of items, which is the same list the KRoomMenuAdapter was built on, then tells the
 * adapter to redraw. Tapping a row that holds a KRoomUserInfo closes the drawer and opens that
 * user's details through the presenter.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.KRoomMenuAdapter;
import com.quavovo.hsing.presenter.RoomManagerDialog;
import com.quavovo.hsing.model.KRoomUserInfo;

import java.util.ArrayList;
import java.util.List;

public class KRoomDrawerLayout extends DrawerLayout implements AdapterView.OnItemClickListener {

	/**
	 * Shared with the adapter and changed in place, so the adapter sees new rows after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Object> items;
	private KRoomMenuAdapter adapter;

	private ListView userList;
	private TextView onlineCountView;
	private RoomManagerDialog presenter;

	public KRoomDrawerLayout(Context context) {
		super(context);
		initViews();
	}

	public KRoomDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	public void setPresenter(RoomManagerDialog presenter) {
		this.presenter = presenter;
	}

	private void initViews() {
		items = new ArrayList<Object>();
		adapter = new KRoomMenuAdapter(items);

		onlineCountView = (TextView) findViewById(R.id.right_menu_online_tv);
		// The count reads 0 until the first setUsers call.
		onlineCountView.setText(String.format(HSingApplication.getInstance().getResources()
				.getString(R.string.online_num_d), 0));
		userList = (ListView) findViewById(R.id.right_menu_listview);
		userList.setAdapter(adapter);
		userList.setOnItemClickListener(this);
	}

	/**
	 * The count comes from users.size(), so it always matches the number of rows that replace the
	 * old items.
	 */
	public void setUsers(List<KRoomUserInfo> users) {
		onlineCountView.setText(String.format(HSingApplication
				.getInstance().getResources()
				.getString(R.string.online_num_d), users.size()));
		items.clear();
		items.addAll(users);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Position i indexes items directly; entries that are not KRoomUserInfo are ignored.
		Object item = items.get(i);
		if (item instanceof KRoomUserInfo) {
			presenter.closeDrawer();
			presenter.showUserInfo((KRoomUserInfo) item);
		}
	}
}
