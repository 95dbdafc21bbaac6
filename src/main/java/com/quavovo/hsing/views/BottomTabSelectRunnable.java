/*
 * Deferred task that reapplies the tab bar's selectedIndex, read at run time, through
 * setCurrentItem.
 */
package com.quavovo.hsing.views;

class BottomTabSelectRunnable implements Runnable
{
    final BottomTab tab;

    BottomTabSelectRunnable(BottomTab tab)
    {
        this.tab = tab;
    }

    @Override
    public void run()
    {
        tab.setCurrentItem(tab.selectedIndex);
    }
}
