package com.quavovo.hsing;

import standin.server.SongState;
import standin.server.StandInServer;
import standin.server.State;

/** Works other users published earlier, put on the stand-in server before a test's user comes. */
public final class Works {
    private Works() {
    }

    /** A public work of the singer to Morning Tones (type 0 solo, 2 a chorus launched), its take a song file. */
    public static SongState.Work publish(StandInServer server, State.Account singer, int type) {
        SongState.Work work = new SongState.Work();
        work.id = server.state.songs.nextWorkId++;
        work.uid = singer.uid;
        work.musicId = 1001;
        work.name = "Morning Tones";
        work.desc = singer.nick + "'s take";
        work.type = type;
        work.createAt = System.currentTimeMillis() / 1000;
        work.path = "/accompany/1001.mp3";
        work.chorusLyric = type == 2 ? "/accompany/1001.lrc" : null;
        server.state.songs.works.add(work);
        return work;
    }
}
