/*
 * Wraps another drawable and forwards drawing, alpha, color filter, opacity and intrinsic size to
 * it, but hands it bounds that an optional BoundsAdjuster may reshape. The wrapper itself keeps
 * the bounds it was given through super.setBounds, so layout sees the requested rectangle while
 * the inner drawable paints inside the adjusted one.
 */
package com.quavovo.hsing.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BoundsAdjustDrawable extends Drawable {
	private Drawable drawable;
	private BoundsAdjuster adjuster;
	/**
	 * Scratch rectangle created on the first adjusted setBounds call, then replaced by whatever
	 * the adjuster returns, so an adjuster may reuse it or return a new one.
	 */
	private Rect bounds;

	public BoundsAdjustDrawable(Drawable drawable, BoundsAdjuster adjuster) {
		this.drawable = drawable;
		this.adjuster = adjuster;
	}

	@Override
	public void draw(Canvas canvas) {
		drawable.draw(canvas);
	}

	@Override
	public void setAlpha(int alpha) {
		drawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		drawable.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return drawable.getOpacity();
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);

		if (adjuster != null) {
			if (bounds == null)
				bounds = new Rect();

			bounds = adjuster.adjust(bounds, left, top, right, bottom);

			left = bounds.left;
			top = bounds.top;
			right = bounds.right;
			bottom = bounds.bottom;
		}

		drawable.setBounds(left, top, right, bottom);
	}

	@Override
	public int getIntrinsicHeight() {
		return drawable.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return drawable.getIntrinsicWidth();
	}
}
