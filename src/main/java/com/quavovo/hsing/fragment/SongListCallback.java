package com.quavovo.hsing.fragment;

import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.ToastUtils;

import java.io.File;

import org.apache.http.Header;

/**
 * Delivers list responses back to the owning fragment and reads its paging fields directly.
 */
class SongListCallback extends HttpHelper2.ResponseHandler {
    final SongListFragment owner;

    SongListCallback(SongListFragment owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void onSuccessResult(int statusCode, Header[] headers, byte[] body) {
        // The response is dropped if the owner is no longer attached to a live activity.
        if (owner.getActivity() == null || owner.getActivity().isFinishing() || owner.isDetached()) {
            return;
        }
        String data = new String(body);
        // for cache songs
        if(owner.showSongs(data) && owner.startOffset == 20) {
            // startOffset 20 means this is the first page. Once it lists, it has replaced any
            // cached songs shown, and it overwrites the cache file; an error answer keeps both.
            File file = new File(owner.getCachePath());
            FileUtils.writeLine(file, data, false);
        }
    }
    
    @Override
    public void onFailureResult(int statusCode, Header[] headers, byte[] body, Throwable throwable) {
        if (owner.getActivity() == null || owner.getActivity().isFinishing() || owner.isDetached()) {
            return;
        }
        owner.loadingView.hide();
        owner.loadingView.setVisibility(View.GONE);
        ToastUtils.show(owner.getActivity(), R.string.net_is_invalid_tip);
        // A first-page failure with nothing listed resets to offset 0 and shows load-failed. With
        // cached songs on screen, or on a later page, it shows as a load-more failure; the offset
        // is kept for cached songs, and a later page steps back so a retry requests it again.
        if (owner.startOffset <= 20 && (!owner.hasCache || owner.songs.size() <= 0)) {
            if (owner.startOffset == 20) {
                owner.startOffset = 0;
                owner.songs.clear();
                owner.noDataView.showLoadFailed();
                owner.adapter.notifyDataSetChanged();
            }
        } else {
            if (owner.startOffset > 20) {
                owner.startOffset -= 20;
            }
            owner.adapter.showLoadError();
            owner.adapter.notifyDataSetChanged();
        }
    }
}
