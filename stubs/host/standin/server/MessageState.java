package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the stand-in server keeps for messages, clans, friends and nearby (part of State): the
 * messages it routed, the callbacks waiting to go to each user, names, blacklists,
 * clans with their members and applications, positions, and the Facebook friends the server would
 * ask Facebook for.
 */
public final class MessageState {

    /** A message the server routed: one to one (to = uid) or to a group (group = gid). */
    public static final class Message {
        public int id;
        public int from;
        public int to;
        public int group;
        public int type;
        public String body;
        public String info;
        public long timestamp;
        /** 0 when it was taken, else why not (the code the sender's acknowledgement carries). */
        public int reason;
    }

    public static final class Clan {
        public int fid;
        public String name;
        public String avatar = "";
        public String description = "";
        public String notice = "";
        public int owner;
        public int level = 1;
        public int songs;
        public List<Integer> members = new ArrayList<Integer>();
        public List<Integer> applicants = new ArrayList<Integer>();
    }

    public static final class Position {
        public double lat;
        public double lng;
        /** The profile's sex plus one, as the app reports it: 1 male, 2 female. */
        public int sex;
        public long time;
    }

    public int nextPacket = 1;
    public int nextFid = 501;
    public List<Message> messages = new ArrayList<Message>();
    /** Callbacks (JSON texts) for each uid, till its session's events call takes them. */
    public Map<Integer, List<String>> outbox = new HashMap<Integer, List<String>>();
    /** The names users gave with setMyName. */
    public Map<Integer, String> names = new HashMap<Integer, String>();
    public Map<Integer, List<Integer>> black = new HashMap<Integer, List<Integer>>();
    public List<Clan> clans = new ArrayList<Clan>();
    public Map<Integer, Position> positions = new HashMap<Integer, Position>();
    /** Facebook's side: a Facebook id's friends, as "fbId:name" entries. */
    public Map<String, List<String>> fbFriends = new HashMap<String, List<String>>();
    /** The sessions that heard their message link is up (not kept between runs). */
    transient Set<String> linked = new HashSet<String>();

    public List<Integer> blackOf(int uid) {
        List<Integer> list = black.get(uid);
        if (list == null) {
            black.put(uid, list = new ArrayList<Integer>());
        }
        return list;
    }

    public Clan clan(int fid) {
        for (Clan clan : clans) {
            if (clan.fid == fid) {
                return clan;
            }
        }
        return null;
    }

    public Clan clanOf(int uid) {
        for (Clan clan : clans) {
            if (clan.members.contains(uid)) {
                return clan;
            }
        }
        return null;
    }

    public List<Message> between(int a, int b) {
        List<Message> list = new ArrayList<Message>();
        for (Message m : messages) {
            if (m.group == 0 && (m.from == a && m.to == b || m.from == b && m.to == a)) {
                list.add(m);
            }
        }
        return list;
    }
}
