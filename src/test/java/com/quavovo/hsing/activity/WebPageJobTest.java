package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;
import com.quavovo.hsing.utils.ApiUrls;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;

/**
 * W1: a web page screen from the Me tab: its placeholders filled in, the page's calls into the app
 * (copy, paste into the page, report done) and its links into the app (a user, the wallet) or out of it.
 */
public class WebPageJobTest extends AppTest {

    @Test
    public void fillsThePageUrlAndAnswersThePagesCallsAndLinks() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        State.Account bob = account("+886-922345678", "secret", "Bob");
        logIn(ann, "secret");
        String me = app.getString(R.string.main_tab_me);
        host.runUntil(() -> host.find(me) != null, 10000);
        host.tap(me);
        host.tap(R.id.fragment_me_bean_ll);
        BaseWebViewActivity tasks = waitFor(BaseWebViewActivity.class);
        assertEquals(ApiUrls.taskUrl.replace("#TOKEN#", ann.token).replace("#ID#", String.valueOf(ann.uid)), tasks.url);

        // The page copies a code, then asks for the clipboard back.
        BaseWebViewActivity.JsBridge page = bridge(tasks.webView);
        host.fromPage(() -> page.onCopyComplete("HSING-42"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HSING-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        host.runUntil(() -> app.getString(R.string.copied).equals(toast()), 5000);
        assertEquals(app.getString(R.string.copied), toast());
        host.fromPage(page::onPostComplete);
        host.runUntil(() -> "javascript:post('HSING-42')".equals(shadowOf(tasks.webView).getLastLoadedUrl()), 5000);
        assertEquals("javascript:post('HSING-42')", shadowOf(tasks.webView).getLastLoadedUrl());

        // A link to a user opens the user's space; reporting the user there opens the report page,
        // which closes itself when the page says the report is done.
        link(tasks.webView, "uid:" + bob.uid);
        UserSpaceActivity space = waitFor(UserSpaceActivity.class);
        assertEquals(bob.uid, space.uid);
        host.tapMenu(R.id.user_space_menu_more);
        String reportUser = app.getString(R.string.report_complain);
        host.runUntil(() -> host.find(reportUser) != null, 5000);
        host.tap(reportUser);
        BaseWebViewActivity report = waitFor(BaseWebViewActivity.class);
        assertEquals(ApiUrls.reportReasonUrl.replace("#TOKEN#", ann.token).replace("#UID#", String.valueOf(bob.uid))
                .replace("#SID#", "0"), report.url);
        BaseWebViewActivity.JsBridge reportPage = bridge(report.webView);
        host.fromPage(() -> reportPage.onReportComplete(true));
        waitFor(UserSpaceActivity.class);
        host.runUntil(() -> ShadowToast.showedToast(app.getString(R.string.thx_for_report_complain)), 5000);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.thx_for_report_complain)));
        host.back();

        // A link to another site opens in the phone's browser, away from the page's bridge.
        waitFor(BaseWebViewActivity.class);
        link(tasks.webView, "http://other.example/win");
        assertTrue(host.browsed.contains(Uri.parse("http://other.example/win")));

        // The wallet link opens the wallet in place of the page.
        link(tasks.webView, "wallet://");
        waitFor(WalletActivity.class);
        assertTrue(tasks.isFinishing() || tasks.isDestroyed());
    }

    private static BaseWebViewActivity.JsBridge bridge(WebView webView) {
        return (BaseWebViewActivity.JsBridge) shadowOf(webView).getJavascriptInterface("JSInterface");
    }

    /** A link on the page: the web view asks the app's client before it loads it. */
    private void link(WebView webView, String url) {
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        host.step();
    }
}
