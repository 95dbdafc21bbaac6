/*
 * Serializable record of a user's song with upload state, playback and list-display fields; every
 * field is public except the song id.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

public class MySong implements Serializable {

	/**
	 * These are the values for isUpLoad, which starts as UNLOAD.
	 */
	public static final int UNLOAD=0;  
	public static final int UPLOADED=1; 
	
	public String SongName="";
	public String Singer;
	private int SongID;
	public String LyricUrl;
	public int isUpLoad=UNLOAD;
	public boolean isTitle;
	public String section;
	public int UploadId;
	public boolean isPlaying;
	public boolean isClick;
	public String desc;
	
	public  int progress;
	public String playTime;
	public long songTime;
	public long timeSpan;
	
	/**
	 * These are the values meant for viewType, which defaults to 0 and so matches none of them
	 * until it is set.
	 */
	public final static int HEAD = 100;
	public final static int SECTION = 101;
	public final static int ITEM = 102;
	public int viewType;
	
	public int volume;
	public int mode;
	public int headset;
	
	public int privacy;
	
	public int type;
	public int chorusId;
	public int getSongID() {
		return SongID;
	}
	public void setSongID(int songID) {
		SongID = songID;
	}
	
	
}
