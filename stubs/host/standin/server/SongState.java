package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the stand-in server keeps for songs: the users' works, purchases, collections and searches. */
public final class SongState {

    /** A work: a take a user uploaded (type 0 solo, 1 joined a chorus, 2 launched a chorus). */
    public static final class Work {
        public int id;
        public int uid;
        public int musicId;
        public String name = "";
        public String desc = "";
        public String device = "";
        public int type;
        public int privacy;
        public int chorusId;
        public long createAt;
        public int listenCount;
        public boolean deleted;
        /** Paths of the take and (a launched chorus) its marked lyric on the plain host. */
        public String path;
        public String chorusLyric;
        public long size;
    }

    /** A contest entry: a work entered in a game. */
    public static final class Entry {
        public int gameId;
        public int workId;
        public int rate;
    }

    public int nextWorkId = 50001;
    public List<Work> works = new ArrayList<Work>();
    public List<Entry> entries = new ArrayList<Entry>();
    /** uid -> the accompaniments bought. */
    public Map<Integer, List<Integer>> bought = new HashMap<Integer, List<Integer>>();
    /** uid -> the works collected, newest last. */
    public Map<Integer, List<Integer>> collected = new HashMap<Integer, List<Integer>>();
    /** Search words, with how often each was searched. */
    public Map<String, Integer> searches = new HashMap<String, Integer>();

    public Work work(int id) {
        for (Work work : works) {
            if (work.id == id) {
                return work;
            }
        }
        return null;
    }
}
