package com.quavovo.hsing;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.robolectric.Shadows;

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

    protected void tapWhenShown(String text) {
        see(text);
        host.tap(text);
    }

    protected void gone(String text) {
        assertTrue(text + " still on " + host.top(), host.runUntil(() -> host.find(text) == null, 20000));
    }

    /** A tap on an item of the top screen's options menu (the toolbar). */
    protected void menu(int id) {
        Shadows.shadowOf(host.top()).clickMenuItem(id);
        host.step();
    }

    protected State.Account me() throws Exception {
        return account("+886-912345678", "my secret", "Ann");
    }

    protected void logIn(State.Account account) {
        logIn(account, "my secret");
    }
}
