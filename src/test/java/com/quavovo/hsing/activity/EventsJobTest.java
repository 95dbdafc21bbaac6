/*
 * Opens the song circle tab, taps the events entry in its header and waits for both server events
 * to be listed. It then opens "Duet week" and checks that the page receives the event's URL. Copy
 * link from the page's share menu must put that URL on the clipboard and record one share with it
 * on the server.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import standin.server.State;

/** C20 and W2: the site's events, listed from the song circle's header; an event's page shares its link from its menu. */
public class EventsJobTest extends SocialTest {

    @Test
    public void listsEventsAndSharesOnesPage() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        openTab(ann, R.string.main_tab_song_friends);
        // The header entry appears only once the tab has loaded, so it is awaited before the tap.
        await(() -> host.find(R.id.item_fragment_discover2_activity_ll) != null);
        host.tap(R.id.item_fragment_discover2_activity_ll);
        waitFor(ActivityActivity.class);
        await(() -> host.find("Summer of tones") != null && host.find("Duet week") != null);

        host.tap("Duet week");
        ActivityWebActivity page = waitFor(ActivityWebActivity.class);
        String link = server.url("", "/events/902.html");
        // The page gets its address from the intent extra "base_webview_url", so the extra is
        // checked instead of the WebView's state.
        assertEquals(link, page.getIntent().getStringExtra("base_webview_url"));
        await(() -> host.find(R.id.menu_share) != null);
        host.tap(R.id.menu_share);
        tapWhenShown(app.getString(R.string.copy_link));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the link also reports the share to the server, and that report arrives after the
        // clipboard is set, so it is awaited.
        await(() -> server.state.web.shares.size() == 1);
        assertEquals(link, server.state.web.shares.get(0).url);
    }
}
