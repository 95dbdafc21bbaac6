/*
 * Fixed-capacity circular byte buffer whose read and write positions are guarded by a
 * ReentrantLock. Writers copy in at writePos and readers copy out at readPos; each splits the copy
 * in two when it crosses the end and wraps its position modulo capacity. The stored byte count
 * comes only from the two positions, so equal positions mean empty.
 */
package com.dalravik.recording;

import android.util.Log;

import com.quavovo.hsing.utils.AppLog;

import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantLock;

public class RingBuffer{

	
	private byte[] buffer;
	private int readPos;
	private int writePos;
	private int capacity;

	private final ReentrantLock lock = new ReentrantLock();
	

	public RingBuffer(int capacity) {
		readPos = writePos = 0;
		this.capacity = 0;
		if(capacity > 0)
		{
			buffer = new byte[capacity];
			this.capacity = capacity;
		}
	}

	public int available() {
		lock.lock();
		int capacity = writePos - readPos;
		// Wrapped case: capacity 100, readPos 90 and writePos 10 give -80, which becomes 20 stored
		// bytes.
		if (capacity < 0)
			capacity = (capacity + this.capacity) % this.capacity;
		lock.unlock();
		return capacity;
	}

	public int freeSpace() {
		lock.lock();
		int free = capacity - available();
		lock.unlock();
		return free;
	}

	/**
	 * Needs strictly more free space than data.length and throws after logging otherwise, whereas
	 * writeRange returns false.
	 */
	public boolean write(byte[] data) {
		if (freeSpace() > data.length) {
			lock.lock();
			if (writePos + data.length <= capacity) {
				System.arraycopy(data, 0, buffer, writePos, data.length);
			}else{
				// Capacity 100, writePos 90 and 30 bytes put 10 bytes at the end and 20 at the
				// start, leaving writePos at 20.
				System.arraycopy(data, 0, buffer, writePos, capacity - writePos);
				System.arraycopy(data, capacity - writePos, buffer, 0, data.length - (capacity - writePos));
			}
			writePos = (writePos + data.length) % capacity;
			lock.unlock();
			return true;
		}else{
			AppLog.error("DataBuffer", "push data error , left data is " + freeSpace() + ", push data is" + data.length);
			throw new RuntimeException("pushData failt");
		}
	}

	public boolean writeRange(byte[] data, int offset, int len) {
		// An empty or oversized range is rejected with false and the buffer is left unchanged. The
		// fit test uses <, so a range ending exactly at capacity takes the split path with an
		// empty second copy.
		if (freeSpace() >= len && len > 0) {
			lock.lock();
			if (writePos + len < capacity) {
				System.arraycopy(data, offset, buffer, writePos, len);
			}else{
				System.arraycopy(data, offset, buffer, writePos, capacity - writePos);
				System.arraycopy(data, capacity + offset - writePos, buffer, 0, len - (capacity - writePos));
			}
			writePos = (writePos + len) % capacity;
			lock.unlock();
			return true;
		}else{
			return false;
		}
	}

	public boolean discard(int len) {
		if (available() >= len && len > 0) {
			lock.lock();
			// Adding capacity before the modulo keeps the position non-negative.
			readPos = (readPos + len + capacity) % capacity;
			lock.unlock();
			return true;
		}else{
			return false;
		}

	}

	/**
	 * All or nothing: target is filled completely, or false is returned with nothing consumed.
	 */
	public boolean read(byte[] target) {
		if (target != null && available() >= target.length) {
			lock.lock();
			if (readPos + target.length <= capacity) {
				System.arraycopy(buffer, readPos, target, 0, target.length);
			}else{
				System.arraycopy(buffer, readPos, target, 0, capacity - readPos);
				System.arraycopy(buffer, 0, target, capacity - readPos, target.length - (capacity - readPos));
			}
			readPos = (readPos + target.length) % capacity;
			lock.unlock();
			return true;
		}else{
			return false;
		}

	}

	int reserved = 0;

	
	/**
	 * Consumes byteCount bytes in one part, or two when the data wraps. For each part the raw
	 * bytes go to copy and the volume-scaled bytes to fileWrite, and the scaling changes the
	 * buffer in place. With revertByte, the first 16-bit sample of each 4-byte stereo frame is
	 * copied over the second. Write failures are only printed, and readPos advances regardless.
	 */
	public boolean writeToFiles(int byteCount, RandomAccessFile fileWrite,RandomAccessFile copy, float volume, boolean revertByte) {
		boolean res = false;
		if(available() >= byteCount){

			lock.lock();
			if (readPos + byteCount <= capacity) {
				try {
					if(revertByte){
						for(int i = 0; i< byteCount; i+=4){
							byte key = buffer[readPos + i];
							buffer[readPos + i + 2] = key;
							key = buffer[readPos + i + 1];
							buffer[readPos + i + 3] = key;
						}
					}
					copy.write(buffer, readPos, byteCount);//拷贝一份无损文件，再进行混音等处理
					final long start = System.currentTimeMillis();
					applyVolume(buffer,readPos,byteCount,volume);
					Log.d("DataBuffer", " fac use time : " + (System.currentTimeMillis() - start));
					fileWrite.write(buffer, readPos, byteCount);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				try{
					if(revertByte){
						for(int i = 0; i< capacity - readPos; i+=4){
							byte key = buffer[readPos + i];
							buffer[readPos + i + 2] = key;
							key = buffer[readPos + i + 1];
							buffer[readPos + i + 3] = key;
						}
					}
					copy.write(buffer, readPos, capacity - readPos);

					applyVolume(buffer, readPos, (capacity - readPos), volume);
					fileWrite.write(buffer, readPos, capacity - readPos);

					if(revertByte){
						for(int i = 0; i< byteCount - (capacity - readPos); i+=4){
							byte key = buffer[i];
							buffer[i + 2] = key;
							key = buffer[i + 1];
							buffer[i + 3] = key;
						}
					}
					copy.write(buffer, 0, byteCount - (capacity - readPos));

					applyVolume(buffer, 0, byteCount - (capacity - readPos), volume);
					fileWrite.write(buffer, 0, byteCount - (capacity - readPos));

				}catch(Exception e){
					e.printStackTrace();
				}
			}

			readPos = (readPos + byteCount) % capacity;
			Log.e("xxxx", "lookfor1 = "+ buffer[readPos] + ", "+ buffer[readPos+1] +", len = " + available());
			lock.unlock();
			res = true;

		}

		return res;
	}

	// Scales 16-bit little-endian PCM samples in place by the given factor.
	private void applyVolume(byte[] buffer,int readPos,int byteCount,float vol) {

		for(int i=0 ; i< byteCount/2 ; i++)
		{
			// Little-endian: the high byte sits at j+1. With vol 0.5, the bytes 00 10 (4096)
			// become 00 08 (2048), and the compound multiply narrows the result back to short.
			int j = 2*i + readPos;
			short s = (short)(buffer[j+1] & 0xff);
			short s2 = (short)(buffer[j] & 0xff);

			s <<= 8;
			s |= s2;

			s *= vol;
			buffer[j] = (byte)(s);
			buffer[j+1] = (byte)(s>>8);
		}
	}



}
