package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * RoundImageView with rounded corners instead of a circle, for clan avatars.
 */
public class RoundImageView1 extends RoundImageView {

	public RoundImageView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void buildOutline(Path path, RectF bounds) {
		float radius = bounds.width() / 8;
		path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
	}
}
