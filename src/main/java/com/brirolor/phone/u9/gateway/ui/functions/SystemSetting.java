/*
 * Builds the system settings menu and listens for gateway discovery replies. Six panels open other
 * screens or restart the login flow, and two of them open only when Configs.isLogin is set. UDP
 * replies reach the live instance through the static onRecord, which parses the packet and adds a
 * newly seen gateway to Configs.spGatewayInfos. Building the screen clears Configs.isfirst each
 * time.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.GatewayInfo;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.ui.CC3XSplashScreen;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;

public class SystemSetting implements IFunction {

	private LinearLayout lloCurLayout;
	private Main mMain;
	/**
	 * Static, so every instance shares it; release removes its pending messages and sets it to
	 * null.
	 */
	private static Handler mHander;
	private static boolean isfirst = true;

	public static final int MSG = 0;
	public static final int MSG_ALTER = 10;

	public static SystemSetting mInstance;

	public SystemSetting(Main main) {
		mMain = main;
		mInstance = this;
		Configs.isfirst = false;
		// The field gets an instance of the inner class of the same name; as a Handler it is bound
		// to the looper of the thread running this constructor.
		mHander = new mHander();
		system_view();
	}

	@Override
	public View getView() {
		return lloCurLayout;
	}

	@Override
	public int getParentType() {
		return 101;
	}

	@Override
	public int getFunctionType() {
		return 900;
	}

	@Override
	public void release() {
		// Only the current instance clears the shared state, so releasing an older screen does not
		// disturb a newer one.
		if (mInstance == this) {
			mInstance = null;
			if (mHander != null) {
				mHander.removeCallbacksAndMessages(null);
				mHander = null;
			}
		}
	}

	@Override
	public void callBack(Bundle data) {
	}

	@Override
	public boolean hasCallback() {
		return false;
	}

	@Override
	public String getTitle() {
		return mMain.getString(R.string.xi_tong_she_zhi);
	}

	public void system_view() {
		lloCurLayout = (LinearLayout) mMain.inflate(R.layout.second);
		LinearLayout btn1 = (LinearLayout) lloCurLayout.findViewById(R.id.btn1);
		LinearLayout btn2 = (LinearLayout) lloCurLayout.findViewById(R.id.btn2);
		LinearLayout btn3 = (LinearLayout) lloCurLayout.findViewById(R.id.btn3);
		LinearLayout btn4 = (LinearLayout) lloCurLayout.findViewById(R.id.btn4);
		LinearLayout btn5 = (LinearLayout) lloCurLayout.findViewById(R.id.btn5);
		LinearLayout btn6 = (LinearLayout) lloCurLayout.findViewById(R.id.btn6);

		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMain.skipTo(921, null);
			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restarts CC3XSplashScreen with the CC3X extra set to 2 and Configs.isReturn set
				// to 2, then releases this screen before finishing Main; btn3 does the same and
				// also sets Configs.isfirst to true.
				Configs.isReturn = 2;
				Intent loginintent = new Intent(Main.instance,
						CC3XSplashScreen.class);
				loginintent.putExtra("CC3X", 2);
				mMain.startActivity(loginintent);

				release();
				mMain.finish();
			}
		});

		btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Configs.isfirst = true;
				Configs.isReturn = 2;
				Intent loginintent = new Intent(Main.instance,
						CC3XSplashScreen.class);
				loginintent.putExtra("CC3X", 2);
				mMain.startActivity(loginintent);
				release();
				mMain.finish();
			}
		});

		btn4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMain.skipTo(904, null);
			}
		});

		btn5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	
				// 901 and 106 are the function types of SystemUpdate and SheBeiGuanLi; without
				// Configs.isLogin a prompt is shown and the screen stays.
				if (Configs.isLogin) {

					mMain.skipTo(901, null);
				} else {
					mMain.sendHandlerPrompt(mMain.getResources().getString(
							R.string.now_lan_contrl_for_check));
				}
			}
		});

		btn6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Configs.isLogin) {
					mMain.skipTo(106);// 设备管理界面
				} else {
					mMain.sendHandlerPrompt(mMain.getResources().getString(
							R.string.now_lan_contrl_for_mydev));
				}
			}
		});

	}

	public static void onRecord(ReceiveData recData) {
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}

	public void _onRecord(ReceiveData recData) {
		System.out
				.println("---------------GatewayList-onRecord--------------------");
		String addr = recData.getAddress().getHostAddress();
		byte[] buff = recData.getData();
		// Header ints are read at offsets 8 (type) and 12 (command), and at 16 the ack checked
		// below; a gateway is kept only for a device-check reply with command 1 and ack 8.
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);
		if ((type == PackType.TP_DEVCHECK.getValue() && (cmd == 1))) {
			try {
				GatewayInfo info = new GatewayInfo();
				// Name and device ID are fixed GBK fields at bytes 36 to 51 and 104 to 127,
				// trimmed of padding; a buffer shorter than 128 bytes throws here and is caught
				// below.
				String name = new String(buff, 36, 16, "GBK").trim();
				String devID = new String(buff, 104, 24, "GBK").trim();
				int ack = ByteConvert.getInt(buff, 16);
				if (ack == 8) {
					info.setGatewayID(devID);
					info.setGatewayIP(addr);
					info.setGatewayName(name);
					// Duplicates are skipped as far as GatewayInfo's equals treats them alike, so
					// a repeated reply is added and signalled once.
					if (!Configs.spGatewayInfos.contains(info)) {
						Configs.spGatewayInfos.add(info);
						mHander.obtainMessage(MSG).sendToTarget();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	private class mHander extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			int what = msg.what;
			switch (what) {
			case MSG:
				break;
			}
		}
	}
}
