/*
 * Plain holder pairing a tip's text with a type code.
 */
package com.quavovo.hsing.model;

public class TipString {

	public final static int TYPE_HEAD_TIP = 0;
	public final static int TYPE_BLANK_TIP = 1;
	
	public int type;
	public String desc;
}
