/*
 * Runs the app start three times against the server state. The first launch shows the update
 * prompt for a newer release. A restart with no saved account lands on login, and a restart after
 * a manual login logs in again. restart finishes the host and launches a new one, and sessionOf
 * scans the server's session map, so the last check can tell the automatic login made a new
 * session.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.mvp.CountryCodeAct;
import com.quavovo.hsing.utils.SharedPrefUtil;

import org.junit.Test;

import java.util.Map;

import standin.Host;
import standin.server.State;

/**
 * A1: the start checks for a newer version (which can wait), opens the guide on a first run, the login
 * screen without a saved account, and logs in by itself with the account saved at the last login.
 */
public class StartJobTest extends AppTest {

    @Test
    public void opensTheGuideFirstThenTheLoginScreenThenLogsInByItself() throws Exception {
        State.Account ann = account("+886-912345678", "my secret", "Ann");
        // The release's version code is set to 2 and the test expects the prompt for it, so 2 must
        // exceed the app's own code.
        server.state.release.versionCode = 2;
        server.state.release.message = "Duets are here";
        host.launch();
        assertTrue(host.runUntil(() -> host.find("Duets are here") != null, 20000));
        host.tap(app.getString(R.string.update_quit));
        waitFor(GuideActivity.class);
        assertNull(host.find("Duets are here"));
        // Declining records the offered version, 2, as the one to ignore.
        assertEquals(2, SharedPrefUtil.getInstance().getIgnoreUpdateVersion());
        // The restart waits until a nonzero version has been saved in preferences.
        host.runUntil(() -> SharedPrefUtil.getInstance().getVersion() != 0, 10000);

        restart();
        waitFor(AccountLoginActivity.class);
        assertTrue(server.state.sessions.isEmpty());

        host.tap(R.id.country_and_zone_rlayout);
        waitFor(CountryCodeAct.class);
        host.runUntil(() -> host.find("Taiwan") != null, 10000);
        host.tap("Taiwan");
        waitFor(AccountLoginActivity.class);
        host.type(R.id.activity_account_login_phone_number, "912345678");
        host.type(R.id.activity_account_login_password, "my secret");
        host.tap(R.id.activity_account_login_btn_login);
        waitFor(MainActivity.class);
        String firstSession = sessionOf(ann);
        restart();
        waitFor(MainActivity.class);
        assertEquals(ann.uid, HSingApplication.getInstance().getUid());
        assertNotNull(sessionOf(ann));
        assertNotEquals(firstSession, sessionOf(ann));
    }

    /** The app starts again, as from the home screen after its process ended. */
    private void restart() {
        host.finish();
        // The finished host is dropped and a new one is launched, so the app starts as if its
        // process had ended.
        host = new Host(null);
        host.launch();
    }

    private String sessionOf(State.Account account) {
        for (Map.Entry<String, Integer> session : server.state.sessions.entrySet()) {
            // Session values are Integer objects compared with an int uid, so the comparison
            // unboxes and compares numbers.
            if (session.getValue() == account.uid) {
                return session.getKey();
            }
        }
        // Null when no session belongs to the account.
        return null;
    }
}
