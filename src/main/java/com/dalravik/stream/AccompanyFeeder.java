/*
 * While the player's running flag is set, copies its accompanyFile into recordBuffer five frames
 * per read, sleeping 20 ms whenever the buffer lacks more free space than that. A short read sets
 * endOfFile and ends the loop only if AudioPlayerFacade.isAvailable() is true; exceptions are
 * printed and end the thread.
 */
package com.dalravik.stream;

import com.dalravik.recording.AudioPlayerFacade;

class AccompanyFeeder implements Runnable {
	final AccompanyPlayer player;
	
	AccompanyFeeder(AccompanyPlayer player){
		this.player = player;
	}
	
	@Override
	public void run() {
		try {
			final int feedSize = player.frameBytes * 5; // read 100 ms data;
			
			byte r_buf[] = new byte[feedSize];
			
			while (player.running) {
				
				if (player.recordBuffer.freeSpace() > feedSize) {
					
					int len = player.accompanyFile.read(r_buf);
					
					if (len > 0) {
						player.recordBuffer.writeRange(r_buf, 0, len);
					}
					
					if (len < feedSize && AudioPlayerFacade.isAvailable()) {
						player.endOfFile = true;

						break;
					}
				}
				else {
					Thread.sleep(20);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
