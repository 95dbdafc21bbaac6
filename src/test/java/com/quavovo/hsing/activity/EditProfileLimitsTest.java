/*
 * Opens the nick editor and tries three nicks that must be refused, each with its top toast, while
 * the editor stays on top. A two-character Chinese nick is then saved. In the sign editor, 61
 * characters show the counter "61/60" and are refused, and 60 are saved to the server. topToast
 * reads the latest popup window and waits for it to close before returning, so the next attempt
 * starts with no popup left over.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.km.kmusic.R;

import org.junit.Test;

import standin.server.State;

/** A12's rules: the nick and sign limits, in bytes as the server counts them. */
public class EditProfileLimitsTest extends AccountScreens {

    /** Nick: 4 to 16 bytes (GBK, a Chinese character counts 2); sign: at most 60. Others aren't sent. */
    @Test
    public void keepsNickAndSignWithinTheirByteLimits() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        openProfile(ann);

        host.tap(R.id.user_info_nick_rl);
        EditNickActivity nick = waitFor(EditNickActivity.class);
        // Worked bytes: "Abc" is 3, below 4; the 17 letters are 17, above 16; the nine Chinese
        // characters are 9 × 2 = 18, above 16.
        String[][] wrongs = {{"Abc", app.getString(R.string.nick_too_short)},
                {"Abcdefghijklmnopq", app.getString(R.string.nick_too_long)},
                {"\u5f20\u5c0f\u7f8e\u5f20\u5c0f\u7f8e\u5f20\u5c0f\u7f8e", app.getString(R.string.nick_too_long)}};
        for (String[] wrong : wrongs) {
            host.type(R.id.activity_edit_nick_et, wrong[0]);
            host.tap(app.getString(R.string.save));
            assertEquals(wrong[1], topToast());
            assertEquals(nick, host.top());
        }
        // Two Chinese characters are 2 × 2 = 4 bytes, exactly the lowest length allowed.
        host.type(R.id.activity_edit_nick_et, "\u5f20\u5c0f");
        host.tap(app.getString(R.string.save));
        waitFor(UserInfoActivity.class);
        assertEquals("\u5f20\u5c0f", ann.nick);

        host.tap(R.id.user_info_sign_rl);
        EditSignActivity sign = waitFor(EditSignActivity.class);
        // 61 ASCII digits are 61 bytes; substring(1) drops one, leaving exactly 60, the most the
        // sign allows.
        String sixtyOne = "0123456789012345678901234567890123456789012345678901234567890";
        host.type(R.id.layout_edit_content_et, sixtyOne);
        assertEquals("61/60", text(sign, R.id.layout_edit_limit_tv));
        host.tap(app.getString(R.string.save));
        assertEquals(app.getString(R.string.sign_too_long), topToast());
        assertEquals(sign, host.top());
        host.type(R.id.layout_edit_content_et, sixtyOne.substring(1));
        host.tap(app.getString(R.string.save));
        waitFor(UserInfoActivity.class);
        assertEquals(sixtyOne.substring(1), ann.sign);
    }

    /** The message showing on top of the screen (TopToast); the test goes on once it has gone. */
    private String topToast() {
        // The popup is taken from Robolectric's record of the application's popups, since TopToast
        // is not a regular Android toast.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        // Waits up to 5 seconds for the popup to close. Its content view can still be read after
        // it has closed.
        host.runUntil(() -> !popup.isShowing(), 5000);
        return ((TextView) popup.getContentView().findViewById(R.id.top_toast_tv)).getText().toString();
    }
}
