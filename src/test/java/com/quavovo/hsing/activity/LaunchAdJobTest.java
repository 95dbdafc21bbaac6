package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.utils.SharedPrefUtil;

import org.junit.Test;

import standin.server.State;
import standin.server.WebState;

/** W4: the site's launch ad, fetched after a login and shown after the next one: counted, opened, skipped. */
public class LaunchAdJobTest extends AppTest {

    @Test
    public void showsTheAdAfterTheNextLoginCountsItOpensItsPageAndSkips() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        WebState.Ad ad = server.state.web.ads.get(0);

        // The first login finds no ad saved; the main screen fetches the list for the next one.
        logIn(ann, "secret");
        host.runUntil(() -> SharedPrefUtil.getInstance().getSaveAdsInfo().contains("\"id\":" + ad.id), 10000);
        assertEquals(0, ad.shown);
        String me = app.getString(R.string.main_tab_me);
        host.runUntil(() -> host.find(me) != null, 10000);
        host.tap(me);
        host.tap(R.id.fragment_me_set_ll);
        waitFor(SettingActivity.class);
        host.tap(R.id.activity_setting_exit_tv);
        host.tap(app.getString(R.string.yes));
        waitFor(AccountLoginActivity.class);
        host.type(R.id.activity_account_login_phone_number, "912345678");
        host.type(R.id.activity_account_login_password, "secret");
        host.tap(R.id.activity_account_login_btn_login);

        AdsActivity ads = waitFor(AdsActivity.class);
        assertEquals(ad.id, ads.adsPage.id);
        host.tap(R.id.ads_image);
        BaseWebViewActivity page = waitFor(BaseWebViewActivity.class);
        assertEquals(ad.link, page.url);
        host.runUntil(() -> ad.shown == 1 && ad.tapped == 1, 10000);
        assertEquals(1, ad.shown);
        assertEquals(1, ad.tapped);
        host.back();

        // The skip ring closes the ad by itself within its three seconds, or a tap on it does.
        waitFor(MainActivity.class);
        assertTrue(ads.isFinishing() || ads.isDestroyed());
    }
}
