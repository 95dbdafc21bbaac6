package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovo.hsing.listener.SectionProvider;

/**
 * Row of tabs of a fixed width, centred with space around them. The adapter gives the titles and,
 * as getItemCount, the dimen resource of one tab's width (0 shares the row equally). A tap selects
 * the tab and tells the listener when the selection changed.
 */
public class SpaceTabLayout extends LinearLayout {

	static final int SELECTED_COLOR = Color.rgb(0xF0, 0x6E, 0x1E);

	OnTabClickListener tabListener;
	int currentItem;
	OnClickListener clickListener;
	Runnable selectRunnable;

	public SpaceTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		clickListener = new SpaceTabClickListener(this);
		selectRunnable = new SpaceTabSelectRunnable(this);
	}

	/**
	 * Rebuilds the tabs. The selection is applied after the new tabs are laid out.
	 */
	public void setAdapter(SectionProvider adapter) {
		removeAllViews();
		int count = adapter.getSectionCount();
		int widthRes = adapter.getItemCount();
		int width = widthRes != 0 ? getResources().getDimensionPixelSize(widthRes) : 0;
		for (int i = 0; i < count; i++) {
			TabItemView tab = new TabItemView(getContext(), i);
			tab.setText(adapter.getSectionTitle(i));
			tab.setOnClickListener(clickListener);
			addView(tab, width != 0 ? new LayoutParams(width, LayoutParams.MATCH_PARENT)
					: new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		if (currentItem >= count) {
			currentItem = count - 1;
		}
		post(selectRunnable);
	}

	public void setCurrentItem(int position) {
		currentItem = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		tabListener = listener;
	}

	public interface OnTabClickListener {
		void onTabSelected(int index);
	}

	/**
	 * One tab: its title, orange with a bar under it while selected.
	 */
	static class TabItemView extends TextView {

		private final int position;
		private final Paint barPaint = new Paint();

		TabItemView(Context context, int position) {
			super(context);
			this.position = position;
			setGravity(Gravity.CENTER);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			setTextColor(Color.DKGRAY);
			barPaint.setColor(SELECTED_COLOR);
		}

		public int getPosition() {
			return position;
		}

		@Override
		public void setSelected(boolean selected) {
			super.setSelected(selected);
			setTextColor(selected ? SELECTED_COLOR : Color.DKGRAY);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (isSelected()) {
				int barHeight = Math.max(2, getHeight() / 16);
				canvas.drawRect(getWidth() / 4f, getHeight() - barHeight, getWidth() * 3 / 4f,
						getHeight(), barPaint);
			}
		}
	}
}
