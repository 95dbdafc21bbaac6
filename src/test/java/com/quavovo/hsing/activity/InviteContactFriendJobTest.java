package com.quavovo.hsing.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import standin.server.State;

/** M12: the phone's contacts who use the app are offered to follow, the others to invite. */
public class InviteContactFriendJobTest extends ImTest {

    @Test
    public void contactsOnTheAppAreFollowedOthersInvited() throws Exception {
        State.Account ann = me();
        State.Account bob = account("+886-922222222", "x", "Bob");
        addressBook("Bobby", "0922 222 222", "Grandma", "02-2345-6789", "Me", "912345678");
        logIn(ann);
        tapWhenShown(app.getString(R.string.main_tab_song_friends));
        host.runUntil(() -> host.find(R.id.item_fragment_discover2_searchfriend_ll) != null, 20000);
        host.tap(R.id.item_fragment_discover2_searchfriend_ll);
        waitFor(SearchFriendActivity.class);
        host.tap(R.id.activity_search_friend_share_contact);
        waitFor(InviteContactFriend.class);
        tapWhenShown(app.getString(R.string.enable_now));

        see(1 + app.getString(R.string.find_friend_add_section));
        see(String.format(app.getString(R.string.contacts_friend), "Bobby"));
        see(1 + app.getString(R.string.find_friend_invite_section));
        see("Grandma");
        assertNull(host.find(String.format(app.getString(R.string.contacts_friend), "Me")));
        near("Bob", R.id.list_item_contacts_hsing_action_tv).performClick();
        see(app.getString(R.string.already_focus));
        assertTrue(ann.focus.contains(bob.uid));
    }

    /** The phone's address book: name and number pairs in the contacts provider. */
    private static void addressBook(String... nameNumbers) {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {"display_name", "data1"});
                for (int i = 0; i < nameNumbers.length; i += 2) {
                    cursor.addRow(new Object[] {nameNumbers[i], nameNumbers[i + 1]});
                }
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }
}
