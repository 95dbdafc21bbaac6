/*
 * Downloads a friend's song into a .hsing file and plays it with one MediaPlayer while the
 * download is still arriving. The playlist of song ids and playIndex choose the current item, and
 * setCurrentItem starts the song and lyric downloads through prepareSong. A one-second MSG_PREPARE
 * loop on the handler calls checkPreload, which starts playback of the partial file once enough
 * bytes exist and reloads it near its buffered end. The download callbacks update the byte counts,
 * and onFinished ends the loop and restarts playback on the finished file. After prepare,
 * PlaybackThread posts position ticks to the handler, which forwards them to PlaybackListeners.
 * onStartCommand must run first, because it creates the playlist, the handler and the receiver.
 */
package com.quavovo.hsing.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.database.MySongDb;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.ui.songfriends.SongListenReporter;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.HttpReporter;
import com.quavovo.hsing.utils.NotificationHelper;
import com.quavovo.hsing.utils.SongFeedCache;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.http.DownloadManager;
import com.quavovo.hsing.utils.http.SingletonDownloadManager;
import com.quavovo.hsing.views.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MediaService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, Handler.Callback, com.nostra13.universalimageloader.core.listener.ImageLoadingListener, DownloadManager.DownloadListener, SongFeedCache.SongInfoCallback {

	/**
	 * Receives this service's song download progress and the end of the song and lyric downloads;
	 * one listener is held at a time, and setDataListener replaces it.
	 */
	public interface DownloadListener {
		void onDownloadProgress(long songId, long loaded, long total, String tag);

		void onLyricFinished(long songId, boolean success);

		void onSongFinished(long songId, boolean success, long size);
	}

	/**
	 * Any number of these can register; onItemAdvanced, onItemPrevious and onItemSwitched tell
	 * whether next, previous or reloadCurrent picked the new item.
	 */
	public interface PlaybackListener {
		void onCompleted();

		void onItemAdvanced(SongFriendsCircleItem item);

		void onItemPrevious(SongFriendsCircleItem item);

		void onItemSwitched(SongFriendsCircleItem item);

		void onPlayStateChanged(boolean isPaused);

		void onPositionChanged(int position);

		void onStopped();
	}

	/**
	 * Polls the player once a second while it plays, and reports back through handler messages
	 * rather than calling listeners from this thread.
	 */
	private class PlaybackThread extends Thread {
		@Override
		public void run() {
			progressRunning = true;
			// The song id is captured when the thread starts, so a thread still running after the
			// current item changes stops posting position ticks.
			int songId = currentItem == null ? 0 : currentItem.mSong.getSongId();
			while (progressRunning && !currentThread().isInterrupted()) {
				try {
					if (player.isPlaying()) {
						// When no local file existed at playFile, less than a second left means
						// playback is about to reach the buffered end; message 4 makes the handler
						// pause, and seekPosition records the spot.
						if (!localFileExists && player.getDuration() - player.getCurrentPosition() < 1000) {
							Message.obtain(handler, 4)
							.sendToTarget();
							seekPosition = player.getCurrentPosition();
						}											
						if (handler != null) {
							if (currentItem != null) {
								if (songId == currentItem.mSong.getSongId()) {
									Message.obtain(handler, 3, songId, 0)
									.sendToTarget();
								}
							} else {
								Message.obtain(handler, 3, songId, 0)
								.sendToTarget();
							}
						}
					}
					// Any exception ends the loop, including IllegalStateException from a player
					// that was reset or released under it.
					sleep(1000L);
				} catch (InterruptedException e) {
					progressRunning = false;
				} catch (IllegalStateException e) {
					progressRunning = false;
				} catch (Exception e) {
					progressRunning = false;
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Holds the service through a weak reference, so broadcasts that arrive after the service is
	 * collected are ignored.
	 */
	public static class MusicReceiver extends BroadcastReceiver {
		public static final String ACTION_PAUSE = ApiUrls.appName + "_action_pause";
		public static final String ACTION_PAUSE_OR_RESUME = ApiUrls.appName + "_action_pause_or_resume";
		public static final String ACTION_NEXT = ApiUrls.appName + "_action_next";
		public static final String ACTION_STOP = ApiUrls.appName + "_action_stop";
		public static final String ACTION_START_ACTIVITY = ApiUrls.appName + "_action_start_activity";
		private WeakReference<MediaService> serviceRef;

		public MusicReceiver(MediaService service) {
			serviceRef = new WeakReference<MediaService>(service);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (serviceRef != null) {
				MediaService service = serviceRef.get();
				if (service != null) {
					String action = intent.getAction();
					if (action.equals(ACTION_PAUSE_OR_RESUME)) {
						service.togglePlayPause();
					} else if (action.equals(ACTION_PAUSE)) {
						// Marking the pause as the user's keeps checkPreload and
						// startPlaybackWhenReady from restarting playback, and the notification is
						// removed.
						service.setPaused(true);
						service.setPausedByUser(true);
						NotificationHelper.cancelNotification(NotificationHelper.MUSIC_NOTIFY_ID);
					} else if (action.equals(ACTION_NEXT)) {
						service.playNext(true);
					} else if (action.equals(ACTION_STOP)) {
						service.stopPlayback();
					} else if (action.equals(ACTION_START_ACTIVITY)) {
						if (service.hasCurrentItem()) {
							Activity top = ActivityNavigator.getTopActivity();
							// Nothing is started when the song activity is already on top in the
							// foreground; the classes are matched by simple name.
							if (top != null && HSingApplication.getInstance().isForeground() && top.getClass().getSimpleName().equals(FriendsSongActivity.class.getSimpleName())) {
								return;
							}
							Intent start = new Intent(HSingApplication.getInstance(), FriendsSongActivity.class);
							start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Without a playlist the activity gets the single song id; otherwise
							// it gets the id list and the index, so it can page through them.
							if (service.getPlaylist() == null || service.getPlaylist().size() == 0) {
								start.putExtra("extra_song_id", service.getCurrentItem().mSong.getSongId());
							} else {
								start.putExtra("extra_ids", service.getPlaylistIds());
								start.putExtra("extra_position", service.getPlayIndex());
							}
							service.startActivity(start);
						}
					}
				}
			}
		}
	}

	/**
	 * Bound clients get the service instance itself, so they call its methods directly.
	 */
	public class LocalBinder extends Binder {
		public MediaService getService() {
			return MediaService.this;
		}
	}

	/**
	 * PlaybackThread posts 3 and 4 as literals, so these values must stay in step with it.
	 */
	private static final int MSG_PREPARE = 5;
	private static final int MSG_PLAYING = 3;
	private static final int MSG_PLAY_NEXT = 4;
	private static final int MSG_LISTEN_REPORT = 1;

	private static final int MSG_HAS_STARTED = 2;

	private int startId = 0;
	private Bitmap cover;

	private MediaPlayer player;
	private boolean repeatSong;
	private int playingSongId = 0;
	private int seekPosition = 0;

	/**
	 * downloadedBytes at the last reload of the partial file; it is reset to 0 when a new song
	 * starts in checkPreload.
	 */
	private long lastCheckpoint = 0;
	private PlaybackThread progressThread;

	/**
	 * Set by playFile from whether the requested file exists; false means the .temp path is
	 * playing, which turns on the near-end pause in PlaybackThread.
	 */
	private boolean localFileExists = false;
	private boolean progressRunning = false;
	/**
	 * sourcePath is the path asked for, and playingPath is the one actually opened, which may
	 * carry the .temp suffix.
	 */
	private String sourcePath = "";
	private String playingPath = "";
	private ArrayList<Integer> playlist;

	private int playIndex = 0;
	private int step = 0;
	/**
	 * Task id of the song download, cancelled when the next prepareSong runs.
	 */
	private int downloadingSongId;
	private SongFriendsCircleItem currentItem;
	private Handler handler;
	private MusicReceiver receiver;
	private boolean showCover = false;
	private boolean playbackStarted = false;
	private boolean pausedByUser = false;
	private boolean downloadComplete = false;
	private boolean lyricReady = false;
	/**
	 * Guards the single player-replacement retry in playFile, so a second refusal does not
	 * recurse.
	 */
	private boolean playerReplaced = false;
	private DownloadListener downloadListener;

	private SongFeedCache.SongInfoCallback dataListener;
	private ArrayList<PlaybackListener> playbackListeners;

	private LocalBinder binder;
	/**
	 * The lyric task id is a timestamp, which keeps it apart from the song download, whose task id
	 * is the song id.
	 */
	private long lyricTaskTime;
	private long totalBytes;
	private long downloadedBytes;

	public void setSongInfoListener(SongFeedCache.SongInfoCallback listener) {
		dataListener = listener;
	}

	public void removeSongInfoListener(SongFeedCache.SongInfoCallback listener) {
		if (dataListener == listener) {
			dataListener = null;
		}
	}

	public void setDataListener(DownloadListener listener) {
		downloadListener = listener;
	}

	public void removeDataListener(DownloadListener listener) {
		if (downloadListener == listener) {
			downloadListener = null;
		}
	}

	public void addPlaybackListener(PlaybackListener listener) {
		if (playbackListeners == null) {
			playbackListeners = new ArrayList<PlaybackListener>();
		}
		if (!playbackListeners.contains(listener)) {
			playbackListeners.add(listener);
		}
	}

	public void removePlaybackListener(PlaybackListener listener) {
		if (playbackListeners != null) {
			playbackListeners.remove(listener);
		}
	}

	/**
	 * The binder and the player are created on the first bind; the handler and playlist exist only
	 * after onStartCommand.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		if (binder == null) {
			binder = new LocalBinder();
			initPlayer();
		}
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Only the first start sets things up, because startId is nonzero afterwards; START_NOT_STICKY
	 * means the system does not recreate the service after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (this.startId == 0) {
			this.startId = startId;
			playlist = new ArrayList<Integer>();
			handler = new Handler(this);
			initPlayer();
			IntentFilter filter = new IntentFilter();
			receiver = new MusicReceiver(this);
			filter.addAction(MusicReceiver.ACTION_PAUSE_OR_RESUME);
			filter.addAction(MusicReceiver.ACTION_PAUSE);
			filter.addAction(MusicReceiver.ACTION_NEXT);
			filter.addAction(MusicReceiver.ACTION_STOP);
			filter.addAction(MusicReceiver.ACTION_START_ACTIVITY);
			registerReceiver(receiver, filter);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SingletonDownloadManager.getInstance().removeListener2(this);
		// The receiver exists only once the service was started, not when it was only bound.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		// releasePlayer goes through stopPlayback, so listeners get onStopped before they are
		// cleared below.
		releasePlayer();
		stopProgressThread();
		if (playbackListeners != null) {
			playbackListeners.clear();
			playbackListeners = null;
		}
	}

	private void initPlayer() {
		if (player == null) {
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
		}
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	/**
	 * The player's duration is used only while the finished .hsing file plays. Otherwise the value
	 * is estimated from the bytes, e.g. 1,400,000 bytes × 8 / 112 = 100,000 ms.
	 */
	public int getDuration() {
		if (isPlaying() && playingPath.endsWith(".hsing")) {
			return player.getDuration();
		}
		// Estimated from the byte count at 112 kbit/s
		return (int) (totalBytes * 8 / 112);
	}

	/**
	 * The same 112 kbit/s estimate applied to the downloaded bytes gives the playable time; seekTo
	 * compares against it.
	 */
	public int getBufferedTime() {		
		return (int) (downloadedBytes * 8 / 112);
	}

	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public void setSeekPosition(int position) {
		seekPosition = position;
	}

	public void toggleRepeatSong() {
		repeatSong = !repeatSong;
	}

	public boolean isRepeatSong() {
		return repeatSong;
	}

	/**
	 * The progress thread is stopped first so no ticks come from the old source. isNew picks a
	 * start at 0 or at the current position, which onPrepared applies after the async prepare.
	 */
	public void playFile(String path, boolean isNew) {
		try {
			stopProgressThread();
			sourcePath = path;
			if (isNew) {
				seekPosition = 0;
			} else {
				seekPosition = player.getCurrentPosition();
				if (seekPosition == 0) {
					// Logs a stack trace when resuming from position 0
					try {
						throw new RuntimeException();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The avatar loads asynchronously and onLoadingComplete updates the notification;
			// without an avatar URL the notification uses the cover already held, which may be
			// null.
			if (showCover) {
				if (currentItem != null) {
					if (currentItem.mUserInfo.headImg != null) {						
						ImageLoader.getInstance().loadImage(currentItem.mUserInfo.headImg, this);
					} else {
						NotificationHelper.showMusicNotification(cover, currentItem.mUserInfo.nick, currentItem.mSong.getSongName(), R.drawable.frd_start_new);
					}	
				}				
			}
			// When the final file is not there yet, the same path with .temp appended is opened
			// instead.
			File file = new File(path);
			if (!file.exists()) {
				path += ".temp";
				localFileExists = false;
			} else {
				localFileExists = true;
			}
			playingPath = path;
			// reset returns the player to idle so setDataSource is accepted; prepareAsync returns
			// at once, and onPrepared later seeks and starts.
			player.reset();
			player.setDataSource(path);
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// The refusing player is replaced and the song's own path tried once more on the new
			// one; a second refusal ends there.
			if (!playerReplaced) {
				playerReplaced = true;
				player.release();
				player = null;
				initPlayer();
				playFile(sourcePath, isNew);
				playerReplaced = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playCurrent(boolean isNew) {
		if (currentItem != null) {
			playFile(currentItem.mSong.playPath, isNew);
		}
	}

	/**
	 * setCurrentItem(null) only clears the item here; with a null item it starts no download.
	 */
	public void stopPlayback() {
		stopProgressThread();
		try {
			if (player != null) {
				player.stop();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		setCurrentItem(null);
		cover = null;
		playingSongId = 0;
		seekPosition = 0;
		downloadedBytes = 0;		
		if (playbackListeners != null) {
			for (PlaybackListener listener : playbackListeners) {
				listener.onStopped();
			}
		}
	}

	/**
	 * Stops playback, notifies the listeners, then releases the player; it is called from
	 * onDestroy.
	 */
	private void releasePlayer() {
		stopPlayback();
		if (player != null) {
			player.release();
		}
	}

	/**
	 * Playing becomes a pause marked as the user's; not playing becomes a start with the mark
	 * cleared.
	 */
	public void togglePlayPause() {
		pausedByUser = isPlaying();

		setPaused(pausedByUser);
	}

	/**
	 * The notification shows the opposite action: pausing shows the start icon and starting shows
	 * the pause icon. Listeners hear of the change only when the player call did not throw.
	 */
	public void setPaused(boolean isPaused) {
		try {
			if (isPaused) {
				player.pause();
				if (showCover) {
					if (currentItem != null) {
						NotificationHelper.showMusicNotification(cover, currentItem.mUserInfo.nick, currentItem.mSong.getSongName(), R.drawable.frd_start_new);
					}					
				}
			} else {
				player.start();
				if (showCover) {
					if (currentItem != null) {
						NotificationHelper.showMusicNotification(cover, currentItem.mUserInfo.nick, currentItem.mSong.getSongName(), R.drawable.frd_pause);
					}					
				}
			}
			if (playbackListeners != null) {
				for (PlaybackListener listener : playbackListeners) {
					listener.onPlayStateChanged(isPaused);
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Needs a non-empty playlist and a valid playIndex. On a cache miss, onSongInfo finishes the
	 * switch with action 1 when the info arrives.
	 */
	public void reloadCurrent() {
		int songId = playlist.get(playIndex);
		SongFriendsCircleItem item = SongFeedCache.getInstance().getSongItem(songId, this, 1);
		if (item != null) {
			switchToItem(item);			
		}
	}

	/**
	 * With a false argument and repeat on, the same item is set again, which reruns prepareSong
	 * for it.
	 */
	public void playNext(boolean isAutoPlay) {
		if (!isAutoPlay && repeatSong) {
			setCurrentItem(currentItem);
		} else if (playlist != null) {
			// Moves only when a later index exists: with 5 ids, index 3 moves to 4, and index 4
			// shows the no-next toast.
			if ((playIndex + 1) <= (playlist.size() - 1)) {				
				if (handler != null) {
					// Pending listen-report and started messages for the old song are dropped, so
					// they do not fire after the switch.
					handler.removeMessages(MSG_HAS_STARTED);
					handler.removeMessages(MSG_LISTEN_REPORT);
				}
				stopPlayback();
				pausedByUser = false;
				step = 1;
				playIndex += step;
				int songId = playlist.get(playIndex);
				// Action 2 tags the request, so that on a cache miss onSongInfo completes it with
				// advanceToItem.
				SongFriendsCircleItem item = SongFeedCache.getInstance().getSongItem(songId, this, 2);
				if (item != null) {
					advanceToItem(item);
				}
			} else {
				MediaService service = HSingApplication.getInstance().getMediaService();
				if (service != null && service.hasCurrentItem()) {
					ToastUtils.show(HSingApplication.getInstance(), R.string.no_next_song);
				}
			}
		}
	}

	/**
	 * Mirrors playNext with action 3; at index 0 it only shows the no-previous toast.
	 */
	public void playPrevious() {
		if (playlist != null) {
			if ((playIndex - 1) >= 0) {
				if (handler != null) {
					handler.removeMessages(MSG_HAS_STARTED);
					handler.removeMessages(MSG_LISTEN_REPORT);
				}
				stopPlayback();
				pausedByUser = false;
				step = -1;
				playIndex += step;
				int songId = playlist.get(playIndex);
				SongFriendsCircleItem item = SongFeedCache.getInstance().getSongItem(songId, this, 3);
				if (item != null) {
					playPreviousItem(item);					
				}
			} else {
				ToastUtils.show(HSingApplication.getInstance(), R.string.no_pre_song);
			}
		}
	}

	/**
	 * The three item setters differ only in which listener callback runs before setCurrentItem
	 * starts the download.
	 */
	private void switchToItem(SongFriendsCircleItem item) {
		currentItem = item;
		if (playbackListeners != null) {
			for (PlaybackListener listener : playbackListeners) {
				listener.onItemSwitched(currentItem);
			}
		}
		setCurrentItem(currentItem);
	}

	private void advanceToItem(SongFriendsCircleItem item) {
		currentItem = item;
		if (playbackListeners != null) {
			for (PlaybackListener listener : playbackListeners) {
				listener.onItemAdvanced(currentItem);
			}
		}
		setCurrentItem(currentItem);		
	}

	private void playPreviousItem(SongFriendsCircleItem item) {
		currentItem = item;
		if (playbackListeners != null) {
			for (PlaybackListener listener : playbackListeners) {
				listener.onItemPrevious(currentItem);
			}
		}
		setCurrentItem(currentItem);
	}

	/**
	 * A time past the player's duration means the partial file is shorter than the song. The file
	 * is reopened only if the buffered estimate covers that time; otherwise the seek is ignored.
	 */
	public void seekTo(int time) {
		if (time > player.getDuration()) {
			if (time <= getBufferedTime()) {
				playFile(sourcePath, false);
				// Set after playFile because playFile overwrites seekPosition with the current
				// position; onPrepared reads it only later.
				seekPosition = time;
			} 
		} else {
			try {
				player.seekTo(time);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return;
			}
			// Seeking while paused or completed reopens the file at the new position, and
			// onPrepared starts playback again.
			if (!isPlaying()) {
				playFile(sourcePath, false);
			}
		}
	}

	/**
	 * A player in an illegal state counts as not playing.
	 */
	public boolean isPlaying() {
		try {
			if (player != null && player.isPlaying()) {
				return true;
			}			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} 
		return false;
	}

	/**
	 * Runs once a second from the MSG_PREPARE loop; while the user has paused, it only re-reports
	 * the paused state and the position.
	 */
	public void checkPreload() {
		if (pausedByUser) {
			if (playbackListeners != null) {
				for (PlaybackListener listener : playbackListeners) {
					listener.onPlayStateChanged(true);
					listener.onPositionChanged(player.getCurrentPosition());
				}
			}
		} else if (currentItem != null && currentItem.mSong != null) {
			if (playingSongId != currentItem.mSong.getSongId()) {
				// Start playing the partial file once enough has been buffered
				if (downloadedBytes > 200 * 1024) {
					// 204,800 bytes is about 14.6 s by the 112 kbit/s estimate; recording
					// playingSongId sends later ticks into the reload branch.
					playingSongId = currentItem.mSong.getSongId();
					lastCheckpoint = 0;
					playCurrent(true);
				}
			} else {					
				// Reload the growing file when playback nears its buffered end
				if (player.getDuration() - player.getCurrentPosition() < 2000) {					
					// At most one reload per 102,400 new bytes, which is about 7.3 s of audio by
					// the estimate.
					if (downloadedBytes - lastCheckpoint > 100 * 1024) {
						playCurrent(false);
						lastCheckpoint = downloadedBytes;
					}
				}
			}
		}
	}

	private void onBytesDownloaded(long loaded) {
	}

	/**
	 * Called after a successful download. Setting localFileExists stops the near-end pause; the
	 * song already playing resumes at its position on the full file, and any other song starts at
	 * 0.
	 */
	private void startPlaybackWhenReady() {
		if (currentItem != null) {
			localFileExists = true;
			if (pausedByUser) {
				if (playbackListeners != null) {
					for (PlaybackListener listener : playbackListeners) {
						listener.onPlayStateChanged(true);
						listener.onPositionChanged(player.getCurrentPosition());
					}
				}
			} else {
				if (playingSongId == currentItem.mSong.getSongId()) {
					playCurrent(false);
				} else {
					playCurrent(true);
				}
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {		
		// The listen report and the started flag are sent only for a start at 0 of a song that is
		// not the user's own, so reloads of the partial file do not report again.
		playingSongId = currentItem != null ? currentItem.mSong.getSongId() : 0;
		player.seekTo(seekPosition);
		player.start();
		startProgressThread();
		if (seekPosition == 0 && currentItem != null && currentItem.mUid != HSingApplication.getInstance().getUid()) {
			handler.sendMessage(Message.obtain(handler, MSG_LISTEN_REPORT, currentItem.mSong.getSongId(), currentItem.mUid));			
			handler.sendMessage(Message.obtain(handler, MSG_HAS_STARTED));
		}
		if (playbackListeners != null) {
			for (PlaybackListener listener : playbackListeners) {
				listener.onPlayStateChanged(false);
			}
		}
		if (showCover) {
			if (currentItem != null) {
				NotificationHelper.showMusicNotification(cover, currentItem.mUserInfo.nick, currentItem.mSong.getSongName(), R.drawable.frd_pause);
			}			
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playbackListeners != null) {
			for (PlaybackListener listener : playbackListeners) {
				listener.onCompleted();
			}
		}
		if (showCover) {
			if (currentItem != null) {
				NotificationHelper.showMusicNotification(cover, currentItem.mUserInfo.nick, currentItem.mSong.getSongName(), R.drawable.frd_start_new);
			}
		}
		// Completion also fires when playback catches up with a partial file, so the song counts
		// as ended, and playback advances, only after a completed download on the .hsing file;
		// otherwise the preload and the download's end resume it where it stopped. After
		// completion getDuration uses the byte estimate, hence the 20 s margin.
		if (downloadComplete) {  
			// Clearing playingSongId makes a later start of this item count as a new start at 0.
			playingSongId = 0;
			// Example: with an estimate of 180,000 ms and a position of 170,000, 10,000 is less
			// than 20,000, so playback moves to the next song.
			if (playingPath.endsWith(".hsing")  && getDuration() - getCurrentPosition() < 20000) {
				playNext(false);
			}			
		}
	}

	/**
	 * Each call makes a new thread; playFile stops the previous one before the next prepare.
	 */
	public void startProgressThread() {
		progressThread = new PlaybackThread();
		progressThread.start();
	}

	/**
	 * The flag is cleared first so the loop ends at its next check; after waiting up to 500 ms, an
	 * interrupt breaks the one-second sleep.
	 */
	public void stopProgressThread() {
		progressRunning = false;
		if (progressThread != null) {
			try {
				progressThread.join(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (progressThread.isAlive()) {
				progressThread.interrupt();
			}
		}
	}

	/**
	 * The playlist must be non-null; for an empty list, index 0 does not equal -1, so the result
	 * is false.
	 */
	public boolean isLastIndex() {
		if (playIndex == playlist.size() - 1) {
			return true;
		}
		return false;
	}

	public void setPlayIndex(int playIndex) {
		this.playIndex = playIndex;
	}

	public ArrayList<Integer> getPlaylist() {
		return playlist;
	}

	/**
	 * The given list is kept by reference. Null empties the current list, which requires
	 * onStartCommand to have created it.
	 */
	public void setPlaylist(ArrayList<Integer> ids) {
		if (ids != null) {
			playlist = ids;
		} else {
			playlist.clear();
		}
	}

	public SongFriendsCircleItem getCurrentItem() {
		return currentItem;
	}

	/**
	 * An item must have a non-null mSong. Downloads start only when the song has a URL, and
	 * playbackStarted is cleared when the item is a different song than the one playing.
	 */
	public void setCurrentItem(SongFriendsCircleItem item) {
		currentItem = item;
		if (currentItem != null) {
			if (hasSongUrl(currentItem)) {
				prepareSong(currentItem.mSong);
			}
			if (playingSongId != currentItem.mSong.getSongId()) {
				playbackStarted = false;
			}
		}
	}

	public void setShowCover(boolean showCover) {
		this.showCover = showCover;
	}

	public boolean isReady() {
		return true;
	}

	public boolean hasCurrentItem() {
		return currentItem != null;
	}

	public void setPausedByUser(boolean paused) {
		pausedByUser = paused;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// imageUri is compared by reference with ==, so an avatar load for an earlier item's image
		// does not replace the cover.
		if (showCover && currentItem != null && currentItem.mUserInfo != null && imageUri == currentItem.mUserInfo.headImg) {
			cover = loadedImage;
			int resId = isPlaying() ? R.drawable.frd_pause : R.drawable.frd_start_new;
			NotificationHelper.showMusicNotification(cover, currentItem.mUserInfo.nick, currentItem.mSong.getSongName(), resId);
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	/**
	 * Runs on the thread that created the handler in onStartCommand, and reports every message as
	 * handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_PREPARE:{
				// The loop reschedules itself every second until the song download completes.
				checkPreload();
				if (downloadComplete) {
					handler.removeMessages(MSG_PREPARE);
				} else {
					handler.sendEmptyMessageDelayed(MSG_PREPARE, 1000);
				}
				break;
			}
			case MSG_PLAYING:
				// Position ticks are forwarded only for the current song, or when there is no
				// current item.
				if (currentItem == null || msg.arg1 == currentItem.mSong.getSongId()) {
					if (playbackListeners != null) {
						for (PlaybackListener listener : playbackListeners) {
							listener.onPositionChanged(player.getCurrentPosition());
						}
					}
				}
				break;
			case MSG_LISTEN_REPORT:
				SongListenReporter.getInstance().requestListenSong(msg.arg1, msg.arg2);
				break;
			case MSG_PLAY_NEXT:
				// Pauses at the buffered end without setting pausedByUser, so checkPreload can
				// still reload and resume.
				setPaused(true);
				break;
			case MSG_HAS_STARTED:
				playbackStarted = true;
				break;
		}
		return true;
	}

	public boolean isDownloadComplete() {
		return downloadComplete;
	}

	public boolean isLyricReady() {
		return lyricReady;
	}
	
	/**
	 * Resets the counters and cancels the previous song and lyric tasks. The backup URL is used
	 * when HttpReporter reports it valid and the song has one. The target is friendsSongDir plus
	 * the id plus .hsing, and the song task's id is the song id.
	 */
	private void prepareSong(Song song) {
		totalBytes = 0;
		downloadedBytes = 0;
		downloadComplete = false;
		lyricReady = false;
		int songId = song.getSongId();
		String songUrl = (HttpReporter.isBackupValid() && song.pathBackup != null) ? song.pathBackup : song.getSongUrl();
		String lyricUrl = song.getLyricUrl();
		String savePath = String.valueOf(songId);
		String tag = ApiUrls.friendsSongDir;
		song.playPath = ApiUrls.friendsSongDir + songId + ".hsing";
		SingletonDownloadManager.getInstance().cancel(lyricTaskTime);
		SingletonDownloadManager.getInstance().cancel(downloadingSongId);
		if (lyricUrl != null) {
			lyricTaskTime = System.currentTimeMillis();
			SingletonDownloadManager.getInstance().download(lyricUrl, lyricTaskTime, savePath, ApiUrls.friendsSongDir, this, false, true, null, false);
		}		
		// The user's own song may already exist locally
		if (currentItem.mUid == HSingApplication.getInstance().getUid()) {
			long mysongId = findLocalSongId();
			if (mysongId != 0) {
				savePath = String.valueOf(mysongId);
				File file = new File(ApiUrls.mySongDir + savePath + ".hsing");
				if (file.exists()) {
					song.playPath = file.getPath();
					downloadingSongId = songId;
					// onFinished is called directly with the song id, so downloadComplete is set
					// and playback starts as after a download; this path schedules no MSG_PREPARE
					// loop.
					onFinished(downloadingSongId, true, file.length(), file.getPath());
					return;
				}
			}			
		} 
		downloadingSongId = songId;
		// The .hsing suffix is appended inside the argument; the preload loop starts a second
		// later.
		SingletonDownloadManager.getInstance().download(songUrl, downloadingSongId, savePath += ".hsing", tag, this, false, true, "mp3", true);
		handler.removeMessages(MSG_PREPARE);
		handler.sendEmptyMessageDelayed(MSG_PREPARE, 1000);
	}
	
	/**
	 * Returns the local recording's timeSpan when its file exists, and 0 when storage is
	 * unmounted, no record matches, or the file is missing.
	 */
	private long findLocalSongId() {
		long songId = 0;
		if (FileUtils.isExternalStorageMounted()) {
			MySong mySong = MySongDb.getInstance(getApplicationContext()).findByUploadId(currentItem.mSong.getSongId());
			if (mySong != null) {
				long mysongId = mySong.timeSpan;
				File file = new File(ApiUrls.mySongDir, mysongId + ".hsing");
				if (file.exists()) {
					songId = mysongId;
				}
			}
		}
		return songId;
	}
	
	private boolean hasSongUrl(SongFriendsCircleItem item) {
		return item != null && item.mSong != null && !TextUtils.isEmpty(item.mSong.getSongUrl());
	}
	
	/**
	 * Only the song task, whose task id equals the current song id, is counted; lyric progress is
	 * ignored.
	 */
	@Override
	public void onProgress2(long taskTime, long loaded, long total, String tag) {
		if (currentItem != null && taskTime == currentItem.mSong.getSongId()) {
			onBytesDownloaded(loaded);
			if (downloadListener != null) {
				downloadListener.onDownloadProgress(taskTime, loaded, total, tag);
			}
			totalBytes = total;
			downloadedBytes = loaded;			
		}
	}

	@Override
	public void onFinished(long taskTime, boolean success, long size, String savePath) {
		AppLog.info("TEST", "onDownloadFinished " + taskTime + " : " + success + " : " + currentItem);
		// A failed song download still updates totalBytes and notifies the listener, but leaves
		// downloadComplete false, so the MSG_PREPARE loop keeps running.
		if (currentItem != null && (taskTime == currentItem.mSong.getSongId() || taskTime == lyricTaskTime)) {
			if (taskTime == currentItem.mSong.getSongId()) {
				if (success) {
					handler.removeMessages(MSG_PREPARE);
					downloadComplete = true;
					startPlaybackWhenReady();
				}
				totalBytes = size;				
				if (downloadListener != null) {
					downloadListener.onSongFinished(taskTime, success, size);
				}
			} else {
				if (success) {
					lyricReady = true;
				}
				if (downloadListener != null) {
					downloadListener.onLyricFinished(taskTime, success);
				}
			}
		}
		
	}

	@Override
	public void onSongInfo(boolean success, int code, int songId, SongFriendsCircleItem item, Object extraParams) {
		// Answers about any song other than the one at playIndex are dropped. extraParams must be
		// the Integer action (1, 2 or 3) that was passed to getSongItem.
		if (playlist != null && !playlist.isEmpty() && songId == playlist.get(playIndex)) {
			int actionType = (Integer) extraParams;
			if (success) {
				if (actionType == 3) {
					playPreviousItem(item);
				} else if (actionType == 2) {
					advanceToItem(item);
				} else if (actionType == 1) {
					switchToItem(item);
				}
			} else {
				// On failure the move continues in the same direction: previous for action 3, and
				// next for actions 1 and 2.
				if (actionType == 3) {
					playPrevious();
				} else {
					playNext(false);
				}
			}
			if (dataListener != null) {
				dataListener.onSongInfo(success, code, songId, item, extraParams);
			}
		}
	}
	
	/**
	 * Returns the same list object as getPlaylist.
	 */
	public ArrayList<Integer> getPlaylistIds() {
		return playlist;
	}
	public int getPlayIndex() {
		return playIndex;
	}
}
