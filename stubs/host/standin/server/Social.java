package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.SocialState.Banner;
import standin.server.SocialState.Comment;
import standin.server.SocialState.Entry;
import standin.server.SocialState.Game;
import standin.server.SocialState.Gift;
import standin.server.SocialState.GiftKind;
import standin.server.SocialState.Listen;
import standin.server.SocialState.Medal;
import standin.server.SocialState.Module;
import standin.server.SocialState.Photo;
import standin.server.SongState.Work;
import standin.server.StandInServer.Endpoint;
import standin.server.StandInServer.Request;
import standin.server.State.Account;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

/**
 * The social part of the stand-in server (index.php actions): the song circle and a work's
 * comments, likes, gifts and listeners; purses, the coin store's product list and receipts; daily
 * sign-in, medals, ranks, the good-voice contest; albums; banners and home modules; a user's works,
 * their page, listens, changes and deletion (the works are SongState's, the follows and blacklists
 * the messages part's). Users answered here carry their social figures (charm, medals; their fans and
 * works are in every user the account part answers), also in GetMyselfInfo and GetUserInfo.
 */
final class Social {

    private static final long DAY = 24 * 3600;

    private final StandInServer server;
    private final State state;
    private final SocialState social;
    private final Songs songs;

    Social(StandInServer server, Songs songs) {
        this.server = server;
        this.state = server.state;
        this.social = server.state.social;
        this.songs = songs;
    }

    void register() {
        withFigures("act:GetMyselfInfo");
        withFigures("act:GetUserInfo");
        signedIn("GetFocusSongList", this::feed);
        signedIn("GetSongInfo", this::songInfo);
        signedIn("ListenSong", this::listen);
        signedIn("GetActivityList", r -> ok(banners(r.getInt("kind", 0), r.getInt("type", 0))));
        signedIn("GetCommentList", this::comments);
        signedIn("PostComment", this::postComment);
        signedIn("DeleteComment", this::deleteComment);
        signedIn("PraiseSong", this::praise);
        signedIn("GetPraiseList", this::praises);
        signedIn("GetNewGiftList", r -> ok(giftCatalogue()));
        signedIn("SendGift", r -> sendGift(r, r.getInt("gid", -1)));
        signedIn("SendFlower", r -> sendGift(r, 0));
        signedIn("GetGiftRankByCharm", this::giftRank);
        signedIn("GetUserGiftRank", this::userGifts);
        signedIn("GetUserContributeList", this::contributors);
        signedIn("HasSignIn", r -> ok(new JSONObject().put("hasSign", signedToday(uid(r)) ? 1 : 0)));
        signedIn("SignIn", this::signIn);
        signedIn("GetMedalList", this::medals);
        signedIn("Recommend", r -> ok(songList(ranked(w -> true, this::listens), 20)));
        signedIn("NewMusic", r -> ok(songList(ranked(w -> true, w -> (int) w.createAt), 20)));
        signedIn("GetGoldenMelodyList", r -> ok(songList(ranked(w -> w.official, this::charm), 20)));
        signedIn("GetChorusRanking", r -> ok(songList(ranked(w -> w.type != 0, this::listens), 20)));
        signedIn("GetWeekHotRanking", this::weekHot);
        signedIn("GetUserCharmRanking", r -> userRanking(r, true));
        signedIn("GetUserContributeRanking", r -> userRanking(r, false));
        signedIn("getMyListenHis", r -> listenHistory(r, null));
        signedIn("getSongListenHis", r -> listenHistory(r, r.getInt("songId", 0)));
        signedIn("getMyNewListenNum", this::newListeners);
        byToken("GetAlbumPhoto", this::album);
        signedIn("UploadAlbumPhoto", this::uploadPhoto);
        signedIn("DeleteAlbumPhoto", this::deletePhoto);
        signedIn("GetHomeRecommList", this::homeModules);
        signedIn("GetMoreHomeRecommById", this::moreOfModule);
        signedIn("idol.getNowIdolInfo", this::idol);
        byToken("GetMySong", this::userWorks);
        byToken("GetSongCount", this::workCount);
        signedIn("DeleteSong", this::deleteWork);
        signedIn("ModifySong", this::modifyWork);
        new GoodVoice(this).register();
        server.on("pay:/googleplay/productList.php", r -> products());
        server.on("pay:/googleplay/getReceipt.php", this::receipt);
    }

