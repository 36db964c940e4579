/*
 * Shows the splash screen with the app version and copies saved settings into the shared static
 * Configs, then starts the UDP service and push registration. After a one-shot 2-second timer,
 * message 2 reaches MyHandler on the main thread. If Configs.isPush is set, the screen logs in
 * through the SOAP web service and opens Main. Otherwise, or when login fails through message 1,
 * access_main sends the user to registration on first launch or to the login screen.
 */
package com.brirolor.phone.u9.gateway.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.WS_HouseInfo;
import com.brirolor.phone.u9.gateway.push.Utils;
import com.brirolor.phone.u9.gateway.videotalk.UDPService;
import com.brirolor.util.ImageCache;
import com.brirolor.util.SysApplication;
import com.brirolor.ws.WSHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class SplashScreen extends Activity {
	Thread launcherThread;
	private ImageView logo;
	private Handler mHandler;
	private boolean isfirst;
	private SharedPreferences sp;
	private String domain, userName, userPwd;
	/**
	 * Message code whose Bundle carries a Bitmap under key "bm" to show in the logo view.
	 */
	private final static int MSG_LOGO = 10;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		startService(new Intent(this, UDPService.class));
		// The "cfg" file holds the domain, credentials and push ids; the defaults apply when a key
		// is absent.
		sp = getSharedPreferences("cfg", Context.MODE_PRIVATE);
		domain = sp.getString("domain", "www.gateway.example");
		userName = sp.getString("loginName", "www.gateway.example");
		userPwd = sp.getString("loginPwd", "www.gateway.example");
		Configs.userId = sp.getString("userId", "");
		Configs.channelId = sp.getString("channelId", "");
		Configs.wsDomain = domain;
		// Created on the main thread in onCreate, so messages posted from the timer thread or the
		// web-service callback run their UI work on the main thread.
		mHandler = new MyHandler();
		setContentView(R.layout.splash_screen);
		TextView version = (TextView) findViewById(R.id.version);
		// android版本号
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String name1 = info.versionName;
		version.setText(name1);
		ImageCache.initialize(this);

		// 第一个启动，判断是否首次启动
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Defaults to true when the key is absent, so a fresh install counts as a first launch.
		isfirst = sp.getBoolean("isfirst", true);
		Configs.isfirst = isfirst;

		logo = (ImageView) findViewById(R.id.logo);

		timer = new Timer();
		timer.schedule(task, 2000);
		// Push registration runs on its own thread while the 2-second timer is pending.
		callBDStartWork();
	}

	/**
	 * Runs on the Timer's thread, so it only posts message 2 instead of touching views.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			message.what = 2;
			mHandler.sendMessage(message);
		}
	};

	/**
	 * Registers with the push service using the value read by Utils.getMetaValue under the name
	 * "api_key".
	 */
	public void callBDStartWork() {
		new Thread() {
			public void run() {
				PushManager.startWork(getApplicationContext(),
						0,
						Utils.getMetaValue(SplashScreen.this, "api_key"));
			}
		}.start();
	}

	/**
	 * Configs.wsUrl must already be set, which case 2 of MyHandler does before calling this; any
	 * failed, empty or unparsable reply posts message 1.
	 */
	private void login(final String userNmae, final String userPwd) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", userNmae);
		params.put("loginPwd", userPwd);
		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.gateway.example/", "ToLogin",
				Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					try {
						SoapObject soapObj = (SoapObject) obj;
						boolean isSuccess = Boolean.parseBoolean(soapObj
								.getPropertyAsString("isOk"));
						soapObj.getPropertyAsString("message");
						if (isSuccess) {
							SoapObject soapobj = (SoapObject) soapObj
									.getProperty("tag");
							WS_HouseInfo houseInfo = new WS_HouseInfo(soapobj);
							Configs.houseInfo = houseInfo;
							Configs.isLogin = true;
							// The house key becomes the session id for later web-service calls.
							WSHelper.setSessionId(houseInfo.getHouseKey());
							Intent intent = new Intent();
							intent.setClass(SplashScreen.this, Main.class);
							intent.putExtra("main", 5);
							startActivity(intent);
							finish();
						} else {
							mHandler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						mHandler.sendEmptyMessage(1);
						e.printStackTrace();
					}
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (launcherThread != null) {
			launcherThread.interrupt();
		}
		if (timer != null) {
			timer.cancel();
		}
		// Drops a message 2 that the timer posted just before cancel, so a destroyed splash does
		// not navigate.
		mHandler.removeMessages(2);
	}

	/**
	 * Both branches set ishint to 1 and finish the splash so Back does not return to it.
	 */
	public void access_main() {
		if (isfirst) {
			Configs.ishint = 1;
			Intent intent = new Intent(SplashScreen.this, Registration.class);
			startActivity(intent);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isfirst", false);
			// commit writes synchronously, so the cleared flag is stored before the activity
			// finishes.
			editor.commit();
		} else {
			Configs.ishint = 1;
			Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
			startActivity(intent);
		}
		finish();
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGO:
				Bundle bundle = msg.getData();
				Bitmap bm = (Bitmap) bundle.getParcelable("bm");
				logo.setImageBitmap(bm);
				break;
			case 1:
				Toast.makeText(SplashScreen.this, "登录失败", Toast.LENGTH_LONG)
						.show();
				access_main();
				break;
			case 2:
				if (Configs.isPush) {
					Configs.wsUrl = "http://" + domain
							+ "/Webservice/UHomeHouse_Service.asmx";
					login(userName, userPwd);
				} else {
					access_main();
				}
				break;
			}
		}
	}
}
