/*
 * Serves each icon from an in-memory cache keyed by URL, or else fetches it on one of three pool
 * threads, caches the bitmap and posts it to the main thread. A second map records the URL each
 * ImageView last asked for. A late download is then dropped when the view has since been given
 * another URL, as happens with reused list rows.
 */
package com.vellalin.mgutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the game icons off the UI thread, keeps them in memory and shows them in their
 * ImageView on the UI thread.
 */
public class ImageLoader {
	private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new HashMap<ImageView, String>());
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	/**
	 * Starts a new list of images: the images of the last list are dropped.
	 */
	public void initImageLoader(int count) {
		cache.clear();
		imageViews.clear();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// The URL is recorded before the cache lookup, so even a cache hit overrides a download
		// still pending for this view.
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap fetched = fetch(url);
				// A failed fetch is not cached, so the next call for the same URL tries again. The
				// view keeps whatever it showed before.
				if (fetched == null) {
					return;
				}
				cache.put(url, fetched);
				handler.post(new Runnable() {
					public void run() {
						// the row may show another game by now
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(fetched);
						}
					}
				});
			}
		});
	}

	private Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
