/*
 * Retries the album load: it hides the no-data view, shows the loading view and requests offset 0
 * with 18 photos for the fragment's user.
 */
package com.quavovo.hsing.fragment;

import android.view.View;

import com.quavovo.hsing.cache.AlbumPhotoRequest;

class AlbumRetryClickListener implements View.OnClickListener {
    final UserAlbumFragment fragment;

    AlbumRetryClickListener(UserAlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.noDataView.hide();
        fragment.showLoading();
        AlbumPhotoRequest reqDate = new AlbumPhotoRequest(fragment.user.uid, 0, 18);
        reqDate.execute();
    }
}
