/*
 * Keeps a bitmap ready for sharing on the web activity while an image loads. The launcher icon is
 * set at start, on failure and on cancel, and the loaded image replaces it on success.
 */
package com.quavovo.hsing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.km.kmusic.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class WebImageLoadListener implements ImageLoadingListener {

    final ActivityWebActivity activity;

    WebImageLoadListener(ActivityWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Setting the icon first means a share made before loading ends still has a picture.
        activity.shareBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null result keeps the icon set at start.
        if (loadedImage != null) {
            activity.shareBitmap = loadedImage;
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        activity.shareBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        activity.shareBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
    }
}
