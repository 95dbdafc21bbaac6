/*
 * Centres a left or right compound drawable together with the text as one block. It moves the
 * gravity to the drawable's side, so the block starts at that edge, then shifts the canvas by half
 * of the width that is left over before the normal draw.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView whose left or right drawable stays next to the text, the two centred together.
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawables = getCompoundDrawables();
		// Entries 0 and 2 of getCompoundDrawables are left and right; when both are set, the left
		// one is used.
		Drawable left = drawables[0];
		Drawable right = drawables[2];
		Drawable side = left != null ? left : right;
		if (side == null) {
			super.onDraw(canvas);
			return;
		}
		int horizontal = left != null ? Gravity.LEFT : Gravity.RIGHT;
		// The gravity is only set when it differs, so it is not reset on every draw.
		if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) != horizontal) {
			setGravity(Gravity.CENTER_VERTICAL | horizontal);
		}
		float body = getPaint().measureText(getText().toString()) + side.getBounds().width()
				+ getCompoundDrawablePadding();
		// Example: width 200, paddings 10 each and a block of 80 give (200 - 20 - 80) / 2 = 50,
		// which moves a left-aligned block right or a right-aligned block left.
		float offset = (getWidth() - getPaddingLeft() - getPaddingRight() - body) / 2;
		canvas.save();
		canvas.translate(left != null ? offset : -offset, 0);
		super.onDraw(canvas);
		canvas.restore();
	}
}
