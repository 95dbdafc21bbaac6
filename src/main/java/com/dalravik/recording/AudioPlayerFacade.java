/*
 * Starts, stops and queries playback of an audio file through one of two decoders, chosen by
 * useNativePlayer. start builds a fresh decoder, and stop releases it and drops the reference.
 */
package com.dalravik.recording;

import android.util.Log;

public class AudioPlayerFacade {
	private AudioDecoder legacyPlayer = null;
	private Mp3SoftDecoder nativePlayer = null;

	private static final String[] blacklistedModels = new String[]{
		"Amazing X5",
		"InFocus M530",
		"HTC_E9pw",
		"LT29i",
		"B50",
		"HTC_M9pw",
		"HTC_D820ys",
		"E5353",
		"HD9",
		"m1",
		"E5553"
	};
  
	/**
	 * Returns a constant true, so every method here takes the Mp3SoftDecoder branch.
	 */
	private static boolean useNativePlayer() {
		return true;
	}

	public void stop() {
		if (useNativePlayer()) {
			if (nativePlayer != null) {
				nativePlayer.release();
				nativePlayer = null;
			}
		} else if (legacyPlayer != null) {
			legacyPlayer.release();
			legacyPlayer = null;
		}
	}

	/**
	 * The RingBuffer is passed on only in the AudioDecoder branch. The Mp3SoftDecoder gets only
	 * the path and the pitch value.
	 */
	public void start(String path, RingBuffer buffer, float gain) {
		if (useNativePlayer()) {
			Log.w("android 4.0", " startAudio ");
			nativePlayer = new Mp3SoftDecoder();
			nativePlayer.open(path);
			nativePlayer.setPitch(gain);
			nativePlayer.startAndWait();
		} else {
			legacyPlayer = new AudioDecoder();
			legacyPlayer.setSource(path, buffer);
			legacyPlayer.setPitch(gain);
			legacyPlayer.startDecoding();
		}
	}

	public long getDuration() {
		return (useNativePlayer() ? nativePlayer.getDuration() : legacyPlayer.getDurationSeconds());
	}

	/**
	 * Returns 0 before start or after stop, because the decoder reference is null then.
	 */
	public long getPosition() {
		if (nativePlayer != null) {
			return nativePlayer.getBytesWritten();
		}
		return 0L;
	}

	public static boolean isAvailable() {
		return (useNativePlayer() ? Mp3SoftDecoder.isDone : AudioDecoder.finished);
	}
}
