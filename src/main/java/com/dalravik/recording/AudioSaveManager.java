/*
 * Runs a Looper thread that writes a take to disk. prepare recreates the voice and accompaniment
 * PCM files and sets up the native reverb and MP3 encoder. start then runs the loop, and a
 * SaveMessageHandler built inside run does the writing for each message posted through getHandler.
 * The handler reads and updates this object's files, bytesWritten and stopping flag. When the loop
 * quits, run stores bytesWritten in the info file, which AudioPlaybackThread uses as the take
 * length, and releases the native resources.
 */
package com.dalravik.recording;

import JNI.pack.AudioJNI;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.ApiUrls;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioSaveManager extends Thread
{
	int bufferSize;
	RingBuffer audioBuffer;
	public final String TAG = "AudioSaveFileManage";
	private int sampleRate;
	/**
	 * mixSourceFile is set only by setSources and read only by message 3 in the handler.
	 */
	RandomAccessFile mixSourceFile, recordFile;
	RandomAccessFile accompanyFile;
	private float volumeScale;
	boolean duplicateChannels;
	
	/**
	 * Set by stop(false). It makes the handler quit the looper on the next message of any kind.
	 */
	boolean stopping;
	private Handler handler;
	private int reverbType;
	
	public AudioSaveManager()
	{
		audioBuffer = null;
		recordFile = null;
		accompanyFile = null;
		mixSourceFile = null;
		volumeScale = 0.0f;
		sampleRate = 0;
		stopping = false;
		reverbType = 0;
		bytesWritten = 0;
		callback = null;
		handler = null;
	}
	
	public void prepare(int gainVolume, int sampleRate_, int reverb, boolean recordChannels)
	{
		try
		{
			// Existing files are deleted first, so each take's output starts empty. If opening
			// fails, the exception is only printed and the file stays null.
			File file = new File(ApiUrls.recorderPcmPath);
			if (file.exists())
				file.delete();
			recordFile = new RandomAccessFile(ApiUrls.recorderPcmPath, "rw");
			File bgmPcm = new File(ApiUrls.accompanyPcmPath);
			
			if (bgmPcm.exists())
				bgmPcm.delete();
			accompanyFile = new RandomAccessFile(ApiUrls.accompanyPcmPath, "rw");
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		
		duplicateChannels = recordChannels;
		sampleRate = sampleRate_;
		// 20 ms of 16-bit stereo: 44100 Hz gives 3528 bytes, which also sizes the handler's stereo
		// buffer.
		bufferSize = this.sampleRate * 20 * 2 * 2 / 1000; 
		reverbType = reverb;
		if (reverbType != 100)
		{
			AudioJNI.initReverb(reverbType, 0.7f, bufferSize / 2, sampleRate);
		}
		else
		{
			AudioJNI.initReverb(AudioProcessor.reverbToIndex(AudioProcessor.ReverbPreset.kRecordingStudio), 0.7f, bufferSize / 2, sampleRate);
		}
		
		// A failed encoder setup is only logged, and preparation carries on.
		boolean ok = AudioJNI.initLameEncoder(bufferSize, sampleRate, 2);
		if (!ok)
		{
			Log.e(TAG, "mp3 encoding init error");
		}
		
		// The same mapping as playback: gain 26000 gives 0.5, and anything outside 1 to 32767
		// gives 0.45.
		if ((gainVolume > 0) && (gainVolume <= 32767))
		{
			volumeScale = (13000.0f / gainVolume);
		}
		else
		{
			volumeScale = 0.45f;
		}
	}
	
	/**
	 * Acts only on a change. Index 100 is stored but not passed to the native reverb.
	 */
	public void setReverbType(int value)
	{
		if (reverbType != value)
		{
			reverbType = value;
			if (reverbType != 100)
				AudioJNI.setReverbType(reverbType);
		}
	}
	
	// A take stopped right after start asks before run() has built the handler, so this waits
	// for it while the thread runs, as HandlerThread.getLooper() does.
	public synchronized Handler getHandler()
	{
		while (handler == null && isAlive())
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return handler;
	}
	  
	/**
	 * Must be called before any message 3 is sent, because that message reads from the file and
	 * buffer given here.
	 */
	public void setSources(RandomAccessFile recordFile_, RingBuffer buffer)
	{
		mixSourceFile = recordFile_;
		audioBuffer = buffer;
	}
	
	public void setCallback(AudioSaveCallback callback_)
	{
		callback = callback_;
	}
	
	public static abstract interface AudioSaveCallback
	{
		public abstract void onFinished();
	}
	
	AudioSaveCallback callback;
	/**
	 * Logical length of the take in bytes, which the handler updates on every write and seek.
	 */
	long bytesWritten;
	@Override
	@SuppressLint("HandlerLeak")
	public void run()
	{
		// Looper.prepare must come before the handler is created, so the handler attaches to this
		// thread's queue.
		stopping = false;
		Looper.prepare();
		int saveBufferLen = bufferSize / 2;
		// The handler exists only once run reaches here. Before that, getHandler waits for it.
		synchronized (this)
		{
			handler = new SaveMessageHandler(this);
			notifyAll();
		}
		
		// loop blocks until the looper is quit by message 1, a stopping message or stop(true).
		// Only then are the length and native cleanup written.
		Looper.loop();
		try
		{
			RandomAccessFile randomFile = new RandomAccessFile(ApiUrls.recorderInfoPath, "rw");
		    randomFile.writeLong(bytesWritten);
		    AppLog.debug(TAG, "write rec audio len : " + bytesWritten);
		    randomFile.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		AudioJNI.releaseReverb();
		AudioJNI.releaseLame();
	}
	
	/**
	 * Without flushing, it marks stopping and posts message 1, so queued messages are dropped as
	 * they arrive. With flushing, it waits up to 10 s and then quits the looper. Either way,
	 * recordFile is closed right after.
	 */
	public void stop(boolean flushData)
	{		
		if (!flushData)
		{
			stopping = true;
			getHandler().sendEmptyMessage(1);
		}
		else
		{
			try
			{
				this.join(10000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			getHandler().getLooper().quit();
		}
		closeRecordFile();
	}
	
	private void closeRecordFile()
	{
		try
		{
			if (recordFile != null)
			{
				recordFile.close();
				recordFile = null;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	// Scales 16-bit little-endian PCM samples in place
	final void applyGain(byte[] buffer, int jrvLen, float scale)
	{
		// A length beyond the buffer leaves it untouched. An odd final byte is not scaled.
		if (jrvLen <= buffer.length)
		{
			for (int i = 0; i < jrvLen/2; i++)
	        {
	            int byte1 = buffer[i * 2] & 0xff;
	            int byte2 = (buffer[i * 2 + 1] << 8) & 0xff00;
	            short shortSample = (short) (byte1 | byte2);            
	        	// The product is truncated toward zero, so -3 times 0.2 gives 0. A scale over 1
	        	// can wrap when the result is narrowed to short.
	        	shortSample = (short) (shortSample * scale);
	        	buffer[i * 2] = (byte) (shortSample & 0xff);
	            buffer[i * 2 + 1] = (byte) ((shortSample >> 8) & 0xff);            
	        }
		}
	}
}
