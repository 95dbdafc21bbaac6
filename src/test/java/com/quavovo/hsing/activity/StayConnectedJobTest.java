/*
 * Logs in, then makes Robolectric's connectivity shadow report the mobile network down and, a
 * second later, Wi-Fi up, broadcasting a connectivity change each time. The app must end with
 * exactly one session, different from before, and report itself logged in. A second login for the
 * same account, posted straight to the gateway, must then send this app to the login screen
 * flagged as kicked, with a toast and the saved password cleared.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.database.AccountDbHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import JNI.pack.ProtoInterface;
import standin.proto.Gateway;
import standin.server.State;

/**
 * A7: the link is kept: after a network drop the app logs in again by its token; when the account logs
 * in on another device, the keep-alive hears it and this one is sent to the login screen.
 */
public class StayConnectedJobTest extends AppTest {

    @Test
    public void logsInAgainAfterADropAndLeavesWhenTheAccountLogsInElsewhere() throws Exception {
        State.Account ann = account("+886-912345678", "my secret", "Ann");
        logIn(ann, "my secret");
        // A copy of the session map is kept so the reconnection can be shown to have made a
        // different session.
        Map<String, Integer> before = new HashMap<String, Integer>(server.state.sessions);

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // One second of host time passes with the network down before Wi-Fi comes back.
        host.run(1000);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.runUntil(() -> server.state.sessions.size() == 1 && !server.state.sessions.equals(before)
                && ProtoInterface.getInstance().isLogined(), 20000));
        assertEquals(MainActivity.class, host.top().getClass());

        // The login goes to the gateway with the account's stored hashed password and acts as
        // another device for the same account.
        JSONObject other = Gateway.post("/login", 5000, "type", 1, "account", ann.mobile, "pass", ann.passwd);
        AccountLoginActivity login = waitFor(AccountLoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("kicked", false));
        assertEquals(app.getString(R.string.forced_logout_prompt), toast());
        assertEquals("", AccountDbHelper.getInstance(app).getLatestAccount().password);
        // After three more seconds the only session left must be the one the other login received.
        host.run(3000);
        assertEquals(Collections.singletonMap(other.getString("session"), ann.uid), server.state.sessions);
    }
}
