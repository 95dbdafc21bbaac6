/*
 * Plays decoded accompaniment PCM through an AudioTrack and posts the same audio, paired with
 * microphone data, to an AudioSaveManager handler. configure opens the track, two pitch changers
 * and the decoded file, then starts an AccompanyReader thread that fills accompanyRing. run pulls
 * 20 ms frames from that ring, plays them, queues a copy in accompanyBuf and pairs it with
 * vocalRing data as messages. seekTo leaves a target for run, which asks the handler to reposition
 * and waits for onFinished. configure must run before start or seekTo, since it creates lock, the
 * track and the rings.
 */
package com.dalravik.playback;

import JNI.pack.AudioJNI;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.dalravik.recording.AudioSaveManager;
import com.dalravik.recording.DeviceGainTable;
import com.dalravik.recording.RingBuffer;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.AppLog;

import java.io.RandomAccessFile;

public class AccompanyPlayer extends Thread implements AudioSaveManager.AudioSaveCallback {	
	private final String logTag = "XPlayer";
	private AudioTrack audioTrack = null;
	protected int minBuffer = 0;
	/**
	 * Set in configure from minBuffer; e.g. minBuffer 14112 at 44100 Hz gives 14112*1000/2/44100 =
	 * 160.
	 */
	public static int bufferDurationMs = 0;//缓冲区能够缓存的时间长度

	RandomAccessFile file; //MP3decoder 输出的文件
	protected boolean running = false;//当运行标识位为false 的时候，将自动停止	
	int frameBytes = 0;  //每帧的长度
	StopListener listener = null; 
	private boolean headsetWired = false;
	private boolean monoSource;
	private AudioSaveManager messenger;

	RingBuffer accompanyRing = null;
	private RingBuffer vocalRing = null; 
	private RingBuffer accompanyBuf = new RingBuffer(204800);
	private long skipTarget;	
	/**
	 * Accompaniment bytes counted as delivered for saving; frames replayed after a seek are not
	 * added.
	 */
	private long writtenPos = 0;
	private long discardBytes;

	private long chunkLen;
	private boolean swapChannels;
	private int sampleRate = 0;
	
	private AudioRecorder.ParamStore settings;
	/**
	 * Changer for the played stream; rightChanger processes the copy queued in accompanyBuf.
	 */
	private long leftChanger;
	private long rightChanger;
	private float pitch;
	private float gain = 0;

	private boolean paused = false;
	private Object lock;
	private long skipStartTime;	
	boolean skipping = false;

	private boolean skipFinished = false;
	
	private Thread readerThread;
	/**
	 * Set by the reader at end of file; run stops once accompanyRing can no longer supply a frame.
	 */
	boolean readFinished;
	/**
	 * True while run is in its play loop; AudioRecorder reads it in its capture loop condition.
	 */
	public static boolean active = false;

	private final int streamType = AudioManager.STREAM_MUSIC; 
	
	public AccompanyPlayer(AudioRecorder.ParamStore player) {
		DeviceGainTable.loadGainForDevice();
		settings = player;
	}
	

	//mono: 解码数据只有一个声道有效，播放时复制到两个声道
	public int configure(int samplingRate, int channelCount, RingBuffer vocalRing, AudioSaveManager listener,
			StopListener accompanyFianl, int targetLevel, boolean mono) {
		// Returns minBuffer on success and -1 when the track cannot be built or initialized.
		AudioManager audioManager = (AudioManager) HSingApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.isWiredHeadsetOn()) {
			headsetWired = true;
		}
		
		lock = new Object();
		monoSource = mono;
		//恢复默认值
		skipTarget = 0;
		messenger = listener;
		// Registering this callback is what lets onFinished end run's wait after a seek.
		messenger.setCallback(this);
		
		int channelConfig = channelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO
				: AudioFormat.CHANNEL_OUT_MONO;
		minBuffer = AudioTrack.getMinBufferSize(samplingRate, channelConfig,
				AudioFormat.ENCODING_PCM_16BIT);
		
