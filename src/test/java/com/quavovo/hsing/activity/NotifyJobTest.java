/*
 * Builds a deep link whose path is URL-encoded JSON naming the private chat class and an
 * opposite_uid. It opens the link while the app is in the background and checks that the chat
 * opens for that user.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.quavovo.hsing.ImTest;

import org.junit.Test;

import java.net.URLEncoder;

import standin.server.State;

/** M15: a link to the app (hsing://tw/{controller, property}) opens the screen it names, with its extras. */
public class NotifyJobTest extends ImTest {

    @Test
    public void linkOpensTheNamedScreen() throws Exception {
        State.Account ann = me();
        State.Account bob = account("+886-922222222", "x", "Bob");
        logIn(ann);
        // The app goes home first, so the link, not the current screen, is what brings up the
        // chat.
        host.home();
        // opposite_uid is a string in the JSON, yet the extra is read back with getIntExtra, so
        // the app must store it as an int for the check to pass.
        String jump = "{\"controller\":\"" + PrivateChatActivity.class.getName() + "\",\"property\":{\"opposite_uid\":\"" + bob.uid + "\"}}";
        host.link(Uri.parse("hsing://tw/" + URLEncoder.encode(jump, "UTF-8")));
        PrivateChatActivity chat = waitFor(PrivateChatActivity.class);
        assertEquals(bob.uid, chat.getIntent().getIntExtra("opposite_uid", 0));
        see("Bob");
    }
}
