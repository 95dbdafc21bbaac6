/*
 * Publishes a work by Bob and puts its id straight into Ann's collected list on the server. After
 * logging in as Ann, the test opens her collection and expects Bob's work there. Deleting it, with
 * the confirmation, must empty the server list and remove the entry from the screen.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.Works;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import standin.server.State;

/** S14: the works the user collected, listed from the Me page; one is taken out of the collection. */
public class CollectedWorksJobTest extends AppTest {

    @Test
    public void listsCollectedWorksAndRemovesOne() throws Exception {
        int bobs = Works.publish(server, account("+886-912000021", "bob", "Bob"), 0).id;
        State.Account ann = account("+886-912000014", "secret14", "Ann");
        server.state.songs.collected.put(ann.uid, new ArrayList<Integer>(Arrays.asList(bobs)));
        logIn(ann, "secret14");
        openCollection();
        assertTrue(host.runUntil(() -> host.find("Bob") != null, 10000));

        host.tap(R.id.song_friends_delete);
        host.tap(app.getString(R.string.yes));
        // The server list and the screen are awaited separately, since the list on screen updates
        // only after the server's answer.
        assertTrue(host.runUntil(() -> server.state.songs.collected.get(ann.uid).isEmpty(), 10000));
        assertTrue(host.runUntil(() -> host.find("Bob") == null, 10000));
    }
}
