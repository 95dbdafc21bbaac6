/*
 * Shows a game page in a WebView whose action button label follows a download state. State 0 to 3
 * maps to download, downloading, install and launch; it comes from the intent and then from event
 * 9103, and is pushed into the page through a JavaScript call. Links starting with "gameid:" are
 * turned into a 9102 event carrying the parsed id.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;

import com.km.kmusic.R;
import com.quavovo.hsing.event.EventDispatcher;

public class GameWebActivity extends BaseWebViewActivity implements EventDispatcher.EventListener{

    /**
     * Starts from the EXTRA_STATE extra, defaulting to 0 (download), and is replaced by each 9103
     * payload.
     */
    private int downloadState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unsubscribe in onDestroy, so events stop once the page is closed.
        EventDispatcher.getInstance().subscribe(this, 9103);
        downloadState = getIntent().getIntExtra("EXTRA_STATE", 0);
    }

    @Override
    protected void onDestroy() {
        EventDispatcher.getInstance().unsubscribe(this);
        super.onDestroy();
    }

    private void updateButtonText() {
        String text = "";
        // A state outside 0 to 3 leaves the label as an empty string.
        switch (downloadState) {
            case 0:
                text = getString(R.string.download);
                break;
            case 1:
                text = getString(R.string.downloading);
                break;
            case 2:
                text = getString(R.string.install);
                break;
            case 3:
                text = getString(R.string.launch);
                break;
        }
        // The label is placed inside a single-quoted JavaScript string and run in the current
        // page.
        String js = "javascript:setButtonValue('" + text + "')";
        webView.loadUrl(js);
    }

    @Override
    protected void handleUrl(String url) {
        if (url.startsWith("gameid:")) {
            // "gameid: 42" becomes "42" after the prefix is cut and trimmed, and is posted as
            // Integer 42.
            String temp = url.substring("gameid:".length()).trim();
            EventDispatcher.Event evt = new EventDispatcher.Event(9102);
            evt.payload = Integer.valueOf(temp);
            EventDispatcher.getInstance().post(evt);
        } else {
            super.handleUrl(url);
        }
    }

    @Override
    protected void onPageLoaded(String url) {
        super.onPageLoaded(url);
        // Only the page at this activity's main url gets the label; other loaded pages are left
        // alone.
        if (url.equals(this.url)) {
            updateButtonText();
        }
    }

    @Override
    public void onEvent(EventDispatcher.Event event) {
        switch (event.id) {
            case 9103:
                // The payload must be an Integer, because the cast would fail on anything else.
                downloadState = (Integer) event.payload;
                updateButtonText();
                break;
            default:
                break;
        }

    }
}
