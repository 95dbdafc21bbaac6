package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.SocialState.Entry;
import standin.server.SocialState.Game;
import standin.server.SongState.Work;
import standin.server.StandInServer.Request;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

/**
 * The good-voice contest of the stand-in server (GoodVoice.* actions): users enter one of their
 * works while a contest takes entries; from its start to its end, listeners get entries they haven't
 * rated (not their own), one at a time, and rate them 1 to 5; an entry's score is the sum of its
 * rates, and the ranking orders the entries by score.
 */
final class GoodVoice {

    private final Social social;
    private final SocialState s;

    GoodVoice(Social social) {
        this.social = social;
        this.s = social.state().social;
    }

    void register() {
        social.signedIn("GoodVoice.GetCurrentGameInfo", r -> current() == null ? fail(10202, "no contest")
                : ok(game(current())));
        social.signedIn("GoodVoice.GetGameList", r -> {
            JSONArray list = new JSONArray();
            for (int i = s.games.size() - 1; i >= 0; i--) {
                list.put(game(s.games.get(i)));
            }
            return ok(list);
        });
        social.signedIn("GoodVoice.GetMyGameRank", this::myRank);
        social.signedIn("GoodVoice.GetMySongList", this::mySongs);
        social.signedIn("GoodVoice.JoinGame", this::join);
        social.signedIn("GoodVoice.ListenSong", this::listen);
        social.signedIn("GoodVoice.RateSong", this::rate);
        social.signedIn("GoodVoice.GetGameResult", this::result);
    }

    /** The contest running now, or else the latest. */
    private Game current() {
        long now = Social.now();
        for (Game g : s.games) {
            if (g.joinStart <= now && now <= g.gameEnd) {
                return g;
            }
        }
        return s.games.isEmpty() ? null : s.games.get(s.games.size() - 1);
    }

    private List<Entry> entries(int gameId) {
        List<Entry> list = new ArrayList<Entry>();
        for (Entry e : s.entries) {
            if (e.gameId == gameId && social.work(e.sid) != null) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparingInt(GoodVoice::score).reversed());
        return list;
    }

    private static int score(Entry e) {
        int sum = 0;
        for (int rate : e.rates.values()) {
            sum += rate;
        }
        return sum;
    }

    /** 1 before entries open, 2 taking entries, 3 waiting to be rated, 4 being rated, 5 over. */
    private static int status(Game g) {
        long now = Social.now();
        return now < g.joinStart ? 1 : now <= g.joinEnd ? 2 : now < g.gameStart ? 3 : now <= g.gameEnd ? 4 : 5;
    }

    private JSONObject game(Game g) throws JSONException {
        long now = Social.now();
        return new JSONObject().put("id", g.id).put("title", g.title).put("detail", g.detail).put("type", g.title)
                .put("sub_type", g.season).put("cover", g.cover).put("status", status(g)).put("join_start", g.joinStart)
                .put("join_end", g.joinEnd).put("game_start", g.gameStart).put("game_end", g.gameEnd)
                .put("max_players", g.maxPlayers).put("num_players", entries(g.id).size()).put("detail_url", "")
                .put("now", now);
    }

    private Entry myEntry(Game g, int uid) {
        for (Entry e : entries(g.id)) {
            if (e.uid == uid) {
                return e;
            }
        }
        return null;
    }

    private Object myRank(Request r) throws JSONException {
        Game g = current();
        Entry mine = g == null ? null : myEntry(g, Social.uid(r));
        if (mine == null) {
            return fail(10210, "not in the contest");
        }
        if (Social.now() < g.gameStart) {
            return fail(10206, "rating has not begun");
        }
        return ok(new JSONObject().put("rate", score(mine)).put("ranking", entries(g.id).indexOf(mine) + 1));
    }

    /** status 0: my works that may enter; 1: my entries, with their contest's standing. */
    private Object mySongs(Request r) throws JSONException {
        int uid = Social.uid(r);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = social.state().songs.works.size() - 1; i >= 0; i--) {
            Work w = social.state().songs.works.get(i);
            Entry entry = null;
            for (Entry e : s.entries) {
                entry = e.sid == w.id ? e : entry;
            }
            if (w.uid != uid || w.deleted || (entry != null) != (r.getInt("status", 0) == 1)) {
                continue;
            }
            JSONObject song = social.song(w);
            if (entry != null) {
                List<Entry> ranking = entries(entry.gameId);
                song.put("game_status", new JSONObject().put("rate", score(entry)).put("ranking", ranking.indexOf(entry) + 1)
                        .put("total", ranking.size()).put("status", status(s.game(entry.gameId))).put("sub_type", s.game(entry.gameId).season));
            }
            list.add(song);
        }
        return ok(new JSONArray(Social.page(list, r.getInt("offset", 0), r.getInt("length", 20))));
    }

    private Object join(Request r) throws JSONException {
        Game g = s.game(r.getInt("game_id", 0));
        Work w = social.work(r.getInt("song_id", 0));
        long now = Social.now();
        if (g == null || w == null || w.uid != Social.uid(r) || now < g.joinStart || now > g.joinEnd) {
            return fail(10201, "can't join now");
        }
        for (Entry e : s.entries) {
            if (e.sid == w.id) {
                return fail(10204, "this work is in a contest");
            }
        }
        if (entries(g.id).size() >= g.maxPlayers) {
            return fail(10203, "the contest is full");
        }
        Entry e = new Entry();
        e.gameId = g.id;
        e.sid = w.id;
        e.uid = w.uid;
        s.entries.add(e);
        return social.saved(ok(true));
    }

    private Object rating(Game g) throws JSONException {
        long now = Social.now();
        return g == null || now > g.gameEnd ? fail(10202, "the contest is over")
                : now < g.gameStart ? fail(10206, "rating has not begun") : null;
    }

    /** An entry of the contest this listener hasn't rated and didn't sing. */
    private Object listen(Request r) throws JSONException {
        Game g = s.game(r.getInt("game_id", 0));
        Object closed = rating(g);
        if (closed != null) {
            return closed;
        }
        int uid = Social.uid(r);
        for (Entry e : entries(g.id)) {
            if (e.uid != uid && !e.rates.containsKey(uid)) {
                return ok(new JSONObject().put("song_info", social.song(social.work(e.sid))));
            }
        }
        return fail(10209, "no entry left to rate");
    }

    /** {rate: the entry's score now, ranking: its place}. */
    private Object rate(Request r) throws JSONException {
        Game g = s.game(r.getInt("game_id", 0));
        Object closed = rating(g);
        if (closed != null) {
            return closed;
        }
        int rate = r.getInt("rate", 0);
        for (Entry e : entries(g.id)) {
            if (e.sid == r.getInt("song_id", 0) && e.uid != Social.uid(r) && rate >= 1 && rate <= 5) {
                e.rates.put(Social.uid(r), rate);
                return social.saved(ok(new JSONObject().put("rate", score(e)).put("ranking", entries(g.id).indexOf(e) + 1)));
            }
        }
        return fail(10207, "no such entry to rate");
    }

    private Object result(Request r) throws JSONException {
        Game g = r.get("game_id") == null ? current() : s.game(r.getInt("game_id", 0));
        if (g == null) {
            return fail(10202, "no contest");
        }
        JSONArray ranking = new JSONArray();
        for (Entry e : entries(g.id)) {
            ranking.put(new JSONObject().put("rank_value", score(e)).put("song_info", social.song(social.work(e.sid)))
                    .put("user_info", social.user(e.uid)));
        }
        return ok(new JSONObject().put("info", game(g)).put("ranking", ranking));
    }
}
