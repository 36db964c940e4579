/*
 * Java binding to a native ONVIF camera library, declaring native methods for setup, credentials,
 * callback registration, pan-tilt moves and preset positions, each returning an int.
 */
package com.TC.rtspclient;

import com.brirolor.phone.u9.gateway.video.easyn.OnvifVideo;

public class OnvifClient {

	static {
		// These loads run once, at class initialization, before any native method can be called; a
		// missing library throws UnsatisfiedLinkError here.
		System.loadLibrary("ffmpeg");
		System.loadLibrary("ext2_uuid");
		System.loadLibrary("onvif");
	}

	public OnvifClient() {
	}

	public native int init();
	
	public native int release();
	
	public native int setCallback(OnvifVideo onvifVideo);
	
	public native int setUser(String userName, String pwd, String url);

	public native int turnUp();

	public native int turnDown();

	public native int turnLeft();

	public native int turnRight();

	public native int stopPTZ();

	public native int addPresetPos(int presetPos);

	public native int gotoPresetPos(int presetPos);

	public native int removePresetPos(int presetPos);

}
