/*
 * Declares a single boolean check taking an enter flag.
 */
package com.dalravik.recording;

public interface Gate {  
	public boolean allow(boolean enter);  
}
