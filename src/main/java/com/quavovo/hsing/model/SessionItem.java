/*
 * Plain record of one conversation session: its last message, speaker, time and unread count.
 */
package com.quavovo.hsing.model;

public class SessionItem {
	

	public int mId;
	public int mType;
	public String mBody;
	public String mName;
	public int mSpeakUid;
	public long mTime;
	public int mUid;
	public int mIsHi;
	public int mUnReadCount;
	

}
