package com.quavovo.hsing.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavovo.hsing.utils.DensityUtils;

/**
 * TextView whose letters have an outline of the stroke colour, drawn under the text.
 */
public class StrokeTextView extends TextView {

	private int strokeColor;
	private final float strokeWidth;
	private boolean drawingStroke;

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = DensityUtils.dpToPxLegacy(context, 2);
	}

	public void setStrokeColor(int color) {
		strokeColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (strokeColor == 0) {
			super.onDraw(canvas);
			return;
		}
		// The colour swaps below would otherwise ask for another draw each time.
		drawingStroke = true;
		ColorStateList textColors = getTextColors();
		TextPaint paint = getPaint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		setTextColor(strokeColor);
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		setTextColor(textColors);
		super.onDraw(canvas);
		drawingStroke = false;
	}

	@Override
	public void invalidate() {
		if (!drawingStroke) {
			super.invalidate();
		}
	}
}
