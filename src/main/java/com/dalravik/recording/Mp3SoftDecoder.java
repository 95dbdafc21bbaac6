/*
 * Runs as a thread that feeds an mp3 file to a native LAME decoder in 104-byte reads and appends
 * the PCM to the decoded accompaniment file. open must come first, since it creates that output
 * and initializes the decoder; startAndWait then starts run. Sample rate and bit rate are learned
 * from the decoder as data arrives, and every output write passes through writeOutput, which
 * counts bytes for getBytesWritten. release closes the output, clears running and joins the
 * thread; isDone is set only when the loop ends without an exception.
 */
package com.dalravik.recording;

import JNI.pack.AudioJNI;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.ApiUrls;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Decodes the mp3 at path into PCM in the file at ApiUrls.decAccompanyPcmPath. Output is resampled
 * to 44100 Hz when the source rate differs, and pitch-shifted when pitch is not zero.
 */
public class Mp3SoftDecoder extends Thread {
	private final String logTag = "Mp3SoftDecoding";
	private RandomAccessFile inputFile; 
	private int sampleRate = 0;
	public int bitRate = 0;
	/**
	 * Cached by getDuration; 0 means not yet looked up.
	 */
	private long durationMs = 0;
	private boolean needSampleRate = true;
	private boolean needBitRate = true;
	private boolean running = false;
	private String path = null;
	
	private float pitch = 0.0f;
	private long changerHandle;
	
	private boolean paused = false;

	private FileOutputStream output = null;
	private long bytesWritten = 0;
	
	public static boolean isDone = false;
	
