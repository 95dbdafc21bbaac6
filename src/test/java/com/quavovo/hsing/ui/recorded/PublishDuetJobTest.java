/*
 * Runs a chorus from launch to invite. Ann picks chorus mode on Long Tones and marks the line
 * "Long tones go on" as hers. She records until the playback screen appears, publishes, picks Bob
 * on the invite screen, and shares with a description. The server's newest work must be Ann's, of
 * type 2, over music 1005. Bob's device is then polled for the invite naming that work, and the
 * launched choruses screen must show the description.
 */
package com.quavovo.hsing.ui.recorded;

import static org.junit.Assert.assertEquals;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;
import com.quavovo.hsing.OtherDevice;
import com.quavovo.hsing.activity.DialogChooseSingModeActivity;
import com.quavovo.hsing.activity.InviteFriendChorusActivity;
import com.quavovo.hsing.activity.LaunchChorusActivity;
import com.quavovo.hsing.activity.LyricMarkActivity;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.SongState;
import standin.server.State;

/**
 * S10 and S13: a chorus launched over the minute-long song is recorded to its end and published with a
 * friend invited to sing the other half, who hears the invite; the launched choruses then show it.
 */
public class PublishDuetJobTest extends ImTest {

    @Test
    public void launchesAMinuteDuetInvitesAFriendAndListsIt() throws Exception {
        State.Account ann = me();
        OtherDevice bob = other("+886-922222222", "Bob");
        ann.focus.add(bob.account.uid);
        bob.account.focus.add(ann.uid);
        logIn(ann);
        openSong("Long Tones");
        host.tap(R.id.activity_song_state_tv);
        waitFor(DialogChooseSingModeActivity.class);
        host.tap(R.id.choose_sing_mode_chorus_tv);
        waitFor(LyricMarkActivity.class);
        tapWhenShown("Long tones go on");
        host.tap(R.id.activity_lyric_mark_mark_mine_btn);
        host.tap(R.id.activity_lyric_mark_start_recording_btn);
        host.tap(app.getString(R.string.yes));
        waitFor(KMusicActivity.class);
        // The 100000 ms bound lets recording run through the whole minute-long song before the
        // playback screen opens.
        host.waitFor(PlaybackActivity.class, 100000);
        host.tap(R.id.kmusic_activity_publish_tv);
        waitFor(UploadFileActivity.class);
        host.tap(R.id.public_chorus_next_layout);
        waitFor(InviteFriendChorusActivity.class);
        tapWhenShown("Bob");
        host.tap(R.id.invite_chorus_sure_btn);
        waitFor(UploadFileActivity.class);
        host.type(R.id.share_song_edit, "sing the other half");
        host.tapMenu(R.id.share_id);
        waitFor(LaunchChorusActivity.class);

        // The duet is taken as the last entry in the server's works list, so nothing else may be
        // published between sharing and this read.
        SongState.Work duet = server.state.songs.works.get(server.state.songs.works.size() - 1);
        assertEquals(ann.uid, duet.uid);
        assertEquals(2, duet.type);
        assertEquals(1005, duet.musicId);
        JSONObject invite = null;
        // Polls Bob's events up to ten times, 500 ms apart, and stops once an invite is found.
        // Within a batch the last match from Ann with method 2 wins; a batch with no match keeps
        // the earlier value.
        for (int i = 0; i < 10 && invite == null; i++) {
            for (JSONObject event : bob.poll()) {
                invite = event.optInt("method") == 2 && event.optInt("uid") == ann.uid ? event : invite;
            }
            host.run(500);
        }
        // The event's info field is itself a JSON string, so it is parsed again before song.id is
        // read.
        assertEquals(duet.id, new JSONObject(invite.getString("info")).getJSONObject("song").getInt("id"));
        see("sing the other half");
    }
}
