package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll position together with the largest offset it can reach, so
 * a listener can blend a colour over that distance.
 */
public class CustomScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(int scrollY, int maxY);
	}

	private OnScrollChangedListener scrollChangedListener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		scrollChangedListener = listener;
	}

	/**
	 * The largest offset is the child's height less this view's height, and 0 when the child fits.
	 */
	public int getMaxScrollY() {
		if (getChildCount() == 0) {
			return 0;
		}
		return Math.max(0, getChildAt(0).getHeight() - getHeight());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollChangedListener != null) {
			scrollChangedListener.onScrollChanged(t, getMaxScrollY());
		}
	}
}
