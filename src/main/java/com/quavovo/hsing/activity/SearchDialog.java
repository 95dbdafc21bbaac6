/*
 * Full-screen song search dialog. The toolbar search field triggers SongSearchApi queries; results
 * arrive in onResult, are merged with local download state and are shown through SongListAdapter.
 * Paging state is shared by doSearch, onResult and the scroll listener: page counts requests sent,
 * hasMore gates loading the next page, and songs is the list the adapter reads. An empty or
 * missing result shows a no-data view whose root click opens the music feedback screen.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.km.kmusic.R;
import com.quavovo.hsing.adapter.SongListAdapter;
import com.quavovo.hsing.database.SongDao;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.SongSearchApi;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.LoadingTextView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

public class SearchDialog extends DialogFragment
        implements View.OnClickListener, HttpHelper2.ResultCallback {
    private Toolbar toolbar;
    private EditText searchInput;
    private RecyclerView recyclerView;
    private LoadingTextView loadingView;
    /**
     * Index of the next page to request. doSearch posts the current value and then increments it,
     * so after the first request for a keyword it is 1.
     */
    private int page = 0;
    LoadingDialog loadingDialog = null;
    NoDataView2 noDataView;
    /**
     * True only while the last page received held at least 20 songs.
     */
    private boolean hasMore;
    /**
     * The adapter is built with this same list instance, so it is cleared and appended in place
     * and never reassigned after initSongList.
     */
    private ArrayList<Song> songs;
    private SongListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu callbacks below are invoked for this fragment only because of this
        // call.
        setHasOptionsMenu(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_song, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: initViews sets recyclerView and initSongList creates songs, and
        // initAdapter uses both.
        initSearchBar();
        initViews();
        initSongList();
        initAdapter();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter created in onActivityCreated.
        adapter.release();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Adds one always-shown text item labelled cancel; selecting it dismisses the dialog.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.search_id, Menu.NONE, R.string.cancel), MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search_id:
                dismiss();
                break;

            default:
                break;
        }
        return false;
    }

    private void initSearchBar() {
        toolbar = (Toolbar) getView().findViewById(R.id.tool_bar);
        // The host activity must be a BasicActivity, or this cast throws ClassCastException.
        searchInput = ToolbarUtils.addSearchBar(toolbar, (BasicActivity) getActivity());
        searchInput.setOnEditorActionListener(new SearchSongEditorActionListener(this));
        searchInput.setHint(R.string.input_search);
        // Tapping the input hides the no-data view.
        searchInput.setOnClickListener(new SearchSongClickListener(this));
        KeyboardUtils.showKeyboardDelayed(searchInput);
    }

    private void initViews() {
        noDataView = (NoDataView2) getView().findViewById(R.id.noDataView);
        noDataView.setOnClickListener(this);
        loadingView = (LoadingTextView) getView().findViewById(R.id.loading_text);
        loadingView.setImageSrc(R.drawable.loading);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addOnScrollListener(new SongScrollListener());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
    }

    private void initSongList() {
        songs = new ArrayList<Song>();
    }

    private void initAdapter() {
        adapter = new SongListAdapter(getActivity(), songs, null, 8);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sends one page request for the trimmed input text. A new keyword restarts at page 0, while
     * the scroll listener passes false to fetch the following page.
     */
    void doSearch(boolean isNewKeyword) {
        if (isNewKeyword) {
            page = 0;
        }

        String keyword = searchInput.getText().toString().trim();
        // Empty input shows a hint toast and sends nothing, so page keeps the value it had on
        // entry.
        if (keyword == null || keyword.equals("")) {
            ToastUtils.show(getContext(), null, null, R.string.input_singer_tips);
            return;
        }

        if (loadingView != null) {
            loadingView.show();
        }

        // Offline, the spinner is hidden and the no-data view shown, and the request below is
        // still sent.
        if (!NetworkUtils.isNetworkConnected()) {
            if (loadingView != null) {
                loadingView.hide();
            }

            if (noDataView != null) {
                noDataView.setVisibility(View.VISIBLE);
            }
        }

        hideSoftKeyboard(searchInput);
        // For a new keyword this sends page 0 and leaves page at 1, which onResult uses to
        // recognise the first page.
        SongSearchApi.searchSongs(page++, keyword, this);
    }

    /**
     * A null editor is ignored; hiding uses the editor's window token.
     */
    protected void hideSoftKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public class SongScrollListener extends RecyclerView.OnScrollListener {

        // Loads the next page once the last item is visible
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // On an empty list lastVisibleItem is -1, which equals count - 1. hasMore is still
            // false then, because songs only fills when onResult sets hasMore, so nothing loads.
            int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            int count = songs.size();

            // hasMore starts false, is set true only by onResult and is cleared here before each
            // load, so scrolling loads nothing more until a full page has arrived.
            if (lastVisibleItem == count - 1 && hasMore) {
                hasMore = false;
                doSearch(false);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Opens feedback only when the clicked view's id is no_data_root_layout; other ids do
        // nothing.
        switch (v.getId()) {
            case R.id.no_data_root_layout: {
                startActivity(new Intent(getActivity(), FeedbackMusicActivity.class));
                break;
            }
        }

    }

    @Override
    public void onResult(int rescode, String response, int op, Object tag) {
        // Replies are dropped once the host is gone or finishing or the fragment is detached.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        if (loadingView != null) {
            loadingView.hide();
        }

        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }

        if (response != null) {
            ArrayList<Song> list = SongSearchApi.parseSongList(response);
            if (list != null && list.size() > 0) {
                // A page of 20 or more allows another scroll load; for example, 15 results set
                // hasMore false and stop paging.
                if (list.size() < 20) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                // page is 1 only after the first request for a keyword, so those results replace
                // the old list; later pages are appended.
                if (page == 1) {
                    songs.clear();
                }
                songs.addAll(list);


                // Download state is marked only when the database list is non-null. A song found
                // in both lists ends in state 2 with its progress, because the downloaded check
                // runs after the database check.
                ArrayList<Song> listFromDB = SongDao.getInstance(getContext()).getSongsDescending();
                ArrayList<Song> downloadSongs = SongDownloadManager.getInstance().getDownloadedSongs();

                if (listFromDB != null) {
                    for (Song song : songs) {
                        for (Song dbSong : listFromDB) {
                            if (song.getSongId() == dbSong.getSongId()) {
                                song.setDownloadState(1);
                            }
                        }
                        for (Song downloadSong : downloadSongs) {
                            if (song.getSongId() == downloadSong.getSongId()) {
                                song.setDownloadState(2);
                                song.setDownloadProgress(downloadSong.getDownloadProgress());
                            }
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            } else {
                // An empty parsed list shows no-data but leaves songs and hasMore as they were.
                showNoData();
            }
        } else {
            showNoData();
        }
    }

    private void showNoData() {
        noDataView.setVisibility(View.VISIBLE);
        noDataView.setNoDataText(getString(R.string.no_data_search_for_song));
        noDataView.showNoSearch();
    }
}
