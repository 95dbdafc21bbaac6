package com.km.kmusic;

/**
 * Resource arrays that views read attributes through.
 */
public final class AppResources {

	public static final class StyleableAttributes {
		/** Index 0 corner radius, 1 stroke width, 2 tint (declared in that order in attrs.xml). */
		public static final int[] SegmentedGroup = R.styleable.SegmentedGroup;
	}
}
