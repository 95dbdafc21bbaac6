package com.quavovo.hsing.activity.mvp;

import static org.junit.Assert.assertEquals;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;
import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.activity.SetBriefInfoActivity2;

import org.junit.Test;

import java.util.Arrays;

import standin.server.State;

/** C22: at the end of a sign-up the app offers singers to follow; the user follows those left ticked. */
public class SingersToFollowJobTest extends SocialTest {

    @Test
    public void followsTheTickedSingersAfterSignUp() throws Exception {
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        State.Account carl = account("+886-911000003", "secret1", "Carl");
        host.launch();
        await(() -> host.find(R.id.activity_guide_register_btn) != null);
        host.tap(R.id.activity_guide_register_btn);
        await(() -> host.find("Country code") != null);
        host.type("Country code", "886");
        host.type("Phone number", "912345678");
        host.tap("Confirm");
        await(() -> host.find(R.id.activity_register2_et) != null);
        host.type(R.id.activity_register2_et, "my secret");
        host.tap(R.id.activity_register2_finish);
        waitFor(SetBriefInfoActivity2.class);
        host.tap(R.id.profile_avatar_riv);
        await(() -> host.find("Choose from the album") != null);
        host.tap("Choose from the album");
        host.run(2000);
        host.type(R.id.profile_nick_et, "Ann");
        host.tap(R.id.profile_sex_woman_rb);
        host.tap(R.id.profile_zone_rlayout);
        await(() -> host.find("Taipei") != null);
        host.tap("Taipei");
        await(() -> host.find(R.id.profile_birthday_rlayout) != null);
        host.tap(R.id.profile_birthday_rlayout);
        await(() -> host.find("OK") != null);
        host.tap("OK");
        await(() -> !text(R.id.profile_birthday_tv).isEmpty());
        host.tap(R.id.profile_done_tv);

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
