package com.quavovo.hsing.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import java.lang.reflect.Field;

/**
 * ViewPager that turns to the next page on a timer, back to the first after the last, and
 * reports a tap on a page. Timed turns scroll slower than swipes; the timer pauses while the
 * pager is touched or off the window.
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int DEFAULT_INTERVAL = 3000;
	/** Timed page turns take this many times the normal scroll duration. */
	private static final double AUTO_SCROLL_FACTOR = 3.0;

	ScaledScroller scroller;
	private final InnerPageChangeListener innerListener = new InnerPageChangeListener();
	private final Runnable scrollTask = new ScrollTask();
	private OnPageClickListener pageClickListener;
	private int interval = DEFAULT_INTERVAL;
	private boolean autoScroll;
	private final int touchSlop;
	private float downX;
	private float downY;

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		super.addOnPageChangeListener(innerListener);
		scroller = new ScaledScroller(context, new DecelerateInterpolator());
		try {
			// ViewPager keeps its scroller private; replacing it lets timed turns run slower.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startAutoScroll() {
		startAutoScroll(interval);
	}

	/**
	 * Turns a page every delay milliseconds until stopAutoScroll.
	 */
	public void startAutoScroll(int delay) {
		interval = delay;
		autoScroll = true;
		removeCallbacks(scrollTask);
		postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		removeCallbacks(scrollTask);
	}

	public void setOnPageClickListener(OnPageClickListener listener) {
		pageClickListener = listener;
	}

	/**
	 * The one outside listener of this pager; its onPageSelected is posted, so it runs after the
	 * page change.
	 */
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		innerListener.wrappedListener = listener;
	}

	final void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count > 1) {
			int next = (getCurrentItem() + 1) % count;
			scroller.setScaleFactor(AUTO_SCROLL_FACTOR);
			setCurrentItem(next, true);
			post(new AutoScrollRunnable(this, 1.0));
		}
		if (autoScroll) {
			postDelayed(scrollTask, interval);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			removeCallbacks(scrollTask);
			break;
		case MotionEvent.ACTION_UP:
			if (pageClickListener != null && getAdapter() != null && getAdapter().getCount() > 0
					&& Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
				pageClickListener.onPageClick(this, getCurrentItem());
			}
			// fall through: the timer starts again after any touch
		case MotionEvent.ACTION_CANCEL:
			if (autoScroll) {
				removeCallbacks(scrollTask);
				postDelayed(scrollTask, interval);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			removeCallbacks(scrollTask);
			postDelayed(scrollTask, interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	public interface OnPageClickListener {
		void onPageClick(AutoScrollViewPager pager, int position);
	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			scrollOnce();
		}
	}

	/**
	 * Passes page changes on to the outside listener.
	 */
	class InnerPageChangeListener implements OnPageChangeListener {

		OnPageChangeListener wrappedListener;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (wrappedListener != null) {
				wrappedListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (wrappedListener != null) {
				post(new PageSelectRunnable(this, position));
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (wrappedListener != null) {
				wrappedListener.onPageScrollStateChanged(state);
			}
		}
	}
}
