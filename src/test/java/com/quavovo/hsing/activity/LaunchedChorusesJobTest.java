/*
 * Publishes a chorus by Ann and a second work by Bob that joins it. It then walks from the Me tab
 * to Ann's space, her launched choruses, and the people who joined one. Each screen loads from the
 * server, so every tap first waits for its target view to appear.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.Works;

import org.junit.Test;

import standin.server.SongState;
import standin.server.State;

/** S13: the choruses the user launched, from their space, and who joined one. */
public class LaunchedChorusesJobTest extends AppTest {

    @Test
    public void listsLaunchedChorusesAndTheirPartners() throws Exception {
        State.Account ann = account("+886-912000013", "secret13", "Ann");
        SongState.Work chorus = Works.publish(server, ann, 2);
        // Setting chorusId to Ann's work makes Bob's work a join of that chorus, so Bob must be
        // listed as a partner.
        Works.publish(server, account("+886-912000021", "bob", "Bob"), 1).chorusId = chorus.id;
        logIn(ann, "secret13");
        host.tap(app.getString(R.string.main_tab_me));
        assertTrue(host.runUntil(() -> host.find(R.id.fragment_me_info) != null, 10000));
        host.tap(R.id.fragment_me_info);
        waitFor(UserSpaceActivity.class);
        assertTrue(host.runUntil(() -> host.find(R.id.launch_chorus_layout) != null, 10000));
        host.tap(R.id.launch_chorus_layout);
        waitFor(LaunchChorusActivity.class);
        assertTrue(host.runUntil(() -> host.find(R.id.song_friends_item_join_chorus) != null, 10000));
        // The join button on a launched chorus opens its list of partners.
        host.tap(R.id.song_friends_item_join_chorus);
        waitFor(PersonWithChorusActivity.class);
        assertTrue(host.runUntil(() -> host.find("Bob") != null, 10000));
    }
}
