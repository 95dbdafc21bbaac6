package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.RoomTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicInteger;

import standin.server.RoomState;
import standin.server.State;

/** K9: a listener hears the singer: the frames sent arrive, are decoded and played, and the song's progress moves. */
public class ListenJobTest extends RoomTest {

    @Test
    public void playsTheSingersVoiceWithProgress() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        State.Account bob = account("+886-922222222", "secret", "Bob");
        RoomState.Room stage = room(bob, "Bob's stage", null);
        Peer bobInRoom = peer(bob).join(stage, null);
        AtomicInteger loudBytes = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            for (byte b : data) {
                loudBytes.addAndGet(b != 0 ? 1 : 0);
            }
        });
        logIn(ann, "secret");
        enter("Bob's stage");

        bobInRoom.link.call("/kroom/mic/join", "song", 7, "time", 120, "name", "Bob's song", "lyric", "");
        int item = bobInRoom.link.items().getJSONObject(0).getInt("id");
        bobInRoom.link.call("/kroom/mic/start", "item", item, "time", 120);
        String singing = app.getString(R.string.kroom_song_name, "Bob's song");
        assertTrue(host.runUntil(() -> host.find(singing) != null, 10000));

        byte[] frame = new byte[3528];
        for (int i = 0; i < frame.length; i += 2) {
            frame[i + 1] = (byte) (40 * Math.sin(i / 20.0));
        }
        for (int ts = 0; ts < 3000; ts += 20) {
            bobInRoom.link.send(item, frame, frame.length, ts);
            host.run(20);
        }
        ProgressBar progress = (ProgressBar) host.find(R.id.progress_bar);
        assertEquals(120000, progress.getMax());
        assertTrue(host.runUntil(() -> progress.getProgress() > 1000, 10000));
        assertTrue(loudBytes.get() > 10 * frame.length / 2);
    }
}
