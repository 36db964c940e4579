package com.brirolor.util;

import android.content.Context;

public class Tools {
	/** Clicks closer together than this count as one. */
	private static final long FAST_CLICK_MS = 500;
	private static long lastClickTime;

	public static int convertDIP2PX(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * True when called again within FAST_CLICK_MS of the last accepted click; only an accepted
	 * click restarts the interval.
	 */
	public synchronized static boolean isFastClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < FAST_CLICK_MS) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
