package com.quavovo.hsing.ui.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import standin.server.SocialState;
import standin.server.SongState;
import standin.server.State;

/** C4: from a work's page the user sends gifts, paid from their coins on the server. */
public class GiftJobTest extends SocialTest {

    @Test
    public void sendsAGiftPaidFromTheCoins() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        SongState.Work song = work(bob, "Moon River");
        ann.coins = 100;
        openWork(ann, song);

        host.tap(app.getString(R.string.gift));
        await(() -> host.find("Rose") != null);
        await(() -> text(R.id.gift_input_head_balance_tv).equals(app.getString(R.string.balance_tatal_d, 100)));
        // A second tap on the chosen gift puts it back: Send then asks for a gift and sends nothing.
        choose("Rose");
        choose("Rose");
        host.tap(R.id.bottom_layout_send_gift_tv);
        await(() -> app.getString(R.string.please_select_gift).equals(toasted()));
        assertTrue(server.state.social.gifts.isEmpty());
        choose("Rose");
        host.tap(R.id.bottom_layout_send_gift_tv);
        await(() -> app.getString(R.string.send_contribution_value, 5).equals(toasted()));

        SocialState.Gift gift = server.state.social.gifts.get(0);
        assertEquals(21, gift.gid);
        assertEquals(1, gift.qty);
        assertEquals(ann.uid, gift.from);
        assertEquals(95, ann.coins);
        await(() -> text(R.id.friends_song_title_gift_tv).equals(app.getString(R.string.friends_song_gift_title, 1)));
    }
}
