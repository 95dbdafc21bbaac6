package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import standin.server.SocialState;
import standin.server.State;

/** C17: the user's album: a photo picked from the gallery and cropped is uploaded, viewed and deleted. */
public class AlbumJobTest extends SocialTest {

    @Test
    public void addsViewsAndDeletesAPhoto() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        SocialState.Photo old = new SocialState.Photo();
        // nextId++ gives the seeded photo a fresh id the way the server would. That id later
        // identifies which photo survived the deletion.
        old.id = server.state.social.nextId++;
        old.uid = ann.uid;
        old.path = server.url("", "/album/old.jpg");
        server.state.social.photos.add(old);
        openTab(ann, R.string.main_tab_me);
        host.tap(R.id.fragment_me_album_ll);
        waitFor(AlbumGridActivity.class);
        await(() -> photos().size() == 1);

        host.tap(R.id.activity_album_grid_btn);
        await(() -> host.find(app.getString(R.string.select_from_album)) != null);
        host.tap(app.getString(R.string.select_from_album));
        // Both counts must reach two: the server has stored the upload, and the grid has reloaded
        // to show it.
        await(() -> server.state.social.photos.size() == 2 && photos().size() == 2);
        // Index 1 is the upload, because the seeded photo was added to the list first.
        SocialState.Photo added = server.state.social.photos.get(1);
        assertEquals(ann.uid, added.uid);
        await(() -> app.getString(R.string.success_up).equals(toasted()));

        tap(photos().get(0));
        waitFor(AlbumDetailActivity.class);
        host.back();
        waitFor(AlbumGridActivity.class);

        // After this menu item, tapping a photo selects it instead of opening it. The grid button
        // then reads the delete label with a count of 1.
        menu(R.id.done_menu_id);
        tap(photos().get(0));
        assertEquals(String.format(app.getString(R.string.delete_photo), 1), text(R.id.activity_album_grid_btn));
        host.tap(R.id.activity_album_grid_btn);
        await(() -> server.state.social.photos.size() == 1 && photos().size() == 1);
        // The seeded photo is what remains, so the first grid item, the one selected, was the
        // newly added photo.
        assertEquals(old.id, server.state.social.photos.get(0).id);
    }

    private java.util.List<View> photos() {
        java.util.List<View> found = new java.util.ArrayList<View>();
        collect(host.top().getWindow().getDecorView(), found);
        return found;
    }

    /**
     * Depth-first walk of the view tree. It keeps only shown views with the grid item id, so
     * hidden or off-screen item views are not counted.
     */
    private static void collect(View view, java.util.List<View> found) {
        if (view.getId() == R.id.grid_item_album_layout && view.isShown()) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /**
     * Clicks the view directly instead of through host.tap by id, since every grid item shares the
     * same id. host.run(500) then gives the click's effects time to settle before the next check.
     */
    private void tap(View view) {
        view.performClick();
        host.run(500);
    }
}
