package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import standin.server.State;

/** C7: the wallet shows the coins and beans the server holds and the store's coin products; a purchase stays unpaid. */
public class WalletJobTest extends SocialTest {

    @Test
    public void showsThePurseAndProductsAndBuyingStaysUnpaid() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        ann.coins = 42;
        ann.beans = 7;
        openTab(ann, R.string.main_tab_me);
        host.tap(R.id.fragment_me_wallet);
        waitFor(WalletActivity.class);
        await(() -> text(R.id.wallet_coin_count).equals("42") && text(R.id.wallet_bean_count).equals("7"));
        await(() -> host.find("coins_300") != null);

        choose("coins_300");
        assertEquals("42", text(R.id.wallet_coin_count));
        assertEquals(42, ann.coins);
        assertTrue(server.state.social.receipts.isEmpty());
    }
}
