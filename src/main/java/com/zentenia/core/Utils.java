/*
 * Two static image-file helpers: a memory-bounded decode, and a fresh output path on external
 * storage.
 */
package com.zentenia.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class Utils {

	/**
	 * Decodes the image at path subsampled by a power of two, the largest that still leaves it at
	 * least width x height, so a large photo does not fill memory. Null when it can't be decoded.
	 */
	public static Bitmap getThumbnailFromPath(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, so the sample size can be chosen
		// before any pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Example: for a 4000 x 3000 photo and a 1000 x 700 view, halving to 2000 x 1500 fits,
		// 1000 x 750 fits, and 500 x 375 does not. sampleSize ends at 4 and the decode comes out
		// 1000 x 750.
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * A path that no file holds yet, named by the current time, in the folder on external storage,
	 * which is made if missing.
	 */
	public static String getFullFileName(String folder, String extension) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		// Starts from the millisecond clock and counts up past any name already taken. Two saves
		// in the same millisecond therefore still get distinct files, for example 1000.jpg then
		// 1001.jpg.
		long name = System.currentTimeMillis();
		File file;
		do {
			file = new File(dir, (name++) + "." + extension);
		} while (file.exists());
		return file.getPath();
	}
}
