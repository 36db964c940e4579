/*
 * Application subclass whose startup only runs FrontiaApplication's own onCreate.
 */
package com.brirolor.phone.u9.gateway.push;

import com.baidu.frontia.FrontiaApplication;

public class PushApplication extends FrontiaApplication {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
}
