/*
 * Logs in, then goes from the Me tab through settings to a confirmed logout. It checks both sides:
 * the server's session list empties, and the app clears its uid and the stored password and
 * destroys the main screen.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.AccountDbHelper;

import org.junit.Test;

import standin.server.State;

/** A8: logout from the settings (Me tab, settings, logout, yes): the login screen, the session gone. */
public class LogoutJobTest extends AppTest {

    @Test
    public void logoutFromSettingsEndsTheSessionAndOpensTheLoginScreen() throws Exception {
        State.Account ann = account("+886-912345678", "my secret", "Ann");
        MainActivity main = logIn(ann, "my secret");
        // Exactly one session before logout makes the later emptiness check meaningful.
        assertEquals(1, server.state.sessions.size());
        String me = app.getString(R.string.main_tab_me);
        host.runUntil(() -> host.find(me) != null, 10000);
        host.tap(me);
        host.runUntil(() -> host.find(R.id.fragment_me_set_ll) != null, 10000);
        host.tap(R.id.fragment_me_set_ll);
        waitFor(SettingActivity.class);
        host.tap(R.id.activity_setting_exit_tv);
        host.tap(app.getString(R.string.yes));

        waitFor(AccountLoginActivity.class);
        assertTrue(host.runUntil(() -> server.state.sessions.isEmpty(), 10000));
        assertTrue(main.isDestroyed());
        assertEquals(0, HSingApplication.getInstance().getUid());
        // The latest account row is still there, but its password is now an empty string.
        assertEquals("", AccountDbHelper.getInstance(app).getLatestAccount().password);
    }
}
