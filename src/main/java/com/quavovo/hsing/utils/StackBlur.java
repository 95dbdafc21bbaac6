package com.quavovo.hsing.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box filter run across the rows and then down the columns, which looks
 * close to a Gaussian blur of the given radius.
 */
public class StackBlur {

	/**
	 * radius is in pixels (below 1 leaves the image as it is). With canReuseInBitmap the result is
	 * written into source, which must then be mutable; otherwise a copy is blurred.
	 */
	public static Bitmap stackBlur(Bitmap source, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap = canReuseInBitmap ? source : source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] line = new int[Math.max(w, h)];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			blurLine(pixels, y * w, 1, w, radius, line);
		}
		for (int x = 0; x < w; x++) {
			blurLine(pixels, x, w, h, radius, line);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Replaces count pixels, from start in steps of step, by the average of the pixels within
	 * radius of each; the edge pixels stand in for those past the ends.
	 */
	private static void blurLine(int[] pixels, int start, int step, int count, int radius, int[] line) {
		for (int i = 0; i < count; i++) {
			line[i] = pixels[start + i * step];
		}
		int window = radius * 2 + 1;
		long a = 0, r = 0, g = 0, b = 0;
		for (int i = -radius; i <= radius; i++) {
			int p = line[clamp(i, count)];
			a += p >>> 24;
			r += (p >> 16) & 0xFF;
			g += (p >> 8) & 0xFF;
			b += p & 0xFF;
		}
		for (int i = 0; i < count; i++) {
			pixels[start + i * step] = (int) (a / window) << 24 | (int) (r / window) << 16
					| (int) (g / window) << 8 | (int) (b / window);
			int out = line[clamp(i - radius, count)];
			int in = line[clamp(i + radius + 1, count)];
			a += (in >>> 24) - (out >>> 24);
			r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
			g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
			b += (in & 0xFF) - (out & 0xFF);
		}
	}

	private static int clamp(int i, int count) {
		return i < 0 ? 0 : i >= count ? count - 1 : i;
	}
}
