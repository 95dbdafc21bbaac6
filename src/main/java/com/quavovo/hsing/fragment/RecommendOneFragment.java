/*
 * Song list that reuses BaseSongListFragment and only sets its events: onCreateView passes 503 and
 * 504 to setEventIds and subscribes to the same pair, then inflates the shared recommend layout.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.kmusic.R;
import com.quavovo.hsing.event.EventDispatcher;

public class RecommendOneFragment extends BaseSongListFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setEventIds(503, 504);
        EventDispatcher.getInstance().subscribe(this, 503, 504);
        View rootView = inflater.inflate(R.layout.fragment_recommend, container, false);


        return rootView;
    }

}
