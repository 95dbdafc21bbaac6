package com.quavovo.hsing.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.Works;

import org.junit.Test;


/** S2: a song's page shows its details, the solo works sung to it and the choruses launched on it. */
public class SongDetailJobTest extends AppTest {

    @Test
    public void showsTheSongsWorksAndChorusesRanked() throws Exception {
        Works.publish(server, account("+886-912000021", "bob", "Bob"), 0);
        Works.publish(server, account("+886-912000022", "carl", "Carl"), 2);
        logIn(account("+886-912000002", "secret2", "Ann"), "secret2");
        openSong("Morning Tones");
        assertTrue(host.runUntil(() -> host.find("Bob") != null, 10000));
        assertNull(host.find("Carl"));

        host.tap(app.getString(R.string.item_song_chorus_rank_tab));
        assertTrue(host.runUntil(() -> host.find("Carl") != null, 10000));
    }
}
