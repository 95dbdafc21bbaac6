package com.quavovo.hsing;

import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.activity.KRoomActivity;
import com.quavovo.hsing.utils.ApiUrls;

import com.quavovo.hsing.database.SongDao;
import com.quavovo.hsing.model.Song;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.room.RoomLink;
import standin.server.RoomState;
import standin.server.State;

/** A room job's test: rooms made earlier on the server, and other members played through the room server. */
public abstract class RoomTest extends AppTest {

    /** A second member in a room: its link to the room server and the events it heard. */
    protected static final class Peer {
        public final RoomLink link;
        public final List<JSONObject> events = new CopyOnWriteArrayList<JSONObject>();

        Peer(State.Account account) {
            account.token = "peer-" + account.uid;
            link = new RoomLink(ApiUrls.gatewayDomain, account.uid, account.token, events::add);
        }

        public Peer join(RoomState.Room room, String password) {
            link.call("/kroom/join", "rid", room.rid, "passwd", password);
            link.start();
            return this;
        }

        /** The event of this room method (600...) or mic method (700...) heard last, else null. */
        public JSONObject heard(int method) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i).optInt("method") == method) {
                    return events.get(i);
                }
            }
            return null;
        }
    }

    private final List<Peer> peers = new CopyOnWriteArrayList<Peer>();

    protected Peer peer(State.Account account) {
        Peer peer = new Peer(account);
        peers.add(peer);
        return peer;
    }

    /**
     * The display draws a frame every 16 ms of the clock, as a device's does, rather than at once: the
     * room screen's endless animations (its loading spinner) then never keep the main thread from idling.
     */
    @Before
    public void pacedDisplay() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** Lets what the last step started finish before the device closes the app, then the peers leave. */
    @After
    public void leavePeers() {
        host.run(1500);
        for (Peer peer : peers) {
            peer.link.stop();
        }
    }

    /** A song downloaded earlier: in the song table, with its accompaniment (the stand-in server's song 1001). */
    protected Song downloaded(State.Account owner, int id, String name) throws Exception {
        Song song = new Song();
        song.setSongId(id);
        song.setMusicId(id);
        song.setSongName(name);
        song.setSinger("Singer");
        song.setLyricUrl("");
        song.setDownloadState(1);
        song.setBelongUid(owner.uid);
        SongDao.getInstance(app).insertSong(song);
        File file = new File(ApiUrls.accompanyDir + id + ".hsing");
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/host/data/songs/1001.mp3").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return song;
    }

    protected RoomState.Room room(State.Account owner, String name, String password) {
        RoomState.Room room = new RoomState.Room();
        room.rid = server.state.rooms.nextRid++;
        room.owner = owner.uid;
        room.rname = name;
        room.type = password == null ? 1 : 2;
        room.passwd = password == null ? "" : password;
        server.state.rooms.rooms.add(room);
        return room;
    }

    /** From the main screen: the Rooms tab, then the room's row; returns the room screen once joined. */
    protected KRoomActivity enter(String roomName) {
        tapWhenShown(app.getString(R.string.main_tab_kroom));
        tapWhenShown(roomName);
        return joined();
    }

    /** The room screen, once it has joined its room. */
    protected KRoomActivity joined() {
        KRoomActivity room = waitFor(KRoomActivity.class);
        assertTrue("not joined", host.runUntil(() -> !room.findViewById(R.id.loading_tatol_rlayout).isShown(), 20000));
        return room;
    }
}
