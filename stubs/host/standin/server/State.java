package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the stand-in server keeps (and writes to its state file when it has one). */
public final class State {

    /** A user of the app, as the account pages and the protocol library's stand-in know them. */
    public static final class Account {
        public int uid;
        public String mobile;       // "+cc-phone", as the app sends it
        public String passwd;       // the hash the app sends; never the password
        public String fbId;
        public String fbName;
        public String token;
        public String nick = "";
        public int sex;
        public String sign = "";
        public int zone;
        public String birthday = "";
        public String headImg = "";
        public int country = 886;
        public List<Integer> focus = new ArrayList<Integer>();
        /** The wallet: coins (bought in the app store) and music tickets. */
        public int coins;
        public int tickets;
        /** Beans: free coins earned by signing in, paid for free gifts and flowers. */
        public int beans;
    }

    public static final class Feedback {
        public int uid;
        public int type;
        public String content;
    }

    /** The app's latest release, as the update file tells it; forcibleVersion: older versions must update. */
    public static final class Release {
        public int versionCode = 1;
        public String versionName = "1.0";
        public String message = "";
        public int forcibleVersion;
    }

    /** A code the SMS pages "sent" to a phone: the cookie session it was asked in, and whether it was checked. */
    public static final class SmsCode {
        public String session;
        public String code;
        public boolean checked;
    }

    public int nextUid = 10001;
    public Release release = new Release();
    /** Live protocol sessions at the gateway: session id -> uid (not kept between runs). */
    public final transient Map<String, Integer> sessions = new java.util.concurrent.ConcurrentHashMap<String, Integer>();
    public List<Account> accounts = new ArrayList<Account>();
    public List<Feedback> feedback = new ArrayList<Feedback>();
    /** Uploaded files by their path on the plain host, Base64. */
    public Map<String, String> files = new HashMap<String, String>();
    /** SMS codes by the mobile ("+cc-phone") they were sent to; a phone reads its code here. */
    public Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
    public SongState songs = new SongState();
    public RoomState rooms = new RoomState();
    public MessageState im = new MessageState();
    public WebState web = new WebState();
    public SocialState social = new SocialState();

    /** The users who follow this one. */
    public List<Integer> fans(int uid) {
        List<Integer> fans = new ArrayList<Integer>();
        for (Account a : accounts) {
            if (a.focus.contains(uid)) {
                fans.add(a.uid);
            }
        }
        return fans;
    }

    /** How many works this user has (those deleted left out). */
    public int works(int uid) {
        int n = 0;
        for (SongState.Work w : songs.works) {
            n += w.uid == uid && !w.deleted ? 1 : 0;
        }
        return n;
    }

    public Account byUid(int uid) {
        for (Account account : accounts) {
            if (account.uid == uid) {
                return account;
            }
        }
        return null;
    }

    public Account byMobile(String mobile) {
        for (Account account : accounts) {
            if (mobile != null && mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    public Account byFacebook(String fbId) {
        for (Account account : accounts) {
            if (fbId != null && fbId.equals(account.fbId)) {
                return account;
            }
        }
        return null;
    }
}
