package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.RoomTest;

import org.junit.Test;

import standin.server.RoomState;
import standin.server.State;

/** K8: at the head of the queue the singer begins; voice and accompaniment go out as frames to the listeners. */
public class SingJobTest extends RoomTest {

    @Test
    public void beginsAndSendsFrames() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        State.Account bob = account("+886-922222222", "secret", "Bob");
        RoomState.Room stage = room(bob, "Bob's stage", null);
        Peer bobInRoom = peer(bob).join(stage, null);
        downloaded(ann, 42, "Moon River");
        logIn(ann, "secret");
        enter("Bob's stage");
        host.tap(R.id.order_mic_iv);
        tapWhenShown(app.getString(R.string.kroom_songlist));
        tapWhenShown(app.getString(R.string.order_accompany));
        tapWhenShown(app.getString(R.string.order_microphone));
        tapWhenShown(app.getString(R.string.begin_sing));
        assertTrue(host.runUntil(() -> bobInRoom.heard(704) != null, 10000));
        int item = bobInRoom.heard(704).getInt("itemId");
        assertEquals(ann.uid, bobInRoom.link.items().getJSONObject(0).getInt("uid"));
        // the voice goes out while the song plays: 20 ms frames on the item's stream
        assertTrue(host.runUntil(() -> bobInRoom.link.heard.size() > 50, 10000));
        assertEquals(item, bobInRoom.link.heard.peek().stream);
        // the song's end takes the item off the queue
        assertTrue(host.runUntil(() -> bobInRoom.heard(709) != null, 20000));
        assertEquals(item, bobInRoom.heard(709).getInt("itemId"));
        assertEquals(0, bobInRoom.link.items().length());
    }
}
