/*
 * Builds and tears down one recording pipeline under a lock. start() opens an AudioRecorder on
 * accompanyBuffer, starts an AudioPlayerFacade on recordBuffer, configures and starts a
 * RecordEncoder, then sets up and starts an AccompanyPlayer that reads both buffers and feeds that
 * encoder. It also serves as the recorder's and player's key-value ParamStore, from which the
 * player reads kRecordBufSize.
 */
package com.dalravik.stream;

import com.dalravik.playback.AudioRecorder;
import com.dalravik.playback.StopListener;
import com.dalravik.recording.AudioPlayerFacade;
import com.dalravik.recording.RingBuffer;
import com.quavovo.hsing.utils.HttpReporter;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class RecordSession implements AudioRecorder.ParamStore {
	
	private AudioRecorder recorder = null;
	private AccompanyPlayer player = null;
	private RecordEncoder encoder = null;
	
	private AudioPlayerFacade mixPlayer = null;
	
	/**
	 * Buffers shared by the parts: 170 KiB and 20 KiB.
	 */
	RingBuffer recordBuffer = new RingBuffer(170 * 1024);
	RingBuffer accompanyBuffer = new RingBuffer(20 * 1024);
	

	private int sampleRate = 0;
	
	private int reverbLevel = 5;
	
	/**
	 * Passed to the mix player; stays 0 here.
	 */
	private float fileVolume = 0f;
	
	private float accompanyVolume = 1.0f;
	
	private float recordVolume = 1.0f;
	
	private final ReentrantLock lock = new ReentrantLock();
	
	private HashMap<String, Object> params = new HashMap<String, Object>();
	
	@Override
	public void put(String key, Object value) {
		params.put(key, value);
	}

	@Override
	public Object get(String key) {
		return params.get(key);
	}

	/**
	 * Stops the mix player, then the AccompanyPlayer, whose free() needs its encoder still set and
	 * posts it a quit message, then the encoder and the recorder. Each field is nulled, so a
	 * repeat call does nothing.
	 */
	public void stop(boolean force) {
        lock.lock();

        if (mixPlayer != null) {
            mixPlayer.stop();
            mixPlayer = null;
        }
        
        if (player != null) {
            player.free();
            player = null;
        }
        
        if (encoder != null) {
        	// With force true this first waits up to 10 s for the encoder thread.
        	encoder.stop(force);
        	encoder = null;
        }
        
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        
        lock.unlock();
    }

    public boolean start(int streamId, String mixPath, StopListener named,
    		int recordVolume, RecordEncoder.EncoderListener encoderListener, 
    		AudioRecorder.OnEndListener endListener, 
    		int bitrate) {
    	lock.lock();
        
        // Fixed at 44100 Hz, stereo.
        this.sampleRate = 44100;


        recorder = new AudioRecorder(this);

        // A result of 0 or less releases the recorder and returns false without building the other
        // parts.
        if (recorder.open(sampleRate, 2, accompanyBuffer, endListener) > 0) {
            recorder.start();
            
            mixPlayer = new AudioPlayerFacade();

            mixPlayer.start(mixPath, recordBuffer, fileVolume);

            encoder = new RecordEncoder();

            // configure() comes before start(), since run() uses the frameSize set there.
            encoder.configure(streamId, recordVolume, sampleRate, reverbLevel, encoderListener, bitrate);
            
            encoder.start();
            
            player = new AccompanyPlayer(this);
            
    		// AccompanyPlayer's own start() overload prepares the track and feeder; Thread.start()
    		// below then begins run().
    		player.start(sampleRate, 2, 
    				recordBuffer, accompanyBuffer, encoder, named, recordVolume);
    		
    		player.start();
            
    		lock.unlock();

            return true;
        }
        else {
        	HttpReporter.logEvent2("record_audio_error", "xx");
        	recorder.release();
        	lock.unlock();
        }

        return false;
    }
    
    /**
     * Returns the mix player's getDuration(), or 0 without one.
     */
    public long getFilePosition() {
    	if (mixPlayer != null) {
    		return mixPlayer.getDuration();
    	}
        return 0;
    }
    
    public long getPlayPosition() {

        // -1 signals no player.
        if (player == null) {
            return -1;
        }
        
        return  player.getPlayedMs();
    }
}