		this.listener = accompanyFianl;
		this.vocalRing = vocalRing;
		sampleRate = samplingRate;  //解码的采样率
		// E.g. 44100 Hz stereo: 44100*20*2*2/1000 = 3528 bytes per frame.
		frameBytes = (samplingRate * 20 * 2 * channelCount) / 1000;//每20毫秒输出一次
		// With 3528-byte frames: 529200/3528 = 150, so chunkLen = 151*3528 = 532728 bytes.
		chunkLen = (529200 / frameBytes + 1) * frameBytes;//约3秒(44100Hz立体声)，精确到frame整数个
		//标记为延迟用的
		accompanyRing = new RingBuffer(frameBytes * 100);
		minBuffer = minBuffer > frameBytes * 4 ? minBuffer : frameBytes * 4;
		{
			if (null != audioTrack) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
			try {
				audioTrack = new AudioTrack(streamType, samplingRate,
						channelConfig,
						AudioFormat.ENCODING_PCM_16BIT,
						minBuffer, AudioTrack.MODE_STREAM);
			} catch (Exception e) {
				return -1;
			}
			float temp = 0.26f;
			// Levels outside 1..32767 keep 0.26; otherwise gain = 9000/targetLevel, e.g. 18000
			// gives 0.5.
			if (targetLevel > 0 && targetLevel <= Short.MAX_VALUE) {
				temp = (float) (9000 / (double) targetLevel);
			}
			
			gain = temp; 
			prepare();
			if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
				return -1;
			}
			else {
				bufferDurationMs = minBuffer * 1000 / 2 / sampleRate;
				
				leftChanger = AudioJNI.createSoundChanger(sampleRate, 2);
				rightChanger = AudioJNI.createSoundChanger(sampleRate, 2);
				running = true;
				readFinished = false;
				
				// If the open fails, file stays null and the reader thread ends on its first read.
				try {
					//打开解码输出的文件
					file = new RandomAccessFile(ApiUrls.decAccompanyPcmPath, "r");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				readerThread = new Thread(readerTask);
				readerThread.start();
				
				return minBuffer;
			}
		}
	}

	public void pause() {
		paused = true;
	}
	
	public void resumePlayback() {
		paused = false;
	}
	
	/**
	 * Only records the request; run repositions on its next pass. Blocks while run holds lock
	 * during an earlier seek.
	 */
	public void seekTo(long pos) {
		synchronized(lock) {		
			Log.d(logTag, " skip pos , accom len : " + playedPos);
			
			skipTarget = pos;
			skipFinished = false;
			skipping = true;
			skipStartTime = System.currentTimeMillis();
		}
	}
	
	public void setSwapChannels(boolean swap) {
		swapChannels = swap;
	}
	
	public void setPitch(float change) {
		if (pitch != change) {
			pitch = change;
			AudioJNI.setPitch(pitch, leftChanger);
			AudioJNI.setPitch(pitch, rightChanger);
		}
	}
	
	private void prepare() {
	}
	
	private long playedPos = 0;
	
	public void run() {
		android.os.Process.setThreadPriority( -20 ); //最高优先级
		 active = true;
		 playedPos = 0;
		
		try {
			// 1 before first output, 2 after a forward seek, 3 after a backward seek, 0 once the
			// start-up flush is done; it picks which message carries flushed accompaniment.
			int skipState = 1;
			audioTrack.play();	
		
			byte[] readBuffer = new byte[frameBytes];
			byte[] leftBuffer = new byte[frameBytes];
			byte[] pitchedBuffer = new byte[frameBytes];
			byte[] rightBuffer = new byte[frameBytes];
			byte[] recBuf = new byte[frameBytes / 2];
			while (running) {
				if (paused == true) {
					Thread.sleep(20);
					continue;
				}
				
				//请求跳转
				if (skipping) {
					synchronized(lock) {
						// Forward seek: the handler gets the current position, distance and queued
						// amount. Otherwise pending accompaniment is dropped and the handler gets
						// the absolute target.
						if (writtenPos < skipTarget) {
							long skipLen = skipTarget - writtenPos;
							int accomLen = accompanyBuf.available();
							sendSkipProgress(writtenPos, skipLen, accomLen);
							skipState = 2;
						} else {
							int accomBufLen = accompanyBuf.available();
							if (accomBufLen > 0) {
								accompanyBuf.discard(accomBufLen);
							}
							sendSkipRequest(skipTarget);
							skipState = 3;
						}
						
						// lock stays held during this wait, so seekTo blocks until the handler
						// calls onFinished.
						while (!skipFinished) {
							Log.d(logTag, "mIsSkipFinish: " + skipFinished);
							Thread.sleep(10);
						}
						
						// Replay window is the target rounded down to a frame, capped at chunkLen.
						// E.g. target 5000 gives backLen 3528 and file offset 1472; target 1000000
						// gives 532728 and offset 467272.
						long backLen = Math.min(chunkLen, skipTarget / frameBytes * frameBytes);
						discardBytes = backLen;
						
						playedPos = skipTarget;
						writtenPos = skipTarget;
						AppLog.debug(logTag, "..........skip use time : " + (System.currentTimeMillis() - skipStartTime));
						
						// Read-ahead from the old position is dropped; the reader sleeps while
						// skipping is set.
						if (accompanyRing.available() > 0) {
							accompanyRing.discard(accompanyRing.available());
						}	
						// Playback restarts up to chunkLen bytes before the target, never before
						// the start. discardBytes makes those frames play without being counted
						// in writtenPos or queued in accompanyBuf.
						playedPos -= backLen;
						file.seek(skipTarget - backLen);//搜索后退并且丢帧
						skipping = false;
					}
					continue;
				}
				
				//读取大小为 frameBytes 的 byte 数据
				if (accompanyRing.read(readBuffer)) {//从解码文件中读取伴奏文件内容,大小帧长度
					System.arraycopy(readBuffer, 0, leftBuffer, 0, frameBytes);
					if (monoSource) {//如果合唱的伴奏是单通道的
						// At i=0 unswapped, bytes 0,1 are copied to 2,3 so both channels carry the
						// left sample; swapping affects playback only, as leftBuffer always
						// duplicates left.
						for (int i = 0; i < frameBytes; i += 4) {
							// i, i+1: left sample; i+2, i+3: right sample
							if (swapChannels) {
								readBuffer[i] = readBuffer[i + 2];
								readBuffer[i + 1] = readBuffer[i + 3];
							} else {
								readBuffer[i + 2] = readBuffer[i];
								readBuffer[i + 3] = readBuffer[i + 1];
							}
							
							leftBuffer[i + 2] = leftBuffer[i];
							leftBuffer[i + 3] = leftBuffer[i + 1];
						}
					}
					
					if (pitch != 0) {
						AudioJNI.processSoundChanger(readBuffer, frameBytes, pitchedBuffer, leftChanger);
						AudioJNI.processSoundChanger(leftBuffer, frameBytes, rightBuffer, rightChanger);
					}
					
					//将数据传进audioTrack中去播放
					int playBufLen = 0;
					if (pitch != 0) {
						playBufLen += audioTrack.write(pitchedBuffer, 0, frameBytes);//写入数据
					} else {
						playBufLen += audioTrack.write(readBuffer, 0, frameBytes);
					}
					playedPos += playBufLen;
					//跳转后丢弃回退重放的数据
					if (discardBytes > 0) {
						discardBytes -= frameBytes;
						continue;
					} else {
						writtenPos += playBufLen;
					}
					//将伴奏音乐的内容放到 mAccompanyBuf 中
					if (pitch != 0) {
						accompanyBuf.write(rightBuffer);
					} else {
						accompanyBuf.write(leftBuffer);
					}
					// While skipState is set, accompaniment builds past 44100 bytes (0.25 s at
					// 44100 Hz stereo) and captured vocals are dropped meanwhile.
					if (skipState > 0 && accompanyBuf.available() <= 44100) {
						int vocalRingLen = vocalRing.available();//录音数据buffer中的数据长度
						if (vocalRingLen > 0) {
							vocalRing.discard(vocalRingLen);
						}
						continue;
					}
					while (vocalRing.available() >= frameBytes / 2 ) {
						if (skipState > 0) {
							//偏移大小
							int recordRingLenAdd = (Integer) settings.get("kRecordBufSize") * 2;
							
							// Accompaniment beyond track buffer plus recorder buffer plus pending
							// vocals is flushed once, in whole frames, without live vocals.
							int subLen = minBuffer + recordRingLenAdd + vocalRing.available() * 2;
							int accomLendiff = accompanyBuf.available() - subLen;
							if (accomLendiff > 0) {
								int count = accomLendiff / frameBytes;
								AppLog.error(logTag, "dif=" + accomLendiff
										+ ", mAccompanyBuf.getLen() = "
										+ accompanyBuf.available() + " ,count = "
										+ count);
								for (int i = 0; i < count; i++) {
									byte[] tempAccomplanyBuffer = new byte[frameBytes];
									if (accompanyBuf.read(tempAccomplanyBuffer)) {
										if (skipState == 1) {
											// recBuf is never filled, so these frames go out with
											// zeroed vocal bytes.
											sendMixedData(recBuf, tempAccomplanyBuffer);
										} else if (skipState == 2) {
											sendAccompanyData(tempAccomplanyBuffer);
										} else if (skipState == 3) {
											sendAccompanyPending(tempAccomplanyBuffer);
										}
									}
								}
							}
							skipState = 0;
						}
						
						if (accompanyBuf.available() < frameBytes) {
							AppLog.debug(logTag, "mAccompanyBuf.getLen() < mCallbackLen");
							break;
						}
					    byte[] myVocalBuf = new byte[frameBytes / 2];
					    byte[] accompanyBuf_ = new byte[frameBytes];				
					    vocalRing.read(myVocalBuf);
					    accompanyBuf.read(accompanyBuf_);
					    sendMixedData(myVocalBuf, accompanyBuf_);
					}
				} else if (readFinished) {
					AppLog.debug(logTag, "dec buf read finish,but get buf failed");
					break;
				} else {
					AppLog.debug(logTag, " dec data buf has not enough data .....");
					Thread.sleep(40);
				}
			}
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;	
			active = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The argument is still true when playback ended on its own or by exception, and false
		// after release cleared it.
		listener.onStopped(running);
	}

	/**
	 * what=2 carries the absolute target; setSources hands over the file and accompanyBuf first.
	 * Without a messenger or handler nothing is sent.
	 */
	void sendSkipRequest(long skipPos) {
		Message msg = new Message();
		Bundle data = msg.getData();
		data.putLong("SkipPos", skipPos);
		msg.what = 2;
		if (messenger != null
				&& messenger.getHandler() != null) {
			messenger.setSources(file, accompanyBuf);
			messenger.getHandler().sendMessage(msg);
		}
	}

	void sendSkipProgress(long curPos, long skipLen, int accomLen) {
		Message msg = new Message();
		Bundle data = msg.getData();
		data.putLong("CurPos", curPos);
		data.putLong("SkipLen", skipLen);
		data.putInt("AccomLen", accomLen);
		msg.what = 3;
		
		if (messenger != null
				&& messenger.getHandler() != null) {
			messenger.setSources(file, accompanyBuf);
			messenger.getHandler().sendMessage(msg);
		}
	}	

	void sendAccompanyData(byte[] accompanyBuffer) {
		Message msg = new Message();
		Bundle data = msg.getData();
		data.putByteArray("AccompanyData", accompanyBuffer);
		msg.what = 4;
		if (messenger != null
				&& messenger.getHandler() != null) {
			messenger.getHandler().sendMessage(msg);
		}
	}
	
	void sendAccompanyPending(byte[] accompanyBuffer) {
		Message msg = new Message();
		Bundle data = msg.getData();
		data.putByteArray("AccompanyData", accompanyBuffer);
		msg.what = 5;
		if (messenger != null
				&& messenger.getHandler() != null) {
			messenger.getHandler().sendMessage(msg);
		}
	}
	
	/**
	 * what=0; unlike the other senders this retries every 10 ms until the queue accepts, blocking
	 * run.
	 */
	void sendMixedData(byte[] recBuf, byte[] accompanyBuffer) {
		Message msg = new Message();
		Bundle data = msg.getData();
		data.putByteArray("RecordData", recBuf);
		data.putByteArray("AccompanyData", accompanyBuffer);
		msg.what = 0;
		//向处理器发数据，失败时重试
		while (messenger != null
				&& messenger.getHandler() != null
				&& !messenger.getHandler().sendMessage(msg)) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public long getPositionMs() {
		// Bytes per ms for 16-bit stereo, integer-divided: 176400/1000 = 176 at 44100 Hz, so
		// playedPos 176000 gives 1000 ms.
		return (long) (1.0 * playedPos / (sampleRate * 4 / 1000));
	}
	
	public void release() {
		running = false;
		paused = false;
		
		try {
			if (file != null) {
				file.close();
				file = null;
			}
			// Each join waits up to 2 s; run is interrupted if still alive, which ends its sleeps.
			if (readerThread != null) {
				readerThread.join(2000);
				readerThread = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		long t = System.currentTimeMillis();
		try {
			join(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		AppLog.info(logTag, "XPlayer free  " + (System.currentTimeMillis() - t));	
		if (isAlive()) {
			this.interrupt();
			AppLog.error(logTag, "call free, but thread is alive ");
		}
		
		messenger.getHandler().sendEmptyMessage(1);
		messenger = null;
		AudioJNI.destroySoundChanger(leftChanger);
		AudioJNI.destroySoundChanger(rightChanger);
		if (null != audioTrack) {
			stopTrack();
			audioTrack.release();
			audioTrack = null;
		}
	}
	
	private void stopTrack() {
		if (null != audioTrack 
				&& audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
			audioTrack.stop();
		}
	}

	public boolean isHeadsetWired() {
		return headsetWired;
	}

	@Override
	public void onFinished() {
		//跳转处理完成
		skipFinished = true;
	}
	
	public Runnable readerTask = new AccompanyReader(this);
}
