/*
 * Plays PCM from ApiUrls.decAccompanyPcmPath and feeds the record encoder. The start() overload
 * must come before the thread is started: it sizes and builds a 16-bit AudioTrack, opens the file
 * and launches an AccompanyFeeder that fills recordBuffer. run() then plays recordBuffer one 20 ms
 * frame at a time and passes half-frames from accompanyBuffer to the RecordEncoder through
 * sendToEncoder. Without a wired headset they go alone; with one they are paired with the played
 * frames kept in leftoverBuffer. free() ends the loop, tells the encoder's handler to quit and
 * releases the track.
 */
package com.dalravik.stream;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.dalravik.playback.AudioRecorder;
import com.dalravik.playback.StopListener;
import com.dalravik.recording.DeviceGainTable;
import com.dalravik.recording.RingBuffer;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.ConnectionListener;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.ApiUrls;

import java.io.RandomAccessFile;

/**
 * <p>
 * 音频播放器
 */
public class AccompanyPlayer extends Thread implements ConnectionListener{

	/**
	 * Static and public, so shared by every instance; start() sets it to the track buffer length
	 * in ms.
	 */
	public static int durationMs = 0;
	
	private final String TAG = "KMP3Player";

	/**
	 * Static flag, shared by all instances, set while run() is playing.
	 */
	public static boolean playing = false;
	 
	private AudioTrack audioTrack = null;

	protected int minBufferSize = 0;

	protected boolean running = false;

    /**
     * Bytes in one 20 ms frame of 16-bit PCM, set in start(); AccompanyFeeder reads five of these
     * per chunk.
     */
    int frameBytes = 0;

	RandomAccessFile accompanyFile;

	StopListener listener = null;
	
    private boolean wiredHeadset = false;
    
    RingBuffer recordBuffer = null;

	private RingBuffer accompanyBuffer = null;
	
	/**
	 * Holds each frame played with a headset until it can be paired with a recorded half-frame.
	 */
	private RingBuffer leftoverBuffer = new RingBuffer(200 * 1024); 

	/**
	 * Total bytes accepted by audioTrack.write since run() began; getPlayedMs() and the resync use
	 * it.
	 */
	private int bytesWritten = 0;
	
	private int sampleRate = 0;

	private RecordEncoder encoder = null;
	
	private float scaleFactor = 0;

	/**
	 * Private and never reassigned, so it stays 1.0 and the headset path plays frames unscaled.
	 */
	private float volume = 1.0f;

	private boolean paused = false;
	
    private Thread writerThread;
    
    boolean endOfFile;

    /**
     * Set by run() and on a headset change; the headset path clears it after one resync pass.
     */
    boolean needResync = true;
     
    /**
     * Source of kRecordBufSize for the resync.
     */
    private AudioRecorder.ParamStore session = null;

    private String debugLog = "";

    public Runnable feedTask = new AccompanyFeeder(this);
    	
	public AccompanyPlayer(AudioRecorder.ParamStore session) {
		DeviceGainTable.loadGainForDevice();
		
		this.session = session;
	}
    
