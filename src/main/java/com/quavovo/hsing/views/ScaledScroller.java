/*
 * Scroller whose startScroll scales every given duration by scaleFactor, which defaults to 1.0 and
 * so leaves timing unchanged.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {

	private double scaleFactor = 1.0;

	public ScaledScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
	
	public void setScaleFactor(double factor) {
		scaleFactor = factor;
	}

	public double getScaleFactor() {
		return scaleFactor;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Example: a duration of 250 with factor 2.0 becomes 500; the cast truncates, so 251 with
		// factor 0.5 gives 125.
		super.startScroll(startX, startY, dx, dy, (int)(duration * scaleFactor));
	}
	
}
