package com.quavovo.hsing.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Process;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import standin.server.State;

/** W7: leaving the app from the main screen ends its process once the user confirms. */
public class ExitJobTest extends AppTest {

    @Test
    public void endsTheProcessWhenTheUserConfirmsTheExit() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        logIn(ann, "secret");
        // The main screen's pages have loaded (their loading dialog is gone).
        host.runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null || !dialog.isShowing();
        }, 20000);
        host.back();
        host.tap(app.getString(R.string.cancel));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        host.back();
        host.tap(app.getString(R.string.confirm));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
