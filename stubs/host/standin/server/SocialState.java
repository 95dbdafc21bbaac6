package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the social part of the stand-in server keeps: what users did with the works (SongState's):
 * comments, likes, gifts, listens; each account's sign-ins, album and receipts, the banners and home
 * modules the operators publish, the good-voice contests, and the catalogues (gifts, medals, coin
 * products). The purse is the account's (State.Account), the blacklist MessageState's.
 */
public final class SocialState {

    public static final class Comment {
        public int id;
        public int sid;
        public int uid;
        public int toUid;
        public String content;
        public long createAt;
    }

    /** Gifts and flowers sent to a work; flowers are gift 0. */
    public static final class Gift {
        public int sid;
        public int from;
        public int to;
        public int gid;
        public int qty;
        public int charm;
        public long at;
    }

    /** A gift of the catalogue: free ones cost beans (coin), paid ones coins (balance). */
    public static final class GiftKind {
        public int id;
        public String name;
        public int price;
        public boolean free;
        public int vip;

        GiftKind(int id, String name, int price, boolean free, int vip) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.free = free;
            this.vip = vip;
        }
    }

    public static final class Listen {
        public int uid;
        public int sid;
        public long at;
    }

    public static final class Photo {
        public int id;
        public int uid;
        public String path;
        public long createAt;
    }

    /** A banner or event of GetActivityList, published for a kind and type of list: its page (link) and words. */
    public static final class Banner {
        public int id;
        public int kind;
        public int type;
        public String name = "";
        public String image = "";
        public String link = "";
        public String desc = "";
    }

    /** A module of the home page: a named list of works. */
    public static final class Module {
        public int id;
        public String name = "";
        public List<Integer> sids = new ArrayList<Integer>();
    }

    /** A good-voice contest: entries join until joinEnd, then listeners rate them until gameEnd. */
    public static final class Game {
        public int id;
        public String title = "";
        public String season = "";
        public String detail = "";
        public String cover = "";
        public long joinStart;
        public long joinEnd;
        public long gameStart;
        public long gameEnd;
        public int maxPlayers = 100;
    }

    public static final class Entry {
        public int gameId;
        public int sid;
        public int uid;
        /** Rates given by listeners: uid to rate. */
        public Map<Integer, Integer> rates = new HashMap<Integer, Integer>();
    }

    /** A medal, owned by whoever meets its rule (see Social.owns). */
    public static final class Medal {
        public int id;
        public String name;
        public String desc;
        public String rule;

        Medal(int id, String name, String desc, String rule) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.rule = rule;
        }
    }

    public static final class Receipt {
        public int uid;
        public String transactionId;
        public String productId;
        public int status;
    }

    public int nextId = 1;
    public List<Comment> comments = new ArrayList<Comment>();
    /** Likes: {sid, uid}. */
    public List<int[]> likes = new ArrayList<int[]>();
    public List<Gift> gifts = new ArrayList<Gift>();
    public List<Listen> listens = new ArrayList<Listen>();
    /** When each user last read their listeners (seconds). */
    public Map<Integer, Long> listenersSeen = new HashMap<Integer, Long>();
    /** Days each user signed in on, "yyyy-MM-dd". */
    public Map<Integer, List<String>> signIns = new HashMap<Integer, List<String>>();
    public List<Photo> photos = new ArrayList<Photo>();
    public List<Banner> banners = new ArrayList<Banner>();
    public List<Module> modules = new ArrayList<Module>();
    public List<Game> games = new ArrayList<Game>();
    public List<Entry> entries = new ArrayList<Entry>();
    public List<Receipt> receipts = new ArrayList<Receipt>();

    public List<GiftKind> giftKinds = new ArrayList<GiftKind>(Arrays.asList(
            new GiftKind(0, "Flower", 1, true, 0), new GiftKind(11, "Applause", 10, true, 0),
            new GiftKind(21, "Rose", 5, false, 0), new GiftKind(22, "Microphone", 50, false, 0),
            new GiftKind(1, "Crown", 100, false, 1)));
    public List<Medal> medals = new ArrayList<Medal>(Arrays.asList(
            new Medal(1, "Singer", "Published a work", "work"), new Medal(2, "Star", "Has a fan", "fan"),
            new Medal(3, "Patron", "Sent a gift", "gift"), new Medal(4, "Regular", "Signed in", "sign")));
    /** Coin products of the app store: product id to coins. */
    public Map<String, Integer> products = new HashMap<String, Integer>(Map.of("coins_60", 60, "coins_300", 300, "coins_1200", 1200));

    /** The comments, likes, gifts (flowers too), flowers and charm that a work got. */
    public int comments(int sid) {
        return (int) this.comments.stream().filter(c -> c.sid == sid).count();
    }

    public int likes(int sid) {
        return (int) this.likes.stream().filter(like -> like[0] == sid).count();
    }

    public int gifts(int sid) {
        return (int) this.gifts.stream().filter(g -> g.sid == sid).count();
    }

    public int flowers(int sid) {
        return this.gifts.stream().filter(g -> g.sid == sid && g.gid == 0).mapToInt(g -> g.qty).sum();
    }

    public int charm(int sid) {
        return this.gifts.stream().filter(g -> g.sid == sid).mapToInt(g -> g.charm).sum();
    }

    public GiftKind giftKind(int id) {
        for (GiftKind g : giftKinds) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    public Game game(int id) {
        for (Game g : games) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

}
