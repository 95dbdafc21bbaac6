/*
 * Draws one dot per adapter page of the attached ViewPager, filling the dot of the selected page.
 * setViewPager makes this view the pager's listener, and onPageSelected stores the page and
 * redraws. Height comes from the dot radius and padding; width comes from the parent's spec.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.quavovo.hsing.utils.DensityUtils;

/**
 * A row of dots under a ViewPager, one per page, centred; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 3dp in pixels. Dots are drawn three radii apart centre to centre, which leaves one
		// radius of space between neighbours.
		radius = DensityUtils.dpToPxLegacy(context, 3);
		pagePaint.setColor(0x88FFFFFF);
		currentPaint.setColor(Color.WHITE);
	}

	/**
	 * Follows the pager's page; it becomes the pager's page change listener.
	 */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// Replaces any change listener the pager had. On an AutoScrollViewPager this becomes its
		// wrapped listener, so onPageSelected arrives posted.
		pager.setOnPageChangeListener(this);
		currentPage = pager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Two radii plus vertical padding plus one pixel; resolveSize lets an exact or smaller
		// parent spec override this.
		int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		float gap = radius * 3;
		// Centres the row. With 5 pages and a 6px radius the gap is 18, so the row spans 72px; on
		// a 300px-wide view the first dot sits at (300 - 72) / 2 = 114.
		float first = (getWidth() - (count - 1) * gap) / 2f;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(first + i * gap, y, radius, i == currentPage ? currentPaint : pagePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
