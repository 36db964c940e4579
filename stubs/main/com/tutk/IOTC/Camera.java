package com.tutk.IOTC;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the P2P camera SDK (not available here). There is no camera network: the cameras
 * are stand-in state that a test or the start fills. {@link #lan} holds the cameras a LAN search
 * finds; {@link #pictures} holds, per camera UID, the picture that camera shows in
 * sample_iotcamera.LiveviewActivity.
 */
public class Camera {

	public static final List<st_LanSearchInfo> lan = new ArrayList<st_LanSearchInfo>();
	public static final Map<String, Bitmap> pictures = new HashMap<String, Bitmap>();

	public static void init() {
	}

	public static st_LanSearchInfo[] SearchLAN() {
		return lan.toArray(new st_LanSearchInfo[lan.size()]);
	}
}
