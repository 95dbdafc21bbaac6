/*
 * Opens the web page for a tapped banner in the discover header. It reads the banner at the
 * clicked page index from the adapter's banner list, then passes the banner, its name as the title
 * and its link as the URL to ActivityWebActivity.
 */
package com.quavovo.hsing.adapter;

import android.content.Intent;

import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.views.AutoScrollViewPager;

import java.io.Serializable;

/**
 * Banner点击跳转监听
 */
class BannerClickListener3 implements AutoScrollViewPager.OnPageClickListener {
	/**
	 * The list is read through this reference at click time, so position indexes the banners as
	 * they are when the user taps.
	 */
	final DiscoverAdapter adapter;

	BannerClickListener3(DiscoverAdapter adapter) {
        this.adapter = adapter;
	}

	@Override
	public void onPageClick(AutoScrollViewPager viewPager, int position) {
		Intent intent = new Intent(adapter.context,ActivityWebActivity.class);
		intent.putExtra("extra_object", (Serializable) adapter.banners.get(position));
		intent.putExtra("actionbar_title", adapter.banners.get(position).mName);
		intent.putExtra("base_webview_url",  adapter.banners.get(position).mLink);
		intent.putExtra("isNoShowBottomTool", true);
		ActivityNavigator.startActivitySafely(adapter.context, intent);
	}

}
