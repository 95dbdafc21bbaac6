/*
 * Decodes the first audio track of a media file with MediaCodec on its own thread and writes
 * 16-bit stereo PCM at 44100 Hz into a caller-supplied RingBuffer. setSource must run first,
 * because it opens the extractor and the decoder. The loop in run then alternates between feeding
 * compressed samples in and draining decoded output, using the buffer-array calls on API 20 and
 * below. Before reaching the sink, output is resampled in native code when the source rate
 * differs, widened from mono to stereo and optionally pitch-shifted. The sink's fill level
 * throttles the loop.
 */
package com.dalravik.recording;

import JNI.pack.AudioJNI;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.quavovo.hsing.utils.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint({"InlinedApi","NewApi"})
public class AudioDecoder extends Thread{
	
	MediaCodec codec;
	MediaExtractor extractor;
	ByteBuffer[] inputBuffers;
	ByteBuffer[] outputBuffers;
	MediaFormat format = null;
    byte[] monoBuffer;
	FileOutputStream dumpStream = null;
	private boolean endOfStream = false;
	private int sampleRate = 0;
	private RingBuffer sink = null;
	private String sourcePath = null;
	// Staging area for source-rate PCM, so the resampler always receives blocks of exactly
	// resampleIn.length bytes; a partial block waits here for the next output buffer.
	private RingBuffer resampleBuffer = new RingBuffer(96000);
	
	
	// Shared by every instance: cleared when run starts and set once run has released the codec
	// and extractor.
	public static boolean finished = false;
	private final int targetRate = 44100;
	private byte[] resampleIn = null;
	private byte[] resampleOut = new byte[10000];
	private int channelCount = 2;
	// Native sound-changer handle, created in run and destroyed as run ends; pushPcm passes it to
	// every pitch call.
	private long castChanger;
	private MediaCodec.BufferInfo bufferInfo= new MediaCodec.BufferInfo();
	private int inputIndex;
	private int outputIndex;
	private byte[] chunk= null;


	public AudioDecoder(){
		
	}
	
