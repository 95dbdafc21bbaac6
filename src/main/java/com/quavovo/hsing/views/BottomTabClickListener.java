package com.quavovo.hsing.views;

import android.view.View;

class BottomTabClickListener implements View.OnClickListener
{
    final BottomTab tab;

    BottomTabClickListener(BottomTab tab)
    {
        this.tab = tab;
    }

    @Override
    public void onClick(View v)
    {
        BottomTab.TabItem tabItemView = (BottomTab.TabItem) v;
        // from is read before setCurrentItem changes it, so onTabClick fires only on a real
        // change.
        int from = tab.selectedIndex;
        int to = tabItemView.getTabIndex();
        tab.setCurrentItem(to);
        if (from != to)
        {
            tab.tabClickListener.onTabClick(to);
        }
    }
}
