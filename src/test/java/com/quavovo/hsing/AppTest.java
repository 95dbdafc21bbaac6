package com.quavovo.hsing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.km.kmusic.R;
import com.quavovo.hsing.activity.AccountLoginActivity;
import com.quavovo.hsing.activity.GuideActivity;
import com.quavovo.hsing.activity.HotMusicActivity;
import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.activity.OnlineRecordActivity;
import com.quavovo.hsing.activity.RegisterActivity2;
import com.quavovo.hsing.activity.SelectZoneActivity2;
import com.quavovo.hsing.activity.SetBriefInfoActivity2;
import com.quavovo.hsing.activity.SongActivity;
import com.quavovo.hsing.activity.mvp.CountryCodeAct;
import com.quavovo.hsing.crypto.Encryptor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import standin.Host;
import standin.server.StandInServer;
import standin.server.State;

/**
 * A job's test: the app runs from its start on the host (standin.Host), against a fresh stand-in server,
 * and the test taps and types as a user would. Each test class runs in a JVM of its own (pom.xml), as
 * the app keeps its state in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected StandInServer server;
    protected Host host;

    @Before
    public void startDevice() throws Exception {
        server = new StandInServer(app.getString(R.string.real_domain), null).start();
        host = new Host(null);
    }

    @After
    public void stopDevice() {
        host.finish();
        server.stop();
    }

    /** An account registered earlier, with the password hash the app's register screen sends. */
    protected State.Account account(String mobile, String password, String nick) throws Exception {
        State.Account account = new State.Account();
        account.uid = server.state.nextUid++;
        account.mobile = mobile;
        account.passwd = Encryptor.encrypt(URLEncoder.encode(password, "UTF-8"), "SHA-1");
        account.nick = nick;
        server.state.accounts.add(account);
        return account;
    }

    /**
     * Logs the account in as a user does on a first start: guide, login screen, country, phone and
     * password; returns the main screen once its tabs show.
     */
    protected MainActivity logIn(State.Account account, String password) {
        host.launch();
        waitFor(GuideActivity.class);
        host.tap(R.id.activity_guide_login_btn);
        waitFor(AccountLoginActivity.class);
        host.tap(R.id.country_and_zone_rlayout);
        waitFor(CountryCodeAct.class);
        String[] codeAndPhone = account.mobile.substring(1).split("-");
        String country = app.getString(R.string.country_code_simple_s, Integer.parseInt(codeAndPhone[0]));
        host.runUntil(() -> host.find(country) != null, 10000);
        host.tap(country);
        waitFor(AccountLoginActivity.class);
        host.type(R.id.activity_account_login_phone_number, codeAndPhone[1]);
        host.type(R.id.activity_account_login_password, password);
        host.tap(R.id.activity_account_login_btn_login);
        MainActivity main = waitFor(MainActivity.class);
        String me = app.getString(R.string.main_tab_me);
        host.runUntil(() -> host.find(me) != null, 10000);
        return main;
    }

    /** The phone check of the guide's register button or the login screen's links. */
    protected void checkPhone(String phone) {
        waitFor(AccountKitActivity.class);
        host.type("Country code", "886");
        host.type("Phone number", phone);
        host.tap("Confirm");
    }

    /** Guide, phone check and password: the register call goes out. */
    protected void register(String phone, String password) {
        host.launch();
        waitFor(GuideActivity.class);
        host.tap(R.id.activity_guide_register_btn);
        checkPhone(phone);
        waitFor(RegisterActivity2.class);
        host.type(R.id.activity_register2_et, password);
        host.tap(R.id.activity_register2_finish);
    }

    /** Fills the profile form as a user does (portrait from the album, nick, sex, zone, birthday) and sends it. */
    protected void fillProfile() {
        waitFor(SetBriefInfoActivity2.class);
        host.tap(R.id.profile_avatar_riv);
        tapWhenShown(app.getString(R.string.select_from_album));
        host.runUntil(() -> ((ImageView) host.find(R.id.profile_avatar_riv)).getDrawable() != null, 10000);
        host.type(R.id.profile_nick_et, "Ann");
        host.tap(R.id.profile_sex_woman_rb);
        host.tap(R.id.profile_zone_rlayout);
        waitFor(SelectZoneActivity2.class);
        tapWhenShown("Taipei");
        waitFor(SetBriefInfoActivity2.class);
        host.tap(R.id.profile_birthday_rlayout);
        tapWhenShown("OK");
        host.runUntil(() -> ((TextView) host.find(R.id.profile_birthday_tv)).length() > 0, 10000);
        host.tap(R.id.profile_done_tv);
    }

    /** Waits until a view shows this text, then taps it. */
    protected void tapWhenShown(String text) {
        assertTrue("no view shows " + text + " on " + host.top(), host.runUntil(() -> host.find(text) != null, 20000));
        host.tap(text);
    }

    /** Opens a song's page as a user does: the centre button, the song library, the song. */
    protected SongActivity openSong(String name) {
        host.tap(R.id.main_sing_btn);
        waitFor(HotMusicActivity.class);
        scrollTo(R.id.recycler_view, () -> host.find(name) != null);
        host.tap(name);
        return waitFor(SongActivity.class);
    }

    /** Opens the works the user collected: the Me tab, then its collection. */
    protected OnlineRecordActivity openCollection() {
        host.tap(app.getString(R.string.main_tab_me));
        assertTrue(host.runUntil(() -> host.find(R.id.fragment_me_collection_ll) != null, 10000));
        host.tap(R.id.fragment_me_collection_ll);
        return waitFor(OnlineRecordActivity.class);
    }

    /** Scrolls a list of the screen in front down, as a user swipes it, until the condition holds (a row further down shows). */
    protected void scrollTo(int list, java.util.function.BooleanSupplier shown) {
        for (int i = 0; i < 10 && !host.runUntil(shown, 1000); i++) {
            android.view.View view = host.find(list);
            if (view != null) {
                view.scrollBy(0, view.getHeight() / 2);
            }
        }
        assertTrue("not in " + app.getResources().getResourceEntryName(list), shown.getAsBoolean());
    }

    /** Scrolls the home page down until the condition holds. */
    protected void scrollHome(java.util.function.BooleanSupplier shown) {
        scrollTo(R.id.fragment_new_recommend_recycler_view, shown);
    }

    /** Runs until an activity of this class is in front, and fails the test if none comes. */
    protected <T extends Activity> T waitFor(Class<T> type) {
        T activity = host.waitFor(type, 20000);
        assertNotNull("expected " + type.getSimpleName() + " in front, found " + host.top(), activity);
        return activity;
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