    // ---- plumbing ----

    /** An index.php action for a signed-in user; others get the token error. */
    void signedIn(String action, Endpoint endpoint) {
        server.on("act:" + action, r -> me(r) == null ? fail(10001, "token invalid") : endpoint.answer(r));
    }

    private interface ViewerEndpoint {
        Object answer(Request r, Account viewer) throws Exception;
    }

    /** An action about another user (uid): the signed-in viewer is the account of the token. */
    private void byToken(String action, ViewerEndpoint answer) {
        server.on("act:" + action, r -> {
            for (Account a : state.accounts) {
                if (a.token != null && a.token.equals(r.get("token"))) {
                    return answer.answer(r, a);
                }
            }
            return fail(10001, "token invalid");
        });
    }

    /** The account part's user answers, with the social figures added to each user. */
    private void withFigures(String key) {
        Endpoint base = server.endpoint(key);
        server.on(key, r -> {
            JSONObject answer = (JSONObject) base.answer(r);
            Object data = answer.opt("response_data");
            if (data instanceof JSONObject) {
                figures((JSONObject) data);
            }
            for (int i = 0; data instanceof JSONArray && i < ((JSONArray) data).length(); i++) {
                figures(((JSONArray) data).getJSONObject(i));
            }
            return answer;
        });
    }

    State state() {
        return state;
    }

    Account me(Request r) {
        Account a = state.byUid(r.getInt("uid", 0));
        return a != null && a.token != null && a.token.equals(r.get("token")) ? a : null;
    }