	// Stops and releases any earlier decoder, then opens the path with a new extractor. If opening
	// fails, the file is deleted and format is left null. If no track is audio or the decoder
	// cannot be created, codec and format both end up null. channelCount and sampleRate come from
	// the chosen track.
	public void setSource(String source, RingBuffer sink) {
		sourcePath = source;
		this.sink = sink;
		if (codec != null) {
			codec.stop();
			codec.release();
			codec = null;
		}
		extractor = new MediaExtractor();

		File file = null;
		FileInputStream hsFileStream = null;

		try {
			file = new File(sourcePath);
			extractor.setDataSource(sourcePath);
		} catch (IOException e2) {

			e2.printStackTrace();
			AppLog.debug("Mp3Decoding", file.exists() + " : " + file.length());
			AppLog.debug("Mp3Decoding", "mExtractor setdatasource error " + e2.toString() + " , path " + sourcePath);

			if (file != null) {
				file.delete();
			}
			format = null;
			return;

		} finally {
			if (hsFileStream != null) {
				try {
					hsFileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		AppLog.debug("Mp3Decoding", "trackcount: " + extractor.getTrackCount());

		for (int i = 0; i < extractor.getTrackCount(); i++) {
			format = extractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);
			if (!mime.startsWith("audio/")) {
				continue;
			}
			AppLog.debug("Mp3Decoding", "mime " + mime);
			extractor.selectTrack(i);

			try {
				codec = MediaCodec.createDecoderByType(mime);
			} catch (IOException e) {

				e.printStackTrace();
				AppLog.debug("Mp3Decoding", "mCodec createDecoderByType error " + e.toString());
				break;
			}

			codec.configure(format, null, null, 0);
			break;
		}

		if (codec == null) {
			format = null;
			return;
		}
		codec.start();
		if (Build.VERSION.SDK_INT <= 20) {
			inputBuffers = codec.getInputBuffers();
			outputBuffers = codec.getOutputBuffers();
		}
		channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

	}

	@Override
	public void run() {

		finished = false;
		int buildVersion = Build.VERSION.SDK_INT;
		if(sampleRate !=  targetRate){
			AudioJNI.initResample(2, sampleRate,targetRate);
		}
		castChanger = AudioJNI.createSoundChanger(sampleRate, 2); //初始化音调
		// One resampler block: a fifth of the sample rate in bytes, rounded down to a whole 4-byte
		// stereo frame; 48000 gives 9600 bytes and 22050 gives 4408.
		resampleIn = new byte[sampleRate / 5 / 4 * 4];
		while (!endOfStream) {
			try {
				// Back off while the sink is well filled
				if (sink.available() > 120000) {
					
					// Above 140000 buffered bytes the wait is 100 ms, and between 120000 and
					// 140000 it is 20 ms; either way the loop checks the level again before
					// feeding.
					if (sink.available() > 140000)
						Thread.sleep(100);
					else
						Thread.sleep(20);
					continue;
				}
			}catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
			
			boolean result = false;
			try {
				if (buildVersion <= 20) {
					result = feedLegacy();
				}else{
					result = feedModern();
				}
				// A false result means end of stream or a missing codec or buffer array, and it
				// stops the loop; an IllegalStateException is only logged, and the loop tries
				// again.
				if(result)
				{
					continue;
				}
				else
					break;
			}catch (IllegalStateException e1) {
				e1.printStackTrace();
				AppLog.debug("Mp3Decoding", "decoder  error  " + e1.toString());
			}
			
		}
		
		// The thread releases the codec and extractor itself here, so release finds them null when
		// the thread has already ended.
		try {
			if (codec != null)
				codec.flush();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		if (codec != null) {
			codec.release();
			codec = null;
		}
		if (extractor != null) {
			extractor.release();
			extractor = null;
		}
		
		finished = true;
		
		AudioJNI.releaseResample();
		
		AudioJNI.destroySoundChanger(castChanger);
	}
	
	private boolean feedLegacy() {
		
		if(codec == null)
			return false;

		// Waits at most 10 ms (the timeout is in microseconds) for a free input slot; a negative
		// index skips straight to draining output.
		inputIndex = codec.dequeueInputBuffer(10000);
		if (inputIndex >= 0) {
			if (null == inputBuffers)
				return false;

			ByteBuffer inputBuffer = inputBuffers[inputIndex];
			inputBuffer.clear();

			int sampleSize = extractor.readSampleData(inputBuffer, 0);
			if (sampleSize <= 0) {

				endOfStream = true;
				return false;
			}

			if (codec == null)
				return false;

			codec.queueInputBuffer(inputIndex, 0, sampleSize, 0, endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
			if (!endOfStream) {
				extractor.advance();
			}
		}

		if (codec == null)
			return false;

		// A timeout of 0 makes this non-blocking; negative codes such as try-again or
		// format-changed fall through and return true.
		outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);

		if (outputIndex >= 0) {
			if (null == outputBuffers)
				return false;
			ByteBuffer outputBuffer = outputBuffers[outputIndex];
			outputBuffer.clear();
			
			if( chunk == null || chunk.length < bufferInfo.size  )
			{
				chunk = new byte[bufferInfo.size];
			}
			outputBuffer.get(chunk, 0, bufferInfo.size);

			// The bytes are copied out before releaseOutputBuffer hands the slot back to the
			// codec.
			resampleAndPush(chunk, 0, bufferInfo.size);

			codec.releaseOutputBuffer(outputIndex, false);

			if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
				endOfStream = true;
				return false;
			}
		}

		return true;
	}
	
	// At 44100 Hz the PCM passes straight to pushPcm. Otherwise it is queued in resampleBuffer and
	// drained in whole resampleIn blocks, and only positive output lengths reported through
	// outsize[0] are pushed. With a 9600-byte block and 20000 queued bytes, two blocks are
	// processed and 800 bytes wait for the next call.
	void resampleAndPush(byte[] array, int offset, int len) {

		
		if (sampleRate == targetRate) {
			pushPcm(array, offset, len);
		} else {
			int[] outsize = new int[1];
			resampleBuffer.writeRange(array, offset, len);
			while (resampleBuffer.available() >= resampleIn.length) {
				resampleBuffer.read(resampleIn);
				AudioJNI.resampleProcess(resampleIn, resampleOut, outsize);
				if (outsize[0] > 0) {

					pushPcm(resampleOut, 0, outsize[0]);
				}
			}
		}
	}

	
	// Pitch factor for the native changer; 0 bypasses pitch processing entirely.
	private float pitch = 0;
	
	public void setPitch(float pitchRate){
		pitch = pitchRate;
	}


	// setSource must have been called first, because run reads sink and sampleRate; a Thread can
	// be started only once.
	public void startDecoding(){
		
		start();
		
	}
	byte[] pitchBuffer = null;
	// Mono input is widened to stereo first, so the sink and the changer, which was created for 2
	// channels, receive stereo frames. The pitch is reapplied on every call, and pitchBuffer stays
	// 2000 bytes larger than the input.
	void pushPcm(byte[] array, int offset, int len) {
		
		if (channelCount == 1) {

			// Duplicate each 16-bit mono sample into both stereo channels
			monoBuffer = new byte[len * 2];
			
			// Each 2-byte sample at i lands at 2*i and 2*i+2, so the mono bytes a b become a b a
			// b.
			for (int i = 0; i < len; i += 2) {
				monoBuffer[i*2] = array[i];
				monoBuffer[i*2 + 2] = array[i];
				monoBuffer[i*2 + 1] = array[i+1];
				monoBuffer[i*2 + 3] = array[i+1];
			}
			array = monoBuffer;
			offset *= 2;
			len *= 2;
		}


		if(pitch == 0)
		{
			
			sink.writeRange(array, offset, len);
		}
		else 
		{
			AudioJNI.setPitch(pitch, castChanger);
			if( pitchBuffer == null || pitchBuffer.length < len + 2000 )
			{
				pitchBuffer = new byte[len + 2000];
			}
			int outSize = 0;
			outSize = AudioJNI.processSoundChanger(array, len, pitchBuffer ,castChanger);

			if (outSize > 0)
				sink.writeRange(pitchBuffer, 0, outSize);
		}

	}
	
	private boolean feedModern() {
		if (codec == null)
			return false;

		inputIndex = codec.dequeueInputBuffer(-1);
		if (inputIndex >= 0) {

			ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
			inputBuffer.clear();

			int sampleSize = extractor.readSampleData(inputBuffer, 0);
			if (sampleSize <= 0) {

				endOfStream = true;
				return false;
			}

			if (codec == null)
				return false;

			codec.queueInputBuffer(inputIndex, 0, sampleSize, 0, endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
			if (!endOfStream) {
				extractor.advance();
			}
		}

		if (codec == null)
			return false;

		outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);

		if (outputIndex >= 0) {

			ByteBuffer outputBuffer = codec.getOutputBuffer(outputIndex);

			outputBuffer.clear();

			chunk = new byte[bufferInfo.size];
			outputBuffer.get(chunk);

			resampleAndPush(chunk, 0, bufferInfo.size);
			codec.releaseOutputBuffer(outputIndex, false);
			
			if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
				endOfStream = true;
				return false;
			}
		} else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			AppLog.warn("MediaCodec", "decode format changed");
		}
		return true;
		
	}
	
	
	// KEY_DURATION is in microseconds, and integer division truncates, so 215,900,000 gives 215;
	// format must come from a successful setSource.
	public long getDurationSeconds(){
		
		return format.getLong(MediaFormat.KEY_DURATION) / 1000000;
		
	}

	// Setting endOfStream makes run leave its loop. Codec and extractor are released here once the
	// thread has ended, within 2 s; a thread still running releases them itself as it ends.
	public void release(){
		endOfStream = true;
		if (inputBuffers != null) {
			inputBuffers = null;
		}
		if (outputBuffers != null) {
			outputBuffers = null;
		}
		long sw = System.currentTimeMillis();
		try {
			join(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		if(this.isAlive()){
			interrupt();
			AppLog.error("Mp3Decoding", "call free, but thread is alive ");
			return;
		}

		Log.i("TEST", "Mp3Decoding free  " + (System.currentTimeMillis() - sw));

		if (codec != null) {
			codec.release();
			codec = null;
		}

		if (extractor != null) {
			extractor.release();
			extractor = null;
		}
	}



}
