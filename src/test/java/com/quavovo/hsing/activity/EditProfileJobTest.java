/*
 * From Ann's own space, edits her nick, sign and sex in turn, each through its own screen or
 * chooser. The test then checks both the server account's fields and the profile screen's texts.
 * openProfile returns the UserInfoActivity that stays beneath the edit screens, so the same
 * instance is read at the end.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import com.km.kmusic.R;

import org.junit.Test;

import standin.server.State;

/** A12: the user's own profile, opened from their space: nick, sign and sex saved on the server. */
public class EditProfileJobTest extends AccountScreens {

    @Test
    public void changesNickSignAndSexFromTheOwnSpace() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        UserInfoActivity profile = openProfile(ann);

        host.tap(R.id.user_info_nick_rl);
        waitFor(EditNickActivity.class);
        host.type(R.id.activity_edit_nick_et, "Annie Lee");
        host.tap(app.getString(R.string.save));
        waitFor(UserInfoActivity.class);
        // Only the nick save is checked for its success toast; the sign save is checked by its
        // result at the end.
        assertEquals(app.getString(R.string.modify_success), toast());

        host.tap(R.id.user_info_sign_rl);
        waitFor(EditSignActivity.class);
        host.type(R.id.layout_edit_content_et, "Sing every day");
        host.tap(app.getString(R.string.save));
        waitFor(UserInfoActivity.class);

        host.tap(R.id.user_info_sex_rl);
        String girl = app.getString(R.string.girl);
        host.runUntil(() -> host.find(girl) != null, 5000);
        host.tap(girl);
        // Sex has no save step: picking "girl" sends it at once, so the test waits for the server
        // account's sex field to become 1.
        host.runUntil(() -> ann.sex == 1, 10000);

        assertEquals("Annie Lee", ann.nick);
        assertEquals("Sing every day", ann.sign);
        assertEquals(1, ann.sex);
        // The profile screen can refresh after the server has changed, so its sex text is awaited
        // before the three texts are compared.
        host.runUntil(() -> app.getString(R.string.girl).equals(text(profile, R.id.user_info_sex_tv)), 10000);
        assertEquals("Annie Lee", text(profile, R.id.user_info_nick_tv));
        assertEquals("Sing every day", text(profile, R.id.user_info_sign_tv));
        assertEquals(app.getString(R.string.girl), text(profile, R.id.user_info_sex_tv));
    }
}
