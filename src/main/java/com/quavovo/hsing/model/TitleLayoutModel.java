/*
 * Holds a title and tab id; the constructor takes the title first.
 */
package com.quavovo.hsing.model;

public class TitleLayoutModel {
	public int mTitleTabId;
	public String mTitleText;
	
	public TitleLayoutModel(String title,int titleId){
		mTitleTabId = titleId;
		mTitleText = title;
	}
}
