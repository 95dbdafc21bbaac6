/*
 * Plays a recorded take against its accompaniment. A worker thread reads both raw 16-bit stereo
 * PCM files in 20 ms chunks, adds reverb to the voice, mixes it into the accompaniment and streams
 * the result to an AudioTrack. Callers run prepare first, which sizes the take and opens the
 * track, and then startPlayback to launch run. The seek, delay, pause, volume and reverb setters
 * only change fields that the loop reads on each pass. stopPlayback ends the loop, waits for the
 * thread and frees the track and the native reverb. run reports the outcome through the Gate
 * callback.
 */
package com.dalravik.recording;

import JNI.pack.AudioJNI;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.ApiUrls;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class AudioPlaybackThread extends Thread {
	private final String logTag = "AudioPlayer";
	private AudioTrack audioTrack = null;
	int minBufferSize = 0;
	public long writtenBytes = 0L;
	private boolean playing = false;
	public int sampleRate = 24000;
	/**
	 * seekTo writes this byte offset from the caller's thread, and run reads it when seekPending
	 * is set.
	 */
	private long seekPosition = 0L;
	private volatile boolean seekPending = false;
	private boolean paused = false;
	private boolean finished = false;
	private boolean running = false;
	private long fileSize = 0L;
	private int bufferSize = 0;
	private Gate callback = null;
	private float gain = 1.0F;
	/**
	 * Delay of the voice behind the accompaniment, in bytes, as computed by setDelay.
	 */
	private int latency = 0;
	/**
	 * Reverb index from AudioProcessor.reverbToIndex; 100 turns off every reverb call in run.
	 */
	private int reverbType = 0;
	private float leftVolume = 1.0F;
	private float rightVolume = 1.0F;

	public void setVolume(float left, float right) {
		// Each channel must be within 0 to 2, or the call throws and the old volumes stay.
		if ((left > 2.0D) || (left < 0.0D) || (right > 2.0D) || (right < 0.0D)) {
			throw new RuntimeException();
		}
		leftVolume = left;
		rightVolume = right;
	}

	public void prepare(Gate callback2notify, int sampleRate, int gain) {
		// The take length starts as the PCM file size and is capped by the long that
		// AudioSaveManager stores in the info file. If reading that file fails, the file size is
		// kept.
		fileSize = (new File(ApiUrls.recorderPcmPath).length());
		try {
			long audioSize = new RandomAccessFile(ApiUrls.recorderInfoPath, "r").readLong();
			AppLog.debug(logTag, "file size : " + fileSize + " ,real size: " + audioSize);
			if (fileSize > audioSize) {
				fileSize = audioSize;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		callback = callback2notify;
		this.sampleRate = sampleRate;
		minBufferSize = AudioTrack.getMinBufferSize(this.sampleRate,
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate,
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
				minBufferSize, AudioTrack.MODE_STREAM);

		audioTrack.play();
		if (audioTrack != null) {
			playing = true;
		}
		finished = false;

		// Gain is mapped to a mix factor of 13000 / gain, so 26000 gives 0.5. Zero, negative or
		// over 32767 falls back to 0.45.
		if ((gain > 0) && (gain <= 32767)) {
			this.gain = ((float) (13000.0D / gain));
		} else {
			this.gain = 0.45F;
		}
	}

	/**
	 * prepare must come first, because run uses the track, the file size and the callback that
	 * prepare sets.
	 */
	public void startPlayback() {
		running = true;
		start();
	}

	public void run() {
		AppLog.info(logTag, "----Start run----");
		long lastSeekPos = seekPosition;
		int formerLatency = latency;
		try {
			// 20 ms of 16-bit stereo PCM
			bufferSize = (sampleRate * 2 * 2 * 20 / 1000);

			// bufferSize / 2 is the count of 16-bit samples per chunk, for example 1920 bytes at
			// 24000 Hz gives 960. With index 100 the engine is still set up with the studio
			// preset, but reverb is never applied.
			if (reverbType != 100) {
				 AudioJNI.initReverb(reverbType, 0.7F, bufferSize / 2, sampleRate);
			} else {
				AudioJNI.initReverb(
						AudioProcessor.reverbToIndex(AudioProcessor.ReverbPreset.kRecordingStudio),
						0.7F,
						bufferSize / 2,
						sampleRate);
			}
			RandomAccessFile bgmFileOpen = new RandomAccessFile(
					ApiUrls.accompanyPcmPath, "r");
			FileChannel bgmFile = bgmFileOpen.getChannel();
			RandomAccessFile recFileOpen = null;
			recFileOpen = new RandomAccessFile(
					ApiUrls.recorderPcmPath, "r");

			FileChannel recordFile = recFileOpen.getChannel();

			long fileChannlSize = 0L;
			ByteBuffer byteBufferBuf = ByteBuffer.allocate(bufferSize);
			ByteBuffer bufferByteBuf = ByteBuffer.allocate(bufferSize);
			ByteBuffer sourceBufByte = byteBufferBuf;
			ByteBuffer audioBufByte = bufferByteBuf;
			byte[] recodeData = new byte[bufferSize];
			byte[] audioData = new byte[bufferSize];
			// Each pass writes one accompaniment chunk to the track. The voice chunk is mixed in
			// only once the delay has been passed, and the loop ends at the end of either file or
			// at the take length.
			while (running) {
				if (paused) {
					sleep(200L);
				} else {
					if (bgmFile.read(audioBufByte) == -1) {
						break;
					}
					audioBufByte.rewind();
					audioBufByte.get(audioData);
					audioBufByte.clear();
					if (recordFile != null) {
						// Voice reading is held off until writtenBytes reaches the delay. With a
						// delay of 3840 bytes and 1920-byte chunks, the first two chunks play
						// accompaniment only.
						if (writtenBytes - formerLatency >= 0L) {
							int temp = recordFile.read(sourceBufByte);

							// This counts voice bytes read so playback stops once it passes
							// fileSize, the length capped in prepare.
							fileChannlSize += temp;
							if (temp == -1) {
								break;
							}
							if (fileChannlSize > fileSize) {
								break;
							}
							sourceBufByte.rewind();
							sourceBufByte.get(recodeData);
							sourceBufByte.clear();
							if (reverbType != 100) {
								AudioJNI.reverb(recodeData);
							}
							AudioJNI.mixAudio(recodeData, leftVolume, audioData,
									rightVolume, audioData, gain, bufferSize / 2);
						}
					} else if (reverbType != 100) {
						AudioJNI.reverb(audioData);
					}
					// writtenBytes is the playback position in bytes, the basis for getPosition
					// and for the delay check.
					writtenBytes += bufferSize;
					audioTrack.write(audioData, 0, audioData.length);

					// The seek is applied after the write, so one more chunk from the old position
					// is heard. The voice file is placed the delay earlier than the accompaniment,
					// with a floor of 0.
					if (seekPending) {
						seekPending = false;
						writtenBytes = seekPosition;
						lastSeekPos = seekPosition;
						bgmFile.position(writtenBytes);
						if (recordFile != null) {
							fileChannlSize = writtenBytes - formerLatency;
							if (fileChannlSize < 0) {
								fileChannlSize = 0L;
							}
							recordFile.position(fileChannlSize);
						}
					}
					// A changed delay moves only the voice file, to writtenBytes minus the new
					// delay (at least 0), so the new offset holds from the next chunk.
					if (latency != formerLatency) {
						formerLatency = latency;
						fileChannlSize = writtenBytes - formerLatency;
						if (fileChannlSize < 0) {
							fileChannlSize = 0L;
						}
						recordFile.position(fileChannlSize);
					}
				}
			}
			audioTrack.stop();
			bgmFile.close();
			bgmFileOpen.close();
			if (recordFile != null) {
				recordFile.close();
			}
			if (recFileOpen != null) {
				recFileOpen.close();
			}
			playing = false;

			finished = true;
			AppLog.info(logTag, "recodeData player finished");
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			ie.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A natural end (running still true, finished true) reports true. A stop after a normal
		// finish reports false. An exception while running reports false, and one after a stop
		// reports true.
		if (!running)
			callback.allow(!finished);
		else {
			callback.allow(finished);
		}
		AppLog.info(logTag, "----End run----");
	}

	/**
	 * Clears running and waits up to 2 s for run to leave its loop, then interrupts a thread that
	 * is still alive. After that it frees the native reverb and the track.
	 */
	public void stopPlayback() {
		AppLog.info(logTag, "----call stop----");
		running = false;
		long t1 = System.currentTimeMillis();
		try {
			join(2000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (isAlive()) {
			interrupt();
			AppLog.error(logTag, "call free, but thread is alive ");
		}
		AudioJNI.releaseReverb();
		long t2 = System.currentTimeMillis();
		AppLog.info(logTag, "AudioPlayer free  " + (t2 - t1));
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public long getPosition() {
		// Converts bytes to milliseconds at 4 bytes per frame. At 24000 Hz that is 96 bytes per
		// ms, while 44100 Hz truncates to 176.
		return 1L * writtenBytes / (this.sampleRate * 2 * 2 / 1000);
	}

	public long getDuration() {
		return 1L * fileSize / (this.sampleRate * 2 * 2 / 1000);
	}

	public void seekTo(int pos) {
		// pos is in hundredths of a percent of the take, and the result is rounded down to a
		// multiple of 16 bytes. With fileSize 1000000, pos 1234 gives 123400 and then 123392.
		seekPosition = (pos * fileSize / 10000L >> 4 << 4);
		seekPending = true;
	}

	public void setDelay(int value) {
		// Milliseconds are rounded down to 20 ms steps and turned into bytes. At 24000 Hz, 45 ms
		// gives 40 ms, 3840 bytes, already a multiple of 16.
		latency = (value / 20 * 20 * (this.sampleRate * 2 * 2) / 1000 >> 4 << 4);
	}

	public void setPaused(boolean pause) {
		paused = pause;
		if (paused)
			playing = false;
		else
			playing = true;
	}

	/**
	 * Index 100 is stored but not sent to the native reverb. The loop then skips reverb because of
	 * the stored value.
	 */
	public void setReverb(AudioProcessor.ReverbPreset preset) {
		reverbType = AudioProcessor.reverbToIndex(preset);
		if (reverbType != 100)
			AudioJNI.setReverbType(reverbType);
	}
}
