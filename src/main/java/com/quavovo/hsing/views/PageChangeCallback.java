/*
 * Adds no methods to ViewPager.OnPageChangeListener; it gives that listener another type name.
 */
package com.quavovo.hsing.views;

import android.support.v4.view.ViewPager;

public interface PageChangeCallback extends ViewPager.OnPageChangeListener {
}
