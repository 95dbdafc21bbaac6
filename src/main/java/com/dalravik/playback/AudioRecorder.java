/*
 * Captures mono 16-bit microphone audio in 20 ms frames into a shared RingBuffer. open sizes and
 * builds the AudioRecord and stores its buffer size as "kRecordBufSize" in the ParamStore, which
 * AccompanyPlayer reads; run starts capture and loops until recording is cleared or a read fails;
 * release stops and joins it.
 */
package com.dalravik.playback;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.dalravik.recording.RingBuffer;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.AppLog;

public class AudioRecorder extends Thread {
	private AudioRecord audioRecord = null;
	private int bufferSize = 0;
	protected boolean recording = false;
	protected int frameBytes = 0;
	private boolean started = false;
	private OnEndListener listener;
	private RingBuffer ringBuffer = null;//录音输出的数据缓冲区
	private ParamStore player;
	private boolean muted = false;
	private final String logTag = "XRecoder";

	public AudioRecorder(ParamStore engine) {
		player = engine;	
	}

	public int open(int sampleRate, int channelCount, RingBuffer strRecBuf,
			OnEndListener listener) {
		int samplingRate = sampleRate;
		this.listener = listener;

		bufferSize = AudioRecord.getMinBufferSize(samplingRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);//录音最小buffer大小
		// A negative result means the rate is unsupported, so capture falls back to 44100 Hz.
		if (bufferSize < 0) {
			bufferSize = AudioRecord.getMinBufferSize(44100,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			samplingRate = 44100;
		}

		ringBuffer = strRecBuf;
		frameBytes = (samplingRate * 20 * 2) / 1000;//每个20毫秒的数据字节数,1764(44100*0.02*2=1764)
		// At least five frames, e.g. 8820 bytes at 44100 Hz.
		bufferSize = bufferSize > frameBytes * 5 ? bufferSize : frameBytes * 5;
		if (null != audioRecord) {
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}

		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					samplingRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		} catch (Exception e) {
			return -1;
		}

		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			return -1;
		} else {
			recording = true;
			muted = false;
			
			// Stored here, before run, so the player's start-up flush can use it.
			player.put("kRecordBufSize", bufferSize);
			return bufferSize;
		}
	}

	public void run() {
		if (!recording)
			return;
		byte[] readBuf = new byte[frameBytes];
		int writeLen = 0;
		int delayFrame = 0;

		startCapture();

		AudioManager audioManager = (AudioManager) HSingApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.isWiredHeadsetOn()) {
		}
		
		while (recording && (AccompanyPlayer.active || delayFrame <= 200)) {
			//录音数据读取
			writeLen = audioRecord.read(readBuf, 0, frameBytes);
			if (writeLen > 0) {
				// Muted frames are still read, keeping the recorder drained, but are not stored.
				if (!muted) {
					int freeSpace = ringBuffer.freeSpace();
					if (freeSpace <= readBuf.length) {//如果剩余空间不足一帧，丢弃一帧
						ringBuffer.discard(readBuf.length);
					}
					ringBuffer.writeRange(readBuf, 0, writeLen);
				}
			} else {
				// A zero or negative read ends capture and is reported once through onEnd.
				if (null != listener) {
					listener.onEnd();
				}
				break;
			}
		}

		stopCapture();	
		if (null != audioRecord) {
			audioRecord.release();
			audioRecord = null;
		}
	}
	
	public void mute() {
		muted = true;
	}
	
	public void unmute() {
		muted = false;
	}
	
	public void release() {
		recording = false;
		muted = false;
		try {
			join(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// A thread still running after the 2 s join is interrupted; the recorder is then stopped
		// and released here if run did not get that far.
		if (isAlive()) {
			this.interrupt();
			 AppLog.error(logTag, "call free, but thread is alive");
		}

		if (null != audioRecord) {
			stopCapture();
			audioRecord.release();
			audioRecord = null;
		}
	}
	
	/**
	 * started makes start and stop idempotent, so run and release can both call stopCapture.
	 */
	private void startCapture() {
		if (!started && audioRecord != null) {
			started = true;
			audioRecord.startRecording();
		}
	}

	private void stopCapture() {
		if (started && audioRecord != null) {
			started = false;
			audioRecord.stop();
		}
	}

	public interface OnEndListener {
		void onEnd();
	}
	
	public interface ParamStore {
		void put(String key, Object value);
		
		Object get(String key);
	}
}
