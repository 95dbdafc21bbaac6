/*
 * Seeds gifts on the test server and checks that Ann's Me tab and gift list count only the gifts
 * on her own works. Three gifts land on Ann's two works in two kinds, 21 and 0, so the counter
 * reads "2". The list adds up amounts per kind: kind 21 gives 2 + 3 = 5 and kind 0 gives 4.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import standin.server.SongState;
import standin.server.State;

/** C6: the Me tab counts the kinds of gifts the user received and lists them with their amounts. */
public class UserGiftsJobTest extends SocialTest {

    @Test
    public void listsTheGiftsReceived() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        State.Account carl = account("+886-911000003", "secret1", "Carl");
        SongState.Work first = work(ann, "Moon River");
        SongState.Work second = work(ann, "Blue Bayou");
        gift(bob, first, 21, 2);
        gift(carl, second, 21, 3);
        gift(carl, first, 0, 4);
        // A gift on Bob's work must leave Ann's count and list unchanged.
        gift(carl, work(bob, "Not Ann's"), 22, 1);
        openTab(ann, R.string.main_tab_me);
        await(() -> text(R.id.fragment_me_gift).equals("2"));

        host.tap(R.id.fragment_me_gift_ll);
        waitFor(UserGiftsActivity.class);
        await(() -> host.find("Rose") != null && host.find("Flower") != null);
        assertEquals("×5", amountOf("Rose"));
        assertEquals("×4", amountOf("Flower"));
        assertEquals(null, host.find("Microphone"));
    }

    private String amountOf(String gift) {
        // The shown gift name's parent is taken as its row, and the amount is read from that row.
        // If the name isn't shown, this throws.
        android.view.View cell = (android.view.View) host.find(gift).getParent();
        return String.valueOf(((android.widget.TextView) cell.findViewById(R.id.gift_amount)).getText());
    }
}
