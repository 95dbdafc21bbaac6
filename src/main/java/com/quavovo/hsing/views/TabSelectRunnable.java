/*
 * Deferred task that reapplies the tab layout's current item through setCurrentItem when it runs.
 */
package com.quavovo.hsing.views;

class TabSelectRunnable implements Runnable
{
    final TabLayout tabLayout;

    TabSelectRunnable(TabLayout tabLayout)
    {
        this.tabLayout = tabLayout;
    }

    @Override
    public void run()
    {
        tabLayout.setCurrentItem(tabLayout.currentItem);
    }
}
