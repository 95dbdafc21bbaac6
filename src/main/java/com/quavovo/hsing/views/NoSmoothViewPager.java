/*
 * A ViewPager whose one-argument setCurrentItem animates only moves to an adjacent page.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class NoSmoothViewPager extends ViewPager {
	
    public NoSmoothViewPager(Context context) {
        super(context);
    }

    public NoSmoothViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	public void setCurrentItem(int item) {
		boolean smoothScroll = true;
        // Moving from page 0 to 1 scrolls smoothly, while moving from 0 to 2 or further jumps
        // straight to the target.
        if (Math.abs(getCurrentItem() - item) > 1) {
            smoothScroll = false;
        }
		super.setCurrentItem(item, smoothScroll);
	}
}
