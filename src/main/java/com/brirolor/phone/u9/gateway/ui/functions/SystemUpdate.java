/*
 * Shows the installed version and checks a remote JSON file for a newer one. The constructor reads
 * versionCode and versionName from PackageManager, then a background thread fetches
 * Configs.JSON_DIR, stores the remote code in nowJson and posts MSG. MyHandler compares the two
 * codes on the handler's thread; a higher remote code swaps the icon and makes the update row open
 * a confirmation dialog that starts UpdateService.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.service.UpdateService;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.protocol.util.NetworkTool;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SystemUpdate implements IFunction {

	private Main mMain;
	private LinearLayout lloCurLayout;
	private int versioncode;
	/**
	 * Remote version code, or -1 when the fetch or parse fails; it stays 0 if the JSON array is
	 * empty.
	 */
	private int nowJson = 0;
	private String explain = "";
	private static final int MSG = 10;
	private int newVerCode;
	private ImageView img_isupdate;
	/**
	 * Created by the field initializer, so it is bound to the looper of the thread that constructs
	 * this screen.
	 */
	private Handler mHandler = new MyHandler();
	private LinearLayout ll_update;

	public SystemUpdate(Main main) {

		mMain = main;
		system_update_view();
	}

	@Override
	public View getView() {

		return lloCurLayout;
	}

	@Override
	public int getParentType() {
		return 900;
	}

	@Override
	public int getFunctionType() {
		return 901;
	}

	@Override
	public void release() {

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
		return mMain.getString(R.string.xi_tong_sheng_ji);
	}

	private void system_update_view() {
		lloCurLayout = (LinearLayout) mMain.inflate(R.layout.version_update);
		img_isupdate = (ImageView) lloCurLayout.findViewById(R.id.img_isupdate);
		TextView versionname = (TextView)lloCurLayout.findViewById(R.id.versionname);
		ll_update = (LinearLayout)lloCurLayout.findViewById(R.id.ll_update);
		PackageManager manager = mMain.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(mMain.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versioncode = info.versionCode;
		String name = info.versionName;
		versionname.setText(name);
		new Thread() {
			public void run() {
				nowJson = getVersionjson();
				mHandler.obtainMessage(MSG).sendToTarget();
			}
		}.start();
		// Does nothing; MyHandler replaces this listener only when a newer version is found.
		ll_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void showUpdataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mMain);
		builder.setTitle(R.string.geng_xin_ti_shi);
	
		builder.setMessage(explain);
		// Back presses cannot dismiss the dialog; only the confirm button starts UpdateService,
		// and cancel just closes it.
		builder.setCancelable(false);
		builder.setPositiveButton(
				mMain.getResources().getString(R.string.que_ding),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent itent = new Intent(mMain, UpdateService.class);
						mMain.startService(itent);
					}
				});
		builder.setNegativeButton(
				mMain.getResources().getString(R.string.qu_xiao),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/** 获取json里面的版本号 */
	private int getVersionjson() {
		try {
			NetworkTool tool = new NetworkTool();
			String verjson = tool.getContent(Configs.JSON_DIR);
			// Only the first object of the array is used: verCode must parse as an int, and
			// explain falls back to the shi_fou_geng_xin string. Example: [{"verCode":"7"}] gives
			// 7, while a non-numeric verCode or any fetch or parse error gives -1.
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				try {
					newVerCode = Integer.parseInt(obj.getString("verCode"));
					explain = obj
							.optString("explain",
									mMain.getString(R.string.shi_fou_geng_xin));
				} catch (Exception e) {
					newVerCode = -1;
					return newVerCode;
				}
			}
		} catch (Exception e) {
			return -1;
		}
		return newVerCode;
	}

	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			mMain.hidePrompt();
			switch (msg.what) {
			case MSG:

				// Example: installed code 5 with remote 7 shows the new-version prompt and the
				// update2 icon; remote 5, or 0 from an empty array, shows the latest-version
				// prompt; -1 shows the network prompt.
				if (versioncode < nowJson) {
					mMain.sendHandlerPrompt(R.string.you_xin_de_ban_ben);
					img_isupdate.setBackgroundResource(R.drawable.update2);
					ll_update.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showUpdataDialog();
						}
					});
					
				} else {
					if (nowJson == -1) {
						mMain.sendHandlerPrompt(R.string.wang_luo_bu_yi_chang);
					} else {
						mMain.sendHandlerPrompt(R.string.yi_ji_shi_zui_xin_ban_ben);
					}
					img_isupdate.setBackgroundResource(R.drawable.update1);
				}

				break;
			}
		}
	};

}
