/*
 * Gives the account 12 coins and one ticket, searches songs for "Tones", and tries three songs in
 * turn from the results, going back to the results by Back each time. The server state is checked
 * after each try. A paid purchase lowers the balance and appends the song's id to the user's
 * bought list. A purchase that can't be paid changes nothing and shows the VIP and buy offers.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.ui.recorded.SearchActivity;

import org.junit.Test;

import java.util.Arrays;

import standin.server.State;

/**
 * S5: a coin-priced song, opened from the search results, is bought with the user's coin (beans) on the server;
 * with too few the VIP and coin offer shows; a ticket-priced song is bought with a music ticket.
 */
public class UnlockSongJobTest extends AppTest {

    @Test
    public void buysWithCoinsOffersVipWhenCoinsRunShortAndBuysWithATicket() throws Exception {
        State.Account ann = account("+886-912000005", "secret5", "Ann");
        ann.beans = 12;
        ann.tickets = 1;
        logIn(ann, "secret5");
        host.tap(R.id.main_sing_btn);
        waitFor(HotMusicActivity.class);
        host.tap(R.id.hot_search_layout);
        waitFor(SearchActivity.class);
        host.type(app.getString(R.string.input_search), "Tones");
        host.pressAction(app.getString(R.string.input_search));
        tapWhenShown("Evening Tones");
        waitFor(SongActivity.class);
        host.tap(R.id.activity_song_state_tv);
        // The dialog price is formatted with 5, so confirming must take the balance from 12 to 7.
        String price = String.format(app.getString(R.string.buy_accompany_by_kcoin_d), 5);
        assertTrue(host.runUntil(() -> host.find(price) != null, 10000));
        host.tap(app.getString(R.string.ok));
        waitFor(DialogChooseSingModeActivity.class);
        assertEquals(7, ann.beans);
        assertEquals(Arrays.asList(1002), server.state.songs.bought.get(ann.uid));

        // one sing-mode screen: the search results under the song's page don't answer its purchase
        host.back();
        waitFor(SongActivity.class);
        host.back();
        waitFor(SearchActivity.class);
        // The results list is scrolled until "Night Tones" is found.
        scrollTo(R.id.search_rv, () -> host.find("Night Tones") != null);
        host.tap("Night Tones");
        waitFor(SongActivity.class);
        host.tap(R.id.activity_song_state_tv);
        assertTrue(host.runUntil(() -> host.find(R.id.open_vip_tv) != null && host.find(R.id.open_vip_tv).isShown(), 10000));
        // The balance still reads 7, because nothing is bought from this offer.
        assertEquals(7, ann.beans);
        assertNotNull(host.find(R.id.buy_tv));

        // Two Backs lead from the offer to the search results.
        host.back();
        host.back();
        waitFor(SearchActivity.class);
        scrollTo(R.id.search_rv, () -> host.find("Noon Tones") != null);
        host.tap("Noon Tones");
        waitFor(SongActivity.class);
        host.tap(R.id.activity_song_state_tv);
        assertTrue(host.runUntil(() -> host.find(R.id.buy_with_ticket_tv) != null && host.find(R.id.buy_with_ticket_tv).isShown(), 10000));
        host.tap(R.id.buy_with_ticket_tv);
        host.tap(app.getString(R.string.confirm));
        waitFor(DialogChooseSingModeActivity.class);
        assertEquals(0, ann.tickets);
        // The ticket purchase is added after the first one, so the list keeps the order of
        // purchase.
        assertEquals(Arrays.asList(1002, 1004), server.state.songs.bought.get(ann.uid));
    }
}
