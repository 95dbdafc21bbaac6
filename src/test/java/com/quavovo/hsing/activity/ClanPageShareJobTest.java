/*
 * Ann, a member of the clan Larks, opens its page from the home screen. The page URL must be the
 * clan template with Ann's token, uid and the clan's fid filled in. The test then calls the page's
 * JavaScript bridge, shareFamily, as the page's script would, and picks a different share target
 * each time. Copy link puts the link on the clipboard and records a share of type 5, and Facebook
 * posts and records type 1. WeChat, LINE and Zalo each show their "not installed" toast and record
 * nothing, so the server's share count ends at two.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;
import com.quavovo.hsing.utils.ApiUrls;

import org.junit.Test;

import standin.server.MessageState;
import standin.server.State;
import standin.server.WebState;

/**
 * W2 and W5: a clan's page, opened from the home page, offers its share menu when the page asks:
 * copy link and Facebook are reported to the server; WeChat, LINE and Zalo aren't on the device.
 */
public class ClanPageShareJobTest extends ImTest {

    @Test
    public void sharesTheClanPageThroughItsMenu() throws Exception {
        State.Account ann = me();
        MessageState.Clan larks = clan("Larks", account("+886-922222222", "x", "Bob").uid, ann.uid);
        logIn(ann);
        // The clan is further down the home page, so scrollHome keeps scrolling until its name is
        // found.
        scrollHome(() -> host.find("Larks") != null);
        host.tap("Larks");
        ActivityWebActivity page = waitFor(ActivityWebActivity.class);
        // Each of the three placeholders in the template must be replaced, and a leftover one
        // would make the URLs differ.
        assertEquals(ApiUrls.familyHomePageUrl.replace("#TOKEN#", ann.token).replace("#UID#", String.valueOf(ann.uid))
                .replace("#FID#", String.valueOf(larks.fid)), page.url);
        // This is the object registered on the WebView under "JSInterface", the same one the
        // page's script calls.
        BaseWebViewActivity.JsBridge script = (BaseWebViewActivity.JsBridge) org.robolectric.Shadows.shadowOf(page.webView)
                .getJavascriptInterface("JSInterface");
        // The shared link is the clan's public page with its fid, not the tokenised URL the page
        // was loaded from.
        String link = server.url("family", "/html/family/home_page.html?fid=" + larks.fid);

        // host.fromPage makes the call the way the page's script would, instead of calling
        // straight from the test thread.
        host.fromPage(() -> script.shareFamily(link));
        tapWhenShown(app.getString(R.string.copy_link));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(host.runUntil(() -> server.state.web.shares.size() == 1, 10000));
        assertShare(ann, link, 5, server.state.web.shares.get(0));

        host.fromPage(() -> script.shareFamily(link));
        tapWhenShown(app.getString(R.string.facebook));
        tapWhenShown("Post");
        // After posting, the Facebook flow returns to the clan page, so the success toast and the
        // server report are awaited there.
        waitFor(ActivityWebActivity.class);
        assertTrue(host.runUntil(() -> toastSays(app.getString(R.string.share_success)), 10000));
        assertTrue(host.runUntil(() -> server.state.web.shares.size() == 2, 10000));
        assertShare(ann, link, 1, server.state.web.shares.get(1));

        int[] names = {R.string.weixin_friends, R.string.line, R.string.zalo};
        int[] answers = {R.string.open_wx_fail, R.string.line_uninstalled, R.string.zalo_uninstalled};
        // names[i] is paired with answers[i], and the expected text is also the assertion message,
        // so a failure names the target that went wrong.
        for (int i = 0; i < names.length; i++) {
            host.fromPage(() -> script.shareFamily(link));
            tapWhenShown(app.getString(names[i]));
            String answer = app.getString(answers[i]);
            assertTrue(answer, host.runUntil(() -> toastSays(answer), 10000));
        }
        // Gives any late report a second to arrive, so the count of two also shows the three
        // failed targets reported nothing.
        host.run(1000);
        assertEquals(2, server.state.web.shares.size());
    }

    private static void assertShare(State.Account who, String url, int type, WebState.Share share) {
        assertEquals(who.uid, share.uid);
        assertEquals(url, share.url);
        assertEquals(type, share.type);
    }
}
