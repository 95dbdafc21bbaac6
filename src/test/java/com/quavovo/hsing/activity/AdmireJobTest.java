/*
 * Seeds three accounts, gives two of them gifts on Ann's song and one gift on a work of Bob's,
 * then opens Ann's admire list from the Me tab. The list is checked only by the charm values it
 * shows: 50 and 10 must appear and 150 must not.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import standin.server.SongState;
import standin.server.State;

/** C13: the users who gave the user most charm, from the Me tab. */
public class AdmireJobTest extends SocialTest {

    @Test
    public void listsTopContributors() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        State.Account carl = account("+886-911000003", "secret1", "Carl");
        SongState.Work song = work(ann, "Moon River");
        gift(bob, song, 22, 1);
        gift(carl, song, 21, 2);
        gift(carl, work(bob, "Bob's"), 22, 3);
        openTab(ann, R.string.main_tab_me);
        host.tap(R.id.fragment_me_admire_ll);
        waitFor(AdmireActivity.class);

        // The list loads from the server, so the first value is awaited, and the other two are
        // checked only once it is on screen.
        await(() -> host.find(app.getString(R.string.gift_list_charm_value, 50)) != null);
        assertNotNull(host.find(app.getString(R.string.gift_list_charm_value, 10)));
        assertNull(host.find(app.getString(R.string.gift_list_charm_value, 150)));
    }
}
