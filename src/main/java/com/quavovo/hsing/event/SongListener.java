/*
 * Callbacks for progress as received out of total, and for the resulting Song.
 */
package com.quavovo.hsing.event;

import com.quavovo.hsing.model.Song;

public interface SongListener {
    public abstract void onSongProgress(int received, int total);
    public abstract void onSong(Song song);
}
