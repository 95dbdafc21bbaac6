/*
 * Bob's work Moon River starts with one comment from Carl, seeded straight into the server's list.
 * Ann posts a comment, answers Carl's by tapping it, and deletes her own by tapping it and
 * choosing delete. The checks read the server's comments by index: 0 is Carl's, 1 is Ann's own
 * comment, and 2 is her reply. After the deletion two comments remain. The send helper waits for
 * the input box to be shown before typing and tapping the send button.
 */
package com.quavovo.hsing.ui.songfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import standin.server.SocialState;
import standin.server.SongState;
import standin.server.State;

/** C3: the user comments on a work, answers another's comment, and deletes their own. */
public class CommentJobTest extends SocialTest {

    @Test
    public void commentsRepliesAndDeletes() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        State.Account carl = account("+886-911000003", "secret1", "Carl");
        SongState.Work song = work(bob, "Moon River");
        SocialState.Comment carls = new SocialState.Comment();
        carls.id = 900;
        carls.sid = song.id;
        carls.uid = carl.uid;
        carls.content = "Lovely voice";
        server.state.social.comments.add(carls);
        openWork(ann, song);
        // Waiting for Carl's comment ensures the comment list has loaded before anything is
        // tapped.
        await(() -> host.find("Lovely voice") != null);

        host.tap(app.getString(R.string.comment));
        send("So good!");
        await(() -> host.find("So good!") != null);
        // Index 1 is Ann's comment because Carl's was the only one before it; a comment that
        // answers nobody carries toUid 0.
        SocialState.Comment mine = server.state.social.comments.get(1);
        assertEquals("So good!", mine.content);
        assertEquals(ann.uid, mine.uid);
        assertEquals(0, mine.toUid);
        // The title count becomes 2, counting Carl's comment and Ann's.
        assertEquals(app.getString(R.string.friends_song_comment_title, 2),
                ((TextView) host.find(R.id.friends_song_title_comment_tv)).getText().toString());

        host.tap("Lovely voice");
        // Tapping another user's comment turns the input into a reply, whose hint is the answer
        // label followed by " @Carl:".
        assertEquals(app.getString(R.string.friends_song_comment_layout_answer) + " @Carl:",
                ((TextView) host.find(R.id.edit_item_input)).getHint().toString());
        send("Thanks Carl");
        // A reply is shown as a line ending in ": Thanks Carl", so showsEnding matches it without
        // the names before it.
        await(() -> showsEnding(": Thanks Carl"));
        assertEquals(carl.uid, server.state.social.comments.get(2).toUid);

        host.tap("So good!");
        host.tap(app.getString(R.string.delete));
        await(() -> host.find("So good!") == null);
        assertNull(host.find("So good!"));
        // Carl's comment and the reply remain, so the deletion removed only Ann's first comment.
        assertEquals(2, server.state.social.comments.size());
    }

    private void send(String text) {
        // Waits up to 5 s for the input box to be both found and shown before typing into it.
        host.runUntil(() -> host.find(R.id.edit_item_input) != null && host.find(R.id.edit_item_input).isShown(), 5000);
        host.type(R.id.edit_item_input, text);
        host.tap(R.id.chat_bottombar_action);
    }
}
