package com.ixlania.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载: from memory, else from the FileCache, else downloaded off the main thread into the
 * FileCache, then decoded and set on the main thread.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	private final Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());

	/** The address each view waits for, so a reused row shows only its latest picture. */
	private final Map<ImageView, String> views = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final FileCache fileCache;

	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	/**
	 * Shows the picture at url in imageView with that scale type. A picture that can't be had
	 * leaves the view as it was.
	 */
	public void DisplayImage(final String url, final ImageView imageView,
			final ImageView.ScaleType scaleType) {
		views.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null) {
			bitmap = decode(fileCache.getFile(url));
		}
		if (bitmap != null) {
			memoryCache.put(url, bitmap);
			show(imageView, bitmap, scaleType);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (download(url)) {
					// Decoded and set on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Bitmap loaded = decode(fileCache.getFile(url));
							if (loaded == null) {
								fileCache.getFile(url).delete();
							} else {
								memoryCache.put(url, loaded);
								if (url.equals(views.get(imageView))) {
									show(imageView, loaded, scaleType);
								}
							}
						}
					});
				}
			}
		});
	}

	private static void show(ImageView imageView, Bitmap bitmap, ImageView.ScaleType scaleType) {
		imageView.setScaleType(scaleType);
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Copies the picture at url into its FileCache file; false where it can't be had.
	 */
	private boolean download(String url) {
		// Written beside its cache file and then moved there, so that a decode never reads a
		// picture that a download of the same address is still writing (one part per thread).
		File file = fileCache.getFile(url);
		File part = new File(file.getPath() + "." + Thread.currentThread().getId());
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			if (ok) {
				Commons.CopyStream(conn.getInputStream(), new FileOutputStream(part));
				ok = part.renameTo(file);
			}
			conn.disconnect();
			return ok;
		} catch (IOException e) {
			Log.d(TAG, "下载图片失败[" + url + "]");
			// A copy that broke off leaves no part of the picture behind.
			part.delete();
			return false;
		}
	}

	private static Bitmap decode(File file) {
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
