package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for the push SDK's PushManager (not available here). SplashScreen starts the push work
 * with the manifest's api_key; no push cloud is reachable from this build, so no binding ever comes
 * back: the prefs "userId"/"channelId" that SplashScreen and LoginActivity read keep their stored
 * values (empty on a new install), as on a phone whose binding has not arrived.
 */
public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
