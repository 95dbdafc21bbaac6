/*
 * Seeds three gifts on Bob's work from two senders, opens the work as Ann, and follows its gift
 * panel to the contribution ranking. The ranking must show one total per sender and place the
 * larger total higher on the screen.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import standin.server.SongState;
import standin.server.State;

/** C5: from a work's gifts, the ranking of its senders by what they gave. */
public class GiftRankJobTest extends SocialTest {

    @Test
    public void ranksTheSendersOfAWork() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        State.Account carl = account("+886-911000003", "secret1", "Carl");
        State.Account dan = account("+886-911000004", "secret1", "Dan");
        SongState.Work song = work(bob, "Moon River");
        // Carl gives twice and Dan once. The ranking below expects Carl's two gifts as a single
        // total of 13 and Dan's gift as 50.
        gift(carl, song, 21, 2);
        gift(dan, song, 22, 1);
        gift(carl, song, 0, 3);
        openWork(ann, song);
        host.tap(R.id.friends_song_title_gift_tv);
        await(() -> host.find(app.getString(R.string.contribution_rank)) != null);
        host.tap(app.getString(R.string.contribution_rank));
        waitFor(GiftListActivity.class);

        String dans = app.getString(R.string.gift_list_charm_value, 50);
        String carls = app.getString(R.string.gift_list_charm_value, 13);
        await(() -> host.find(dans) != null && host.find(carls) != null);
        // A smaller top coordinate means higher on screen, so Dan, with the larger value, must
        // come first.
        assertTrue(top(dans) < top(carls));
    }

    /**
     * Returns the on-screen y coordinate of the view showing the given text.
     */
    private int top(String text) {
        int[] at = new int[2];
        host.find(text).getLocationOnScreen(at);
        return at[1];
    }
}
