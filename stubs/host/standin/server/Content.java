package standin.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import standin.server.MessageState.Clan;
import standin.server.SocialState.Banner;
import standin.server.SocialState.Entry;
import standin.server.SocialState.Game;
import standin.server.SocialState.Module;
import standin.server.SongState.Work;
import standin.server.State.Account;
import standin.server.WebState.Ad;

/**
 * The site's own content, which its staff publish and no app screen makes, read at each start from
 * stubs/host/data/content/content.json as the songs are: the site's singers and their works (which the
 * home modules and contests show), banners and events (with their pages), home modules, good-voice
 * contests and their entries, clans and launch ads, and their pictures (the folder's PNG files, under
 * /content/). What the server holds already (by id) stays as it is. In the file, times are days from
 * the server's start, and paths ("/...") are on the plain host.
 */
final class Content {

    private static final File DATA = new File("stubs/host/data/content");
    private static final long DAY = 24 * 3600;

    /** The file's lists. */
    private static final class Data {
        List<Account> users;
        List<Work> works;
        List<Published> banners;
        List<Module> modules;
        List<Game> contests;
        List<Entry> entries;
        List<Clan> clans;
        List<Ad> ads;
    }

    /** A banner or event, published in each of its places ({kind, type} of GetActivityList). */
    private static final class Published {
        int id;
        String name;
        String image;
        String link;
        String desc;
        int[][] places;
    }

    private final StandInServer server;

    Content(StandInServer server) {
        this.server = server;
    }

    void register() throws IOException {
        Data data = new Gson().fromJson(new String(Files.readAllBytes(new File(DATA, "content.json").toPath()),
                StandardCharsets.UTF_8), Data.class);
        State state = server.state;
        long now = System.currentTimeMillis() / 1000;
        for (Account a : data.users) {
            a.headImg = url(a.headImg);
        }
        add(state.accounts, data.users, a -> a.uid);
        for (Work w : data.works) {
            w.createAt = now + w.createAt * DAY;
        }
        add(state.songs.works, data.works, w -> w.id);
        List<Banner> banners = new ArrayList<Banner>();
        for (Published p : data.banners) {
            server.on(":" + p.link, r -> "<html><head><title>" + p.name + "</title></head><body><h1>" + p.name
                    + "</h1><p>" + p.desc + "</p></body></html>");
            for (int[] place : p.places) {
                Banner b = new Banner();
                b.id = p.id;
                b.kind = place[0];
                b.type = place[1];
                b.name = p.name;
                b.image = url(p.image);
                b.link = url(p.link);
                b.desc = p.desc;
                banners.add(b);
            }
        }
        add(state.social.banners, banners, b -> b.id + "/" + b.kind + "/" + b.type);
        add(state.social.modules, data.modules, m -> m.id);
        for (Game g : data.contests) {
            g.cover = url(g.cover);
            g.joinStart = now + g.joinStart * DAY;
            g.joinEnd = now + g.joinEnd * DAY;
            g.gameStart = now + g.gameStart * DAY;
            g.gameEnd = now + g.gameEnd * DAY;
        }
        add(state.social.games, data.contests, g -> g.id);
        add(state.social.entries, data.entries, e -> e.sid);
        for (Clan c : data.clans) {
            c.avatar = url(c.avatar);
        }
        add(state.im.clans, data.clans, c -> c.fid);
        for (Ad ad : data.ads) {
            ad.image = url(ad.image);
            ad.link = url(ad.link);
            ad.starttime = now + ad.starttime * DAY;
            ad.endtime = now + ad.endtime * DAY;
        }
        add(state.web.ads, data.ads, ad -> ad.id);
        for (File picture : DATA.listFiles((dir, name) -> name.endsWith(".png"))) {
            server.on(":/content/" + picture.getName(), r -> Files.readAllBytes(picture.toPath()));
        }
    }

    private String url(String path) {
        return path.startsWith("/") ? server.url("", path) : path;
    }

    /** Adds the items whose key the list doesn't hold yet. */
    private static <T> void add(List<T> list, List<T> items, Function<T, Object> key) {
        for (T item : items) {
            if (list.stream().noneMatch(held -> key.apply(held).equals(key.apply(item)))) {
                list.add(item);
            }
        }
    }
}
