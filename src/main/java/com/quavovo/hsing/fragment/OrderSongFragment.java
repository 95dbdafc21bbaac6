/*
 * Lists songs from the local song database, newest first, with live download progress merged in
 * from the download manager. Database rows in download state 2 that the manager no longer lists
 * are deleted as they are loaded. onActivityCreated finds the views, builds the adapter and then
 * loads, and every time the page becomes visible it loads again. A tap on a row opens a
 * confirmation dialog whose positive button passes the fragment and song to SongDeleteListener.
 * The songs list is shared with the adapter and refilled in place.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.SongListAdapter;
import com.quavovo.hsing.database.SongDao;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingTextView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.Iterator;

public class OrderSongFragment extends Fragment implements OnIntPairListener {
    private RecyclerView recyclerView;
    private NoDataView2 noDataView;
    private LoadingTextView loadingView;
    /**
     * This is the list passed to the SongListAdapter constructor; loadSongs clears and refills
     * this same object instead of assigning a new list.
     */
    ArrayList<Song> songs;
    SongListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_order_song, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initAdapter and loadSongs use the views found by initViews, and loadSongs
        // fills the songs list that initAdapter creates.
        initViews();
        initAdapter();
        loadSongs();
    }

    public void initViews() {
        recyclerView = (RecyclerView)getView().findViewById(R.id.recycler_view);
        noDataView = (NoDataView2)getView().findViewById(R.id.noDataView);
        noDataView.setNoDataText(HSingApplication.getInstance().getResources()
                .getString(R.string.no_order_song));
        loadingView = (LoadingTextView)getView().findViewById(R.id.loading_text);
        loadingView.setImageSrc(R.drawable.loading);
    }

    public void initAdapter() {
        songs = new ArrayList<>();
        // This fragment is passed as the OnIntPairListener, and its onIntPair handles taps on
        // rows.
        adapter =
                new SongListAdapter(getActivity(), songs, this, 6);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter is not attached here; loadSongs attaches it once the list has been filled.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
    }

    /**
     * Runs synchronously on the calling thread: it reads both sources, prunes stale rows, refills
     * songs, updates the empty view and reattaches the adapter.
     */
    public void loadSongs() {
        // These null checks allow setUserVisibleHint to call this before onActivityCreated has
        // found the views.
        if (loadingView != null) {
            loadingView.show();
        }
        ArrayList<Song> downingSongs =
                SongDownloadManager.getInstance().getDownloadedSongs();
        ArrayList<Song> dbSongs =
                SongDao.getInstance(HSingApplication.getInstance()).getSongsDescending();
        // Songs in state 2 that the download manager no longer lists are removed from the database
        ArrayList<Song> deletingSongs = new ArrayList<>();
        Iterator<Song> it = dbSongs.iterator();
        int downingCount = downingSongs.size();
        while (it.hasNext()) {
            Song song = it.next();
            if (song.getDownloadState() == 2) {
                boolean hasFound = false;
                // The match is a linear search by song id, and the first match supplies the
                // progress. Example: three state-2 songs in the database and a manager listing
                // only id 7 give id 7 fresh progress, and the other two are queued for deletion.
                for (int i = 0; i < downingCount; i++) {
                    Song downingSong = downingSongs.get(i);
                    if (downingSong.getSongId() == song.getSongId()) {
                        hasFound = true;
                        song.setDownloadProgress(downingSong.getDownloadProgress());
                        break;
                    }
                }
                if (!hasFound) {
                    deletingSongs.add(song);
                }
            }
        }
        // Removal waits until after the loop so the iterator in use is never changed underneath
        // it.
        dbSongs.removeAll(deletingSongs);
        int size = deletingSongs.size();
        for (int i = 0; i < size; i++) {
            // Each stale row is deleted by its song id together with its owner uid.
            SongDao.getInstance(HSingApplication.getInstance())
                    .deleteSong(deletingSongs.get(i).getSongId(), deletingSongs.get(i).getBelongUid());
        }
        // songs is still null if this runs before initAdapter. The database pruning above happens
        // anyway.
        if (songs != null) {
            songs.clear();
            songs.addAll(dbSongs);
        }
        updateEmptyView();
        if (recyclerView != null) {
            // Setting the adapter again makes the RecyclerView rebuild its rows from the refilled
            // list; nothing else notifies it of the change.
            recyclerView.setAdapter(adapter);
        }
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.release();
    }

    @Override
    public void onIntPair(int arg1, int position) {
        // The row is fetched before the view id is checked, so position must be valid for songs
        // whatever the id.
        Song mSong = songs.get(position);
        switch (arg1) {
            // Only taps on the row's total_rlayout view act; other view ids are ignored.
            case R.id.total_rlayout:
                confirmDelete(mSong);
                break;
        }
    }

    /**
     * Builds a new centered dialog on each call, with the song's name in the message. Cancel only
     * closes it, and OK hands the fragment and song to SongDeleteListener.
     */
    public void confirmDelete(final Song song) {
        ConfirmDialog deleteDialog = new ConfirmDialog(getActivity());
        deleteDialog.setGravity(Gravity.CENTER);
        deleteDialog.setMessage(String.format(
                HSingApplication.getInstance().getResources().getString(R.string.delete_song_name_s),
                song.getSongName()));
        deleteDialog.setNegativeButton(getString(R.string.cancel), new OrderSongCancelListener(this));
        deleteDialog.setPositiveButton(getString(R.string.ok),
                new SongDeleteListener(this, song));
        deleteDialog.show();
    }

    final void updateEmptyView() {
        if (noDataView != null) {
            // An empty list shows the no-data view; any song hides it with GONE.
            if (songs.size() <= 0) {
                noDataView.showNoData();
            } else {
                noDataView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The list reloads every time the page becomes visible, so downloads finished or removed
        // elsewhere show up.
        if (isVisibleToUser) {
            loadSongs();
        }
    }
}
