package com.brirolor.phone.u9.gateway.videotalk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started once by SplashScreen and never bound. The sockets live in UHomeServiceImpl's UDPQueue,
 * so the service only keeps the process up.
 */
public class UDPService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
