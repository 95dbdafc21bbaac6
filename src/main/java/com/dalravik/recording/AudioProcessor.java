/*
 * Runs a recording session. startRecording opens a 44100 Hz stereo AudioRecorder and an
 * AccompanyPlayer that share one RingBuffer, and gives the player an AudioSaveManager thread that
 * writes the output files. A ReentrantLock serializes start, stop, pause and resume, and pause and
 * resume act on the player and recorder together. The recorder and player are both built with this
 * object, which serves as the recorder's ParamStore key-value map. Reverb presets map to the
 * integer indexes the native reverb uses, with 100 meaning none.
 */
package com.dalravik.recording;

import com.dalravik.playback.AccompanyPlayer;
import com.dalravik.playback.AudioRecorder;
import com.dalravik.playback.StopListener;
import com.quavovo.hsing.utils.HttpReporter;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class AudioProcessor implements AudioRecorder.ParamStore {
	private final String tag = "AudioProcess";
	private AudioRecorder recorder = null;
	private AccompanyPlayer encoder = null;
	private AudioSaveManager saveManager = null;
	/**
	 * The recorder and the accompaniment player are both handed this buffer, so they exchange
	 * audio through it.
	 */
	RingBuffer buffer = new RingBuffer(20480);
	private boolean recording;
	private boolean paused;
	private int sampleRate = 0;
	/**
	 * Given to the save manager at each startRecording, so a preset chosen before a take applies
	 * to it.
	 */
	private int reverbIndex = 100;
	private final ReentrantLock lock = new ReentrantLock();
	private HashMap<String, Object> params = new HashMap();

	@Override
	public void put(String key, Object value) {
		params.put(key, value);
	}

	@Override
	public Object get(String key) {
		return params.get(key);
	}

	public void setVolume(float volume) {
		if (encoder != null)
			encoder.setPitch(volume);
	}

	/**
	 * Releases the recorder, then the player, then stops the save manager with flushData. Every
	 * reference is nulled, so a repeated call does nothing.
	 */
	public void stopRecording(boolean flushData) {
		lock.lock();

		recording = false;
		paused = false;

		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (encoder != null) {
			encoder.release();
			encoder = null;
		}
		if (saveManager != null) {
			saveManager.stop(flushData);
			saveManager = null;
		}
		lock.unlock();
	}

	public boolean startRecording(StopListener stopListener, int gain,
			AudioRecorder.OnEndListener recordListener,
			boolean recordChannels) {
		boolean bRet = false;
		lock.lock();
		recording = true;
		paused = false;

		// Fixed at 44100 Hz, which the 176400 bytes-per-second figure in seekTo assumes.
		sampleRate = 44100;

		recorder = new AudioRecorder(this);
		int ret = recorder.open(sampleRate, 2, buffer, recordListener);
		// On a failed open the event is reported, the recorder is released and false is returned.
		// The lock is released on both paths.
		if (ret <= 0) {
			HttpReporter.logEvent2("record_audio_error", "xx");
			recording = false;
			recorder.release();
			lock.unlock();
		} else {
			// The save manager is started before the player is configured with it, so its thread
			// exists when audio starts arriving.
			recorder.start();
			saveManager = new AudioSaveManager();
			saveManager.prepare(gain, sampleRate, reverbIndex, recordChannels);
			saveManager.start();

			encoder = new AccompanyPlayer(this);
			encoder.configure(sampleRate, 2, buffer, saveManager, stopListener,
					gain, recordChannels);
			encoder.start();
			bRet = true;
			lock.unlock();
		}
		return bRet;
	}

	public void pauseRecording() {
		// Does nothing unless a take is running. The player and recorder are paused under the
		// lock.
		if (recording) {
			lock.lock();
			paused = true;
			encoder.pause();
			recorder.mute();
			lock.unlock();
		}
	}

	public void resumeRecording() {
		if (recording) {
			lock.lock();
			paused = false;
			encoder.resumePlayback();
			recorder.unmute();
			lock.unlock();
		}
	}

	public boolean seekTo(long userPos, long totalPos) {
		boolean bRet = false;
		if (encoder != null) {
			// 44100 Hz * 2 channels * 2 bytes = 176400 bytes per second, aligned to a frame
			int toSkip = (int) (176400.0F * (float) userPos / 1000.0F);
			// Bytes are rounded down to whole 4-byte frames, for example 1003 ms gives 176929 and
			// then 176928. The seek is made only when that offset is below totalPos.
			toSkip = toSkip / 4 * 4;
			if (toSkip < totalPos) {
				encoder.seekTo(toSkip);
				bRet = true;
			}
		}
		return bRet;
	}

	public void setAccompanyMuted(boolean isMuted) {
		if (encoder != null)
			encoder.setSwapChannels(isMuted);
	}

	public boolean isEncoderActive() {
		return encoder == null ? false : encoder.isHeadsetWired();
	}

	public int getSampleRate() {
		return sampleRate;
	}

	/**
	 * Returns -1 when no take is running, otherwise the player's position in milliseconds.
	 */
	public long getPosition() {
		return encoder == null ? -1L : encoder.getPositionMs();
	}

	/**
	 * Any value outside 0 to 9 returns kRecordingStudio.
	 */
	public static ReverbPreset reverbFromIndex(int x) {
		ReverbPreset index = ReverbPreset.kRecordingStudio;
		switch (x) {

		case 0:
			index = ReverbPreset.kRecordingStudio;
			break;
		case 1:
			index = ReverbPreset.kKTVRoom;
			break;
		case 2:
			index = ReverbPreset.kConcert;
			break;
		case 3:
			index = ReverbPreset.kMusicHall;
			break;
		case 4:
			index = ReverbPreset.kNoReverb;
			break;

		case 5:
			index = ReverbPreset.kUnderWater;
			break;
		case 6:
			index = ReverbPreset.kHanger;
			break;
		case 7:
			index = ReverbPreset.kStoneCorridor;
			break;
		case 8:
			index = ReverbPreset.kCave;
			break;
		case 9:
			index = ReverbPreset.kForest;
			break;
		}

		return index;
	}

	// 100 means no reverb
	public static int reverbToIndex(ReverbPreset preset) {
		// kNoReverb has no case, so it keeps 100. The other presets map, in order, to 0 for
		// kRecordingStudio through 8 for kForest.
		int reverbIndex = 100;
		switch (preset) {
		case kRecordingStudio:
			reverbIndex = 0;
			break;
		case kKTVRoom:
			reverbIndex = 1;
			break;
		case kConcert:
			reverbIndex = 2;
			break;
		case kMusicHall:
			reverbIndex = 3;
			break;
		case kUnderWater:
			reverbIndex = 4;
			break;
		case kHanger:
			reverbIndex = 5;
			break;
		case kStoneCorridor:
			reverbIndex = 6;
			break;
		case kCave:
			reverbIndex = 7;
			break;
		case kForest:
			reverbIndex = 8;
			break;
		}
		return reverbIndex;
	}

	/**
	 * Needs a running take, because it passes the index straight to saveManager, which is null
	 * outside one.
	 */
	public void setReverb(ReverbPreset preset) {
		reverbIndex = reverbToIndex(preset);
		saveManager.setReverbType(reverbIndex);
	}

	/**
	 * Declaration order fixes the ordinals that ReverbSwitchMap uses.
	 */
	public static enum ReverbPreset {
		kNoReverb,

		kRecordingStudio,

		kKTVRoom,

		kConcert,

		kMusicHall,

		kUnderWater,

		kHanger,

		kStoneCorridor,

		kCave,

		kForest;
	}
}
