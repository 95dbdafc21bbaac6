/*
 * Blends two ARGB colours channel by channel, using linear interpolation for a progress given as
 * ratio out of totalRatio.
 */
package com.quavovo.hsing.utils;

import android.graphics.Color;

public class ColorUtils {
	/**
	 * Blends from {@code from} toward {@code to} by ratio / totalRatio,
	 * with ratio clamped to [0, totalRatio].
	 */
	public static int interpolateColor(float ratio, float totalRatio, int from, int to){
		if (ratio > totalRatio) {
			ratio = totalRatio;
		}
		if (ratio < 0) {
			ratio = 0;
		}
		int a1, r1, g1, b1;
		a1 = Color.alpha(from);
		r1 = Color.red(from);
		g1 = Color.green(from);
		b1 = Color.blue(from);
		
		int a2, r2, g2, b2;
		a2 = Color.alpha(to);
		r2 = Color.red(to);
		g2 = Color.green(to);
		b2 = Color.blue(to);
		
		int a3, r3, g3, b3;
		// Each channel moves the fraction ratio/totalRatio of the way from "from" to "to", then is
		// truncated. For alpha going from 255 toward 0 with ratio 1 of 4, the result is 255 -
		// 63.75 = 191.25, stored as 191.
		a3 = (int) (a1 - ratio * (a1 - a2) / totalRatio);
		r3 = (int) (r1 - ratio * (r1 - r2) / totalRatio);
		g3 = (int) (g1 - ratio * (g1 - g2) / totalRatio);
		b3 = (int) (b1 - ratio * (b1 - b2) / totalRatio);
		
		return Color.argb(a3, r3, g3, b3);
	}
}
