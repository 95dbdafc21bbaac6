/*
 * Runnable that DownloadedSongsFragment.onSong posts to the UI thread to merge one song's download
 * update into the fragment's list.
 */
package com.quavovo.hsing.fragment;

import com.quavovo.hsing.model.Song;

class SongListUpdater implements Runnable {
    final DownloadedSongsFragment fragment;
    final Song song;

    SongListUpdater(DownloadedSongsFragment fragment, Song song) {
        this.fragment = fragment;
        this.song = song;
    }

    @Override
    public void run() {
        // Every entry with the same id gets the new progress and state. When nothing matches, the
        // incoming song is appended, and the adapter is refreshed either way.
        boolean isNew = true;
        for (Song dbSong : fragment.songs) {
            if (dbSong.getSongId() == song.getSongId()) {
                isNew = false;
                dbSong.setDownloadProgress(song.getDownloadProgress());
                dbSong.setDownloadState(song.getDownloadState());
            }
        }

        if (isNew) {
            fragment.songs.add(song);
        }

        if (fragment.adapter != null) {
            fragment.adapter.setSongs(fragment.songs);
        }
    }
}
