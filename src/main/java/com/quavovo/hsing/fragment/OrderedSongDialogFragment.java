/*
 * Dialog listing the mic queue that KMicJNI holds. onActivityCreated registers with
 * KMicEventDispatcher, builds the views and the handler, then asks KMicJNI to sync. The
 * item-added, queue-ready and item-report callbacks become handler messages 1, 2 and 3; these run
 * on the thread that created the handler, where loadOrderedSongs copies KMicJNI.getMicItems() into
 * songs. The handler is null before initViews and after onDestroy, and each callback that posts
 * checks it first. A tap on the order-sing layout goes to the OnOrderSingListener set by the host.
 */
package com.quavovo.hsing.fragment;

import JNI.pack.KMicJNI;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.km.kmusic.R;
import com.quavovo.hsing.adapter.KRoomOrderAdapter;
import com.quavovo.hsing.event.KMicEventDispatcher;
import com.quavovo.hsing.event.KMicListener;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderedSongDialogFragment extends DialogFragment implements Handler.Callback, View.OnClickListener, KMicListener {
    private RecyclerView recyclerView;
    private KRoomOrderAdapter adapter;
    private List<KMicItem> songs;
    private NoDataView2 noDataView;
    private LinearLayout orderSingLayout;
    private OnOrderSingListener orderListener;

    public interface OnOrderSingListener {
        void onOrderSing();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        orderListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ordered_song, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is added before initViews creates the handler, so a callback in between is
        // dropped; syncOrderList runs last, after the handler exists.
        KMicEventDispatcher.getInstance().addListener(this);
        initViews();
        syncOrderList();
    }


    private void initViews() {
        handler = new Handler(this);
        songs = new ArrayList<KMicItem>();
        recyclerView = (RecyclerView) getView().findViewById(R.id.ordered_recycler_view);
        adapter = new KRoomOrderAdapter(songs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        noDataView = (NoDataView2) getView().findViewById(R.id.noDataView);
        orderSingLayout = (LinearLayout) getView().findViewById(R.id.order_sing_layout);
        orderSingLayout.setOnClickListener(this);
    }

    private void syncOrderList() {
        KMicJNI.syncList();
    }

    /**
     * A null list from KMicJNI counts as empty: songs is cleared either way and the adapter is
     * notified. An empty list then shows the no-one-on-mic text, while a non-empty one hides the
     * view with GONE.
     */
    private void loadOrderedSongs() {
        List<KMicItem> orderedList;
        orderedList = KMicJNI.getMicItems();
        songs.clear();
        if (orderedList != null) {
            songs.addAll(orderedList);
        }
        adapter.notifyDataSetChanged();
        if (songs.size() == 0) {
            noDataView.setNoDataText(R.string.no_one_with_microphone);
            noDataView.showNoData();
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Removing the listener and pending messages, then nulling the handler, makes any later
        // callback post nothing.
        super.onDestroy();
        KMicEventDispatcher.getInstance().removeListener(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
    private Handler handler;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_sing_layout:
                orderListener.onOrderSing();
                break;
        }
    }

    @Override
    public void onModeChanged(int i) {

    }

    @Override
    public void onItemAdded(KMicItem item, int i) {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onUserRemoved(int i) {

    }

    @Override
    public void onQueueListReady() {
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onItemMoved(int i, int i1, int i2) {

    }

    @Override
    public void onItemUpdated(int i, int i1) {

    }

    @Override
    public void onQueuePause() {


    }

    @Override
    public void onQueueResume() {

    }

    @Override
    public void onQueueStop() {

    }

    @Override
    public void onItemReport(int mine) {
        if (handler != null) {
            // The report value travels as arg1 for the comparison in handleMessage.
            Message msg = Message.obtain(handler, 3, mine, 0);
            msg.sendToTarget();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false here skips view work once the activity is gone or finishing, or the
        // fragment is detached.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return false;
        }

        switch (msg.what) {
            case 1:
                loadOrderedSongs();
                break;
            case 2:
                loadOrderedSongs();
                break;
            case 3:
                loadOrderedSongs();
                // Only a report whose value equals the adapter's pending remove id closes
                // LoadingDialog2 and shows the deleted toast; e.g. pending 7 and arg1 7 match,
                // while arg1 8 only reloads.
                if (adapter.getPendingRemoveId() == msg.arg1) {
                    LoadingDialog2.dismiss();
                    ToastUtils.show(getActivity(), R.string.has_delete);
                }
                break;
        }
        return true;
    }

    /**
     * Cleared in onDetach, so the host sets it again after each attach.
     */
    public void setOrderListener(OnOrderSingListener orderListener) {
        this.orderListener = orderListener;
    }
}
