/*
 * Native video decoder bound to two libraries loaded at class initialization; decode hands
 * compressed bytes and a caller-supplied argb array to native code.
 */
package com.brirolor.easynIpCamera;

public class VideoDecoder {

	static{
		System.loadLibrary("ffmpeg");
		System.loadLibrary("video_decode");

	}
	
	public native int  init(int threadCount, int CCThreadCount, int videoWidth,int videoHeight,int pixFmt); 
	public native int  decode(byte[] videoData, int videoSize,byte[] argb);
	public native int  release();
}
