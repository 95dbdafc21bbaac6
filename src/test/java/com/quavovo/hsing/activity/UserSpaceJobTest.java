/*
 * Ann reaches Bob's space from one of his works and checks that his other work is listed. She
 * follows and unfollows him, checking both the button label and her follow list on the server.
 * From there she opens a chat with him. Finally, photos added to the server let the album's paging
 * be driven offline, then online again through the retry.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.server.SocialState;
import standin.server.SongState;
import standin.server.State;

/** C15: from a work, its author's space: their works, follow and unfollow, a chat with them, then their album. */
public class UserSpaceJobTest extends SocialTest {

    @Test
    public void showsTheAuthorsSpaceFollowsUnfollowsAndChats() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        State.Account bob = account("+886-911000002", "secret1", "Bob");
        SongState.Work song = work(bob, "Moon River");
        work(bob, "Blue Bayou");
        openWork(ann, song);
        await(() -> text(R.id.friends_song_author_nick_tv).equals("Bob"));
        host.tap(R.id.friends_song_author_nick_tv);
        waitFor(UserSpaceActivity.class);
        await(() -> host.find("Blue Bayou") != null);
        assertEquals(app.getString(R.string.add_focus), text(R.id.user_space_focus_btn));

        host.tap(R.id.user_space_focus_btn);
        await(() -> text(R.id.user_space_focus_btn).equals(app.getString(R.string.already_focus)));
        // The follow is checked in the server's record of Ann, not only in the label.
        assertTrue(ann.focus.contains(bob.uid));

        host.tap(R.id.user_space_focus_btn);
        // Unfollowing asks first, and only the confirm tap undoes the follow.
        host.tap(app.getString(R.string.confirm));
        await(() -> text(R.id.user_space_focus_btn).equals(app.getString(R.string.add_focus)));
        assertTrue(ann.focus.isEmpty());

        host.tap(R.id.user_space_chat_btn);
        PrivateChatActivity chat = waitFor(PrivateChatActivity.class);
        // The chat learns who it is with from the "opposite_uid" extra; 0 would mean the extra is
        // absent.
        assertEquals(bob.uid, chat.getIntent().getIntExtra("opposite_uid", 0));

        // The album's next page, asked for offline, is the one the retry brings once online: each of
        // Bob's 20 photos shows once.
        for (int i = 0; i < 20; i++) {
            SocialState.Photo photo = new SocialState.Photo();
            // Ids come from the server's shared counter, which advances on each photo.
            photo.id = server.state.social.nextId++;
            photo.uid = bob.uid;
            photo.path = server.url("", "/album/" + i + ".jpg");
            server.state.social.photos.add(photo);
        }
        // The photos were added while the chat was open, so the album is opened from the space
        // only after returning to it.
        host.back();
        waitFor(UserSpaceActivity.class);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network type is marked disconnected, so the next page request sees no connection.
        for (NetworkInfo info : network.getAllNetworkInfo()) {
            shadowOf(network).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        host.tap(app.getString(R.string.album));
        RecyclerView grid = (RecyclerView) host.find(R.id.fragment_user_album_album_gridView);
        // The first page holds 18 of the 20 photos plus one more item, 19 in all.
        await(() -> grid.getAdapter().getItemCount() == 18 + 1);
        // The grid is slid repeatedly until the offline tip is toasted, which shows that the next
        // page was asked for while offline.
        await(() -> {
            host.slide(grid, 80);
            return app.getString(R.string.net_is_invalid_tip).equals(toasted());
        });
        // Only wifi comes back.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The retry fetches the missing page: 20 + 1 items means the last 2 photos were added once
        // each.
        host.tap(app.getString(R.string.load_fail));
        await(() -> {
            host.slide(grid, 80);
            return grid.getAdapter().getItemCount() == 20 + 1;
        });
    }
}
