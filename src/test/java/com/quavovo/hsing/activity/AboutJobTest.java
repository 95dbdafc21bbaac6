/*
 * Walks a logged-in user from the Me tab through Settings to the About screen and checks the
 * version text, the update check in both outcomes and the two page links. Between taps the test
 * rewrites server.state.release.versionCode, so each tap of the update button gets its answer from
 * the server's current value. With 2 the update dialog appears, and with 1 the "latest" message
 * appears and the button is disabled. host.browsed collects the opened URIs in tap order, and the
 * About screen stays on top after both links.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.utils.ApiUrls;

import org.junit.Test;

import java.util.Arrays;

import standin.server.State;

/** A14: About, from Settings: the version, the update check both ways, the home and fans pages. */
public class AboutJobTest extends AppTest {

    @Test
    public void showsVersionChecksForUpdatesAndOpensItsPages() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        logIn(ann, "secret");
        String me = app.getString(R.string.main_tab_me);
        // The Me tab's label exists only once the main screen has loaded, so the test waits up to
        // 10 seconds before tapping it.
        host.runUntil(() -> host.find(me) != null, 10000);
        host.tap(me);
        host.tap(R.id.fragment_me_set_ll);
        waitFor(SettingActivity.class);
        host.tap(R.id.activity_setting_about_layout);
        AboutEncoreActivity about = waitFor(AboutEncoreActivity.class);
        // The "1.0" on screen is set before the test changes the server, so it is the app's own
        // version, not anything the server sent.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.activity_about_hsing_version_tv)).getText().toString());

        // A newer version on the server: the update dialog, which the user declines.
        server.state.release.versionCode = 2;
        host.tap(R.id.activity_about_hsing_update_btn);
        String updateNow = app.getString(R.string.update_at_once);
        host.runUntil(() -> host.find(updateNow) != null, 10000);
        assertNotNull(host.find(updateNow));
        // Declining closes the dialog but keeps the About screen, so the same button can be tapped
        // again below.
        host.tap(app.getString(R.string.update_quit));

        // None newer: the "latest" message, and nothing left to check.
        server.state.release.versionCode = 1;
        host.tap(R.id.activity_about_hsing_update_btn);
        String latest = app.getString(R.string.current_version_is_latest);
        // The server's answer arrives asynchronously as a toast, so the test waits for that exact
        // text instead of reading it right after the tap.
        host.runUntil(() -> latest.equals(toast()), 10000);
        Button update = about.findViewById(R.id.activity_about_hsing_update_btn);
        assertEquals(latest, toast());
        // After the "latest" answer the button shows the same message as its text and is disabled,
        // so no further check can be started from it.
        assertEquals(latest, update.getText().toString());
        assertFalse(update.isEnabled());

        host.tap(R.id.about_encore_official_page_tv);
        host.tap(R.id.about_encore_fb_fans_page_tv);
        // The comparison is on an ordered list: the home page must come first, then the Facebook
        // fans page, and any extra or missing browse fails it.
        assertEquals(Arrays.asList(Uri.parse(ApiUrls.homeUrl), Uri.parse(app.getString(R.string.facebook_fans_website))),
                host.browsed);
        // Neither link replaces the About screen, because they go out to the browser.
        assertEquals(about, host.top());
    }
}
