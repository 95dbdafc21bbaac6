/*
 * A ScrollView that declines to take over vertical drags once it has scrolled to within 5px of a
 * top offset read from a dimension. After that point, an upward finger move is never intercepted.
 * A downward move is intercepted only when the listener's canScrollUp returns true; otherwise
 * ScrollView's own logic decides.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.km.kmusic.R;

/**
 * 设置下拉之前的高度
 */
public class SpaceScrollView extends ScrollView {

	/** 顶部滑动的间距 */
	private int topHeight;

	/** 手指按下y的坐标 */
	private int downY;

	public interface OnScrollTopListener {
		public boolean canScrollUp();
	}

	private OnScrollTopListener scrollListener;

	public SpaceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		topHeight = context.getResources().getDimensionPixelSize(
				R.dimen.user_space_top_height);
	}

	public void setOnScrollListTopListener(OnScrollTopListener listener) {
		scrollListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()&MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y is used, so the delta stays valid even as the view scrolls.
			downY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveY = (int) ev.getRawY();
			int detalY = moveY - downY;
			if (isAtTop()) {
				if (detalY < 0) {
					return false;
				} else {
					// The listener must be set before the user drags at the top.
					if (!scrollListener.canScrollUp()) {
						return false;
					}
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 是否滑动到顶部了
	 */
	private boolean isAtTop() {
		// For example, with topHeight 200 this is true from scrollY 195 upward.
		return getScrollY() >= topHeight - 5;
	}
}
