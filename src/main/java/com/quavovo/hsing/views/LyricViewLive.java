/*
 * A LyricView whose layout step sizes the renderer with the small text size instead of the normal
 * one.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

public class LyricViewLive extends LyricView
{
	
	  public LyricViewLive(Context context)
    {
      super(context);
    }

    public LyricViewLive(Context context, AttributeSet attrs)
    {
      super(context, attrs);
    }
    	
	/**
	 * Always returns true, with or without a renderer, so callers always treat the layout as
	 * modified.
	 */
	@Override
	protected boolean updateLayout() {
		if (drawer != null)
	      {
	        drawer.setBounds(new Rect(0,0, this.getWidth(), this.getHeight()));
	        drawer.setViewWidth(getWidth());
	        drawer.setViewHeight(getHeight());
	        drawer.applySmallTextSize();
	        return true;
	      }
		return true;
	}

}
