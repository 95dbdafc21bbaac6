/*
 * Deferred task that reapplies the tab layout's current item, read at run time, through
 * setCurrentItem.
 */
package com.quavovo.hsing.views;

class SpaceTabSelectRunnable2 implements Runnable
{
    final SpaceTabLayout2 tabLayout;

    SpaceTabSelectRunnable2(SpaceTabLayout2 tabLayout2)
    {
       this.tabLayout = tabLayout2;
    }

    @Override
    public void run()
    {
        tabLayout.setCurrentItem(tabLayout.currentItem);
    }
}
