/*
 * Publishes a release with a forcible version set and launches. Back must leave the prompt in
 * place while the guide comes up behind it. Declining must kill the app's process, as recorded by
 * Robolectric's process shadow.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

/** A1's update check: a forced newer version can't be dismissed; declining it ends the app. */
public class StartUpdateTest extends AppTest {

    @Test
    public void aForcedUpdateStaysInFrontAndDecliningEndsTheApp() {
        server.state.release.versionCode = 3;
        server.state.release.forcibleVersion = 2;
        server.state.release.message = "Please update";
        host.launch();
        assertTrue(host.runUntil(() -> host.find("Please update") != null, 20000));
        host.back();
        waitFor(GuideActivity.class);
        assertNotNull(host.find("Please update"));
        host.tap(app.getString(R.string.update_quit));
        assertTrue(host.runUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 10000));
    }
}
