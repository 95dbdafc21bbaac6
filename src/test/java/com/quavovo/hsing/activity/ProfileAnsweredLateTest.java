package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavovo.hsing.activity.mvp.RecomFocusAct;

import org.junit.Test;

import standin.server.State;

/**
 * A5: the profile form sends the portrait and the profile at once; it moves on to the singers to
 * follow whichever answer comes last (here the profile's, on a slow network).
 */
public class ProfileAnsweredLateTest extends AccountScreens {

    @Test
    public void theFormMovesOnWhenThePortraitIsAnsweredBeforeTheProfile() throws Exception {
        server.lag("act:UpdateBaseInfo", 5000);
        register("912345678", "my secret");
        fillProfile();
        waitFor(RecomFocusAct.class);
        State.Account ann = server.state.byMobile("+886-912345678");
        assertEquals("Ann", ann.nick);
        assertTrue(ann.headImg, ann.headImg.contains("/head/"));
    }
}
