/*
 * Checks a remote version list once when the service is created and, if it names a newer build,
 * asks the user whether to update. A background thread fetches the JSON array at Configs.JSON_DIR
 * through getVersionjson, stores the result in Configs.version and compares it with the installed
 * versionCode; the fetch is repeated for the comparison. The thread never touches the UI itself
 * but posts a message to mHandler, which shows the dialog on the thread that created the service.
 * Confirming starts UpdateService; either button then stops this service.
 */
package com.brirolor.phone.u9.gateway.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.protocol.util.NetworkTool;

import org.json.JSONArray;
import org.json.JSONObject;

public class UHomeService extends Service {
	private int newVerCode;
	private final UHomeService ME = this;
	private String explain = "";
	private UHomeServiceImpl uHomeServiceImpl;
	private static final int HANDLER_MSG_UPDATE = 888;

	@Override
	public void onCreate() {
		new VersionUpdater().start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Returns the verCode of the first array element, or -1 when the fetch, JSON parse or integer
	 * parse fails; with an empty array it returns whatever newVerCode already holds (0 before any
	 * successful read).
	 */
	private int getVersionjson() {
		int returnValue = -1;
		try {
			NetworkTool nt = new NetworkTool();
			String verjson = nt.getContent(Configs.JSON_DIR);	
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				JSONObject jsonObject = array.getJSONObject(0);
				try {
					newVerCode = Integer.parseInt(jsonObject.getString("verCode"));
					explain = getString(R.string.shi_fou_geng_xin);
				} catch (Exception e) {
					newVerCode = -1;
					return newVerCode;
				}
			}
		} catch (Exception e) {
			return returnValue;
		}
		returnValue = newVerCode;
		return returnValue;
	}

	private class VersionUpdater extends Thread {
		@Override
		public void run() {
			try {
				sleep(500);
				PackageManager pm = getPackageManager();
				PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
				int appVersio = packageInfo.versionCode;
				Configs.version = getVersionjson();
				// For example, installed 5 and remote 7 posts the update message, while a failed
				// fetch yields -1 and never triggers it.
				if (appVersio < getVersionjson()) {
					mHandler.obtainMessage(HANDLER_MSG_UPDATE).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_UPDATE:
				try {
					showUpdataDialog();
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	};

	private void showUpdataDialog() {
		// No dialog appears unless the main screen instance exists; the builder itself uses
		// Configs.instance as its context.
		if (Main.instance != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Configs.instance);
			builder.setTitle(R.string.geng_xin_ti_shi);
			builder.setMessage(explain);
			builder.setCancelable(false);
			builder.setPositiveButton(Main.instance.getResources().getString(R.string.que_ding), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent itent = new Intent(ME, UpdateService.class);
					startService(itent);
					ME.stopSelf();
				}
			});
			builder.setNegativeButton(R.string.qu_xiao, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ME.stopSelf();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
