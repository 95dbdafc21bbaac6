package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the web part of the stand-in server keeps: the launch ads the operators publish and how often
 * each was shown and tapped, the shares the app reported, the HTTP call log it uploaded, and the stats
 * reports (first start, login).
 */
public final class WebState {

    /** A launch ad, shown between its start and end times (seconds). */
    public static final class Ad {
        public int id;
        public String name = "";
        public String image = "";
        public String link = "";
        public long starttime;
        public long endtime;
        /** Seconds on screen. */
        public int showtime = 3;
        public int shown;
        public int tapped;
    }

    /** A share the app reported: a work (sid) or a page (url); type is the channel. */
    public static final class Share {
        public int uid;
        public int sid;
        public String url;
        public int type;
    }

    public List<Ad> ads = new ArrayList<Ad>();
    public List<Share> shares = new ArrayList<Share>();
    /** Lines of the uploaded HTTP call logs (one JSON object each), oldest first. */
    public List<String> httpLog = new ArrayList<String>();
    /** How many log lines the app gathers before it uploads them (GetConfigure's reportCnt). */
    public int reportCnt = 50;
    /** The stats reports, each decoded into its fields (cmd, appKey, mcode, version, uid, ...). */
    public List<Map<String, String>> stats = new ArrayList<Map<String, String>>();
}
