/*
 * The spinner colour is set once at construction, so every instance is orange without any setup on
 * each screen.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh layout, with an orange spinner.
 */
public class HSingSwipeRefreshLayout extends SwipeRefreshLayout {

	public HSingSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColorSchemeColors(Color.rgb(0xF0, 0x6E, 0x1E));
	}
}
