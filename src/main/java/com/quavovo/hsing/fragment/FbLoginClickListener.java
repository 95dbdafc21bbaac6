/*
 * Login button handler that shows a loading dialog and, on the first click, creates the fragment's
 * FacebookLoginHelper, starts its token tracker and attaches FbLoginCallback; it then starts login
 * from the fragment.
 */
package com.quavovo.hsing.fragment;

import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.FacebookLoginHelper;
import com.quavovo.hsing.views.LoadingDialog2;

class FbLoginClickListener implements View.OnClickListener {
    final FindFBFragment fragment;

    FbLoginClickListener(FindFBFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        LoadingDialog2.show(fragment.getActivity(), R.string.loading);
        // The helper is created once and kept on the fragment, so later clicks reuse the same
        // tracker and callback.
        if (fragment.fbTracker == null) {
            fragment.fbTracker = new FacebookLoginHelper();
            fragment.fbTracker.getTokenTracker().startTracking();
            fragment.fbTracker.setCallback(new FbLoginCallback(this));

        }
        fragment.fbTracker.login(fragment);
    }
}
