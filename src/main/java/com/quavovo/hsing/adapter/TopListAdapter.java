/*
 * Supplies a list of icon-over-title entries built from fixed resource ids, recycling row views
 * through a holder in the row tag. Each bind attaches a click listener that reports the entry's
 * own index, not its row position. That index goes to the item listener given at construction.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.DensityUtils;

import java.util.List;

public class TopListAdapter extends BaseAdapter {
	private List<TopListItem> items;
	private Context context;
	AdapterView.OnItemClickListener itemClickListener;

	public TopListAdapter(Context context, List<TopListItem> items,
			AdapterView.OnItemClickListener itemClickListener) {
		this.context = context;
		this.itemClickListener = itemClickListener;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end return null instead of throwing; getItemId likewise returns 0 for
		// them.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The icon resource id serves as the item id.
		return position < items.size() ? items.get(position).iconRes : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopListHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.happy_sing_top_layout_item, parent, false);
			holder = new TopListHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.happy_sing_top_layout_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (TopListHolder) convertView.getTag();
		}
		TopListItem item = items.get(position);
		holder.titleView.setText(item.titleRes);
		// The icon is sized to 32 by 32 dp in pixels and placed above the text.
		// setCompoundDrawables needs explicit bounds, which is why setBounds runs first.
		Drawable icon = context.getResources().getDrawable(item.iconRes);
		icon.setBounds(0, 0, DensityUtils.dpToPxLegacy(context, 32.0f),
				DensityUtils.dpToPxLegacy(context, 32.0f));  
		holder.titleView.setCompoundDrawables(null, icon, null, null);
		convertView.setOnClickListener(new TopListItemClickListener(this, item));
		return convertView;
	}

	private static class TopListHolder {
		TextView titleView;
	}

	public static class TopListItem {
		/**
		 * Passed as the position argument on click, so it may differ from the row's place in the
		 * list.
		 */
		int index;
		int titleRes;
		int iconRes;

		public TopListItem(int index, int titleRes, int iconRes) {
			this.index = index;
			this.titleRes = titleRes;
			this.iconRes = iconRes;
		}
	}
}
