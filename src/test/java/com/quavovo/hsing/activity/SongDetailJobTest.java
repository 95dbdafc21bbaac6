package com.quavovo.hsing.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;

import org.junit.Test;

import standin.server.SongState;
import standin.server.State;

/** S2: a song's page shows its details, the solo works sung to it and the choruses launched on it. */
public class SongDetailJobTest extends AppTest {

    @Test
    public void showsTheSongsWorksAndChorusesRanked() throws Exception {
        work(account("+886-912000021", "bob", "Bob"), 0);
        work(account("+886-912000022", "carl", "Carl"), 2);
        logIn(account("+886-912000002", "secret2", "Ann"), "secret2");
        host.tap(R.id.main_sing_btn);
        waitFor(HotMusicActivity.class);
        host.runUntil(() -> host.find("Morning Tones") != null, 20000);
        host.tap("Morning Tones");
        waitFor(SongActivity.class);
        assertTrue(host.runUntil(() -> host.find("Bob") != null, 10000));
        assertNull(host.find("Carl"));

        host.tap(app.getString(R.string.item_song_chorus_rank_tab));
        assertTrue(host.runUntil(() -> host.find("Carl") != null, 10000));
    }

    /** A public work the account sang to Morning Tones earlier. */
    private void work(State.Account singer, int type) {
        SongState.Work work = new SongState.Work();
        work.id = server.state.songs.nextWorkId++;
        work.uid = singer.uid;
        work.musicId = 1001;
        work.name = "Morning Tones";
        work.type = type;
        work.path = "/works/" + work.id + ".mp3";
        work.chorusLyric = type == 2 ? "/works/" + work.id + ".lrc" : null;
        server.state.songs.works.add(work);
    }
}