    static int uid(Request r) {
        return r.getInt("uid", 0);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The work with this id, unless it was deleted. */
    Work work(int id) {
        Work w = state.songs.work(id);
        return w == null || w.deleted ? null : w;
    }

    int nextId() {
        return social.nextId++;
    }

    <T> T saved(T answer) {
        server.save();
        return answer;
    }

    JSONObject user(int uid) throws JSONException {
        Account a = state.byUid(uid);
        return a == null ? new JSONObject().put("uid", uid) : figures(Accounts.user(state, a));
    }

    private JSONObject figures(JSONObject user) throws JSONException {
        int uid = user.getInt("uid");
        int charm = 0;
        for (Gift g : social.gifts) {
            charm += g.to == uid ? g.charm : 0;
        }
        JSONArray medals = new JSONArray();
        for (Medal m : social.medals) {
            if (owns(uid, m)) {
                medals.put(m.id);
            }
        }
        return user.put("charmValue", charm).put("medals", medals);
    }

    boolean visible(Work w, int viewer) {
        return !w.deleted && (w.privacy == 0 || w.uid == viewer) && !state.im.blackOf(w.uid).contains(viewer);
    }

    int listens(Work w) {
        return w.listenCount;
    }

    int charm(Work w) {
        return social.charm(w.id);
    }

    JSONObject song(Work w) throws JSONException {
        return songs.json(w);
    }

    /** {user[], song[]}: the works and their authors. */
    JSONObject songList(List<Work> works, int max) throws JSONException {
        JSONArray songs = new JSONArray();
        JSONArray users = new JSONArray();
        List<Integer> uids = new ArrayList<Integer>();
        for (Work w : works.subList(0, Math.min(max, works.size()))) {
            songs.put(song(w));
            if (!uids.contains(w.uid)) {
                uids.add(w.uid);
                users.put(user(w.uid));
            }
        }
        return new JSONObject().put("user", users).put("song", songs);
    }

    /** Public works that pass the filter, highest score first. */
    List<Work> ranked(Predicate<Work> filter, java.util.function.ToIntFunction<Work> score) {
        List<Work> list = new ArrayList<Work>();
        for (Work w : state.songs.works) {
            if (!w.deleted && w.privacy == 0 && filter.test(w)) {
                list.add(w);
            }
        }
        list.sort(Comparator.comparingInt(score).reversed());
        return list;
    }

    static <T> List<T> page(List<T> list, int from, int len) {
        return list.subList(Math.min(Math.max(0, from), list.size()), Math.min(list.size(), Math.max(0, from) + len));
    }

    // ---- song circle and a work ----

    /** Works of the followed users and one's own, newest first, from below the id the last page ended at. */
    private Object feed(Request r) throws JSONException {
        Account me = me(r);
        int before = r.getInt("id", 0);
        List<Work> list = new ArrayList<Work>();
        for (int i = state.songs.works.size() - 1; i >= 0; i--) {
            Work w = state.songs.works.get(i);
            if ((me.focus.contains(w.uid) || w.uid == me.uid) && visible(w, me.uid) && (before <= 0 || w.id < before)) {
                list.add(w);
            }
        }
        list.sort((a, b) -> b.id - a.id);
        return ok(songList(list, r.getInt("qty", 10)));
    }

    private Object songInfo(Request r) throws JSONException {
        Work w = work(r.getInt("sid", 0));
        if (w == null || !visible(w, uid(r))) {
            return fail(20001, "the work was deleted");
        }
        return ok(new JSONObject().put("user", user(w.uid)).put("song", song(w)));
    }

    private Object listen(Request r) throws JSONException {
        Work w = work(r.getInt("songId", 0));
        if (w == null) {
            return fail(20001, "the work was deleted");
        }
        Listen l = new Listen();
        l.uid = uid(r);
        l.sid = w.id;
        l.at = now();
        social.listens.add(l);
        w.listenCount++;
        return saved(ok(true));
    }

    /** The banners published for this list; one with a page shares its page, with its words. */
    private JSONArray banners(int kind, int type) throws JSONException {
        JSONArray list = new JSONArray();
        for (Banner b : social.banners) {
            if (b.kind == kind && b.type == type) {
                list.put(new JSONObject().put("id", b.id).put("name", b.name).put("image", b.image).put("link", b.link)
                        .put("end", 0).put("enable_share", b.link.isEmpty() ? 0 : 1).put("share_title", b.name)
                        .put("share_content", b.desc).put("share_url", b.link).put("share_image", b.image));
            }
        }
        return list;
    }

    private Object comments(Request r) throws JSONException {
        int sid = r.getInt("sid", 0);
        List<Comment> list = new ArrayList<Comment>();
        for (int i = social.comments.size() - 1; i >= 0; i--) {
            if (social.comments.get(i).sid == sid) {
                list.add(social.comments.get(i));
            }
        }
        JSONArray page = new JSONArray();
        for (Comment c : page(list, r.getInt("from", 0), r.getInt("len", 20))) {
            JSONObject row = new JSONObject().put("comment", new JSONObject().put("id", c.id).put("content", c.content)
                    .put("createAt", c.createAt)).put("sender", user(c.uid));
            if (c.toUid != 0) {
                row.put("receiver", user(c.toUid));
            }
            page.put(row);
        }
        return ok(page);
    }

    private Object postComment(Request r) throws JSONException {
        Work w = work(r.getInt("songId", 0));
        String text = r.get("comment");
        if (w == null || !visible(w, uid(r))) {
            return fail(20001, "the work was deleted");
        }
        if (text == null || text.trim().isEmpty()) {
            return fail(10002, "empty comment");
        }
        Comment c = new Comment();
        c.id = nextId();
        c.sid = w.id;
        c.uid = uid(r);
        c.toUid = r.getInt("toUid", 0);
        c.content = text;
        c.createAt = now();
        social.comments.add(c);
        return saved(ok(new JSONObject().put("id", c.id)));
    }

    /** The comment's author or the work's author may delete it. */
    private Object deleteComment(Request r) throws JSONException {
        for (Comment c : social.comments) {
            Work w = work(c.sid);
            if (c.id == r.getInt("cid", 0) && (c.uid == uid(r) || w != null && w.uid == uid(r))) {
                social.comments.remove(c);
                return saved(ok(true));
            }
        }
        return fail(10003, "no such comment of yours");
    }

    private Object praise(Request r) throws JSONException {
        int sid = r.getInt("sid", 0);
        if (work(sid) == null) {
            return fail(20001, "the work was deleted");
        }
        for (int[] like : social.likes) {
            if (like[0] == sid && like[1] == uid(r)) {
                return fail(10006, "liked already");
            }
        }
        social.likes.add(new int[]{sid, uid(r)});
        return saved(ok(true));
    }

    private Object praises(Request r) throws JSONException {
        List<Integer> uids = new ArrayList<Integer>();
        for (int i = social.likes.size() - 1; i >= 0; i--) {
            if (social.likes.get(i)[0] == r.getInt("sid", 0)) {
                uids.add(social.likes.get(i)[1]);
            }
        }
        JSONArray list = new JSONArray();
        for (int uid : page(uids, r.getInt("from", 0), r.getInt("len", 20))) {
            list.put(user(uid));
        }
        return ok(list);
    }

    // ---- gifts ----

    private JSONObject gift(GiftKind g, int amount) throws JSONException {
        return new JSONObject().put("id", g.id).put("name", g.name).put("price", g.price).put("vip", g.vip)
                .put("image", server.url("", "/gift/" + g.id + ".png")).put("amount", amount);
    }

    private JSONObject giftCatalogue() throws JSONException {
        JSONArray free = new JSONArray();
        JSONArray pay = new JSONArray();
        for (GiftKind g : social.giftKinds) {
            (g.free ? free : pay).put(gift(g, 0));
        }
        return new JSONObject().put("free", free).put("pay", pay);
    }

    /** Free gifts (and flowers, gift 0) are paid in beans, the others in coins; the charm is what was paid. */
    private Object sendGift(Request r, int gid) throws JSONException {
        Work w = work(r.getInt("sid", 0));
        GiftKind kind = social.giftKind(gid);
        int qty = r.getInt("qty", 0);
        if (w == null || kind == null || qty <= 0) {
            return fail(20001, "no such work or gift");
        }
        if (w.uid == uid(r)) {
            return fail(10005, "no gifts to oneself");
        }
        Account purse = me(r);
        int cost = kind.price * qty;
        if (kind.free ? purse.beans < cost : purse.coins < cost) {
            return kind.free ? fail(10004, "not enough beans") : fail(10022, "not enough coins");
        }
        if (kind.free) {
            purse.beans -= cost;
        } else {
            purse.coins -= cost;
        }
        Gift g = new Gift();
        g.sid = w.id;
        g.from = uid(r);
        g.to = w.uid;
        g.gid = gid;
        g.qty = qty;
        g.charm = gid == 0 ? 0 : cost;
        g.at = now();
        social.gifts.add(g);
        JSONObject data = new JSONObject();
        if (g.charm > 0) {
            data.put("charmAdd", g.charm);
        }
        return saved(ok(data));
    }

    /** The senders of gifts to a work, by what they spent on it. */
    private Object giftRank(Request r) throws JSONException {
        Map<Integer, List<Gift>> bySender = new LinkedHashMap<Integer, List<Gift>>();
        for (Gift g : social.gifts) {
            if (g.sid == r.getInt("sid", 0)) {
                bySender.computeIfAbsent(g.from, k -> new ArrayList<Gift>()).add(g);
            }
        }
        List<Integer> senders = new ArrayList<Integer>(bySender.keySet());
        senders.sort(Comparator.comparingInt((Integer uid) -> spent(bySender.get(uid))).reversed());
        JSONArray list = new JSONArray();
        for (int uid : page(senders, r.getInt("from", 0), r.getInt("len", 20))) {
            list.put(user(uid).put("consume", spent(bySender.get(uid))).put("gifts", giftsByKind(bySender.get(uid))));
        }
        return ok(list);
    }

    private int spent(List<Gift> gifts) {
        int n = 0;
        for (Gift g : gifts) {
            n += social.giftKind(g.gid).price * g.qty;
        }
        return n;
    }

    private JSONArray giftsByKind(List<Gift> gifts) throws JSONException {
        Map<Integer, Integer> amounts = new LinkedHashMap<Integer, Integer>();
        for (Gift g : gifts) {
            amounts.merge(g.gid, g.qty, Integer::sum);
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Integer> e : amounts.entrySet()) {
            list.put(gift(social.giftKind(e.getKey()), e.getValue()));
        }
        return list;
    }

    private Object userGifts(Request r) throws JSONException {
        List<Gift> received = new ArrayList<Gift>();
        for (Gift g : social.gifts) {
            if (g.to == r.getInt("singerUid", 0)) {
                received.add(g);
            }
        }
        return ok(giftsByKind(received));
    }

    /** Who gave a user most charm: {count, list[user + contribute]}. */
    private Object contributors(Request r) throws JSONException {
        Map<Integer, Integer> given = new HashMap<Integer, Integer>();
        for (Gift g : social.gifts) {
            if (g.to == r.getInt("peerUid", 0)) {
                given.merge(g.from, g.charm, Integer::sum);
            }
        }
        List<Integer> uids = new ArrayList<Integer>(given.keySet());
        uids.sort(Comparator.comparingInt((Integer uid) -> given.get(uid)).reversed());
        JSONArray list = new JSONArray();
        for (int uid : uids) {
            list.put(user(uid).put("contribute", given.get(uid)));
        }
        return ok(new JSONObject().put("count", list.length()).put("list", list));
    }

    // ---- purse, sign-in, medals ----

    private Object products() throws JSONException {
        JSONObject list = new JSONObject();
        for (Map.Entry<String, Integer> p : social.products.entrySet()) {
            list.put(p.getKey(), new JSONObject().put("coins", p.getValue()));
        }
        return list;
    }

    /**
     * A purchase to credit: the store must confirm it was paid, and the store here (the billing
     * stand-in) takes no payment, so no receipt is complete: 2 for an unknown product, else 0.
     */
    private Object receipt(Request r) throws JSONException {
        if (me(r) == null) {
            return fail(10001, "token invalid");
        }
        SocialState.Receipt receipt = new SocialState.Receipt();
        receipt.uid = uid(r);
        receipt.transactionId = r.get("transaction_id");
        receipt.productId = r.get("product_id");
        receipt.status = social.products.containsKey(receipt.productId) ? 0 : 2;
        social.receipts.add(receipt);
        return saved(ok(new JSONObject().put("complete_status", receipt.status).put("tradeId", social.receipts.size())
                .put("transaction_id", receipt.transactionId)));
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    private boolean signedToday(int uid) {
        return social.signIns.getOrDefault(uid, new ArrayList<String>()).contains(day(now()));
    }

    /** Days in a row earn 5 beans each, up to 7 days: {process: days in a row, beans}. */
    private Object signIn(Request r) throws JSONException {
        int uid = uid(r);
        if (signedToday(uid)) {
            return fail(10007, "signed in today already");
        }
        List<String> days = social.signIns.computeIfAbsent(uid, k -> new ArrayList<String>());
        days.add(day(now()));
        int row = 0;
        while (days.contains(day(now() - row * DAY))) {
            row++;
        }
        int beans = 5 * Math.min(row, 7);
        me(r).beans += beans;
        return saved(ok(new JSONObject().put("process", row).put("beans", beans)));
    }

    boolean owns(int uid, Medal m) {
        switch (m.rule) {
            case "work":
                for (Work w : state.songs.works) {
                    if (w.uid == uid && !w.deleted) return true;
                }
                return false;
            case "fan":
                return !state.fans(uid).isEmpty();
            case "gift":
                for (Gift g : social.gifts) {
                    if (g.from == uid) return true;
                }
                return false;
            default:
                return social.signIns.containsKey(uid);
        }
    }

    private Object medals(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (Medal m : social.medals) {
            boolean owned = owns(r.getInt("peerUid", 0), m);
            list.put(new JSONObject().put("id", m.id).put("name", m.name).put("desc", m.desc).put("type", m.rule)
                    .put("vfrom", owned ? now() : 0).put("vto", owned ? now() + 30 * DAY : 0).put("hasOwn", owned));
        }
        return ok(list);
    }

    // ---- ranks ----

    /** This week's public works of the authors of a zone, most listened first. */
    private Object weekHot(Request r) throws Exception {
        String area = String.valueOf(r.get("area"));
        long since = now() - 7 * DAY;
        List<Integer> authors = new ArrayList<Integer>();
        for (Account a : state.accounts) {
            if (inArea(a.uid, area)) {
                authors.add(a.uid);
            }
        }
        return ok(songList(ranked(w -> w.createAt >= since && authors.contains(w.uid), this::listens), 20));
    }

    /** A user's zone as the app names it: its id, or its name in the zone list. */
    private boolean inArea(int uid, String area) throws Exception {
        Account a = state.byUid(uid);
        if (a == null || area.equals(String.valueOf(a.zone))) {
            return a != null;
        }
        JSONArray zones = ((JSONObject) server.endpoint("act:GetZoneList").answer(null)).getJSONArray("response_data");
        for (int i = 0; i < zones.length(); i++) {
            JSONArray sub = zones.getJSONObject(i).getJSONArray("subzone");
            for (int j = 0; j < sub.length(); j++) {
                if (sub.getJSONObject(j).getInt("id") == a.zone) {
                    return area.equals(sub.getJSONObject(j).getString("name"));
                }
            }
        }
        return false;
    }

    /** Users by the charm they got (or gave) today, this week or this month. */
    private Object userRanking(Request r, boolean charm) throws JSONException {
        String type = String.valueOf(r.get("type"));
        long since = now() - ("daily".equals(type) ? DAY : "weekly".equals(type) ? 7 * DAY : 30 * DAY);
        Map<Integer, Integer> values = new HashMap<Integer, Integer>();
        for (Gift g : social.gifts) {
            if (g.at >= since && g.charm > 0) {
                values.merge(charm ? g.to : g.from, g.charm, Integer::sum);
            }
        }
        List<Integer> uids = new ArrayList<Integer>(values.keySet());
        uids.sort(Comparator.comparingInt((Integer uid) -> values.get(uid)).reversed());
        JSONArray list = new JSONArray();
        for (int uid : page(uids, 0, 50)) {
            list.put(user(uid).put(charm ? "charmRankingValue" : "contirbuteRankingValue", values.get(uid)));
        }
        return ok(list);
    }

    // ---- listeners ----

    /** Who listened to my works (or one work), newest first, before last_time. */
    private Object listenHistory(Request r, Integer songId) throws JSONException {
        int me = uid(r);
        long before = r.get("last_time") == null || r.getInt("last_time", 0) == 0 ? Long.MAX_VALUE : r.getInt("last_time", 0);
        long today = now() - now() % DAY;
        List<Listen> list = new ArrayList<Listen>();
        int todayNum = 0;
        for (Listen l : social.listens) {
            Work w = work(l.sid);
            if (w != null && l.uid != me && (songId == null ? w.uid == me : w.id == songId)) {
                list.add(0, l);
                todayNum += l.at >= today ? 1 : 0;
            }
        }
        int total = list.size();
        list.removeIf(l -> l.at >= before);
        JSONArray his = new JSONArray();
        for (Listen l : page(list, 0, 20)) {
            his.put(new JSONObject().put("uid", l.uid).put("userinfo", user(l.uid)).put("songid", l.sid)
                    .put("songname", work(l.sid).name).put("listen_time", l.at));
        }
        if (songId == null) {
            social.listenersSeen.put(me, now());
        }
        return saved(ok(new JSONObject().put("today_num", todayNum).put("total_num", total).put("listen_his", his)));
    }

    private Object newListeners(Request r) throws JSONException {
        long seen = social.listenersSeen.getOrDefault(uid(r), 0L);
        int n = 0;
        for (Listen l : social.listens) {
            Work w = work(l.sid);
            n += w != null && w.uid == uid(r) && l.uid != uid(r) && l.at > seen ? 1 : 0;
        }
        return ok(new JSONObject().put("unread_num", String.valueOf(n)));
    }

    // ---- album ----

    private Object album(Request r, Account viewer) throws JSONException {
        int owner = r.getInt("uid", 0);
        List<Photo> list = new ArrayList<Photo>();
        for (int i = social.photos.size() - 1; i >= 0; i--) {
            if (social.photos.get(i).uid == owner) {
                list.add(social.photos.get(i));
            }
        }
        JSONArray page = new JSONArray();
        for (Photo p : page(list, r.getInt("start", 0), r.getInt("qty", 1000))) {
            page.put(new JSONObject().put("id", p.id).put("uid", p.uid).put("path", p.path).put("create_at", p.createAt));
        }
        return ok(page);
    }

    private Object uploadPhoto(Request r) throws JSONException {
        byte[] bytes = r.files.get("photo");
        if (bytes == null || bytes.length == 0) {
            return fail(10002, "no photo");
        }
        Photo p = new Photo();
        p.id = nextId();
        p.uid = uid(r);
        String path = "/album/" + p.uid + "/" + p.id + ".jpg";
        state.files.put(path, java.util.Base64.getEncoder().encodeToString(bytes));
        p.path = server.url("", path);
        p.createAt = now();
        social.photos.add(p);
        return saved(ok(new JSONObject().put("url", p.path).put("id", p.id)));
    }

    private Object deletePhoto(Request r) throws JSONException {
        boolean removed = social.photos.removeIf(p -> p.id == r.getInt("pid", 0) && p.uid == uid(r));
        return saved(removed ? ok(true) : fail(10003, "no such photo of yours"));
    }

    // ---- home ----

    private JSONObject module(Module m, int viewer) throws JSONException {
        List<Work> works = new ArrayList<Work>();
        for (int sid : m.sids) {
            Work w = work(sid);
            if (w != null && visible(w, viewer)) {
                works.add(w);
            }
        }
        return songList(works, 1000).put("id", m.id).put("name", m.name).put("status", 1);
    }

    private Object homeModules(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (Module m : social.modules) {
            list.put(module(m, uid(r)));
        }
        return ok(list);
    }

    private Object moreOfModule(Request r) throws JSONException {
        for (Module m : social.modules) {
            if (m.id == r.getInt("id", 0)) {
                return ok(module(m, uid(r)));
            }
        }
        return fail(10003, "no such module");
    }

    /** This star: the most followed singer (one with fans), whose works others sing with. */
    private Object idol(Request r) throws JSONException {
        Account idol = null;
        for (Account a : state.accounts) {
            if (!state.fans(a.uid).isEmpty() && (idol == null || state.fans(a.uid).size() > state.fans(idol.uid).size())) {
                idol = a;
            }
        }
        Module m = new Module();
        for (Work w : state.songs.works) {
            if (idol != null && w.uid == idol.uid) {
                m.sids.add(w.id);
            }
        }
        JSONObject module = module(m, uid(r));
        return ok(idol == null ? module : module.put("name", idol.nick).put("issue_id", idol.uid)
                .put("issue_name", idol.nick).put("url", server.url("", "/idol/" + idol.uid + ".html")));
    }

    // ---- a user's works ----

    /** type 2: launched choruses; otherwise the other works. Newest first, below songId. */
    private Object userWorks(Request r, Account viewer) throws JSONException {
        int owner = r.getInt("uid", 0);
        int before = r.getInt("songId", 0);
        boolean launched = r.getInt("type", 0) == 2;
        JSONArray list = new JSONArray();
        for (int i = state.songs.works.size() - 1; i >= 0 && list.length() < r.getInt("qty", 20); i--) {
            Work w = state.songs.works.get(i);
            if (w.uid == owner && (w.type == 2) == launched && visible(w, viewer.uid) && (before <= 0 || w.id < before)) {
                list.put(song(w));
            }
        }
        return ok(list);
    }

    /** type 2: launched choruses; type 3: the other works. */
    private Object workCount(Request r, Account viewer) throws JSONException {
        int n = 0;
        for (Work w : state.songs.works) {
            n += w.uid == r.getInt("uid", 0) && (w.type == 2) == (r.getInt("type", 0) == 2) && visible(w, viewer.uid) ? 1 : 0;
        }
        return ok(n);
    }

    private Work own(Request r) {
        Work w = work(r.getInt("sid", 0));
        return w != null && w.uid == uid(r) ? w : null;
    }

    private Object deleteWork(Request r) throws JSONException {
        Work w = own(r);
        if (w == null) {
            return fail(20001, "no such work of yours");
        }
        w.deleted = true;
        return saved(ok(true));
    }

    private Object modifyWork(Request r) throws JSONException {
        Work w = own(r);
        if (w == null) {
            return fail(20001, "no such work of yours");
        }
        if (r.get("desc") != null) {
            w.desc = r.get("desc");
        }
        if (r.get("privacy") != null) {
            w.privacy = r.getInt("privacy", w.privacy);
        }
        return saved(ok(true));
    }
}
