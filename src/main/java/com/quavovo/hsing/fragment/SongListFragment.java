/*
 * Shows one song list tab, chosen by fromType from the arguments: hot songs (1), chorus
 * recommendations (2), new accompaniments (3) or the user's bought songs (4). fromType picks the
 * request action, the cache file and the JSON layout. requestSongs first shows the cached first
 * page when starting at offset 0, then posts the request with SongListCallback. On success the
 * callback runs showSongs and, for the first page, rewrites the cache; on failure it handles
 * retries. startOffset, songs, hasCache, adapter and the two status views are package fields
 * shared with that callback. Events 2002 and 10102 update ownership and download state of listed
 * songs.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.SongDao;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.listener.OnSimpleListener;
import com.quavovo.hsing.model.RecomChorusSong;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.ui.recorded.RecordedSongAdapter;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListFragment extends Fragment implements View.OnClickListener, EventDispatcher.EventListener, OnSimpleListener {

    private RecyclerView recyclerView;
    /**
     * Package-private so SongListCallback can read and update these directly.
     */
    RecordedSongAdapter adapter;
    NoDataView2 noDataView;
    LoadingDialogView loadingView;
    ArrayList<Song> songs;

    private int fromType;
    /**
     * The start value for the next request. It is advanced by 20 as each request is sent, so an
     * answer for the first page sees 20.
     */
    int startOffset = 0;
    private String lastError = "";
    /**
     * Set once cached songs have been shown. SongListCallback uses it to treat a first-page
     * failure as a load-more error.
     */
    boolean hasCache = false;
    private boolean isVisibleToUser = false;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // fromType is read here; a bundle without the key gives 0, which matches no case in
        // requestSongs or getCachePath.
        fromType = args.getInt("extra_from_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sing_stand, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listens for ownership (2002) and download-cancel (10102) events until onDestroy
        // unsubscribes.
        EventDispatcher.getInstance().subscribe(this, 10102, 2002);
        initViews();
        // If the tab is already visible the first load starts here; otherwise setUserVisibleHint
        // starts it later.
        if (isVisibleToUser) {
            requestSongs();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().unsubscribe(this);
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // This can run before onActivityCreated, and requestSongs then returns early because
        // recyclerView is still null.
        if (isVisibleToUser && (songs == null || songs.isEmpty())) {
            requestSongs();
        }
    }

    private void initViews() {
        songs = new ArrayList<Song>();
        adapter = new RecordedSongAdapter(getActivity(), songs, fromType);
        adapter.setListener(this);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        noDataView = (NoDataView2) getView().findViewById(R.id.no_data_view);
        noDataView.setOnClickListener(this);
        loadingView = (LoadingDialogView) getView().findViewById(R.id.loading_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_data_root_layout:
                // Resetting the offset makes the retry read the cache again and request the first
                // page.
                startOffset = 0;
                requestSongs();
                break;
        }
    }

    @Override
    public void onSimple() {
        // The adapter's callback requests the page at the current startOffset.
        requestSongs();
    }

    private void requestSongs() {
        if (recyclerView == null) {
            return;
        }
        // Only the first page uses the cache: cached data is shown at once, and with an empty
        // cache the spinner shows while waiting.
        if (startOffset == 0) {
            File file = new File(getCachePath());
            String data = FileUtils.readFileToString(file);
            if (data.isEmpty()) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.show();
            } else {
                // showSongs runs while startOffset is still 0, so the cached songs are appended
                // without clearing.
                hasCache = true;
                showSongs(data);
            }
        }
        String base = ApiUrls.indexUrl;
        RequestParams params = new RequestParams();
        params.put("start", startOffset);
        // The offset is advanced before the answer arrives. For example, a first request sends
        // start=0 and leaves 20, which the callback and showSongs read as "first page".
        startOffset = startOffset + 20;
        // Types 1 and 3 send length 20 and type 2 sends qty 20. Type 4 drops start, so it always
        // gets one unpaged answer.
        switch (fromType) {
            case 1:
                params.put("action", "HotMusic");
                params.put("length", 20);
                break;
            case 2:
                params.put("action", "GetChorusRecommend");
                params.put("qty", 20);
                break;
            case 3:
                params.put("action", "NewAccompany");
                params.put("length", 20);
                break;
            case 4:
                params.put("action", "MyMusic.getMyMusic");
                params.remove("start");
                break;
            default:
                break;
        }
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpHelper2.requestAsync(base, HttpHelper2.HttpMethod.POST, params, null, 0, 0, null, new SongListCallback(this));
    }

    final String getCachePath() {
        // Each fromType has its own cache file under the download directory.
        String path = "";
        switch (fromType) {
            case 1:
                path = FileUtils.getDownloadDir() + "/sing_hot_song";
                break;
            case 2:
                path = FileUtils.getDownloadDir() + "/sing_chorus_hot_song";
                break;
            case 3:
                path = FileUtils.getDownloadDir() + "/sing_new_song";
                break;
            case 4:
                path = FileUtils.getDownloadDir() + "/sing_buyed";
                break;
            default:
                break;
        }
        return path;
    }

    boolean showSongs(String data) {
        // Listed songs whose id matches one of the current user's stored songs are marked with
        // download state 1.
        ArrayList<Song> buyedSongs = SongDao.getInstance(getActivity()).getCurrentUserSongs();
        ArrayList<Song> songs2;
        if (fromType == 4) {
            songs2 = parseMySongs(data);
        } else {
            songs2 = parseSongs(data);
        }

        // null means a parse failure or a non-empty server error. The spinner is hidden and the
        // list is unchanged; an empty list goes back to offset 0 and shows load-failed, as a
        // failed first page does in SongListCallback.
        if (songs2 == null) {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            if (songs.isEmpty()) {
                startOffset = 0;
                noDataView.showLoadFailed();
            }
        } else {
            int sz1 = songs2.size();
            int sz2 = buyedSongs.size();
            for (int i = 0; i < sz1; i++) {
                for (int j = 0; j < sz2; j++) {
                    // The inner loop stops at the first match, so each listed song is marked at
                    // most once.
                    if (songs2.get(i).getSongId() == buyedSongs.get(j).getSongId()) {
                        songs2.get(i).setDownloadState(1);
                        break;
                    }
                }
            }
            // A page shorter than 20 ends paging. Type 4 is not paged, so one response ends it.
            if (sz1 < 20 || fromType == 4) {
                adapter.setLoadMoreEnabled(false);
            }
            // Songs are appended. A first page's answer (startOffset 20) clears the list first, so a
            // reload replaces it.
            if (startOffset == 20) {
                songs.clear();
            }
            songs.addAll(songs2);
            adapter.notifyDataSetChanged();
            loadingView.hide();
            loadingView.setVisibility(View.GONE);

            // Only types 4 and 2 have an empty-list message; other types hide the view even when
            // nothing is listed.
            if (fromType == 4 && adapter.getItemCount() <= 0) {
                noDataView.setNoDataText(R.string.nobuiedsong);
                noDataView.showNoData();
            } else if (fromType == 2 && adapter.getItemCount() <= 0) {
                // 合唱点歌推荐为空
                noDataView.setNoDataText(R.string.recom_chorus_empty);
                noDataView.showNoData();
            } else {
                noDataView.hide();
            }
        }
        // True whenever parsing gave a list, even an empty one. SongListCallback then writes the
        // cache for a first page.
        return songs2 != null;
    }

    private ArrayList<Song> parseSongs(String in) {
        String key = "list";
        // Chorus recommendations sit under "song" and are parsed as RecomChorusSong; other types
        // use "list".
        if(fromType == 2) {
            key = "song";
        }
        ArrayList<Song> list = null;
        try {
            JSONObject jo = new JSONObject(in);
            JSONObject response_status = jo.getJSONObject("response_status");
            // A non-empty error string leaves list null. A missing key throws JSONException, which
            // is caught and also returns null.
            lastError = (String) response_status.getString("error");
            if (lastError.equals("")) {
                list = new ArrayList<Song>();
                JSONObject response_data = jo.getJSONObject("response_data");
                JSONArray productArray = response_data.getJSONArray(key);
                int size = productArray.length();
                for (int ii = 0; ii < size; ii++) {

                    Song item = null;
                    JSONObject obj = (JSONObject) productArray.get(ii);
                    if(this.fromType == 2) {
                        item = RecomChorusSong.parseChorusSong(obj);
                    } else {
                        item = Song.parseToSong(obj);
                    }
                    // Every parsed song starts at download state 0 before showSongs marks the
                    // stored ones.
                    item.setDownloadState(0);
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private ArrayList<Song> parseMySongs(String in) {
        ArrayList<Song> list = null;
        try {
            JSONObject jo = new JSONObject(in);
            JSONObject response_status = jo.getJSONObject("response_status");
            lastError = (String) response_status.getString("error");
            if (lastError.equals("")) {
                list = new ArrayList<Song>();
                // For bought songs, response_data is itself the array of songs.
                JSONArray productArray = jo.getJSONArray("response_data");
                int size = productArray.length();
                for (int ii = 0; ii < size; ii++) {
                    JSONObject obj = (JSONObject) productArray.get(ii);
                    Song item = null;
                    if(fromType == 2) {
                        item = RecomChorusSong.parseChorusSong(obj);
                    } else {
                        item = Song.parseToSong(obj);
                    }
                    item.setDownloadState(0);
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Copies each matching stored song's full download state and progress, so downloads that
        // changed while away show correctly.
        ArrayList<Song> buyedSongs = SongDao.getInstance(getActivity()).getCurrentUserSongs();
        int sz1 = songs.size();
        int sz2 = buyedSongs.size();
        for (int i = 0; i < sz1; i++) {
            for (int j = 0; j < sz2; j++) {
                if (songs.get(i).getSongId() == buyedSongs.get(j).getSongId()) {
                    songs.get(i).setDownloadState(buyedSongs.get(j).getDownloadState());
                    songs.get(i).setDownloadProgress(buyedSongs.get(j).getDownloadProgress());
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(EventDispatcher.Event event) {
        if(getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        switch (event.id) {
            // The payload is a song id; the first matching song is marked as owned, and the list
            // redraws even with no match.
            case 2002:
                if (songs != null) {
                    int sz = songs.size();
                    for (int i = 0; i < sz; i++) {
                        Song item = songs.get(i);
                        if (item.getSongId() == (Integer) event.payload) {
                            item.setOwn(1);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            // The matching song's download is cancelled and its state and progress are reset to 0;
            // the list redraws only on a match.
            case 10102:
                int sz = songs.size();
                int other = (Integer) event.payload;
                for (int i = 0; i < sz; i++) {
                    Song item = songs.get(i);
                    if (other == item.getSongId()) {
                        SongDownloadManager.getInstance().cancelDownload(item);
                        item.setDownloadState(0);
                        item.setDownloadProgress(0);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
        }
    }
}
