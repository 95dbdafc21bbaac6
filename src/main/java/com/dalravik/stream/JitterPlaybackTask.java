/*
 * Plays remote voice on a 44.1 kHz stereo track it creates on the player: each pass pulls a packet
 * from KMicJNI, decodes it with a 48 kHz Opus decoder and writes the PCM, or writes silence when
 * none arrived. Passes are paced to one frame duration each from timeBase, measured from the first
 * decoded frame, which is not played. After more than 100 empty passes while unmuted it sleeps,
 * then re-prefills and resets pacing on the next packet. The track and decoder are released once
 * running clears.
 */
package com.dalravik.stream;

import JNI.pack.KMicJNI;
import JNI.pack.KRoomJNI;
import JNI.pack.OpusDecoderJNI;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

class JitterPlaybackTask implements Runnable {
	
	final NetAudioPlayer player;
	
	JitterPlaybackTask(NetAudioPlayer player){
		this.player = player;
	}
	
	@Override
	public void run() {
		// Number of silence blocks written per empty pass; read once.
		int timeGap = KRoomJNI.getTimeGap();

		int voicePackageLen = 1024 * 4;

		byte[] voicePackage = new byte[voicePackageLen];

		// One silence block: 960 stereo 16-bit frames, 3840 bytes.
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
		
		boolean playStarted = true;
		
		// Fills the track with silence ahead of the first packet.
		player.prefill(player.audioTrack, silence, bufSize, silence.length);
		
		boolean first = true;

		int frameCount = 0;
		
		long timeBase = System.currentTimeMillis();
		
		long lastFrameStamp = 0;

		long playInternal = 21;

		
		while (player.running) {

			int len = KMicJNI.getVoiceData(voicePackage, voiceInfo);

			Log.d("KNetAudioPlayer", " receive voice data len : " + len);

			byte playData[] = null;

			if (len > 0) {
				playData = voicePackage;
			}

			if (len > 0) {
				ts = voiceInfo[1];
			}

			// 未静音时连续收到超过100个静音包后，休眠100毫秒让出cpu
			if (len <= 0) {

				// The && skips the count while muted, so a muted player never sleeps here and
				// writes timeGap silence blocks per empty pass. Only a packet resets idle, so past
				// 100 every empty pass sleeps 100 ms.
				if (!player.muted && (++ idle) > 100) {
					playStarted = false;
					
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Skips the pacing and the timestamp report.
					continue;
				}
				else
					for (int i = 0; i < timeGap; ++ i) {
						player.audioTrack.write(silence, 0, silence.length);
					}
			}
			else {
				// After an idle sleep, fresh silence and a new time base keep the pacing from
				// catching up on the gap.
				if (!playStarted) {
					player.prefill(player.audioTrack, silence, bufSize, silence.length);
					
					playStarted = true;
					
					frameCount = 0;
					
					timeBase = System.currentTimeMillis();
				}
				
				idle = 0;

				int pcmLen = OpusDecoderJNI.decode(oHandle, playData, len, pcm);

				Log.d("KNetAudioPlayer", " decode voice dada len : " + pcmLen + " ,time stamp : " + voiceInfo[1]);
				
				// 第一帧只用于计算帧时长和设置抖动间隔，不播放
				if (first) {
					first = false;
					
					// 3840 bytes gives 3840/44100/4*1000 ≈ 21.77 ms; playInternal truncates it to
					// 21.
					float dur = (float)pcmLen / 44100 / 4 * 1000;
					
					playInternal = (long)dur;
					
					KMicJNI.setJitterGap(dur);
				}
				else{
					// Muted packets are still decoded, but one silence block is written in their
					// place.
					if (player.muted)
						player.audioTrack.write(silence, 0, silence.length);
					else
						player.audioTrack.write(pcm, 0, pcmLen);
				}
			}

			if (lastFrameStamp > 0) {
				Log.d("KNetAudioPlayer", "play per frame use time : " + (System.currentTimeMillis() - lastFrameStamp ));
			}
			
			lastFrameStamp = System.currentTimeMillis();
			
			++ frameCount;
			
			// Sleeps until frameCount*playInternal ms after timeBase: at frame 10 with 21 ms and
			// 200 ms elapsed it waits 10 ms; waits of 5 ms or less are skipped.
			if (frameCount * playInternal > (System.currentTimeMillis() - timeBase)) {
				long waitTime = frameCount * playInternal - (System.currentTimeMillis() - timeBase);
				
				if (waitTime > 5) {
				
					Log.d("KNetAudioPlayer", "audio play should wait time : " + waitTime);

					try {
						Thread.sleep(waitTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// ts is the last packet's timestamp, also reported on empty passes.
			if (player.positionListener != null)
				player.positionListener.onTimeStamp(ts);
		}

		if (player.audioTrack != null) {
			player.audioTrack.stop();
			player.audioTrack.release();
			player.audioTrack = null;
		}

		OpusDecoderJNI.destroy(oHandle);

	}
}
