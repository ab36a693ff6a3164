package com.lanleria.android.imagecommon.brush.stuff;

import android.graphics.Bitmap;

/**
 * Blur for the blur brush: box blur passes over rows and columns
 */
public class BlurHelper {

	// three box passes come close to a gaussian blur
	private static final int PASSES = 3;

	/**
	 * Returns a new blurred bitmap, the source stays as it is
	 */
	public static Bitmap fastblur(Bitmap source, int radius) {
		Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return result;
		}
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		int[] buffer = new int[width * height];
		result.getPixels(pixels, 0, width, 0, 0, width, height);

		for (int pass = 0; pass < PASSES; pass++) {
			for (int y = 0; y < height; y++) {
				blurLine(pixels, buffer, y * width, 1, width, radius);
			}
			for (int x = 0; x < width; x++) {
				blurLine(buffer, pixels, x, width, height, radius);
			}
		}
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * Mean of the 2*radius+1 neighbours of every pixel of one line (edges repeated),
	 * colours weighted by alpha so transparent pixels do not darken the edges
	 */
	private static void blurLine(int[] in, int[] out, int start, int step, int length, int radius) {
		int window = 2 * radius + 1;
		int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
		for (int i = -radius; i <= radius; i++) {
			int c = in[start + clamp(i, length) * step];
			int a = c >>> 24;
			sumA += a;
			sumR += ((c >> 16) & 0xff) * a;
			sumG += ((c >> 8) & 0xff) * a;
			sumB += (c & 0xff) * a;
		}
		for (int i = 0; i < length; i++) {
			int a = sumA / window;
			int r = 0, g = 0, b = 0;
			if (sumA > 0) {
				r = sumR / sumA;
				g = sumG / sumA;
				b = sumB / sumA;
			}
			out[start + i * step] = (a << 24) | (r << 16) | (g << 8) | b;

			int cIn = in[start + clamp(i + radius + 1, length) * step];
			int cOut = in[start + clamp(i - radius, length) * step];
			int aIn = cIn >>> 24;
			int aOut = cOut >>> 24;
			sumA += aIn - aOut;
			sumR += ((cIn >> 16) & 0xff) * aIn - ((cOut >> 16) & 0xff) * aOut;
			sumG += ((cIn >> 8) & 0xff) * aIn - ((cOut >> 8) & 0xff) * aOut;
			sumB += (cIn & 0xff) * aIn - (cOut & 0xff) * aOut;
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
