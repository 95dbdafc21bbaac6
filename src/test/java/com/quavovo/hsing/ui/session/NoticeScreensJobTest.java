/*
 * Bob follows Ann and sends a type-103 focus notice. Cat sends a gift notice (type 102), a praise
 * notice (103) and a comment notice (101), all about work 7, Moon River. Ann then opens new fans,
 * gifts, likes and comments in turn from the Messages tab, going back to the main screen between
 * them. Following Bob back from the fans screen must show the mutual-follow label and add Bob to
 * Ann's follows on the server. The other screens must show the sender, the song in 《》 with the
 * gift, the like, and the comment text.
 */
package com.quavovo.hsing.ui.session;

import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;
import com.quavovo.hsing.OtherDevice;
import com.quavovo.hsing.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.State;

/** M4: new fans (followed back from the notice), gifts, likes and comments open their own notice screens. */
public class NoticeScreensJobTest extends ImTest {

    @Test
    public void fansGiftsLikesAndCommentsShowOnTheirScreens() throws Exception {
        State.Account ann = me();
        OtherDevice bob = other("+886-922222222", "Bob");
        OtherDevice cat = other("+886-933333333", "Cat");
        logIn(ann);
        // The follow is made on the server first; the type-103 talk that follows only announces
        // it.
        bob.act("FocusExt", "singerUid", ann.uid);
        bob.talk(ann.uid, 103, "Bob followed you", new JSONObject().put("body", "followed you").put("subtype", "focus"));
        cat.talk(ann.uid, 102, "Cat sent Roses", new JSONObject().put("body", "sent").put("gift", "Roses")
                .put("song", "Moon River").put("song_id", 7));
        // The body "liked " ends in a space, so the likes screen must show it directly followed by
        // 《Moon River》.
        cat.talk(ann.uid, 103, "Cat likes Moon River", new JSONObject().put("body", "liked ").put("subtype", "praise")
                .put("song", "Moon River").put("song_id", 7));
        cat.talk(ann.uid, 101, "Cat commented", new JSONObject().put("body", "commented").put("comment", "Lovely voice")
                .put("song", "Moon River").put("song_id", 7));
        tapWhenShown("Messages");

        tapWhenShown(app.getString(R.string.new_fans));
        waitFor(SessionFansActivity.class);
        see("Bob");
        tapWhenShown(app.getString(R.string.focus));
        see(app.getString(R.string.each_focus));
        // The follow-back must reach the server, not only change the button's label.
        assertTrue(ann.focus.contains(bob.account.uid));
        host.back();

        waitFor(MainActivity.class);
        tapWhenShown(app.getString(R.string.gift));
        waitFor(SessionGiftActivity.class);
        see("Cat");
        see(app.getString(R.string.in_your_song) + "《Moon River》, Roses");
        host.back();

        waitFor(MainActivity.class);
        tapWhenShown(app.getString(R.string.good));
        waitFor(SessionNoticeActivity.class);
        see("liked 《Moon River》");
        host.back();

        waitFor(MainActivity.class);
        tapWhenShown(app.getString(R.string.comment));
        waitFor(SessionCommentActivity.class);
        see("Lovely voice");
    }
}
