/*
 * Checks that interpolateColor blends each channel by the ratio of its first two arguments and
 * clamps that ratio to the range 0 to 1.
 */
package com.quavovo.hsing.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

	@Test
	public void interpolatesChannelsAndClampsTheRatio() {
		// At 1 of 2, each channel between 0 and 255 is expected at 127, which is half of 255
		// rounded down.
		assertEquals(Color.argb(255, 127, 127, 127), ColorUtils.interpolateColor(1, 2, Color.BLACK, Color.WHITE));
		assertEquals(Color.WHITE, ColorUtils.interpolateColor(5, 2, Color.BLACK, Color.WHITE));
		assertEquals(Color.BLACK, ColorUtils.interpolateColor(-1, 2, Color.BLACK, Color.WHITE));
	}
}
