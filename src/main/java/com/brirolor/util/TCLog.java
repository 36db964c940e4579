/*
 * Passes info-level messages straight to Android's log under the given tag.
 */
package com.brirolor.util;

import android.util.Log;

public class TCLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
