/*
 * Callbacks for percentage progress and completion of MP3 encoding.
 */
package com.dalravik.recording;

public interface ProgressListener {

	public void onProgress3( int progress );
	
	public void onFinished();

}
