/*
 * Builds a cancelable dialog as wide as the screen, holding a list view whose rows come from
 * ListItem descriptors, and lets callers later replace or read those rows. setDialogItems and
 * getDialogItems find the list by its layout id and cast its adapter, so they only work on a
 * dialog built by createListDialog. ListAdapter renders each ListItem, choosing text color, a
 * leading check icon, text size and appended styled text from the item's fields.
 */
package com.quavovo.hsing.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.DensityUtils;

import java.util.List;

public class ListDialogs {

	public static ActionMenu createListDialog(Context ctx,
			List<ListItem> items, AdapterView.OnItemClickListener onItemClickListener) {
		LinearLayout dialogView = (LinearLayout) LayoutInflater.from(ctx)
				.inflate(R.layout.list_dialog, null);

		ListView listView = (ListView) dialogView
				.findViewById(R.id.list_dialog_lv);

		ListAdapter adapter = new ListAdapter(items);
		listView.setAdapter(adapter);
		// Row clicks go straight to the caller, and the id argument they receive is the row's
		// itemId via getItemId.
		listView.setOnItemClickListener(onItemClickListener);

		ActionMenu dialog = new ActionMenu(ctx, R.style.dialog);
		dialog.setContentView(dialogView);

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Stretches the dialog window to the screen width rather than its content width.
		params.width = DensityUtils
				.getScreenWidthLegacy(HSingApplication.getInstance());
		dialog.getWindow().setAttributes(params);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	public static ActionMenu setDialogItems(List<ListItem> items,
			ActionMenu dialog) {
		ListView listView = (ListView) dialog
				.findViewById(R.id.list_dialog_lv);

		ListAdapter adapter = (ListAdapter) listView.getAdapter();
		adapter.setItems(items);
		// The adapter holds the given list itself, and the list view redraws from it only after
		// this notification.
		adapter.notifyDataSetChanged();

		return dialog;
	}

	public static List<ListItem> getDialogItems(Dialog dialog) {
		ListView listView = (ListView) dialog
				.findViewById(R.id.list_dialog_lv);

		ListAdapter adapter = (ListAdapter) listView.getAdapter();
		return adapter.getItems();
	}

	public static class ListItem {

		private Spannable styledText;
		private String text;
		
		private boolean checked =false;

		/**
		 * Stays 0 when a constructor without itemId is used; ListAdapter.getItemId returns it.
		 */
		private int itemId;

		/**
		 * Used both as a color code read by ListAdapter (0 black, 1 red, 2 orange, -1 gray, any
		 * other value keeps the baseline black) and, for checked items, as the drawable resource
		 * id of the leading icon.
		 */
		private int textColor = 0;

		/**
		 * Zero means keep the layout's text size; any other value is applied through
		 * TextView.setTextSize.
		 */
		private float textSize;
		
		public boolean isChecked() {
			return checked;
		}



		public ListItem(int textResId, boolean checked,int textColor) {
			this.text = HSingApplication.getInstance().getString(textResId);
			this.textColor = textColor;
			this.checked = checked;
		}

		public ListItem(String text, boolean checked,int textColor) {
			this.text = text;
			this.textColor = textColor;
			this.checked = checked;
		}

		public ListItem(int textResId, boolean checked,int textColor, int itemId) {
			this(textResId,checked, textColor);
			this.itemId = itemId;
		}

		public ListItem(String text, boolean checked,int textColor, int itemId) {
			this(text,checked, textColor);
			this.itemId = itemId;
		}

		/**
		 * Only this constructor sets textSize and styledText; the other constructors leave them at
		 * zero and null.
		 */
		public ListItem(int textResId, boolean checked,int textColor, float textSize, Spannable styledText) {
			this(textResId,checked, textColor);
			this.textSize = textSize;
			this.styledText = styledText;
		}

		public String getText() {
			return text;
		}

		public int getTextColor() {
			return textColor;
		}

		public float getTextSize() {
			return textSize;
		}

		public Spannable getStyledText() {
			return styledText;
		}
		

		
	}

	public static class ListAdapter extends BaseAdapter {

		private Context context;
		private List<ListItem> items;

		public ListAdapter(List<ListItem> items) {
			context = HSingApplication.getInstance();
			this.items = items;
		}

		public void setItems(List<ListItem> items) {
			this.items = items;
		}
		public List<ListItem> getItems() {
			return this.items;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return items.get(position).itemId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItem item = items.get(position);

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_dialog_item, parent, false);
				holder.title = (TextView) convertView
						.findViewById(R.id.list_dialog_item_tv);
				holder.divider = convertView
						.findViewById(R.id.divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A recycled view may come from the last row, whose divider was hidden, so every row
			// first restores it.
			holder.divider.setVisibility(View.VISIBLE);
			// Position 0 is tested first, so a one-item list keeps its divider visible; only the
			// last row of a longer list hides it.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.selector_list_item);
			} else if (position == items.size() - 1) {
				convertView.setBackgroundResource(R.drawable.selector_list_item);
				holder.divider.setVisibility(View.GONE);
			} else {
				convertView.setBackgroundResource(R.drawable.selector_list_item);
			}
			// String concatenation turns a null text into the literal word null.
			holder.title.setText("" + item.getText());
			// Baseline color; the switch below overrides it only for the four known codes.
			holder.title.setTextColor(context.getResources().getColor(R.color.font_black));

			int type = item.getTextColor();
			if(item.isChecked()){
				// Bounds are set here because setCompoundDrawables, unlike the WithIntrinsicBounds
				// variant, uses the drawable's own bounds.
				Drawable drawable= context.getResources().getDrawable(type);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.title.setCompoundDrawables(drawable, null, null, null);
			} else {
				holder.title.setCompoundDrawables(null, null, null, null);
			}
			
			// 0: normal, 1: warning, 2: prompt, -1: disabled
			switch (type) {
			case 0:
				holder.title.setTextColor(context.getResources().getColor(
						R.color.black));
				break;
			case 1:
				holder.title.setTextColor(context.getResources().getColor(
						R.color.bg_red));
				break;
			case 2:
				holder.title.setTextColor(context.getResources().getColor(
						R.color.orange));
				break;	
			case -1:
				holder.title.setTextColor(context.getResources().getColor(
						R.color.gray));
				break;
			default:
				break;
			}
			if (item.getTextSize() != 0) {
				holder.title.setTextSize(item.getTextSize());
			}

			if (item.getStyledText() != null) {
				// Appended after setText, so the styled text follows the plain text in the same
				// view.
				holder.title.append(item.getStyledText());
			}
			
			return convertView;
		}

		class ViewHolder {
			TextView title;
			View divider;
		}
	}
}
