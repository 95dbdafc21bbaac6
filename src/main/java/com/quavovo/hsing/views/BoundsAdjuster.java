/*
 * Maps requested edges to the rectangle a wrapped drawable should occupy.
 */
package com.quavovo.hsing.views;

import android.graphics.Rect;

public interface BoundsAdjuster {
	 Rect adjust(Rect rect,int left,int top,int right,int bottom);
}
