/*
 * Recommended song grid. It uses event id 509 for the cached first page and 510 for the network
 * load, and subscribes to both before BaseSongListFragment starts loading in onActivityCreated.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.kmusic.R;
import com.quavovo.hsing.event.EventDispatcher;

public class RecommendFragment extends BaseSongListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setEventIds(509, 510);
        EventDispatcher.getInstance().subscribe(this, 509, 510);
        return inflater.inflate(R.layout.fragment_recommend, container, false);
    }

}
