/*
 * ViewPager whose touch handling and touch interception catch IllegalArgumentException from the
 * superclass, print the stack trace and return false. A failing event is then treated as neither
 * consumed nor intercepted, instead of the exception propagating up the UI thread.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 修复android.support.v4.view.ViewPager的bug
 *
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean b = false;
        try {
            b = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return b;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
        boolean b = false;
        try {
            b = super.onInterceptTouchEvent(paramMotionEvent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return b;
    }

}