	public void open(String filePath) {
		try {
			output = new FileOutputStream(new File(ApiUrls.decAccompanyPcmPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		path = filePath;
		AudioJNI.initLameDecoder();
	}
	
	public void setPitch(float pitch) {
		this.pitch = pitch;
	}
	
	public long getBytesWritten() {
		return bytesWritten;
	}
	
	/**
	 * Blocks until run() sets running, which happens after the header is handled and just before
	 * the decode loop, or until the thread ends. It polls every 20 ms.
	 */
	public void startAndWait() {
		this.start();
		while (!running && isAlive()) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public long getDuration() {
		if (durationMs <= 0) {
			MediaMetadataRetriever retr = new MediaMetadataRetriever();
			retr.setDataSource(path);
			// METADATA_KEY_DURATION is in milliseconds, so the cached value is whole seconds, e.g.
			// "215400" gives 215.
			durationMs = Long.parseLong(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
			if (retr != null) {
				try { retr.release(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		
		return durationMs;
	}
	
	public void run(){
		isDone = false;
		RingBuffer pitchRingBuf = new RingBuffer(96000);
		byte[] pitchRingBytes = new byte[10000];
		long remain;
		long headerLen = 0;
		ByteBuffer src;
		byte[] srcBytes = null;
		long bytesRead = 0;
		try {
			File f = new File(path);
		    long flen = f.length();
			inputFile = new RandomAccessFile(path, "r");
			FileChannel fcin = inputFile.getChannel();	
			byte[] pcmData = new byte[20480];
			int[] outLen = new int[1];
			ByteBuffer wb = ByteBuffer.allocate(4);
			byte[] tmpHeader = new byte[4];
			// These four bytes are read only to test for an ID3 tag; headerLen is still 0, so the
			// position returns to the start.
			fcin.read(wb);
			wb.rewind();
			wb.get(tmpHeader);
			wb.clear();
			fcin.position(headerLen);
			
			headerLen = 0;
			if (tmpHeader[0] == 'I' && tmpHeader[1] == 'D' && tmpHeader[2] == '3') {
				// Up to 1536*1024 = 1572864 bytes, or the whole file if shorter, go to the native
				// header parser; decoding resumes at the length it returns.
				remain = 1536 * 1024;
				if (remain >= flen) {
					remain = flen;
				}
				src = ByteBuffer.allocate((int) remain);
				byte[] headerBytes = new byte[(int) remain];
				fcin.read(src);
				src.rewind();
				src.get(headerBytes);
				src.clear();
				headerLen = AudioJNI.decodeHeader(headerBytes);
				fcin.position(headerLen);
			}
			
			// 104 bytes of mp3 data are handed to the decoder per call
			ByteBuffer rb = ByteBuffer.allocate(104);
			byte[] srcData = new byte[104];
			
			long outBytes = 0;
			int readFailCount = 0;// frames decoded without a bit rate

			running = true;
			while (running) {
				if (paused == true) {
					Thread.sleep(20);
					continue;
				}
				if (fcin.read(rb) == -1) {
					AppLog.error(logTag, " decoder, read buf fail");
					break;
				}
				rb.rewind();
				rb.get(srcData);
				rb.clear();
				
				AudioJNI.lameDecoding(srcData, pcmData, outLen);
				bytesRead += 104;
				outBytes += outLen[0];
				
				// output is always 44100 Hz; other rates are resampled
				if (needSampleRate) {
					// The first positive rate decides once whether to resample and creates the
					// pitch changer; until then decoded PCM is not written.
					int tmp = AudioJNI.getSampleRate();
					if (tmp > 0) {
						sampleRate = tmp;
						if (sampleRate != 44100)
							AudioJNI.initResample(2, sampleRate, 44100);
						needSampleRate = false;
						changerHandle = AudioJNI.createSoundChanger(sampleRate, 2);
					}
				}
				
				if (needBitRate) {
					int tmp = AudioJNI.getBitRate();
					if (tmp > 0) {
						bitRate = tmp;
						needBitRate = false;
					}
					
					if (0 == tmp && sampleRate > 0 && outLen[0] > 0 && readFailCount < 30) {
						double addCount = flen / bytesRead;
						++readFailCount;
					}
				}
				
				if (!needSampleRate && outLen[0] > 0) {
					if (44100 == sampleRate) {
						writeOutput(pcmData, 0, outLen[0]);
					} else {
						// E.g. a 48000 Hz source goes to the resampler 9600 bytes at a time; any
						// remainder waits in pitchRingBuf for the next pass.
						int dstLen = sampleRate / 5;// amount of source PCM handed to the resampler per call
						pitchRingBuf.writeRange(pcmData, 0, outLen[0]);
						if (null == srcBytes) {
							srcBytes = new byte[dstLen];//每次处理时，用于保存原采样率的PCM数据
						}
						while (pitchRingBuf.available() >= dstLen) {
							pitchRingBuf.read(srcBytes);
							AudioJNI.resampleProcess(srcBytes, pitchRingBytes, outLen);
							if (outLen[0] > 0) {
								writeOutput(pitchRingBytes, 0, outLen[0]);
							}
						}
					}
				}
			}	
			fcin.close();	
			inputFile.close();
			AudioJNI.releaseResample();
			AudioJNI.releaseLameDecoder();
			AudioJNI.destroySoundChanger(changerHandle);
			isDone = true;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	byte[] tmpData = null;
	void writeOutput(byte[] data, int ofs, int len) {
		// Unshifted data is written as is; otherwise the changer output, which can be empty for a
		// call, is written and counted instead.
		if (pitch == 0.0f) {
			try {
				output.write(data, ofs, len);
				bytesWritten += len;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The scratch buffer grows to len+2000 and is reused while large enough.
			if (tmpData == null || tmpData.length < len + 2000) {
				tmpData = new byte[len + 2000];
			}
			
			AudioJNI.setPitch(pitch, changerHandle);
			int tmp = AudioJNI.processSoundChanger(data, len, tmpData, changerHandle);
			
			if (tmp > 0) {
				try {
					output.write(tmpData, 0, tmp);
					bytesWritten += tmp;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} 
	}
	
	public void release() {
		try {
			if( output != null ){
				output.close();
				output = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		running = false;	
		long t1 = System.currentTimeMillis(); 
		try {
			join(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (isAlive()) {
			this.interrupt();
			AppLog.error(logTag, "call free, but thread is alive");
		}
		
		Log.i("TEST", "Mp3SoftDecoding free  " + (System.currentTimeMillis() - t1));	
	}
}
