package com.brirolor.phone.u9.gateway.video.easyn;

import android.os.Bundle;
import android.view.View;

import com.TC.rtspclient.OnvifClient;
import com.brirolor.phone.u9.gateway.R;

import java.io.IOException;

/**
 * Viewer of an ONVIF camera (identify "33"): extra "equipInfo" (EquipmentInfo). The native
 * OnvifClient (libffmpeg, libext2_uuid, libonvif) logs in at http://ip:port/onvif/device_service,
 * turns the camera, keeps its presets, and hands each H.264 frame to onVideoData; without those
 * libraries the screen says jian_kong_shi_bai and closes. ONVIF here has no patrol.
 */
public class OnvifVideo extends EasynHVideoCamera {

	private volatile OnvifClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.btnAdjustUpDown).setVisibility(View.GONE);
		findViewById(R.id.btnAdjustLeftRight).setVisibility(View.GONE);
	}

	@Override
	protected void play() throws IOException {
		client = new OnvifClient();
		try {
			if (client.init() != 0 || client.setCallback(this) != 0
					|| client.setUser(equ.getUserName(), equ.getPwd(), "http://" + equ.getIp() + ":" + equ.getPort() + "/onvif/device_service") != 0) {
				throw new IOException("onvif login failed");
			}
			synchronized (this) {
				while (running) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		} finally {
			client.release();
			releaseDecoder();
		}
	}

	/** Called by the native client for every H.264 frame it receives. */
	public void onVideoData(byte[] data, int size, int width, int height) {
		if (running) {
			showH264(data, size, width, height);
		}
	}

	@Override
	protected boolean control(int command) {
		if (client == null) {
			return false;
		}
		int ret;
		if (command == UP) {
			ret = client.turnUp();
		} else if (command == DOWN) {
			ret = client.turnDown();
		} else if (command == LEFT) {
			ret = client.turnLeft();
		} else if (command == RIGHT) {
			ret = client.turnRight();
		} else if (command == STOP) {
			ret = client.stopPTZ();
		} else if (command >= SET_POS && (command - SET_POS) % 2 == 0) {
			// setting a used position replaces it
			int pos = (command - SET_POS) / 2 + 1;
			client.removePresetPos(pos);
			ret = client.addPresetPos(pos);
		} else {
			ret = client.gotoPresetPos((command - CALL_POS) / 2 + 1);
		}
		return ret == 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (this) {
			notifyAll();
		}
	}
}
