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
    }

    public static final class Feedback {
        public int uid;
        public int type;
        public String content;
    }

    public int nextUid = 10001;
    public List<Account> accounts = new ArrayList<Account>();
    public List<Feedback> feedback = new ArrayList<Feedback>();
    /** Uploaded files by their path on the plain host, Base64. */
    public Map<String, String> files = new HashMap<String, String>();
    public RoomState rooms = new RoomState();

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
