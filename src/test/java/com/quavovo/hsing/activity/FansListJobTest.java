/*
 * Builds a small follow graph among four accounts and opens Ann's Me tab to check her fan count.
 * It then uses the fans list to follow one fan back, and the focus list to see everyone she
 * follows. follow(a, b) makes a follow b. The test reads ann.focus on the server state directly,
 * so each tap's effect is checked both on screen and in the data.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import standin.server.State;

/** C16: the user's fans, one followed back from the list, then the users they follow. */
public class FansListJobTest extends SocialTest {

    @Test
    public void followsAFanBackAndListsTheFollowed() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        State.Account carl = account("+886-911000003", "secret1", "Carl");
        State.Account dan = account("+886-911000004", "secret1", "Dan");
        // Bob and Carl follow Ann, so she has two fans; Ann follows Bob and Dan, so Bob is mutual
        // and Carl is not.
        follow(bob, ann);
        follow(carl, ann);
        follow(ann, bob);
        follow(ann, dan);
        openTab(ann, R.string.main_tab_me);
        await(() -> text(R.id.fragment_me_fans).equals("2"));
        host.tap(R.id.fragment_me_fans_ll);
        waitFor(FansListActivity.class);
        await(() -> host.find("Bob") != null && host.find("Carl") != null);
        // A fan Ann already follows shows the mutual label; a fan she does not follow shows the
        // follow button.
        assertEquals(app.getString(R.string.each_focus), actionOf("Bob"));
        assertEquals(app.getString(R.string.add_focus), actionOf("Carl"));

        tapIn("Carl", R.id.search_userinfo_item_action_tv);
        // After the tap, the server must list Carl in Ann's focus, and Carl's row must switch to
        // the mutual label.
        await(() -> ann.focus.contains(carl.uid) && app.getString(R.string.each_focus).equals(actionOf("Carl")));

        host.back();
        waitFor(com.quavovo.hsing.activity.MainActivity.class);
        host.tap(R.id.fragment_me_focus_ll);
        waitFor(FansListActivity.class);
        await(() -> host.find("Dan") != null && host.find("Carl") != null);
        assertNotNull(host.find("Bob"));
        // Bob, Dan and now Carl make three followed users.
        assertTrue(ann.focus.size() == 3);
    }

    /**
     * Climbs from the view showing the nickname up through its parents until one holds the action
     * text view. That way it reads the button of the same row rather than another row's, and
     * returns that button's text.
     */
    private String actionOf(String nick) {
        android.view.View row = host.find(nick);
        while (row.findViewById(R.id.search_userinfo_item_action_tv) == null) {
            row = (android.view.View) row.getParent();
        }
        return String.valueOf(((android.widget.TextView) row.findViewById(R.id.search_userinfo_item_action_tv)).getText());
    }
}
