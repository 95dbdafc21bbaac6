package com.quavovo.hsing.activity.mvp;

import static org.junit.Assert.assertEquals;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;
import com.quavovo.hsing.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;

import standin.server.State;

/** C22: at the end of a sign-up the app offers singers to follow; the user follows those left ticked. */
public class SingersToFollowJobTest extends SocialTest {

    @Test
    public void followsTheTickedSingersAfterSignUp() throws Exception {
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        State.Account carl = account("+886-911000003", "secret1", "Carl");
        register("912345678", "my secret");
        fillProfile();

        waitFor(RecomFocusAct.class);
        await(() -> host.find("Bob") != null && host.find("Carl") != null);
        host.tap("Carl");
        menu(R.id.done_menu_id);
        waitFor(MainActivity.class);
        State.Account ann = server.state.byMobile("+886-912345678");
        await(() -> ann.focus.size() == 1);
        assertEquals(Arrays.asList(bob.uid), ann.focus);
    }
}
