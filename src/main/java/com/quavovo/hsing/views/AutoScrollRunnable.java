/*
 * Posted task that, when run, sets the pager's scroller scale factor to the delay value captured
 * at construction.
 */
package com.quavovo.hsing.views;

class AutoScrollRunnable implements Runnable
{
    final AutoScrollViewPager pager;
    final double delay;

    AutoScrollRunnable(AutoScrollViewPager pager, double delay)
    {
        this.pager = pager;
        this.delay = delay;
    }

    @Override
    public void run()
    {
        pager.scroller.setScaleFactor(delay);
    }
}
