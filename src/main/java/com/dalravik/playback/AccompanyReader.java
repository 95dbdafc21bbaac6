/*
 * Copies the decoded accompaniment file into the owner's accompanyRing in five-frame reads,
 * sleeping while a seek is pending so run can reposition the file.
 */
package com.dalravik.playback;

import com.dalravik.recording.AudioPlayerFacade;

class AccompanyReader implements Runnable {
	final AccompanyPlayer owner;

	AccompanyReader(AccompanyPlayer player) {
		owner = player;
	}
	
	@Override
	public void run() {
		try {
			int readBufLen = owner.frameBytes * 5;
			byte[] decBuf = new byte[readBufLen];
			
			while (owner.running) {
				
				if (owner.skipping == true) {
					Thread.sleep(10);
					continue;
				}
				//缓冲区有足够的空间,可以读取解码数据
				if (owner.accompanyRing.freeSpace() > readBufLen) {
					int result = owner.file.read(decBuf);
					if (result > 0) {
						owner.accompanyRing.writeRange(decBuf, 0, result);
					}
					
					// A short read ends reading only when AudioPlayerFacade.isAvailable() is true;
					// otherwise polling continues.
					if (result < readBufLen && AudioPlayerFacade.isAvailable()) {
						owner.readFinished = true;
						break;
					}
				} else {
					Thread.sleep(20);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
