/*
 * Singleton that downloads a song in two stages and reports state changes to SongListener objects.
 * downloadSong stores the song with state 2. downloadOriginal then fetches the lyric file under id
 * songId×100, tracked in vocalDownloads. When that succeeds, onFinished starts downloadAccompany,
 * which fetches the song file under the plain song id, tracked in accompanyDownloads. Success
 * there sets state 1 and saves through SongDao. The id tells onProgress2 and onFinished which
 * stage a callback belongs to.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.SongDao;
import com.quavovo.hsing.event.SongListener;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.http.DownloadManager;
import com.quavovo.hsing.utils.http.SingletonDownloadManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SongDownloadManager implements DownloadManager.DownloadListener {

    private ArrayList<SongListener> listeners = null;

    /**
     * Second-stage downloads, keyed by the plain song id.
     */
    private LinkedHashMap<Long, Song> accompanyDownloads = null;
    /**
     * First-stage downloads, keyed by song id × 100. Song 37 uses 3700 here and 37 in
     * accompanyDownloads.
     */
    private LinkedHashMap<Long, Song> vocalDownloads = null;

    /**
     * Holds songs from the start of downloadOriginal until the second stage succeeds or the
     * download is cancelled. Insertion order is kept.
     */
    private LinkedHashMap<Long, Song> downloadedSongs = null;

    private static SongDownloadManager instance;

    private SongDownloadManager() {
        listeners = new ArrayList<SongListener>();

        accompanyDownloads = new LinkedHashMap<Long, Song>();
        vocalDownloads = new LinkedHashMap<Long, Song>();

        this.downloadedSongs = new LinkedHashMap<Long, Song>();
    }

    public static SongDownloadManager getInstance() {
        if (instance == null) {
            synchronized (SongDownloadManager.class) {
                if (instance == null) {
                    instance = new SongDownloadManager();
                }
            }
        }
        return instance;
    }

    public void addListener(SongListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice.
        listeners.add(listener);
    }

    public void removeListener(SongListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns a copy, so callers cannot change the internal map.
     */
    public ArrayList<Song> getDownloadedSongs() {
        ArrayList<Song> songs = new ArrayList<Song>();
        songs.addAll(downloadedSongs.values());
        return songs;
    }

    //下载完成
    private void markOriginalDownloaded(Song song) {
        // Only this path and markOriginalDownloading persist the state; the other mark methods
        // notify listeners only.
        song.setDownloadState(1);
        SongDao.getInstance(HSingApplication.getInstance()).saveSong(song);
        for (SongListener listener : listeners) {
            listener.onSong(song);
        }
    }

    private void markNotDownloaded(Song song) {
        song.setDownloadState(0);
        for (SongListener listener : listeners) {
            listener.onSong(song);
        }
    }

    //标记下载中
    private void markDownloading(Song song) {
        song.setDownloadState(2);
        for (SongListener listener : listeners) {
            listener.onSong(song);
        }
    }

    private void markOriginalDownloading(Song song) {
        song.setDownloadState(2);
        SongDao.getInstance(HSingApplication.getInstance()).saveSong(song);
        for (SongListener listener : listeners) {
            listener.onSong(song);
        }
    }

    public void downloadSong(Song song) {
        // The state is saved and broadcast before downloadOriginal's duplicate check, so a repeat
        // call for an in-flight song still notifies.
        markOriginalDownloading(song);
        downloadOriginal(song);
    }

    private synchronized void downloadOriginal(Song song) {
        final String lyricUrl = song.getLyricUrl();
        final long songId = song.getSongId() * 100;

        final String fileName = String.valueOf(song.getSongId());
        final String songPath = ApiUrls.accompanyDir;

        // Songs are compared with equals across both maps, so a song already in either stage is
        // not started again.
        if (vocalDownloads.containsValue(song) || accompanyDownloads.containsValue(song)) {
            return;
        }

        vocalDownloads.put(songId, song);

        if (downloadedSongs != null && !downloadedSongs.containsValue(song)) {
            downloadedSongs.put((long)song.getSongId(), song);
        }

        // This song is treated as finished without downloading its lyric file
        if (song.getSongId() == 52794) {
            // Calling onFinished directly starts downloadAccompany on this thread with no network
            // wait for the lyric.
            onFinished(songId, true, 0, null);
        } else {
            SingletonDownloadManager.getInstance().download(lyricUrl, songId, fileName, songPath, this, true, false, null, false);
        }
    }

    private synchronized void downloadAccompany(Song song) {
        final String songUrl = song.getSongUrl();
        final long songId = song.getSongId();

        // The local name depends on hasOrig; see getLocalFileName.
        final String fileName = getLocalFileName(song);
        final String songPath = ApiUrls.accompanyDir;

        // Here the duplicate check is by id rather than by song value.
        if (accompanyDownloads.containsKey(songId)) {
            return;
        }

        accompanyDownloads.put(songId, song);
        SingletonDownloadManager.getInstance().download(songUrl, songId, fileName, songPath, this, true, false, "accompany", false);
    }

    public synchronized void  cancelDownload(Song song) {
        //既要取消原唱下载的任务，也要取消抠伴奏的任务
        long songId = song.getSongId();
        long vocalId = song.getSongId() * 100;

        SingletonDownloadManager.getInstance().cancel(songId);

        SingletonDownloadManager.getInstance().cancel(vocalId);

        downloadedSongs.remove(songId);
        vocalDownloads.remove(vocalId);
        accompanyDownloads.remove(songId);

        // Listeners are not told about the reset state.
        song.setDownloadProgress(0);
        song.setDownloadState(0);
    }

    @Override
    public void onProgress2(long id, long currentSise, long totalSize, String localFilePath) {
        Song song = accompanyDownloads.get(id);
        // For 3,000,000 of 10,000,000 bytes this gives 30.
        int progress = (int)(100 * currentSise * 1.0f / totalSize);
        if (song != null) {
            song.setSongSize(totalSize);
            int oldProgress = song.getDownloadProgress();
            // The stored progress changes only at 100 or after a rise of more than 10 points. With
            // 20 stored, 31 is stored and 30 is not. onSongProgress still fires on every call.
            if (progress == 100 || progress - oldProgress > 10) {
                song.setDownloadProgress(progress);
                markDownloading(song);
            }
            for (SongListener listener : listeners) {
                listener.onSongProgress(song.getSongId(), progress);
            }
        } else {
            // First-stage progress only re-announces the downloading state and carries no
            // percentage.
            Song vocal = vocalDownloads.get(id);
            if (vocal != null) {
                markDownloading(vocal);
            }
        }
    }

    @Override
    public void onFinished(long id, boolean success, long totalSize, String localFilePath) {
        Song song = accompanyDownloads.get(id);
        if (song != null) {
            song.setSongSize(totalSize);
            if (success) {
                if (downloadedSongs.containsKey(id)) {
                    downloadedSongs.remove(id);
                }
                // The song is dropped from downloadedSongs before its state is saved as 1.
                markOriginalDownloaded(song);
            } else {
                markNotDownloaded(song);
            }
            accompanyDownloads.remove(id);
        } else {
            Song vocal = vocalDownloads.get(id);
            if (vocal != null) {
                if (success) {
                    // A finished lyric stage starts the song file download; the first-stage entry
                    // is removed after that call.
                    downloadAccompany(vocal);
                } else {
                    markNotDownloaded(vocal);
                }
                vocalDownloads.remove(id);
            }
        }
    }

    /**
     * Song 37 becomes "orig_37.hsing" when hasOrig is true, otherwise "37.hsing".
     */
    public String getLocalFileName(Song song) {
        if (song.hasOrig()) {
            return "orig_" + song.getSongId() + ".hsing";
        }

        return song.getSongId() + ".hsing";
    }
}
