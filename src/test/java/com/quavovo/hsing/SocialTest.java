package com.quavovo.hsing;

import com.km.kmusic.R;
import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;

import standin.server.SocialState;
import standin.server.SongState;
import standin.server.State;

/** Jobs of the song circle, people and money: users with works, following one another. */
public abstract class SocialTest extends AppTest {

    /** A public solo work of this author, published a minute ago. */
    protected SongState.Work work(State.Account author, String name) {
        SongState.Work work = Works.publish(server, author, 0);
        work.name = name;
        work.desc = name + " for you";
        work.createAt -= 60;
        return work;
    }

    /** Lets the app run until the condition holds, and fails the test if it doesn't within 20 s. */
    protected void await(java.util.function.BooleanSupplier condition) {
        org.junit.Assert.assertTrue("timed out", host.runUntil(condition, 20000));
    }

    /** Taps what shows this text, then pauses as a user does before the next tap. */
    protected void choose(String text) {
        host.tap(text);
        host.run(1000);
    }

    /** The latest toast's text, also of a toast drawn as a view (icon, title, text): its last text. */
    protected String toasted() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        String text = toast();
        for (android.view.View v = toast == null ? null : toast.getView(); v instanceof android.view.ViewGroup; ) {
            android.view.ViewGroup group = (android.view.ViewGroup) v;
            v = group.getChildAt(group.getChildCount() - 1);
            text = v instanceof android.widget.TextView ? String.valueOf(((android.widget.TextView) v).getText()) : text;
        }
        return text;
    }

    /** Taps the view with this id in the list row (or other group) that shows the text. */
    protected void tapIn(String text, int id) {
        for (android.view.View v = host.find(text); v != null; v = (android.view.View) v.getParent()) {
            if (v.findViewById(id) != null) {
                v.findViewById(id).performClick();
                host.step();
                return;
            }
        }
        throw new IllegalStateException("no " + app.getResources().getResourceEntryName(id) + " by " + text);
    }

    /** Taps an item of the toolbar of the screen in front. */
    protected void menu(int id) {
        org.robolectric.Shadows.shadowOf(host.top()).clickMenuItem(id);
        host.step();
    }

    /** Whether the screen in front shows a text that ends with this one (a span may lead it). */
    protected boolean showsEnding(String end) {
        return endingIn(host.top().getWindow().getDecorView(), end);
    }

    private static boolean endingIn(android.view.View view, String end) {
        if (view instanceof android.widget.TextView && view.isShown()
                && String.valueOf(((android.widget.TextView) view).getText()).endsWith(end)) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (endingIn(((android.view.ViewGroup) view).getChildAt(i), end)) {
                return true;
            }
        }
        return false;
    }

    /** The text of the view with this id on the screen in front. */
    protected String text(int id) {
        return String.valueOf(((android.widget.TextView) host.find(id)).getText());
    }

    /** Gifts the sender gave to a work, paid as the server charges them (a flower is gift 0). */
    protected void gift(State.Account from, SongState.Work work, int gid, int qty) {
        SocialState.Gift gift = new SocialState.Gift();
        gift.sid = work.id;
        gift.from = from.uid;
        gift.to = work.uid;
        gift.gid = gid;
        gift.qty = qty;
        gift.charm = gid == 0 ? 0 : server.state.social.giftKind(gid).price * qty;
        gift.at = System.currentTimeMillis() / 1000 - 60;
        server.state.social.gifts.add(gift);
    }

    /** A module of the home page with these works. */
    protected SocialState.Module module(String name, SongState.Work... works) {
        SocialState.Module module = new SocialState.Module();
        module.id = server.state.social.nextId++;
        module.name = name;
        for (SongState.Work work : works) {
            module.sids.add(work.id);
        }
        server.state.social.modules.add(module);
        return module;
    }

    /** A contest that takes entries for 10 days from its start, then is rated for 20 days. */
    protected SocialState.Game game(String season, long start, long end) {
        SocialState.Game game = new SocialState.Game();
        game.id = server.state.social.nextId++;
        game.title = "Good voice";
        game.season = season;
        game.joinStart = start;
        game.joinEnd = start + 10 * 86400;
        game.gameStart = game.joinEnd;
        game.gameEnd = end;
        server.state.social.games.add(game);
        return game;
    }

    protected SocialState.Entry entry(SocialState.Game game, SongState.Work work, int... rates) {
        SocialState.Entry entry = new SocialState.Entry();
        entry.gameId = game.id;
        entry.sid = work.id;
        entry.uid = work.uid;
        for (int i = 0; i < rates.length; i++) {
            entry.rates.put(90000 + i, rates[i]);
        }
        server.state.social.entries.add(entry);
        return entry;
    }

    protected void follow(State.Account fan, State.Account singer) {
        fan.focus.add(singer.uid);
    }

    /** Logs Ann in (with the given people around) and opens a tab of the main screen by its title. */
    protected MainActivity openTab(State.Account me, int title) {
        MainActivity main = logIn(me, "secret1");
        await(() -> host.find(app.getString(title)) != null);
        host.tap(app.getString(title));
        host.run(500);
        return main;
    }

    /** Opens the work from the home page, where the editors picked it. */
    protected FriendsSongActivity openWork(State.Account me, SongState.Work song) {
        module("Editors' picks", song);
        logIn(me, "secret1");
        await(() -> host.find(song.name) != null);
        host.tap(song.name);
        return waitFor(FriendsSongActivity.class);
    }
}
