/*
 * Handles RecordEncoder's messages on its looper thread: each RecordData half-frame is expanded to
 * stereo in mixBuffer, given reverb, then mixed with AccompanyData using the encoder's gains and
 * duck level, or given recordGain alone. The frame is then encoded and sent with its
 * PlayTimeStamp.
 */
package com.dalravik.stream;

import JNI.pack.AudioJNI;
import JNI.pack.OpusEncoderJNI;

import android.os.Handler;
import android.os.Message;

class EncodeHandler extends Handler {
	final RecordEncoder encoder;
	
	final int halfFrameSize;
	
	byte mixBuffer[];

	EncodeHandler(RecordEncoder encoder, int halfFrameSize) {
		this.encoder = encoder;
	 
		this.halfFrameSize = halfFrameSize;
		
		mixBuffer = new byte[encoder.frameSize]; 
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Message 1, or any message once stopped is set, quits the looper, which ends
		// RecordEncoder.run().
		if (msg.what != 1 && !encoder.stopped) {
			
			byte[] data = msg.getData().getByteArray("RecordData");
			byte[] accompanyData = msg.getData().getByteArray("AccompanyData");
			
			int timestamp = msg.getData().getInt("PlayTimeStamp");
			
			AudioJNI.toStereo(data, mixBuffer);
			
            AudioJNI.reverb(mixBuffer);
            
			if (accompanyData != null) {
				AudioJNI.mixAudio(mixBuffer, encoder.recordGain, 
						accompanyData, encoder.accompanyGain, mixBuffer, encoder.duckLevel, halfFrameSize);
			}
			else {
				encoder.applyGain(mixBuffer, encoder.recordGain);
			}
            
			OpusEncoderJNI.encodeToNetwork(encoder.streamId, 
					encoder.encoderHandle, mixBuffer, timestamp);
		} 
		else {
			getLooper().quit();
		}
	}
}
