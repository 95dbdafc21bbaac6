/*
 * Receives the result of a Facebook login started by FbLoginClickListener. It stores the id, token
 * and name on FindFBFragment, then starts binding that account to the current app user through
 * FriendsUtils while a binding progress dialog is shown.
 */
package com.quavovo.hsing.fragment;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.FacebookLoginHelper;
import com.quavovo.hsing.utils.FriendsUtils;
import com.quavovo.hsing.views.LoadingDialog2;

class FbLoginCallback implements FacebookLoginHelper.LoginCallback {
    final FbLoginClickListener listener;

    FbLoginCallback(FbLoginClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLogin(String fbId, String fbToken, String fbName) {
        // Does nothing when the fragment's activity is gone or finishing, or when the fragment is
        // detached.
        if (listener.fragment.getActivity() == null || listener.fragment.getActivity().isFinishing() || listener.fragment.isDetached()) {
            return;
        }
        // Replaces the loading dialog opened by the click with one that shows binding progress.
        LoadingDialog2.dismiss();
        listener.fragment.fbId = fbId;
        listener.fragment.fbToken = fbToken;
        listener.fragment.fbName = fbName;
        LoadingDialog2.show(listener.fragment.getActivity(), R.string.binding);
        FriendsUtils.bindFacebookAsync(HSingApplication.getInstance().getUid(), HSingApplication.getInstance().getToken(), listener.fragment.fbId, listener.fragment.fbName, listener.fragment.fbToken);
    }
}
