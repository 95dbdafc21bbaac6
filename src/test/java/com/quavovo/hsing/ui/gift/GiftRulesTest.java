package com.quavovo.hsing.ui.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;
import com.quavovo.hsing.activity.WalletActivity;

import org.junit.Test;

import standin.server.SongState;
import standin.server.State;

/** Gifts cost what the purse holds: beans for free gifts and flowers, coins for the others. */
public class GiftRulesTest extends SocialTest {

    @Test
    public void refusesGiftsThePurseCannotPayAndOffersTheWallet() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        SongState.Work song = work(bob, "Moon River");
        ann.coins = 20;
        openWork(ann, song);
        host.tap(app.getString(R.string.gift));
        await(() -> host.find("Flower") != null
                && text(R.id.gift_input_head_balance_tv).equals(app.getString(R.string.balance_tatal_d, 20)));

        // No beans for a flower: the app says so and asks nothing of the server.
        choose("Flower");
        host.tap(R.id.bottom_layout_send_gift_tv);
        await(() -> app.getString(R.string.error_10004).equals(toasted()));

        // The coins were spent elsewhere meanwhile: the server refuses and the app offers the wallet.
        ann.coins = 3;
        choose("Rose");
        host.tap(R.id.bottom_layout_send_gift_tv);
        await(() -> host.find(app.getString(R.string.go_to_pay)) != null);
        assertTrue(server.state.social.gifts.isEmpty());
        assertEquals(3, ann.coins);
        host.tap(app.getString(R.string.go_to_pay));
        waitFor(WalletActivity.class);
    }
}
