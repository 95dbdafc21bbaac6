package com.quavovo.hsing.ui.songfriends;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Only a success callback with a non-null bitmap updates the popup's cover. Start, failure and cancel
 * leave the placeholder in place.
 */
class CoverImageListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    final SongSharePopup owner;

    CoverImageListener(SongSharePopup popup) {
        owner = popup;
    }

    @Override
    public void onLoadingStarted(String s, View view) {
    }

    @Override
    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            owner.coverBitmap = loadedImage;
        }
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
    }
}
