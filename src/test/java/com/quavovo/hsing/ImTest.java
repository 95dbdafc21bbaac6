package com.quavovo.hsing;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Toast;

import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.utils.FriendManager;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.server.MessageState;
import standin.server.State;

/** A job test of messages, clans and friends: waits for what a user sees, and plays the other users. */
public abstract class ImTest extends AppTest {

    /** Another user of the app, logged in on a phone of their own. */
    protected OtherDevice other(String mobile, String nick) throws Exception {
        return new OtherDevice(server, account(mobile, "secret of " + nick, nick));
    }

    /** Runs until this text shows (on the dialog in front, else the top screen); fails if it doesn't. */
    protected View see(String text) {
        assertTrue("no " + text + " on " + host.top(), host.runUntil(() -> host.find(text) != null, 20000));
        return host.find(text);
    }

    /** The view with this id in the same row (the nearest enclosing layout) as the shown text. */
    protected View near(String text, int id) {
        View view = see(text);
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    protected void gone(String text) {
        assertTrue(text + " still on " + host.top(), host.runUntil(() -> host.find(text) == null, 20000));
    }

    /** Whether the latest toast, a plain or a custom one, shows this text. */
    protected boolean toastSays(String text) {
        Toast toast = ShadowToast.getLatestToast();
        ArrayList<View> found = new ArrayList<View>();
        if (toast != null && toast.getView() != null) {
            toast.getView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return text.equals(toast()) || !found.isEmpty();
    }

    /** A tap on an item of the top screen's options menu (the toolbar). */
    protected void menu(int id) {
        Shadows.shadowOf(host.top()).clickMenuItem(id);
        host.step();
    }

    /** A clan on the server: its owner first among the members. */
    protected MessageState.Clan clan(String name, int... members) {
        MessageState.Clan clan = new MessageState.Clan();
        clan.fid = server.state.im.nextFid++;
        clan.name = name;
        clan.owner = members[0];
        for (int uid : members) {
            clan.members.add(uid);
        }
        server.state.im.clans.add(clan);
        return clan;
    }

    protected State.Account me() throws Exception {
        return account("+886-912345678", "my secret", "Ann");
    }

    /**
     * Logs in, and waits till the app has its follow list (by which it sorts strangers' chats) and its
     * link up: the protocol library's session, which the login opens on its own thread, counts for the
     * app's sends once the app has taken that login in (before that, a send is stored as failed).
     */
    protected MainActivity logIn(State.Account account) {
        MainActivity main = logIn(account, "my secret");
        assertTrue(host.runUntil(() -> HSingApplication.getInstance().isLinkConnected(), 20000));
        assertTrue(host.runUntil(() -> FriendManager.getInstance().getFocusUids().containsAll(account.focus), 20000));
        return main;
    }
}
