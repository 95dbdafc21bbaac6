/*
 * Launches the app onto the guide and checks that its pager has four pages and can be paged to the
 * last. It then opens the register screen (the phone check) and the login screen, each time
 * returning to the guide with Back. Last, it checks that Back from the guide ends the process.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.support.v4.view.ViewPager;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

/** A2: the guide's four pages; register (the phone check) or log in from it; Back leaves the app. */
public class GuideJobTest extends AppTest {

    @Test
    public void showsFourPagesAndLeadsToRegisterOrLogin() {
        host.launch();
        GuideActivity guide = waitFor(GuideActivity.class);
        ViewPager pages = guide.findViewById(R.id.activity_guide_vp);
        assertEquals(4, pages.getAdapter().getCount());
        // Each setCurrentItem is followed by a step so the pager settles before the next page.
        for (int page = 1; page < 4; page++) {
            pages.setCurrentItem(page);
            host.step();
        }
        assertEquals(3, pages.getCurrentItem());

        host.tap(R.id.activity_guide_register_btn);
        waitFor(AccountKitActivity.class);
        host.back();
        waitFor(GuideActivity.class);

        host.tap(R.id.activity_guide_login_btn);
        waitFor(AccountLoginActivity.class);
        host.back();
        waitFor(GuideActivity.class);
        // Back from the guide must kill the process, so the process is checked alive just before.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        host.back();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
