/*
 * Bundles settings for an edit screen: title, byte length limits, initial content, hint, minimum
 * lines, a space filter flag, and a callback typed as EditActivity.SaveListener.
 */
package com.quavovo.hsing.model;

import com.quavovo.hsing.activity.EditActivity;

import java.io.Serializable;

public class EditParam implements Serializable{
	private static final long serialVersionUID = 6596244734295569947L;
	
	public int mEventId;
	
	public String mTitle;

	public double mMaxByteLength;
	
	public double mMinByteLength;

	public String mContent;
	
	public String mHint;

	public int mMinLines;
	
	public boolean mFilterSpace;

	public EditActivity.SaveListener mOnSaveListener;
}
