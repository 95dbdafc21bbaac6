/*
 * Song list built on BaseSongListFragment for events 507 and 508: onCreateView passes them to
 * setEventIds and subscribes to them, then inflates the shared recommend layout.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.kmusic.R;
import com.quavovo.hsing.event.EventDispatcher;

public class RecommendTwoFragment extends BaseSongListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setEventIds(507,508);
        EventDispatcher.getInstance().subscribe(this, 507, 508);
        View rootView = inflater.inflate(R.layout.fragment_recommend, container, false);

        return rootView;
    }

}
