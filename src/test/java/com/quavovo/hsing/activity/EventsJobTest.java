package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.km.kmusic.R;
import com.quavovo.hsing.SocialTest;

import org.junit.Test;

import standin.server.SocialState;
import standin.server.State;

/** C20: the events list, from the song circle's header, opens an event's page. */
public class EventsJobTest extends SocialTest {

    @Test
    public void listsEventsAndOpensOne() throws Exception {
        State.Account ann = account("+886-911000001", "secret1", "Ann");
        banner(3, 0, "Summer contest", server.url("", "/events/summer.html"));
        banner(5, 2, "A circle banner", "");
        openTab(ann, R.string.main_tab_song_friends);
        await(() -> host.find(R.id.item_fragment_discover2_activity_ll) != null);
        host.tap(R.id.item_fragment_discover2_activity_ll);
        waitFor(ActivityActivity.class);
        await(() -> host.find("Summer contest") != null);
        assertNull(host.find("A circle banner"));

        host.tap("Summer contest");
        ActivityWebActivity page = waitFor(ActivityWebActivity.class);
        assertEquals(server.url("", "/events/summer.html"), page.getIntent().getStringExtra("base_webview_url"));
    }

    private void banner(int kind, int type, String name, String link) {
        SocialState.Banner banner = new SocialState.Banner();
        banner.id = server.state.social.nextId++;
        banner.kind = kind;
        banner.type = type;
        banner.name = name;
        banner.link = link;
        server.state.social.banners.add(banner);
    }
}
