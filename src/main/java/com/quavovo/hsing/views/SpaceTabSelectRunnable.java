/*
 * Deferred task that reapplies the tab layout's current item, read at run time, through
 * setCurrentItem.
 */
package com.quavovo.hsing.views;

class SpaceTabSelectRunnable implements Runnable
{
    final SpaceTabLayout tabLayout;

    SpaceTabSelectRunnable(SpaceTabLayout tabLayout)
    {
        this.tabLayout = tabLayout;
    }

    @Override
    public void run()
    {
        tabLayout.setCurrentItem(tabLayout.currentItem);
    }
}
