/*
 * Opens the web screen behind the Me tab's bean row and calls its chrome client's file chooser
 * directly, with a callback that records each answer in order. Choosing the album returns one URI
 * to a non-empty file. Cancelling returns an empty array.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.km.kmusic.R;
import com.quavovo.hsing.AppTest;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.server.State;

/** W1's file input: the page gets the picture picked from the gallery and cropped, or none when the user cancels. */
public class WebFileChoiceTest extends AppTest {

    @Test
    public void givesThePageThePickedAndCroppedPictureOrNone() throws Exception {
        State.Account ann = account("+886-912345678", "secret", "Ann");
        logIn(ann, "secret");
        String me = app.getString(R.string.main_tab_me);
        host.runUntil(() -> host.find(me) != null, 10000);
        host.tap(me);
        host.tap(R.id.fragment_me_bean_ll);
        WebView web = waitFor(BaseWebViewActivity.class).webView;

        List<Uri[]> answers = new ArrayList<Uri[]>();
        // Each callback call appends its array, so answers.get(n) is the result of the n-th
        // chooser call.
        ValueCallback<Uri[]> input = answers::add;
        String album = app.getString(R.string.select_from_album);
        // Returning true means the client takes the request and will answer through the callback.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, input, null));
        host.runUntil(() -> host.find(album) != null, 5000);
        host.tap(album);
        host.runUntil(() -> !answers.isEmpty(), 10000);
        assertEquals(1, answers.get(0).length);
        // The URI's path is read as a local file, and a non-zero length shows that the cropped
        // picture was written.
        assertTrue(new File(answers.get(0)[0].getPath()).length() > 0);

        String cancel = app.getString(R.string.cancel);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, input, null);
        host.runUntil(() -> host.find(cancel) != null, 5000);
        host.tap(cancel);
        host.runUntil(() -> answers.size() == 2, 5000);
        // A cancel answers with an empty array, not null, so the page's input gets released.
        assertEquals(0, answers.get(1).length);
    }
}
