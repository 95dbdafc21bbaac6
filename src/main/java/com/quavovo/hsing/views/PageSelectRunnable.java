/*
 * Deferred task that forwards a page-selected event for the captured position to the listener
 * wrapped by the pager's inner page-change listener.
 */
package com.quavovo.hsing.views;

class PageSelectRunnable implements Runnable
{

    final AutoScrollViewPager.InnerPageChangeListener listener;
    final int position;

    PageSelectRunnable(AutoScrollViewPager.InnerPageChangeListener listener, int position)
    {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run()
    {
        listener.wrappedListener.onPageSelected(position);
    }
}
