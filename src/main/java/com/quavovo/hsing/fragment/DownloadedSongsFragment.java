/*
 * Screen that lists the current user's songs from SongDao in a RecyclerView and shows an
 * empty-state view when there are none. The list is loaded in onActivityCreated and reloaded from
 * the database on each onStart. The songs field is the shared list that the adapter and the helper
 * classes SongListUpdater and DeleteSongListener read and change. While alive, the fragment is
 * registered with SongDownloadManager, so download updates and progress reach the adapter. A tap
 * opens SongActivity or FriendsSongActivity depending on the song's chorus id, and a long press
 * opens a reusable delete confirmation dialog.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.km.kmusic.R;
import com.quavovo.hsing.activity.SongActivity;
import com.quavovo.hsing.database.SongDao;
import com.quavovo.hsing.event.SongListener;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.ui.recorded.RecordedSongAdapter2;
import com.quavovo.hsing.ui.recorded.RecordedSongAdapter3;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public class DownloadedSongsFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SongListener {
    /**
     * These four fields are package-private so the helper listener classes in this package can
     * change the list, the adapter and the empty state directly.
     */
    RecyclerView recyclerView;
    RecordedSongAdapter3 adapter;
    NoDataView2 noDataView;
    ArrayList<Song> songs;
    /**
     * Created on the first long press and reused after that; only its positive listener is
     * replaced for each song. It is dismissed and cleared in onDestroy.
     */
    private ConfirmDialog deleteDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_downloaded, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        songs = SongDao.getInstance(getContext()).getCurrentUserSongs();
        adapter = new RecordedSongAdapter3(songs, getActivity(), RecordedSongAdapter2.PAGE_LIMIT);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        // initViews needs getView(), which is available here because onCreateView has already
        // returned the layout. It must run before updateEmptyState, which uses the views it binds.
        initViews();
        SongDownloadManager.getInstance().addListener(this);
        updateEmptyState();
    }

    /**
     * Only switches to the empty state, never back, because initViews has just made the list
     * visible and hidden the empty view.
     */
    private void updateEmptyState() {
        if (songs == null || songs.size() == 0) {
            noDataView.showNoData();
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_group_list_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        noDataView = (NoDataView2) getView().findViewById(R.id.fragment_nodata);
        noDataView.setNoDataText(R.string.nodata_downloaded);
        noDataView.hide();
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SongDownloadManager.getInstance().removeListener(this);
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloaded on each start so that changes made while the screen was hidden show up. The
        // field is replaced, and the adapter gets the new list only when it is non-null.
        songs = SongDao.getInstance(getContext()).getCurrentUserSongs();
        if (songs != null) {
            adapter.setSongs(songs);
        }
        if (songs == null || songs.size() == 0) {
            // Guard for when the views have not been bound yet.
            if (noDataView != null) {
                noDataView.showNoData();
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            if (noDataView != null) {
                noDataView.hide();
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
        super.onResume();
    }

    @Override
    public void onSong(Song song) {
        // The list merge is posted to the UI thread through SongListUpdater instead of running on
        // the calling thread, because it touches songs and the adapter.
        getActivity().runOnUiThread(new SongListUpdater(this, song));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes songs directly, so the adapter must show this same list in the same
        // order.
        Song song = songs.get(position);
        showDeleteDialog(song);
        // Returning true reports the long press as handled.
        return true;
    }

    private void showDeleteDialog(Song song) {
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(getContext());
            deleteDialog.setGravity(Gravity.CENTER);
            deleteDialog.setTitle(R.string.tip);
            deleteDialog.setMessage(R.string.delete_song_tip);
            deleteDialog.setNegativeButton(getString(R.string.no), new CancelDialogListener(this));
        }
        // The positive listener is rebuilt on each call so that it captures the song that was just
        // long-pressed.
        deleteDialog.setPositiveButton(getString(R.string.yes), new DeleteSongListener(this, song));
        deleteDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Song song = songs.get(position);
        // A zero mChorusId opens SongActivity with the whole Song and a from_activity of 2; any
        // other value opens FriendsSongActivity with only the song id.
        if(song.mChorusId == 0){
            Intent intent = new Intent(getContext(), SongActivity.class);
            intent.putExtra("song", song);
            intent.putExtra("from_activity", 2);
            ActivityNavigator.startActivitySafely(getContext(), intent);
        }else {
            Intent intent = new Intent(getContext(), FriendsSongActivity.class);
            intent.putExtra("extra_song_id", song.getSongId());
            ActivityNavigator.startActivitySafely(getContext(), intent);
        }
    }

    @Override
    public void onSongProgress(int songId, int progress) {
        // Progress goes to the adapter by song id without touching songs.
        adapter.updateDownloadProgress(songId, progress);
    }
}
