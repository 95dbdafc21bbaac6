package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.SongState.Work;
import standin.server.StandInServer.Request;
import standin.server.State.Account;

import static standin.server.StandInServer.array;
import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

/**
 * The song part of the stand-in server: the accompaniments (a few songs of plain tones, with their
 * lyrics, in stubs/host/data/songs; the original track of a song that has one, <id>_orig.mp3, holds
 * the accompaniment on its left channel and the voice on its right), their lists, search and purchase
 * with the account's coins or tickets, and the users' works: upload, lists, choruses and collections
 * (a work's page, listens, the user's works and the contest are the social part's).
 */
final class Songs {
    /** The song sung without accompaniment: a long silence, no lyric, never paid for. */
    private static final int NO_ACCOMPANIMENT = 52794;
    private static final File DATA = new File("stubs/host/data/songs");

    private final StandInServer server;
    private final State state;
    private final SongState songs;
    private final List<JSONObject> catalogue = new ArrayList<JSONObject>();

    Songs(StandInServer server) {
        this.server = server;
        this.state = server.state;
        this.songs = server.state.songs;
        try {
            JSONArray list = new JSONArray(new String(Files.readAllBytes(new File(DATA, "songs.json").toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                catalogue.add(list.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    void register() {
        for (JSONObject song : catalogue) {
            int id = song.optInt("id");
            int file = song.optInt("file", id);
            server.on(":/accompany/" + id + ".mp3", r -> Files.readAllBytes(new File(DATA, file + ".mp3").toPath()));
            if (id != NO_ACCOMPANIMENT) {
                server.on(":/accompany/" + id + ".lrc", r -> Files.readAllBytes(new File(DATA, file + ".lrc").toPath()));
            }
            if (original(id).exists()) {
                server.on(":/accompany/" + id + "_orig.mp3", r -> Files.readAllBytes(original(id).toPath()));
            }
        }
        server.on("act:GetMusicInfo", r -> signedIn(r, me -> {
            JSONObject song = song(r.getInt("musicId", 0));
            return song == null ? fail(404, "no such song") : ok(music(song, me));
        }));
        server.on("act:HotMusic", r -> signedIn(r, me -> page(r, "length", sorted(Comparator.comparingLong(
                (JSONObject s) -> -songs.works.stream().filter(w -> w.musicId == s.optInt("id")).count())), me)));
        server.on("act:NewAccompany", r -> signedIn(r, me -> page(r, "length", sorted(
                Comparator.comparingInt((JSONObject s) -> -s.optInt("added"))), me)));
        server.on("act:MusicSearch", r -> signedIn(r, me -> {
            String query = r.get("query") == null ? "" : r.get("query").trim().toLowerCase(Locale.ROOT);
            songs.searches.merge(query, 1, Integer::sum);
            server.save();
            return page(r, "length", sorted(Comparator.comparingInt(s -> s.optInt("id"))).stream()
                    .filter(s -> (s.optString("name") + " " + s.optString("artist")).toLowerCase(Locale.ROOT).contains(query))
                    .collect(Collectors.toList()), me);
        }));
        server.on("act:GetHotSearchWord", r -> signedIn(r, me -> hotWords()));
        server.on("act:MyMusic.getMyMusic", r -> signedIn(r, me -> {
            JSONArray list = new JSONArray();
            for (int id : bought(me)) {
                list.put(music(song(id), me));
            }
            return ok(list);
        }));
        server.on("act:MyMusic.checkPermission", r -> signedIn(r, me -> {
            JSONObject song = song(r.getInt("musicid", 0));
            return song == null ? fail(404, "no such song") : ok(new JSONObject().put("permission", owns(me, song) ? 1 : 0));
        }));
        server.on("act:MyMusic.buyMusic", r -> signedIn(r, me -> buy(me, song(r.getInt("musicid", 0)), r.getInt("type", 0))));
        server.on("act:GetChorusRecommend", r -> signedIn(r, me -> ok(new JSONObject().put("song",
                page(r, "qty", works(w -> w.type == 2 && w.privacy == 0, Comparator.comparingLong(w -> -w.createAt)))))));
        server.on("act:SearchSong", r -> signedIn(r, me -> usersAndWorks(works(
                w -> w.musicId == r.getInt("musicId", 0) && w.type != 2 && w.privacy == 0, Comparator.comparingInt(w -> -w.listenCount)))));
        server.on("act:SearchChorus", r -> signedIn(r, me -> usersAndWorks(works(
                w -> w.musicId == r.getInt("musicId", 0) && w.type == 2 && w.privacy == 0, Comparator.comparingInt(w -> -w.listenCount)))));
        server.on("act:GetChorusPartnerList", r -> signedIn(r, me -> usersAndWorks(works(
                w -> w.type == 1 && w.chorusId == r.getInt("chorus_id", 0), Comparator.comparingLong(w -> -w.createAt)))));
        server.on("act:UploadSong", r -> signedIn(r, me -> upload(r, me)));
        server.on("act:AddToMySong", r -> signedIn(r, me -> store(r, me)));
        server.on("act:GetCollectList", r -> signedIn(r, me -> {
            List<Integer> ids = new ArrayList<Integer>(collected(me));
            java.util.Collections.reverse(ids);
            return ok(array(ids.stream().map(String::valueOf).collect(Collectors.toList())));
        }));
        server.on("act:GetMultiSong", r -> signedIn(r, me -> {
            List<Work> list = new ArrayList<Work>();
            for (String sid : (r.get("sids") == null ? "" : r.get("sids")).split(",")) {
                Work work = sid.isEmpty() ? null : songs.work(Integer.parseInt(sid.trim()));
                if (work != null && !work.deleted) {
                    list.add(work);
                }
            }
            return usersAndWorks(list);
        }));
        server.on("act:AddCollect", r -> signedIn(r, me -> {
            Work work = songs.work(r.getInt("sid", 0));
            if (work == null || work.deleted) {
                return fail(404, "no such work");
            }
            if (!collected(me).contains(work.id)) {
                collected(me).add(work.id);
            }
            server.save();
            return ok(true);
        }));
        server.on("act:DeleteCollect", r -> signedIn(r, me -> {
            boolean removed = collected(me).remove((Integer) r.getInt("sid", 0));
            server.save();
            return ok(removed);
        }));
    }

    private interface Answer {
        Object answer(Account me) throws Exception;
    }

    private Object signedIn(Request r, Answer answer) throws Exception {
        Account me = state.byUid(r.getInt("uid", 0));
        if (me == null || me.token == null || !me.token.equals(r.get("token"))) {
            me = state.byUid(r.getInt("selfUid", 0));
        }
        return me == null || me.token == null || !me.token.equals(r.get("token")) ? fail(10001, "token invalid") : answer.answer(me);
    }

    // ---- accompaniments ----

    private JSONObject song(int id) {
        for (JSONObject song : catalogue) {
            if (song.optInt("id") == id) {
                return song;
            }
        }
        return null;
    }

    /** The catalogue's songs to list (the one without accompaniment has its own button), in this order. */
    private List<JSONObject> sorted(Comparator<JSONObject> order) {
        return catalogue.stream().filter(s -> s.optInt("id") != NO_ACCOMPANIMENT).sorted(order).collect(Collectors.toList());
    }

    private static File original(int id) {
        return new File(DATA, id + "_orig.mp3");
    }

    /** A song as the app reads it; the one with an original track is fetched as that track. */
    private JSONObject music(JSONObject song, Account me) throws JSONException {
        int id = song.getInt("id");
        JSONObject music = new JSONObject().put("id", id).put("name", song.getString("name")).put("artist", song.getString("artist"))
                .put("music", server.url("", "/accompany/" + id + ".mp3"))
                .put("music_size", new File(DATA, song.optInt("file", id) + ".mp3").length()).put("erlo", song.getInt("erlo"))
                .put("vip", 0).put("own", bought(me).contains(id) ? 1 : 0).put("pay_type", song.getInt("pay_type"))
                .put("pay_value", song.getInt("pay_value")).put("etime", 0).put("tag", song.getString("tag"))
                .put("copyright", 1).put("showTag", 0);
        if (id != NO_ACCOMPANIMENT) {
            music.put("lyric", server.url("", "/accompany/" + id + ".lrc"));
        }
        if (original(id).exists()) {
            music.put("music_orig", server.url("", "/accompany/" + id + "_orig.mp3")).put("music_size", original(id).length());
        }
        return music;
    }

    /** A page of songs under data.list: start, and the count in the named parameter. */
    private JSONObject page(Request r, String count, List<JSONObject> list, Account me) throws JSONException {
        JSONArray page = new JSONArray();
        int start = Math.min(r.getInt("start", 0), list.size());
        for (JSONObject song : list.subList(start, Math.min(list.size(), start + r.getInt(count, 20)))) {
            page.put(music(song, me));
        }
        return ok(new JSONObject().put("list", page));
    }

    private JSONObject hotWords() throws JSONException {
        List<String> words = songs.searches.entrySet().stream()
                .filter(e -> !e.getKey().isEmpty())
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .map(Map.Entry::getKey).limit(6).collect(Collectors.toList());
        for (JSONObject song : sorted(Comparator.comparingInt(s -> s.optInt("id")))) {
            if (words.size() < 6 && !words.contains(song.optString("name").toLowerCase(Locale.ROOT))) {
                words.add(song.optString("name"));
            }
        }
        JSONArray keywords = new JSONArray();
        for (String word : words) {
            keywords.put(new JSONObject().put("text", word));
        }
        return ok(new JSONObject().put("count", keywords.length()).put("keywords", keywords));
    }

    private List<Integer> bought(Account me) {
        return songs.bought.computeIfAbsent(me.uid, uid -> new ArrayList<Integer>());
    }

    private boolean owns(Account me, JSONObject song) {
        return song.optInt("pay_type") == 0 || bought(me).contains(song.optInt("id"));
    }

    /**
     * A paid song costs its pay_value: one sold for tickets (type 1) in coins (the wallet's balance,
     * which the app's coin choice checks), else a ticket; one sold for coins (type 2) in the user's
     * "coin" (beans, which the app checks for it). remain is what is left of what paid.
     */
    private JSONObject buy(Account me, JSONObject song, int type) throws JSONException {
        if (song == null) {
            return fail(404, "no such song");
        }
        if (!owns(me, song)) {
            int price = song.getInt("pay_value");
            if (type == 2 && me.beans >= price) {
                me.beans -= price;
            } else if (type == 1 && me.coins >= price) {
                me.coins -= price;
            } else if (type == 1 && me.tickets > 0) {
                me.tickets--;
            } else {
                return fail(20002, "not enough coins");
            }
            bought(me).add(song.getInt("id"));
            server.save();
        }
        return ok(new JSONObject().put("msg", "success").put("remain", type == 2 ? me.beans : me.coins));
    }

    // ---- works ----

    private List<Work> works(Predicate<Work> which, Comparator<Work> order) {
        List<Work> list = songs.works.stream().filter(w -> !w.deleted).filter(which).collect(Collectors.toList());
        if (order != null) {
            list.sort(order);
        }
        return list;
    }

    /** A work as the app reads it, with what others did with it (the social part's). */
    JSONObject json(Work w) throws JSONException {
        Account singer = state.byUid(w.uid);
        Work launch = w.type == 1 ? songs.work(w.chorusId) : null;
        String lyric = w.type != 0 ? server.url("", w.type == 2 ? w.chorusLyric : launch == null ? "" : launch.chorusLyric)
                : server.url("", "/accompany/" + w.musicId + ".lrc");
        JSONObject json = new JSONObject().put("id", w.id).put("uid", w.uid).put("music_id", w.musicId)
                .put("path", server.url("", w.path)).put("path_backup", new JSONArray().put(server.url("", w.path)))
                .put("lyric", lyric).put("name", w.name).put("desc", w.desc).put("music_orig", "").put("vip", 0)
                .put("createAt", w.createAt).put("listenCount", w.listenCount).put("giftCount", state.social.gifts(w.id))
                .put("commentCount", state.social.comments(w.id)).put("praiseCount", state.social.likes(w.id))
                .put("device", w.device).put("charm", state.social.charm(w.id)).put("flower", state.social.flowers(w.id)).put("type", w.type)
                .put("chorusCount", w.type == 2 ? works(j -> j.type == 1 && j.chorusId == w.id, null).size() : 0)
                .put("chorus_id", w.chorusId).put("privacy", w.privacy).put("deleted", w.deleted ? 1 : 0)
                .put("shared_count", state.web.shares.stream().filter(s -> s.sid == w.id).count()).put("size", w.size)
                .put("userNick", singer == null ? "" : singer.nick).put("userAvatar", singer == null ? "" : singer.headImg)
                .put("user", new JSONObject().put("uid", w.uid).put("nick", singer == null ? "" : singer.nick));
        if (w.type != 0) {
            json.put("chorusLyric", lyric);
        }
        if (launch != null && state.byUid(launch.uid) != null) {
            json.put("partner", Accounts.user(state, state.byUid(launch.uid)));
        }
        return json;
    }

    private JSONArray json(List<Work> works) throws JSONException {
        JSONArray list = new JSONArray();
        for (Work work : works) {
            list.put(json(work));
        }
        return list;
    }

    private JSONArray page(Request r, String count, List<Work> works) throws JSONException {
        int start = Math.min(r.getInt("start", 0), works.size());
        return json(works.subList(start, Math.min(works.size(), start + r.getInt(count, 20))));
    }

    /** data.user[] (each singer once) and data.song[]. */
    private JSONObject usersAndWorks(List<Work> works) throws JSONException {
        JSONArray users = new JSONArray();
        List<Integer> seen = new ArrayList<Integer>();
        for (Work work : works) {
            Account singer = state.byUid(work.uid);
            if (singer != null && !seen.contains(singer.uid)) {
                seen.add(singer.uid);
                users.put(Accounts.user(state, singer));
            }
        }
        return ok(new JSONObject().put("user", users).put("song", json(works)));
    }

    /** A take uploaded: the file (and a launched chorus's marked lyric) kept on the plain host. */
    private JSONObject upload(Request r, Account me) throws JSONException {
        byte[] take = r.files.get("song");
        int type = r.getInt("type", 0);
        int musicId = r.getInt("musicId", 0);
        Work launch = type == 1 ? songs.work(r.getInt("chorus_id", 0)) : null;
        if (take == null || take.length == 0) {
            return fail(20000, "the take is missing");
        }
        if (song(musicId) == null && launch == null) {
            return fail(20000, "no such song");
        }
        if (type == 1 && (launch == null || launch.deleted || launch.type != 2)) {
            return fail(20000, "the chorus is gone");
        }
        if (type == 2 && r.files.get("chorusLyric") == null) {
            return fail(20000, "the chorus lyric is missing");
        }
        Work work = new Work();
        work.id = songs.nextWorkId++;
        work.uid = me.uid;
        work.musicId = launch != null ? launch.musicId : musicId;
        work.name = r.get("name") == null ? "" : r.get("name");
        work.desc = r.get("desc") == null ? "" : r.get("desc");
        work.device = r.get("device") == null ? "" : r.get("device");
        work.type = type;
        work.privacy = r.getInt("privacy", 0);
        work.chorusId = launch != null ? launch.id : 0;
        work.createAt = System.currentTimeMillis() / 1000;
        work.path = "/works/" + work.id + ".mp3";
        work.size = take.length;
        state.files.put(work.path, Base64.getEncoder().encodeToString(take));
        if (type == 2) {
            work.chorusLyric = "/works/" + work.id + ".lrc";
            state.files.put(work.chorusLyric, Base64.getEncoder().encodeToString(r.files.get("chorusLyric")));
        }
        songs.works.add(work);
        server.save();
        return ok(json(work));
    }

    /** Keeps a chorus another user sang with the caller among the caller's works. */
    private JSONObject store(Request r, Account me) throws JSONException {
        Work chorus = songs.work(r.getInt("sid", 0));
        if (chorus == null || chorus.deleted) {
            return fail(20000, "no such work");
        }
        Work work = new Work();
        work.id = songs.nextWorkId++;
        work.uid = me.uid;
        work.musicId = chorus.musicId;
        work.name = chorus.name;
        work.desc = r.get("desc") == null ? "" : r.get("desc");
        work.type = chorus.type;
        work.privacy = r.getInt("privacy", 0);
        work.chorusId = chorus.chorusId;
        work.createAt = System.currentTimeMillis() / 1000;
        work.path = chorus.path;
        work.size = chorus.size;
        songs.works.add(work);
        server.save();
        return ok(json(work));
    }

    private List<Integer> collected(Account me) {
        return songs.collected.computeIfAbsent(me.uid, uid -> new ArrayList<Integer>());
    }
}
