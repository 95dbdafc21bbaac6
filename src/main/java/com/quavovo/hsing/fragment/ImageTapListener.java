/*
 * Forwards a tap on the PhotoView to the host activity's onClick. ImageDetailFragment attaches it
 * only when the activity implements View.OnClickListener.
 */
package com.quavovo.hsing.fragment;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

class ImageTapListener implements PhotoViewAttacher.OnViewTapListener {
    final ImageDetailFragment fragment;

    ImageTapListener(ImageDetailFragment imageDetailFragment) {
        fragment = imageDetailFragment;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        ((View.OnClickListener) fragment.getActivity()).onClick(view);
    }
}
