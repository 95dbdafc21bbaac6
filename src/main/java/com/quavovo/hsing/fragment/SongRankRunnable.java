/*
 * Carries a song id to SongRankRequests.requestSongRank when an executor runs it.
 */
package com.quavovo.hsing.fragment;

final class SongRankRunnable implements Runnable
{
	final int songId;

	SongRankRunnable(final int songId) {
		super();
		this.songId = songId;
	}

	@Override
	public void run() {
		SongRankFragment.SongRankRequests.requestSongRank(this.songId);
	}
}
