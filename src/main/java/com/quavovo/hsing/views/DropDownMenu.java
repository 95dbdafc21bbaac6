/*
 * Builds a popup menu of icon-and-text rows from a list of item descriptors and reports which row
 * was tapped. createMenu inflates the layout with the application context, adds one fixed-height
 * row per item, tags each row with its list index and registers the menu as every row's click
 * listener. onClick reads that index back and forwards it to the listener. toggle shows the popup
 * under an anchor view or hides it.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;

import java.util.ArrayList;

public class DropDownMenu extends PopupWindow implements View.OnClickListener {
	private OnMenuItemClickListener listener;

	private DropDownMenu() {

	}

	public static DropDownMenu createMenu(ArrayList<MenuItem2> menuItems,
			OnMenuItemClickListener listener) {

		DropDownMenu menu = new DropDownMenu();
		menu.listener = listener;

		Context ctx = HSingApplication.getInstance();
		LayoutInflater inflater = LayoutInflater.from(ctx);

		LinearLayout View = (LinearLayout) inflater.inflate(
				R.layout.drop_down_menu, null);
		LinearLayout menuItemLayout = (LinearLayout) View
				.findViewById(R.id.drop_down_menu_container_layout);

		for (int i = 0; i < menuItems.size(); i++) {
			MenuItem2 item = menuItems.get(i);

			TextView textView = (TextView) inflater.inflate(
					R.layout.drop_down_menu_item, null);
			textView.setText(item.textRes);
			textView.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);

			// The index tag is what onClick casts back to Integer, so each row must keep this tag.
			textView.setTag(i);
			textView.setOnClickListener(menu);

			int height = ctx.getResources().getDimensionPixelSize(
					R.dimen._96px);

			LinearLayout.LayoutParams menuItemParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);

			menuItemLayout.addView(textView, menuItemParams);

			// Dividers go only between rows: three items give three rows and two dividers, one
			// item gives none.
			if (i < menuItems.size() - 1) {
				View v = new View(ctx);
				v.setBackgroundResource(R.color.dialog_divider);
				final int height2 = ctx.getResources().getDimensionPixelSize(
						R.dimen._1px);
				final int margin = ctx.getResources().getDimensionPixelSize(
						R.dimen._24px);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, height2);
				p.setMargins(margin, 0, margin, 0);
				menuItemLayout.addView(v, p);
			}
		}

		menu.setContentView(View);
		menu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		menu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		menu.setFocusable(true);
		menu.setBackgroundDrawable(new ColorDrawable(
				android.R.color.transparent));
		// Together with focusability, this lets a touch outside the popup close it.
		menu.setOutsideTouchable(true);

		menu.setAnimationStyle(R.style.AnimationMessage);

		return menu;
	}

	public void toggle(View v) {
		if (!isShowing())
			showAsDropDown(v, 0, 0);
		else
			dismiss();
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(View v, int index);
	}

	@Override
	public void onClick(View v) {
		// The menu closes before the listener runs, so the listener may reopen or replace it.
		dismiss();

		int position = (Integer) v.getTag();
		if (listener != null) {
			listener.onMenuItemClick(v, position);
		}
	}

	/**
	 * Holds resource ids: iconRes is drawn left of the text, and textRes is the text shown.
	 */
	public static class MenuItem2 {
		public int iconRes;
		public int textRes;

		public MenuItem2(int iconRes, int textRes) {
			this.iconRes = iconRes;
			this.textRes = textRes;
		}
	}
}
