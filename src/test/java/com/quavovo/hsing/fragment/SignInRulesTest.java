package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import standin.server.State;

/** A day already signed in (here, on another phone) earns nothing more. */
public class SignInRulesTest extends SocialTest {

    @Test
    public void theSameDayEarnsNothingTwice() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        openTab(ann, R.string.main_tab_me);
        await(() -> host.find(R.id.fragment_me_checkin).isEnabled());

        // Signed in on another phone meanwhile: the server refuses and the button turns off.
        server.state.social.signIns.put(ann.uid, new ArrayList<String>(Arrays.asList(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))));
        host.tap(R.id.fragment_me_checkin);
        await(() -> !host.find(R.id.fragment_me_checkin).isEnabled());
        assertEquals("signed in today already", toasted());
        assertEquals(app.getString(R.string.go_to_sign_finished), text(R.id.fragment_me_checkin));
        assertEquals(0, ann.beans);
    }
}
