/*
 * Logs in and opens the song library from the centre button. It checks that the hot and new tabs
 * both list the server's accompaniments and that the hot list is written to a cache file in the
 * download directory. The server's act:HotMusic handler is then replaced with a 500 failure and
 * the library is reopened. The cached songs must stay on screen, and the cache file's text must be
 * unchanged.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.utils.FileUtils;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.server.StandInServer;

/** S1: the centre button opens the song library, whose tabs list the server's accompaniments. */
public class BrowseSongsJobTest extends AppTest {

    @Test
    public void centreButtonListsHotAndNewSongs() throws Exception {
        logIn(account("+886-912000001", "secret1", "Ann"), "secret1");
        host.tap(R.id.main_sing_btn);
        waitFor(HotMusicActivity.class);
        host.runUntil(() -> host.find("Morning Tones") != null, 20000);
        assertNotNull(host.find("Evening Tones"));
        // The entry for singing without accompaniment must not be part of this list.
        assertNull(host.find("Sing without accompaniment"));
        // A non-empty cache file shows the hot list was saved after loading, which the error case
        // below relies on.
        assertTrue(new File(FileUtils.getDownloadDir(), "sing_hot_song").length() > 0);

        host.tap(app.getString(R.string.new_song));
        host.runUntil(() -> host.find("Evening Tones") != null, 20000);
        assertNotNull(host.find("Morning Tones"));

        // The server answering with an error keeps the cached songs on screen and in the cache.
        File cache = new File(FileUtils.getDownloadDir(), "sing_hot_song");
        String cached = FileUtils.readFileToString(cache);
        AtomicBoolean asked = new AtomicBoolean();
        // The handler stays in place for the rest of the test. asked records that the app did send
        // the request, so the checks below are not passing merely because no request was made.
        server.on("act:HotMusic", r -> {
            asked.set(true);
            return StandInServer.fail(500, "busy");
        });
        host.back();
        host.tap(R.id.main_sing_btn);
        waitFor(HotMusicActivity.class);
        // runUntil returns whether its condition came true within the time, so this asserts that
        // the request reached the server.
        assertTrue(host.runUntil(asked::get, 10000));
        // The condition "song gone" must stay false for the full 3 seconds, which shows the failed
        // request did not clear the list.
        assertFalse(host.runUntil(() -> host.find("Morning Tones") == null, 3000));
        assertEquals(cached, FileUtils.readFileToString(cache));
    }
}
