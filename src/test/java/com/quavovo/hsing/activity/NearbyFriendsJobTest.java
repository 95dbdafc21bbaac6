/*
 * Places two other users at fixed positions and puts the phone near one of them. The nearby list
 * must show only that one, with her distance, and the phone's own position and sex must reach the
 * server. A new position must update it, and the gender filter must hide and restore the row.
 * Last, the phone moves far off while a profile is open, and on return the list must still show
 * the earlier row exactly once.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;
import com.quavovo.hsing.OtherDevice;

import org.junit.Test;

import java.util.ArrayList;

import standin.server.MessageState;
import standin.server.State;

/** M9: singers near the phone's position, with their distance, filtered by gender; the user's own position is reported. */
public class NearbyFriendsJobTest extends ImTest {

    @Test
    public void listsSingersNearbyAndReportsOwnPosition() throws Exception {
        State.Account ann = me();
        OtherDevice bea = other("+886-922222222", "Bea");
        OtherDevice cat = other("+886-933333333", "Cat");
        // Both others register with sex 2; Cat sits about 2.4 degrees of latitude south, some 267
        // km, so the list should leave her out.
        bea.gateway("/locate/set", "lat", 25.0330, "lng", 121.5654, "sex", 2);
        cat.gateway("/locate/set", "lat", 22.6273, "lng", 120.3014, "sex", 2);
        host.locate(25.0340, 121.5645);
        logIn(ann);
        tapWhenShown(app.getString(R.string.main_tab_song_friends));
        host.runUntil(() -> host.find(R.id.item_fragment_discover2_nearfriend_ll) != null, 20000);
        host.tap(R.id.item_fragment_discover2_nearfriend_ll);
        waitFor(NearbyFriendsActivity.class);
        see("Bea");
        // Bea is about 143 m away (0.001 degrees of latitude is 111 m, 0.0009 degrees of longitude
        // at this latitude is about 91 m), and her row must read 200m followed by the content
        // string.
        see("200m" + app.getString(R.string.content));
        assertNull(host.find("Cat"));
        MessageState.Position mine = server.state.im.positions.get(ann.uid);
        assertEquals(25.0340, mine.lat, 1e-6);
        // The phone reports sex 1, while both others were set to 2, which the filter steps below
        // rely on.
        assertEquals(1, mine.sex);
        host.locate(25.0350, 121.5645);   // a fresh fix, 110 m on
        // Polls the server until the new latitude arrives, showing the app reports its position
        // again after moving, not only once.
        assertTrue(host.runUntil(() -> Math.abs(server.state.im.positions.get(ann.uid).lat - 25.0350) < 1e-6, 10000));

        menu(R.id.filter_id);
        // Filtering by boys hides Bea, who registered with sex 2; filtering by girls then brings
        // her back.
        tapWhenShown(app.getString(R.string.search_boy));
        gone("Bea");
        menu(R.id.filter_id);
        tapWhenShown(app.getString(R.string.search_gril));
        see("Bea");

        host.run(1000);
        host.tap("Bea");
        waitFor(UserSpaceActivity.class);
        host.locate(24.1477, 120.6736);   // Ann travels on: back in the list, the fresh query finds nobody
        host.back();
        waitFor(NearbyFriendsActivity.class);
        // Two seconds give the query started on return time to finish before the rows are counted.
        host.run(2000);
        ArrayList<View> rows = new ArrayList<View>();
        host.find(R.id.nearby_listview).findViewsWithText(rows, "Bea", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one row showing Bea: the empty fresh result neither clears the earlier list nor
        // duplicates it.
        assertEquals("rows showing Bea", 1, rows.size());
    }
}
