/*
 * Registers a phone with a password, fills the profile, keeps one suggested singer followed and
 * reaches the main screen. It then compares what the server and the local account store hold. The
 * password must appear as the SHA-1 of its URL-encoded form, both on the server and in the saved
 * account.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.mvp.RecomFocusAct;
import com.quavovo.hsing.crypto.Encryptor;
import com.quavovo.hsing.database.AccountDbHelper;
import com.quavovo.hsing.model.GTAccount;

import org.junit.Test;

import java.net.URLEncoder;
import java.util.Collections;

import standin.server.State;

/**
 * A5: register from the guide: phone check, password, profile form, singers to follow (C22: the site's
 * singers with their fans; those left ticked are followed), main screen.
 */
public class RegisterJobTest extends AccountScreens {

    @Test
    public void registersFillsTheProfileFollowsSingersAndOpensTheMainScreen() throws Exception {
        register("912345678", "my secret");
        fillProfile();
        waitFor(RecomFocusAct.class);
        // Tapping Milo leaves a single followed singer, checked below as a focus list holding only
        // 9001.
        tapWhenShown("Milo");
        assertNotNull("Stella's fan", host.find(String.format(app.getString(R.string.fans_count_d3), 1)));
        host.tap(app.getString(R.string.done));
        waitFor(MainActivity.class);
        // Waits for the follow to reach the server, since it may land after the main screen opens.
        host.runUntil(() -> !server.state.byMobile("+886-912345678").focus.isEmpty(), 10000);

        State.Account ann = server.state.byMobile("+886-912345678");
        // URL-encoding first turns the space into a plus, so the hash is taken of my+secret.
        String hash = Encryptor.encrypt(URLEncoder.encode("my secret", "UTF-8"), "SHA-1");
        assertEquals(hash, ann.passwd);
        assertEquals("Ann", ann.nick);
        assertEquals(1, ann.sex);
        assertEquals(1, ann.zone);
        assertEquals("1995-1-1", ann.birthday);
        // The head image URL must point to a stored file, keyed by the path from /head/ onward;
        // the URL itself is the failure message.
        assertTrue(ann.headImg, server.state.files.containsKey(ann.headImg.substring(ann.headImg.indexOf("/head/"))));
        assertEquals(Collections.singletonList(9001), ann.focus);

        assertEquals(ann.uid, HSingApplication.getInstance().getUid());
        GTAccount saved = AccountDbHelper.getInstance(app).getLatestAccount();
        assertNotNull(saved);
        assertEquals("+886-912345678", saved.number);
        assertEquals(hash, saved.password);
    }
}
