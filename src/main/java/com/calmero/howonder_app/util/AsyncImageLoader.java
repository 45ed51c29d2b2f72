/*
 * Downloads bitmaps over HTTP and keeps them in a per-instance map of soft references keyed by
 * URL. loadDrawable answers from that map when it can, otherwise queues loadImageFromUrl on a pool
 * of three daemon threads shared by every instance; either way the callback is posted to the main
 * thread. loadImageFromUrl checks the same map, downloads and decodes, and stores the result, so a
 * download through either path serves later calls.
 */
package com.calmero.howonder_app.util;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * 网络图片加载：loadDrawable 在后台线程下载，在主线程回调；loadImageFromUrl 同步下载。
 * 本加载器下载过的图片按 url 缓存在内存里。
 */
public class AsyncImageLoader {

	/**
	 * Soft references let the runtime drop bitmaps under memory pressure; a cleared entry reads as
	 * a miss and the image is downloaded again. Every access locks on the map because pool threads
	 * write it while callers read it.
	 */
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Static, so all loaders together run at most three downloads at a time; daemon threads do not
	 * keep the process alive.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "image-loader");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Bound to the main looper so callbacks run on the UI thread whichever thread calls
	 * loadDrawable.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
	}

	/**
	 * 异步加载，返回缓存中的图片（没有时为 null）；下载成功后在主线程调用 callback
	 * （总在本方法返回之后）。
	 */
	public Bitmap loadDrawable(final String imageUrl, final ImageCallback callback) {
		final Bitmap cached = getCached(imageUrl);
		if (cached != null) {
			// Posted rather than called directly, so on a cache hit the callback also runs after
			// loadDrawable returns.
			handler.post(new Runnable() {
				public void run() {
					callback.imageLoaded(cached, imageUrl);
				}
			});
			return cached;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				// On an empty URL or a failed download nothing is posted: the caller got null back
				// and receives no callback.
				if (bitmap != null) {
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(bitmap, imageUrl);
						}
					});
				}
			}
		});
		return null;
	}

	/** 同步下载图片；url 为空或下载失败时返回 null */
	public Bitmap loadImageFromUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bitmap = getCached(url);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each give up after 10000 ms; a timeout lands in the catch and
			// returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				InputStream in = conn.getInputStream();
				// decodeStream returns null for data it cannot decode; such a result is returned
				// but not cached.
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (bitmap != null) {
			synchronized (imageCache) {
				imageCache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	private Bitmap getCached(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(url);
			// An entry whose bitmap was collected returns null, the same as no entry.
			return ref == null ? null : ref.get();
		}
	}
}
