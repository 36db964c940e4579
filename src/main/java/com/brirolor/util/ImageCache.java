package com.brirolor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The in-memory cache ImageLoader keeps downloaded pictures in, keyed by URL. It takes an eighth
 * of the app's memory class; until initialize runs nothing is cached.
 */
public class ImageCache {
	private static LruCache<String, Bitmap> mCache;

	public synchronized static void initialize(Context context) {
		if (mCache != null) {
			return;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int maxKb = am.getMemoryClass() * 1024 / 8;
		mCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024 + 1;
			}
		};
	}

	static synchronized Bitmap get(String url) {
		return mCache == null ? null : mCache.get(url);
	}

	static synchronized void put(String url, Bitmap bm) {
		if (mCache != null) {
			mCache.put(url, bm);
		}
	}
}
