/*
 * Carries one song, description and sync flag to a pool thread and calls SongUploader.uploadSong
 * with them there.
 */
package com.quavovo.hsing.cache;

import com.quavovo.hsing.model.MySong;

final class UploadSongRunnable implements Runnable {
		final MySong song;
		final String description;
		final int syncFamily;

		UploadSongRunnable(MySong song, String description, int syncFamily) {
			this.song = song;
			this.description = description;
			this.syncFamily = syncFamily;
		}

		@Override
		public void run() {
			SongUploader.uploadSong(song, description, syncFamily);
		}
	}
