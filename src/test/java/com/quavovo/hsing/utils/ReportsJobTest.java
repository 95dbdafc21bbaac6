package com.quavovo.hsing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavovo.hsing.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.State;

/** W6: the configuration fetch, the HTTP call log upload, and the first-start and login reports. */
public class ReportsJobTest extends AppTest {

    @Test
    public void fetchesConfigurationUploadsTheCallLogAndReportsStartAndLogin() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        server.state.web.reportCnt = 3;
        logIn(ann, "secret");

        // The configuration's report URL and count: after three calls the log is on the server.
        host.runUntil(() -> server.state.web.httpLog.toString().contains("\"n\":\"GetMyselfInfo\""), 15000);
        assertTrue(server.state.web.httpLog.toString(), server.state.web.httpLog.toString().contains("\"n\":\"GetMyselfInfo\""));
        assertEquals(1, SharedPrefUtil.getInstance().getInt3("is_show_ktv_room", 0));

        List<Map<String, String>> firstStarts = reports("PFirstActive");
        assertEquals(1, firstStarts.size());
        assertEquals("1.0", firstStarts.get(0).get("version"));

        // Back in front on the main screen, the app reports the login.
        int logins = reports("PLogin").size();
        host.home();
        host.backToApp();
        host.runUntil(() -> reports("PLogin").size() > logins, 15000);
        List<Map<String, String>> now = reports("PLogin");
        assertEquals(logins + 1, now.size());
        assertEquals(String.valueOf(ann.uid), now.get(logins).get("uid"));
        assertEquals(ann.token, now.get(logins).get("token"));
    }

    private List<Map<String, String>> reports(String cmd) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        synchronized (server) {
            for (Map<String, String> report : server.state.web.stats) {
                if (cmd.equals(report.get("cmd"))) {
                    found.add(report);
                }
            }
        }
        return found;
    }
}
