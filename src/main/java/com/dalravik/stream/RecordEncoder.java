/*
 * Runs an Opus encoder on its own looper thread. configure() must be called before start(): it
 * sets the stream id, a 20 ms stereo frame size, reverb and duck level. run() creates the encoder
 * and an EncodeHandler, publishes the handler and blocks in Looper.loop() until the looper quits,
 * then releases reverb and encoder. Producers post frames through getHandler(); stop() ends the
 * loop.
 */
package com.dalravik.stream;

import JNI.pack.AudioJNI;
import JNI.pack.OpusEncoderJNI;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

public class RecordEncoder extends Thread {

	public interface EncoderListener {
	}
	
	private int sampleRate = 0;
	/**
	 * configure() replaces this only with a bitrate above 10*1024.
	 */
	private int bitrate = 96 * 1024;
	
	private int reverbLevel = 0;

	private EncoderListener listener = null;
	
	private Handler handler = null;
	
	int frameSize;
		
	int encoderHandle;
	
	float accompanyGain = 1;
	
	float recordGain = 1;
	
	int streamId;
	
	float duckLevel = 0;
	
	/**
	 * Read by EncodeHandler, which quits on any message once this is true.
	 */
	boolean stopped = false;
	
	@Override
	@SuppressLint("HandlerLeak")
	public void run() {
		stopped = false;
		// The Looper must exist before EncodeHandler is built on this thread. getHandler() waits
		// until then.
		Looper.prepare();

		// Half a frame, the size EncodeHandler passes to mixAudio.
		int size = frameSize / 2;
		
		encoderHandle = OpusEncoderJNI.create(48000, bitrate);
		
		synchronized (this) {
			handler = new EncodeHandler(this, size);
			notifyAll();
		}
		
		// Returns only after quit(), so the release calls below run on this thread after the last
		// message.
		Looper.loop();
		
		AudioJNI.releaseReverb();
		
		OpusEncoderJNI.destroy(encoderHandle);
	}
	
	public void configure(
			int streamId, 
			int recordVolume, 
			int sampleRate, 
			int reverb, 
			EncoderListener l, 
			int bitrate) {
		
		this.streamId = streamId;
		listener = l;
		this.sampleRate = sampleRate;
		
		if (bitrate > (10 * 1024)) {
			this.bitrate = bitrate;
		}
		
		// 44100 Hz gives 3528 bytes.
		frameSize = sampleRate * 20 * 2 * 2 / 1000;
		
		reverbLevel = reverb;
		
		AudioJNI.initReverb(reverb, 0.7f, frameSize / 2, sampleRate);
		
		if (recordVolume > 0 && recordVolume <= Short.MAX_VALUE) {
			// Example: 26000 gives 0.5; out-of-range volumes use 0.45.
			duckLevel = (float)13000 / recordVolume;
		}
		else {
			duckLevel = 0.45f;
		}
	}

	// A session stopped right after start asks before run() has built the handler, so this waits
	// for it while the thread runs, as HandlerThread.getLooper() does.
	public synchronized Handler getHandler() {
		// Before start(), or after the thread ended without a handler, isAlive() is false and null
		// is returned without waiting.
		while (handler == null && isAlive()) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return this.handler;
	}
	
	public void stop(boolean force) {
		// Returns at once; the looper quits when message 1 is handled.
		if (!force) {
			stopped = true;
			getHandler().sendEmptyMessage(1);
		}
		else {
			try {
				// Waits up to 10 s for the thread, which ends only after its looper quits, then
				// quits it directly.
				join(10 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
			getHandler().getLooper().quit();
		}
		clearState();
	}
	
	private void clearState() {
		
	}
	
	final void applyGain(byte buf[], float gain) {
		for (int i = 0; i < buf.length / 2; ++i) {
			// Little-endian 16-bit samples; the product is cast to short, so values past the
			// 16-bit range wrap.
			short sampl = (short)(buf[i * 2] & 0xff | (buf[i * 2 + 1] << 8) & 0xff00);
			int v = (int) (sampl * gain);
			sampl = (short)v;
			buf[i * 2] = (byte)(sampl & 0xff);
			buf[i * 2 + 1] = (byte)((sampl >> 8) & 0xff);
		}
	}
}
