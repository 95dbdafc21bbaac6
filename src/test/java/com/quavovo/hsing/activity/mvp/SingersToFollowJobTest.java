package com.quavovo.hsing.activity.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;
import com.quavovo.hsing.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;

import standin.server.State;

/**
 * C22: at the end of a sign-up the app offers the site's singers to follow, with their fans; the user
 * follows those left ticked.
 */
public class SingersToFollowJobTest extends SocialTest {

    @Test
    public void followsTheTickedSingersAfterSignUp() throws Exception {
        register("912345678", "my secret");
        fillProfile();

        waitFor(RecomFocusAct.class);
        await(() -> host.find("Stella") != null && host.find("Milo") != null);
        assertNotNull("Stella's fan", host.find(String.format(app.getString(R.string.fans_count_d3), 1)));
        host.tap("Milo");
        menu(R.id.done_menu_id);
        waitFor(MainActivity.class);
        State.Account ann = server.state.byMobile("+886-912345678");
        await(() -> ann.focus.size() == 1);
        assertEquals(Arrays.asList(9001), ann.focus);
    }
}
