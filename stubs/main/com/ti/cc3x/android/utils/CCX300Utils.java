package com.ti.cc3x.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Stand-in for the SmartConfig sample's screen helpers (not available here), with the two calls the
 * set-up screens make: keep phones in portrait, leave extra-large screens free to rotate.
 */
public class CCX300Utils {

	public static boolean isScreenXLarge(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static void setProtraitOrientationEnabled(Activity activity) {
		if (!isScreenXLarge(activity)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
