/*
 * Opens the tapped banner in ActivityWebActivity. The banner at the clicked page position supplies
 * the object, the toolbar title and the URL extras, and the bottom tool bar is turned off.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;

import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.views.AutoScrollViewPager;

import java.io.Serializable;

class HotMusicBannerListener implements AutoScrollViewPager.OnPageClickListener {
    final HotMusicActivity activity;

    HotMusicBannerListener(HotMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageClick(AutoScrollViewPager pager, int position) {
        Intent intent = new Intent(this.activity, ActivityWebActivity.class);
        // position indexes activity.banners directly, so it must be within that list's range. The
        // whole banner is passed as a Serializable extra.
        intent.putExtra("extra_object", (Serializable)this.activity.banners.get(position));
        intent.putExtra("actionbar_title", ((Banner)this.activity.banners.get(position)).mName);
        intent.putExtra("base_webview_url", ((Banner)this.activity.banners.get(position)).mLink);
        intent.putExtra("isNoShowBottomTool", true);
        ActivityNavigator.startActivitySafely(this.activity, intent);
    }
}
