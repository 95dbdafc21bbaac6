/*
 * Publishes a take sung without accompaniment. From the hot music list, Ann starts a
 * no-accompaniment recording and lets it run until the playback screen opens. She then shares it
 * with a description. The test checks the server's newest work (owner, music id 52794,
 * description) and that the uploaded file is large enough for a minute-long take. It also checks
 * that the local take row is marked uploaded with the server's work id.
 */
package com.quavovo.hsing.ui.recorded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.activity.HotMusicActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.database.MySongDb;
import com.quavovo.hsing.model.MySong;

import org.junit.Test;

import java.util.Base64;

import standin.server.SongState;
import standin.server.State;

/** S10: a take of over a minute (sung without accompaniment) is published with a description. */
public class PublishTakeJobTest extends AppTest {

    @Test
    public void publishesAMinuteLongTakeToTheUsersWorks() throws Exception {
        State.Account ann = account("+886-912000010", "secret10", "Ann");
        logIn(ann, "secret10");
        host.tap(R.id.main_sing_btn);
        waitFor(HotMusicActivity.class);
        // Gives the hot music screen 2 s to settle before the no-accompaniment button is tapped.
        host.run(2000);
        host.tap(R.id.sing_no_accompany_tv);
        waitFor(KMusicActivity.class);
        host.waitFor(PlaybackActivity.class, 100000);
        host.tap(R.id.kmusic_activity_publish_tv);
        waitFor(UploadFileActivity.class);
        host.type(R.id.share_song_edit, "my first minute");
        host.tapMenu(R.id.share_id);
        waitFor(UserSpaceActivity.class);

        assertEquals(1, server.state.works(ann.uid));
        SongState.Work work = server.state.songs.works.get(server.state.songs.works.size() - 1);
        assertEquals(ann.uid, work.uid);
        assertEquals(52794, work.musicId);
        assertEquals("my first minute", work.desc);
        // The server keeps files Base64-encoded, so the upload is decoded first. 60 * 14000 / 8 =
        // 105000 bytes is the floor the decoded upload must exceed.
        assertTrue(Base64.getDecoder().decode(server.state.files.get(work.path)).length > 60 * 14000 / 8);
        MySong take = MySongDb.getInstance(app).findAll().get(0);
        assertEquals(1, take.isUpLoad);
        // UploadId links the local take to the server's work, so both sides must name the same id.
        assertEquals(work.id, take.UploadId);
    }
}
