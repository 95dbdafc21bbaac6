/*
 * Serializable lyric line holding singer and song names, the line text, begin, end and timeline
 * values, and a type of TYPE_MINE, TYPE_YOURS or TYPE_OURS. It can also hold a per-word list that
 * changeWordList rebuilds with accumulated times.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LyricObject implements Serializable {

	private static final long serialVersionUID = -8637287083329214184L;
	public String Singer;
	// 歌曲名
	public String Song;
	public String lrc;
	// 开始时间
	public long begintime;
	// timestamp
	public long timeline;
	// 歌曲秒数
	public float lrcLength;
	// 结束时间
	public long endtime;
	public long tempBeginTime;
	public boolean mIsSelected;
	public int mType;
	public static final int TYPE_MINE = 1;
	public static final int TYPE_YOURS = 2;
	public static final int TYPE_OURS = 3;
	// 歌词拆分
	public ArrayList<LyricWord> wordList;
	public boolean mIsPart = false;
	/**
	 * Replaces wordList with new words whose second constructor argument is begintime plus the
	 * running sum of lineTime up to and including that word. With begintime 1000 and lineTimes 200
	 * and 300, the values are 1200 and 1500, and tempBeginTime ends at 1500. A null wordList
	 * becomes an empty list.
	 */
	public ArrayList<LyricWord> changeWordList() {
		ArrayList<LyricWord> list = new ArrayList<LyricWord>();
		tempBeginTime = begintime;
		if (this.wordList != null) {
			int len = wordList.size();
			for (int i = 0; i < len; i++) {
				LyricWord wordObject = new LyricWord(
						wordList.get(i).word, tempBeginTime
								+ wordList.get(i).lineTime,
						wordList.get(i).lineTime);
				tempBeginTime += wordList.get(i).lineTime;
				list.add(wordObject);
			}

		}
		wordList = list;
		return list;
	}
	
}
