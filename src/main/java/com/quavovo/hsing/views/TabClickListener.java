/*
 * Tab click handler that reads the current item before selecting the clicked tab. As a result,
 * onTabClick fires only when the selection actually changes, not on a repeat click.
 */
package com.quavovo.hsing.views;

import android.view.View;

class TabClickListener implements View.OnClickListener
{
    final TabLayout tabLayout;

    TabClickListener(TabLayout tabLayout)
    {
        this.tabLayout = tabLayout;
    }

    @Override
    public void onClick(View v)
    {
        TabLayout.TabItemView tabItemView = (TabLayout.TabItemView) v;
        int from = tabLayout.currentItem;
        int to = tabItemView.getPosition();
        tabLayout.setCurrentItem(to);
        if (from != to)
        {
            tabLayout.tabListener.onTabClick(to);
        }
    }
}
