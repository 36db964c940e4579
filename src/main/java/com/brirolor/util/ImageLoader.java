package com.brirolor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a picture from a URL on a thread of its own, taking it from ImageCache when it is there.
 * The callback runs on that thread, with null when the download fails or the connection or a
 * read takes longer than the timeout.
 */
public class ImageLoader {
	public interface DownloadCallback {
		void finish(Bitmap bm);
	}

	/**
	 * @param timeout connect and read timeout, in milliseconds
	 */
	public static void start(final String url, final int timeout, final DownloadCallback callback) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bm = ImageCache.get(url);
				if (bm == null) {
					bm = download(url, timeout);
					if (bm != null) {
						ImageCache.put(url, bm);
					}
				}
				callback.finish(bm);
			}
		}.start();
	}

	private static Bitmap download(String url, int timeout) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
