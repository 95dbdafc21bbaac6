/*
 * Facebook share callback for FindFBFragment that shows a toast for an invite success or failure;
 * a cancelled share shows nothing.
 */
package com.quavovo.hsing.fragment;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.km.kmusic.R;
import com.quavovo.hsing.views.ToastUtils;

class FbShareCallback implements FacebookCallback<Sharer.Result> {
    final FindFBFragment fragment;

    FbShareCallback(FindFBFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException e) {
        ToastUtils.show(fragment.getActivity(), R.string.invite_fail);
    }

    /**
     * onSuccess delegates here, so the success toast is changed in this one method.
     */
    public void onShareSuccess(Sharer.Result result) {
        ToastUtils.show(fragment.getActivity(), R.string.invite_success);
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        onShareSuccess(result);
    }
}
