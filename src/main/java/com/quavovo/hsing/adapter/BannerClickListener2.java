/*
 * Opens ActivityWebActivity for the page tapped in the banner row of HomeRecomAdapter. It passes
 * the banner object, its mName as the action-bar title, its mLink as the page URL and
 * isNoShowBottomTool set to true.
 */
package com.quavovo.hsing.adapter;

import android.content.Intent;

import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.views.AutoScrollViewPager;

import java.io.Serializable;

class BannerClickListener2 implements AutoScrollViewPager.OnPageClickListener {
    final HomeRecomAdapter owner;

    BannerClickListener2(final HomeRecomAdapter owner) { super(); this.owner = owner; }

    @Override
    public void onPageClick(AutoScrollViewPager autoScrollViewPager, int currentItem) {
        Intent intent = new Intent(this.owner.context, ActivityWebActivity.class);
        // currentItem indexes owner.banners, the same list the banner pager adapter was built
        // over, so each page lines up with its banner.
        intent.putExtra("extra_object", (Serializable) this.owner.banners.get(currentItem));
        intent.putExtra("actionbar_title", this.owner.banners.get(currentItem).mName);
        intent.putExtra("base_webview_url", this.owner.banners.get(currentItem).mLink);
        intent.putExtra("isNoShowBottomTool", true);
        ActivityNavigator.startActivitySafely(this.owner.context, intent);
    }
}
