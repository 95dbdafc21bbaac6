package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The singing rooms the stand-in server keeps: number, owner, entry, texts and the role table. */
public final class RoomState {

    public static final class Room {
        public int rid;
        public int owner;
        public int type = 1;            // 1 open, 2 password
        public String passwd = "";
        public String rname = "";
        public String picUrl = "";
        public String intro = "";
        public String bulletin = "";
        public int limit = 50;
        /** uid -> 400 admin, 300 VIP or 2000 muted; everyone else is a guest (10), the owner 500. */
        public Map<Integer, Integer> roles = new LinkedHashMap<Integer, Integer>();

        public int roleOf(int uid) {
            return uid == owner ? 500 : roles.containsKey(uid) ? roles.get(uid) : 10;
        }
    }

    public int nextRid = 8001;
    public List<Room> rooms = new ArrayList<Room>();

    public Room byRid(int rid) {
        for (Room room : rooms) {
            if (room.rid == rid) {
                return room;
            }
        }
        return null;
    }
}
