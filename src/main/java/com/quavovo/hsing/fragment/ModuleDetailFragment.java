/*
 * Shows the songs of one recommendation module in the song list inherited from
 * BaseSongListFragment; the module is picked by a position passed in the arguments. onCreate
 * subscribes to events 514 and 515, shows the loading dialog and dispatches a RecommendLoader for
 * 515 with that position. A 515 result that is a miss, or a hit with no songs, leads to a 514
 * request when the network is connected. Pull-to-refresh and a tap on the no-data view dispatch
 * 514 in the same way. onEvent fills songs from either result, and onDestroy removes the
 * subscription.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.cache.RecommendLoader;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.RecomModule;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

public class ModuleDetailFragment extends BaseSongListFragment implements View.OnClickListener {
    private int modulePosition;
    private LoadingDialog loadingDialog;

    /**
     * The position travels in the arguments under "module_position", which onCreate reads back;
     * fragment arguments are kept by the framework when the fragment is re-created.
     */
    public static ModuleDetailFragment newInstance(int modulePosition) {
        Bundle args = new Bundle();
        args.putInt("module_position", modulePosition);
        ModuleDetailFragment fragment = new ModuleDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        modulePosition = args.getInt("module_position");
        loadingDialog = new LoadingDialog(getActivity());
        // Subscribing comes before the first dispatch, so the 515 result has a listener when it
        // arrives.
        EventDispatcher.getInstance().subscribe(this, 514, 515);
        if (loadingDialog != null)
            loadingDialog.show();
        // Only this first load uses id 515; every later load, whatever starts it, dispatches 514.
        new RecommendLoader(515, modulePosition).dispatch();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noDataView.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Without a connection nothing is dispatched: the no-data view shows the failure state and
        // a toast tells the user the network is unavailable.
        if (NetworkUtils.isNetworkConnected()) {
            showLoading();
            new RecommendLoader(514, modulePosition).dispatch();

        } else {
            noDataView.showLoadFailed();
            ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        }
    }

    @Override
    public void onSimple() {

    }

    @Override
    public void onDestroy() {
        EventDispatcher.getInstance().unsubscribe(this);
        super.onDestroy();
    }

    @Override
    public void onEvent(EventDispatcher.Event event) {
        if (event.id == 514) {
            // The refresh spinner stops on every 514 result. A miss with no flag (the cache read
            // while the request runs) leaves the loading dialog showing.
            stopRefreshing();
            // A hit replaces the whole list with the module's songs and turns load-more off each
            // time.
            if (event.cacheHit) {
                hideLoading();
                RecomModule recomModule = (RecomModule) event.response;
                songs.clear();
                songs.addAll(recomModule.getSongList());
                adapter.setLoadMoreEnabled(false);
                adapter.notifyDataSetChanged();
            } else {
                // Only netInvalid among the three flags adds a toast; the song list keeps what it
                // had.
                if (event.netInvalid || event.success || event.parseError) {
                    hideLoading();
                }
                if (event.netInvalid) {
                    ToastUtils.show(getActivity(), R.string.net_is_invalid_tip);
                }
            }
        }
        if (event.id == 515) {
            if (event.cacheHit) {
                hideLoading();
                RecomModule recomModule = (RecomModule) event.response;
                songs.clear();
                ArrayList<SongFriendsCircleItem> tmpSongs = recomModule.getSongList();
                songs.addAll(tmpSongs);
                adapter.setLoadMoreEnabled(false);
                adapter.notifyDataSetChanged();
                // A hit can still be empty: with 0 songs and a connection, the dialog is shown
                // again and 514 is requested; without a connection, the failure view and toast
                // appear.
                if (tmpSongs.isEmpty()) {
                    if (NetworkUtils.isNetworkConnected()) {
                        showLoading();
                        new RecommendLoader(514, modulePosition).dispatch();

                    } else {
                        noDataView.showLoadFailed();
                        ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                    }
                }

            } else {
                // On a miss, the dialog shown in onCreate stays open for the 514 result to close;
                // it is dismissed here only when there is no connection to request with.
                if (NetworkUtils.isNetworkConnected()) {
                    new RecommendLoader(514, modulePosition).dispatch();
                } else {
                    hideLoading();
                    noDataView.showLoadFailed();
                    ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                }
            }
        }
    }

    private void showLoading() {
        if (loadingDialog != null)
            loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * Hides the no-data view first, so it reappears only if the connection check fails.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_data_root_layout:
                noDataView.hide();
                if (NetworkUtils.isNetworkConnected()) {
                    showLoading();
                    new RecommendLoader(514, modulePosition).dispatch();
                } else {
                    noDataView.showLoadFailed();
                    ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                }
                break;
        }
    }
}
