package com.ixlania.util;

import android.content.Context;

import java.io.File;

/**
 * 图片文件缓存: one file per image address, in one folder of the app's cache.
 */
public class FileCache {

	private final File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	/**
	 * The cache file of that address, whether it exists yet or not.
	 */
	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	/**
	 * The total size of the cached files, in megabytes.
	 */
	public double getFolderSize() {
		long size = 0;
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.length();
			}
		}
		return size / (1024.0 * 1024.0);
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
