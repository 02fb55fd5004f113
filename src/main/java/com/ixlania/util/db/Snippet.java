package com.ixlania.util.db;

import android.graphics.BitmapFactory;

/**
 * 图片采样
 */
public final class Snippet {

	private Snippet() {
	}

	/**
	 * The inSampleSize that brings the bitmap described by options (outWidth, outHeight) under
	 * maxNumOfPixels pixels and, where minSideLength is not -1, keeps its shorter side at least
	 * minSideLength. Up to 8 it is a power of two, above that a multiple of 8. Unknown sizes give 1.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		if (w <= 0 || h <= 0) {
			return 1;
		}
		int size = maxNumOfPixels == -1 ? 1
				: (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		if (minSideLength != -1) {
			int upper = (int) Math.min(Math.floor(w / minSideLength),
					Math.floor(h / minSideLength));
			size = Math.max(1, Math.min(size, upper));
		}
		if (size <= 8) {
			int power = 1;
			while (power < size) {
				power <<= 1;
			}
			return power;
		}
		return (size + 7) / 8 * 8;
	}
}
