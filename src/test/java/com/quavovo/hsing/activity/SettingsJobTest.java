/*
 * Logs in and puts one file into the works cache, then walks the Settings screen from the Me tab.
 * Two reminder switches are turned off and checked in the per-user preferences, and the cache size
 * label is checked before and after clearing. Each of four rows must open its own screen, with
 * Back returning to Settings between them.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.WorksCache;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;

import standin.server.State;

/** A13: Settings from the Me tab: reminders saved for the user, clear cache, and the screens it opens. */
public class SettingsJobTest extends AppTest {

    @Test
    public void savesRemindersClearsCacheAndOpensItsScreens() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        logIn(ann, "secret");
        // A file of exactly 1 << 20 bytes, 1,048,576, is what makes the cache size label read
        // 1.00M below.
        File work = new File(app.getCacheDir(), "song1.temp");
        new RandomAccessFile(work, "rw").setLength(1 << 20);
        assertTrue(WorksCache.getInstance().addFile(work));   // a work played earlier
        String me = app.getString(R.string.main_tab_me);
        // The Me tab text is polled for up to ten seconds after login before it is tapped.
        host.runUntil(() -> host.find(me) != null, 10000);
        host.tap(me);
        host.tap(R.id.fragment_me_set_ll);
        SettingActivity settings = waitFor(SettingActivity.class);

        // A tap on a reminder's switch turns it off, for this user.
        SharedPreferences prefs = app.getSharedPreferences("gametalk_" + ann.uid, 0);
        CompoundButton remind = settings.findViewById(R.id.activity_setting_open_msg_remind_switch);
        // The switch starts checked, so the tap below must flip it off.
        assertTrue(remind.isChecked());
        host.tap(R.id.activity_setting_open_msg_remind_switch);
        host.runUntil(() -> !remind.isChecked(), 5000);
        // The key is read with a default of true, so only a stored false passes.
        assertFalse(prefs.getBoolean("remind_ifmessage_background", true));
        host.tap(R.id.activity_setting_show_bubble_tip_switch);
        // For the bubble-tip switch the test waits on the stored preference rather than on the
        // switch's checked state.
        host.runUntil(() -> !prefs.getBoolean("remind_ifmessage", true), 5000);
        assertFalse(prefs.getBoolean("remind_ifmessage", true));

        TextView size = settings.findViewById(R.id.activity_setting_cache_size_tv);
        assertEquals("1.00M", size.getText().toString());
        host.tap(R.id.activity_setting_clear_cache_layout);
        host.tap(app.getString(R.string.yes));
        String cleared = app.getString(R.string.cache_cleared);
        host.runUntil(() -> cleared.equals(toast()), 10000);
        assertEquals(cleared, toast());
        // The same label view must show 0.00M without the screen being reopened.
        assertEquals("0.00M", size.getText().toString());

        host.tap(R.id.activity_setting_privacy_policy_layout);
        BaseWebViewActivity privacy = waitFor(BaseWebViewActivity.class);
        // The privacy row must hand its page address to the web view screen as the
        // base_webview_url extra.
        assertEquals(ApiUrls.privacyUrl, privacy.getIntent().getStringExtra("base_webview_url"));
        host.back();
        waitFor(SettingActivity.class);
        host.tap(R.id.activity_setting_account_binding_layout);
        waitFor(AccountBindingActivity.class);
        host.back();
        waitFor(SettingActivity.class);
        host.tap(R.id.activity_setting_about_layout);
        waitFor(AboutEncoreActivity.class);
        host.back();
        waitFor(SettingActivity.class);
        host.tap(R.id.activity_setting_feedback_layout);
        waitFor(FeedbackIdeaActivity.class);
    }
}
