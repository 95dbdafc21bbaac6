package com.quavovo.hsing.activity;

/**
 * When executed, calls SongActivity.SongLoader.fetchMusicInfo for the position captured at
 * construction.
 */
final class SongPositionRunnable implements Runnable {
    final int position;

    SongPositionRunnable(int position) {
        this.position = position;
    }

    @Override
    public void run() {
        SongActivity.SongLoader.fetchMusicInfo(position);
    }
}
