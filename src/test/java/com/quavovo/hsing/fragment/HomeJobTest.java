package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.activity.RecomModuleActivity;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.views.LoadingDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * C19: a new user's home page shows the site's banners and modules; a banner opens its event's page, a
 * module's page lists all its works and opens one; a module with none left ends its loading.
 */
public class HomeJobTest extends SocialTest {

    @Test
    public void showsBannersAndModulesAndAModulesWorks() throws Exception {
        logIn(account("+886-911000001", "secret1", "Ann"), "secret1");
        await(() -> host.find(R.id.ads_viewpager) != null && ((ViewPager) host.find(R.id.ads_viewpager)).getAdapter().getCount() == 2);
        View banner = host.find(R.id.ads_viewpager);
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        ActivityWebActivity page = waitFor(ActivityWebActivity.class);
        assertTrue(page.getIntent().getStringExtra("base_webview_url").startsWith(server.url("", "/events/")));
        host.back();

        scrollHome(() -> host.find("Staff picks") != null && host.find("Join a chorus") != null);
        tapIn("Staff picks", R.id.recom_module_more_tv);
        waitFor(RecomModuleActivity.class);
        await(() -> host.find("Morning Tones") != null && host.find("Long Tones") != null);
        assertEquals("Staff picks", text(R.id.toolbar_title));
        host.tap("Long Tones");
        waitFor(FriendsSongActivity.class);

        // A module whose works have all gone: its page ends the loading.
        host.back();
        waitFor(RecomModuleActivity.class);
        host.back();
        server.state.social.modules.stream().filter(m -> m.name.equals("Join a chorus")).forEach(m -> m.sids.clear());
        tapIn("Join a chorus", R.id.recom_module_more_tv);
        waitFor(RecomModuleActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        await(() -> !loading.isShowing());
    }
}
