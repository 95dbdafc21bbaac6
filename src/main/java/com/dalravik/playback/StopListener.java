/*
 * Receives the player's running flag when accompaniment playback ends.
 */
package com.dalravik.playback;

public interface StopListener {    
	public boolean onStopped(boolean value);     
}
