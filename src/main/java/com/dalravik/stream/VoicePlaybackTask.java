/*
 * Plays remote voice straight through: each pass pulls a packet from KMicJNI and decodes it with a
 * 48 kHz Opus decoder into a 44.1 kHz stereo track it creates on the player, or writes one silence
 * block when none arrived. There is no pacing, no mute handling and no skipped first frame. After
 * more than 100 empty passes it sleeps 100 ms per pass. Track and decoder are released once
 * running clears.
 */
package com.dalravik.stream;

import JNI.pack.KMicJNI;
import JNI.pack.OpusDecoderJNI;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

class VoicePlaybackTask implements Runnable {
	
	final NetAudioPlayer player;
	
	VoicePlaybackTask(NetAudioPlayer player){
		this.player = player;
	}
	
	@Override
	public void run() {
		// Up to 16 KiB per packet.
		int voicePackageLen = 1024 * 16;
		
		byte[] voicePackage = new byte[voicePackageLen];
		
		// 960 stereo 16-bit frames, 3840 bytes of silence.
		final int playSize = 960 * 2 * 2;
		
		byte[] silence = new byte[playSize];
		
		int[] voiceInfo = new int[3];
		
		byte pcm[] = new byte[48 * 1000];
		
		final int fS = 48 * 1000;
		
		final int oHandle = OpusDecoderJNI.create(fS);
		
		int ts = 0;
		
		final int sessionRate = 44100;

		int bufSize = AudioTrack.getMinBufferSize(sessionRate,
				AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
		
		player.audioTrack = new AudioTrack(
				AudioManager.STREAM_MUSIC, 
				sessionRate, 
				AudioFormat.CHANNEL_CONFIGURATION_STEREO, 
				AudioFormat.ENCODING_PCM_16BIT,
				bufSize, 
				AudioTrack.MODE_STREAM);
		
		player.audioTrack.setStereoVolume(1f, 1f);
		
		player.audioTrack.play();
		
		int idle = 0;
		
		// Fills the track with silence ahead of the first packet.
		prefill(silence, bufSize);
		
		while (player.running) {
			
			int len = KMicJNI.getVoiceData(voicePackage, voiceInfo);
			
			Log.d("KNetAudioPlayer", " receive voice data len : " + len);
			
			byte playData[] = null;
			
			if (len > 0) {
				playData = voicePackage;
			}
			
			// 静音数据包时间戳处理
			// 静音包没有时间戳, 则使用上一个有效数据包时间戳
			if (len > 0) {
				ts = voiceInfo[1];
			}
			
			// 连续收到超过100个静音包后，休眠100毫秒让出cpu
			if (len <= 0) {
				
				// idle is reset only by a packet, so past 100 every empty pass sleeps 100 ms and
				// writes nothing.
				if ((++ idle) > 100) {
					try{
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Skips the timestamp report.
					continue;
				}
				
				player.audioTrack.write(silence, 0, silence.length);
			}
			else {
				idle = 0;

				int pcmLen = OpusDecoderJNI.decode(oHandle, playData, len, pcm);
				
				Log.d("KNetAudioPlayer", " decode voice dada len : " + pcmLen + " ,time stamp : " + voiceInfo[1]);
				
				// In stream mode the write blocks until the track accepts the data, which paces
				// the loop.
				player.audioTrack.write(pcm, 0, pcmLen);
			}
			
			if (player.positionListener != null)
				player.positionListener.onTimeStamp(ts);
		}
		
		// Runs after running clears.
		if (player.audioTrack != null) {
			player.audioTrack.stop();
			player.audioTrack.release();
			player.audioTrack = null;
		}
		
		OpusDecoderJNI.destroy(oHandle);
	}
	
	/**
     * 预先往AudioTrack里面写静音数据，写入量由trackbuf和audioBuf大小决定
     */
    final void prefill(byte audioBuf[], int trackbuf) {
        // Same rule as NetAudioPlayer.prefill but writing into player.audioTrack: trackbuf 20000
        // with a 3840-byte block targets 12320 and takes four writes.
        if (trackbuf > audioBuf.length * 2) {
            int wroteBytes = 0;
            int noneWrittenBytes = trackbuf - audioBuf.length * 2;
            while (wroteBytes < noneWrittenBytes) {
                wroteBytes += player.audioTrack.write(audioBuf, 0, audioBuf.length);
            }
        }
    }
}
