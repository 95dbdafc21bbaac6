package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The SpaceTabLayout of the song, accompaniment and wallet screens, with its own click and
 * selection helpers.
 */
public class SpaceTabLayout2 extends SpaceTabLayout {

	public SpaceTabLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
		clickListener = new SpaceTabClickListener2(this);
		selectRunnable = new SpaceTabSelectRunnable2(this);
	}
}
