/*
 * Holds the state its playback tasks share: the running and muted flags, the AudioTrack they build
 * and release, and the timestamp listener. start() runs jitterTask on a new thread; voiceTask is
 * only constructed here. stop() clears running and waits up to 2 s for that thread.
 */
package com.dalravik.stream;

import android.media.AudioTrack;

public class NetAudioPlayer {
	
	boolean running;
    
	AudioTrack audioTrack;
	
	private Thread playThread;
    
    TimeListener positionListener;
	
	private final boolean enabled = true;
	
	private final String logTag = "KNetAudioPlayer";
	
	boolean muted = false;
	
	Runnable voiceTask;
	
	Runnable jitterTask;
	
	public interface TimeListener {
		void onTimeStamp(int ts);
	}
	
	public NetAudioPlayer() {
		voiceTask = new VoicePlaybackTask(this);
		jitterTask = new JitterPlaybackTask(this);
	}
	
	public void start(TimeListener positionListener_) {
		this.positionListener = positionListener_;

		this.playThread = new Thread(jitterTask);
		
		// Set before the thread starts, since the task's loop exits at once while it is false.
		running = true;
		
		playThread.start();
	}
	
	public void stop() {
        running = false;

        try {
        	playThread.join(2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
     * 预先往AudioTrack里面写数据，写入量由trackbuf和totalSize决定
     */
    final void prefill(AudioTrack at, byte audioBuf[], int trackbuf, int totalSize) {
        // Writes totalSize-byte chunks until at least trackbuf - 2*totalSize bytes are in:
        // trackbuf 14000 and totalSize 3840 target 6320 and take two writes, 7680 bytes; nothing
        // is written when trackbuf is at most 2*totalSize.
        if (trackbuf > totalSize * 2) {
            int wroteBytes = 0;
            int noneWrittenBytes = trackbuf - totalSize * 2;
            while (wroteBytes < noneWrittenBytes) {
                wroteBytes += at.write(audioBuf, 0, totalSize);
            }
        }
    }
}
