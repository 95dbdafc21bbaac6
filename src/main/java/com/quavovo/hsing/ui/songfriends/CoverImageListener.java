package com.quavovo.hsing.ui.songfriends;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Only a success callback with a non-null bitmap updates the popup's cover. Start, failure and b
 * leave the placeholder in place.
 */
class CoverImageListener implements com.c.a.b.f.a_2 {
    final SongSharePopup owner;

    CoverImageListener(SongSharePopup popup) {
        owner = popup;
    }

    @Override
    public void a(String s, View view) {
    }

    @Override
    public void a(String s, View view, com.c.a.b.a.b_2 failReason) {
    }

    @Override
    public void a(String s, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            owner.coverBitmap = loadedImage;
        }
    }

    @Override
    public void b(String s, View view) {
    }
}
