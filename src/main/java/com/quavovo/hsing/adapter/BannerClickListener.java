/*
 * Opens the web activity for a tapped banner in the song friends banner pager. It reads the banner
 * at the tapped index from the adapter's shared banner list.
 */
package com.quavovo.hsing.adapter;

import android.content.Intent;

import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.views.AutoScrollViewPager;

import java.io.Serializable;

class BannerClickListener implements AutoScrollViewPager.OnPageClickListener {
    final SongFriendsAdapter adapter;

    BannerClickListener(SongFriendsAdapter songFriendsAdapter) {
        this.adapter = songFriendsAdapter;
    }

    @Override
    public void onPageClick(AutoScrollViewPager viewPager, int index) {
        // The banner at index supplies three extras: the whole object as a serializable extra, its
        // name as the action bar title and its link as the page URL. The bottom toolbar flag is
        // also set to true.
        Intent intent = new Intent(this.adapter.context, ActivityWebActivity.class);
        intent.putExtra("extra_object", (Serializable) this.adapter.banners.get(index));
        intent.putExtra("actionbar_title", ((Banner) this.adapter.banners.get(index)).mName);
        intent.putExtra("base_webview_url", ((Banner) this.adapter.banners.get(index)).mLink);
        intent.putExtra("isNoShowBottomTool", true);
        ActivityNavigator.startActivitySafely(this.adapter.context, intent);
    }
}
