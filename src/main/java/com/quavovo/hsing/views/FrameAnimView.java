/*
 * Frame layout that creates one wrap-content ImageView centred in itself; callers swap the
 * countdown images on the view that getImageView returns.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Holds the centred image that the recording screen's 3-2-1 countdown steps through.
 */
public class FrameAnimView extends FrameLayout {

    private ImageView imageView;

    public FrameAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built in code, so the layout that uses this view needs no children for it.
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public ImageView getImageView() {
        return imageView;
    }
}
