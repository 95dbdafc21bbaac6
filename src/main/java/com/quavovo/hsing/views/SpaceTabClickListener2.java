/*
 * Tab click handler that reads the current item before selecting the clicked tab. As a result,
 * onTabSelected fires only when the selection actually changes, not when the same tab is clicked
 * again.
 */
package com.quavovo.hsing.views;

import android.view.View;

class SpaceTabClickListener2 implements View.OnClickListener
{
    final SpaceTabLayout2 tabLayout;

    SpaceTabClickListener2(SpaceTabLayout2 tabLayout2)
    {
        this.tabLayout = tabLayout2;
    }

    @Override
    public void onClick(View v)
    {
        SpaceTabLayout2.TabItemView tabItemView = (SpaceTabLayout2.TabItemView) v;
        int from = tabLayout.currentItem;
        int to = tabItemView.getPosition();
        tabLayout.setCurrentItem(to);
        if (from != to)
        {
            tabLayout.tabListener.onTabSelected(to);
        }
    }
}