	public int start(
			int sampleRate, 
			int channels, 
			RingBuffer buffer, 
			RingBuffer accompaniment, 
			RecordEncoder encoder, 
			StopListener named,
			int volume_) {
        AudioManager audioManager = (AudioManager)HSingApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isWiredHeadsetOn()) {
        	wiredHeadset = true;
        }
		// Registered before the -1 returns below, so a failed start leaves it registered until
		// free() removes it.
		HSingApplication.getInstance().getHSingService().addConnectionListener(this);
		this.encoder = encoder;
		int channelCfg = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelCfg, AudioFormat.ENCODING_PCM_16BIT);
		listener = named;
		
		recordBuffer = buffer;
		
		this.accompanyBuffer = accompaniment;
		
		this.sampleRate = sampleRate;

		// 44100 Hz stereo gives 44100*20*2*2/1000 = 3528 bytes.
		frameBytes = sampleRate * 20 * 2 * channels / 1000; 

		// The track buffer holds at least four frames, 14112 bytes at 44100 Hz stereo.
		minBufferSize = minBufferSize > frameBytes * 4 ? minBufferSize : frameBytes * 4;
		

		// A repeated start() releases the previous track first.
		if (this.audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}

		try {
			this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
					sampleRate, 
					channelCfg, 
					AudioFormat.ENCODING_PCM_16BIT,
					minBufferSize, 
					AudioTrack.MODE_STREAM);
			
			float scaleFactor_ = 0.26f;
			
			// Example: volume_ 18000 gives 0.5; zero, negative or above 32767 keeps 0.26. This
			// gain is used only without a wired headset.
			if (volume_ > 0 && volume_ <= Short.MAX_VALUE) {
				scaleFactor_ = (float) (9000.0 / volume_);
			}
			
			this.scaleFactor = scaleFactor_;
			
			prepare();

		} catch (Exception argument) {
			// -1 tells the caller no track is usable; running stays false.
			return -1;
		}

		if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			return -1;
		}

		// Divides by 2 bytes per sample: 14112 bytes at 44100 Hz gives 160.
		durationMs = minBufferSize * 1000 / 2 / sampleRate;

		// Set before the feeder starts, since its loop exits at once while running is false.
		running = true;

		try {
			endOfFile = false;
			
			accompanyFile = new RandomAccessFile(ApiUrls.decAccompanyPcmPath, "r");
		} catch (Exception e) {
			// A failed open is only printed; the feeder still starts, and its first read then
			// throws into its own catch.
			e.printStackTrace();
		}
		
		writerThread = new Thread(feedTask);
		
		writerThread.start();

		return minBufferSize;
	}
	
	private void prepare() {
	}

	/**
	 * * 播放音频
	 */
	@Override
	public void run() {
		// -20 asks for the most favourable scheduling priority.
		Process.setThreadPriority(-20);
		
		playing = true;

		needResync = true;
		
		bytesWritten = 0;
		
		try {
			this.audioTrack.play();
			
			byte[] w_buf = new byte[frameBytes];
			
			// 只有伴奏时发送给编码器的空录音数据
			byte accompanyData[] = new byte[frameBytes / 2];
			
			while (running) {
				if (paused) {
					Thread.sleep(20);
					
					continue;
				}
				
				// When recordBuffer.read reports a frame, it is played; otherwise the end checks
				// below run.
				if (recordBuffer.read(w_buf)) {
					float volume_ = wiredHeadset ? volume : volume * scaleFactor;
					
					if (volume_ != 1.0f) {
						applyVolume(w_buf, volume_);
					}
					
					int n = this.audioTrack.write(w_buf, 0, frameBytes);
					
					bytesWritten += n;
					
					// Without a headset every queued half-frame from accompanyBuffer goes to the
					// encoder with no accompaniment, and leftoverBuffer is bypassed.
					if (!wiredHeadset) {
						byte[] micData = new byte[frameBytes / 2];
						
						// A fresh array per read, so no array already passed to sendToEncoder is
						// reused.
						while (accompanyBuffer.read(micData)) {
							sendToEncoder(micData, null);
							
							micData = new byte[frameBytes / 2];
						}
						
						continue;
					}
					
					// During a resync, when leftoverBuffer has no room for another frame, one
					// frame is read from it and sent with the silent half-frame first.
					if (needResync && leftoverBuffer.freeSpace() <= frameBytes) {
						byte accompanyData1[] = new byte[frameBytes];
						
						if (leftoverBuffer.read(accompanyData1)) {
						
							sendToEncoder(accompanyData, accompanyData1);
   						    
							this.debugLog += ("sendData only accompanyData, len = " + accompanyData1.length + "\n");
						}
					}
					
					// Keeps the played frame so it can be mixed with a half-frame recorded later.
					leftoverBuffer.write(w_buf);	
					
			        while (accompanyBuffer.available() >= frameBytes / 2) {
		                if (needResync) {
			            	// The cast needs an Integer under kRecordBufSize; a null or another
			            	// type throws, and the outer catch ends playback.
			            	int bufSize = (Integer)session.get("kRecordBufSize");
			                 
				            int headPos = audioTrack.getPlaybackHeadPosition();
				
				            // bytesWritten - headPos*4 is the bytes still queued in the track, at
				            // 4 bytes per stereo frame. Example: bufSize 4000, bytesWritten 70560
				            // and headPos 14112 give 14112 queued and a limit of
				            // (4000+17640)*2+14112 = 57392.
				            int maxLeftoverBufSize = (bufSize + 17640) * 2 + (bytesWritten - headPos * 4); 
				            
				            int dif = leftoverBuffer.available() - maxLeftoverBufSize;
				            
				            // Cleared before the check, so the resync runs once per request.
				            needResync = false;
				            
				            // Excess played frames are sent with silent recorded data: with 64000
				            // bytes held against 57392, dif 6608 gives 6608/3528 = 1 frame.
				            if (dif > 0) {
				            	AppLog.error("XPlayer", "dif=" + dif + ", mAccompanyBuf.getLen() = %d" + leftoverBuffer.available());
				            	
				            	final int packages = dif / frameBytes;
				            	
				            	for (int i = 0; i < packages; ++i) {
				            		byte buf[] = new byte[frameBytes];
				            		
				            		if (leftoverBuffer.read(buf)) {
				            			sendToEncoder(accompanyData, buf);
				            		}
				            	}
				            }
		                }
		                
		                // Breaks when no full played frame is held, leaving the half-frame in
		                // accompanyBuffer for a later pass.
		                if (leftoverBuffer.available() < frameBytes) {
		                	break;
		                }
		                
		                byte[] acmDataBuf = new byte[frameBytes / 2];
		                
		                byte[] dataBuf = new byte[frameBytes];
		                
		    			accompanyBuffer.read(acmDataBuf);
		    			    
		    			leftoverBuffer.read(dataBuf);
		    				
		    			sendToEncoder(acmDataBuf, dataBuf);
			        }
			        
			        continue;
				}
				
				// endOfFile is set by the feeder, so the loop ends only once the file is exhausted
				// and recordBuffer yields no frame.
				if (endOfFile) {
					AppLog.debug(TAG,"dec buf read finish,but get buf failed");
					
					break;
				}
				AppLog.debug(TAG, " dec data buf has not enough data .....");
				Thread.sleep(40);	
			}

			this.audioTrack.stop();

			this.audioTrack.release();

			audioTrack = null;
			
			playing = false;
		} catch (Exception argument) {
			argument.printStackTrace();
		}

		if (listener != null) {
			// running is still true when the loop ended at end of file, and false when free()
			// stopped it.
			listener.onStopped(running);
		}

	}

	/**
	 * Samples are little-endian 16-bit; the scaled value is cast to short, so overflow wraps:
	 * 20000 at gain 2.0 becomes -25536.
	 */
	void applyVolume(byte buf[], float gain) {
		for (int i = 0; i < buf.length / 2; ++i) {
			short sampl = (short)(buf[i * 2] & 0xff | (buf[i * 2 + 1] << 8) & 0xff00);
			int v = (int) (sampl * gain);
			sampl = (short)v;
			buf[i * 2] = (byte)(sampl & 0xff);
			buf[i * 2 + 1] = (byte)((sampl >> 8) & 0xff);
		}
	}
	
	/**
	 * EncodeHandler reads the RecordData and AccompanyData keys; fileData may be null. what 0
	 * marks data, while 1 asks the handler to quit.
	 */
	void sendToEncoder(byte accompanyData[], byte fileData[]) {
		Message msg = new Message();
    	
    	Bundle data = msg.getData();
    	
    	data.putByteArray("RecordData", accompanyData);
        data.putByteArray("AccompanyData", fileData);
        data.putInt("PlayTimeStamp", (int)getPlayedMs());
    	msg.what = 0;
    	
    	// A new Message is built on every call, and sending is retried every 10 ms while the queue
    	// rejects it. The frame is dropped when there is no encoder; getHandler() waits while the
    	// encoder's thread builds its handler.
    	while (encoder != null && encoder.getHandler() != null && !encoder.getHandler().sendMessage(msg)) {
    		try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
	}

	/**
	 * * 得到播放位置，返回单位为毫秒。
	 */
	public long getPlayedMs() {

		// Assumes 4 bytes per sample frame; the divisor is an int, so at 44100 Hz it is 176 and
		// one 3528-byte frame counts as about 20.05 ms.
		return (long) (1.0 * bytesWritten / (sampleRate * 4 / 1000));
	}

	/**
	 * * 停止
	 */
	public void free() {		
		HSingApplication.getInstance().getHSingService().removeConnectionListener(this);
		
		running = false;

		paused = false;
		
		long now = System.currentTimeMillis();

		try {
			// Waits up to 2 s for run() to leave its loop; a thread still alive is interrupted.
			join(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		Log.i("XPlayer", "XPlayer free  " + (System.currentTimeMillis() - now));


		if (this.isAlive()) {
			interrupt();
			AppLog.error("XPlayer", "call free, but thread is alive ");
		}

		// Needs the encoder set by start(); message 1 makes EncodeHandler quit, and clearing the
		// field makes sendToEncoder drop later frames.
		encoder.getHandler().sendEmptyMessage(1);
		
		encoder = null;
		
		// Releases the track when run() did not.
		if (this.audioTrack != null) {
			stopTrack();
			audioTrack.release();
			audioTrack = null;
		}
	}

	private void stopTrack() {
		if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
			audioTrack.stop();
		}

	}

	@Override
	public void onStateChanged(boolean pluged, boolean hasMic) {
		Log.d("onHeadset", "onHeadsetAndMicChangeEvent : " + pluged);
		// A change of headset state switches run() between its two encoder paths and requests a
		// resync.
		if (this.wiredHeadset != pluged) {
			this.needResync = true;
			this.wiredHeadset = pluged;
		}
	}
	
}
