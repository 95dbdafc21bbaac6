package com.quavovo.hsing.model;

import java.io.Serializable;

/**
 * One word of a lyric line: its text, how long it is sung (lineTime), when it ends (endTime) and
 * its drawn width (txtLength, set by LyricRenderer).
 */
public class LyricWord implements Serializable {

	private static final long serialVersionUID = 1L;
	public String word;
	public long lineTime;
	public long endTime;
	public float txtLength;

	public LyricWord(String word, long lineTime) {
		this.word = word;
		this.lineTime = lineTime;
	}

	public LyricWord(String word, long endTime, long lineTime) {
		this.word = word;
		this.endTime = endTime;
		this.lineTime = lineTime;
	}
}
