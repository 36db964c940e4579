/*
 * Changes the house password. The confirm button checks the old password against Configs.pwd,
 * requires all three fields, and requires the two new entries to match. It then sends
 * UpdateHousePwd with the house key and the new password. On success it clears Configs.houseInfo
 * and posts MSG_MAIN, whose handler shows a toast, starts LoginActivity and finishes Main.
 * Cancelling the progress prompt stops every WSHelper thread and goes back.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.ui.LoginActivity;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.util.PromptTool;
import com.brirolor.ws.WSHelper;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AlterPwd2 implements IFunction {

	private static final int MSG_MAIN = 10, MSG_TOAST = 20;

	private View lloCurLayout;
	private Main mMain;
	private Handler mHandler;
	private Button btn_ensure;
	private EditText edt_pwd, edt_newped, edt_newped2; // 旧密码 新密码 重复新密码

	public AlterPwd2(Main main) {
		mMain = main;
		mHandler = new MyHandler();
		alter();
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
		return 1110;
	}

	@Override
	public void callBack(Bundle data) {
	}

	@Override
	public void release() {

	}

	@Override
	public boolean hasCallback() {
		return false;
	}

	@Override
	public String getTitle() {
		return mMain.getString(R.string.xiu_gai_mi_ma);
	}

	/**
	 * 修改密码视图
	 */
	public void alter() {
		initSource();
		lisener();
	}

	private void lisener() {
		btn_ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Checks run in this order: old password, then empty fields, then matching new
				// entries; the empty-field check is reached only once the old entry equals
				// Configs.pwd.
				if (!edt_pwd.getText().toString().equals(Configs.pwd)) {
					mMain.sendHandlerPrompt(R.string.yuan_shi_mi_ma_cuo_wu);
				} else if (edt_pwd.getText().toString().equals("")
						|| edt_newped.getText().toString().equals("")
						|| edt_newped2.getText().toString().equals("")) {
					mMain.sendHandlerPrompt(R.string.qing_shu_ru_mi_ma);
				} else if (!edt_newped.getText().toString()
						.equals(edt_newped2.getText().toString())) {
					mMain.sendHandlerPrompt(R.string.xin_mi_ma_bi_xu_yi_zhi);
				} else {

					String new_pwd = edt_newped.getText().toString();

					// Cancelling this prompt stops all WSHelper requests and leaves the screen, so
					// a cancelled change reports nothing.
					mMain.showPrompt(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							WSHelper.stopAllThread();
							mMain.back();
						}
					});
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("houseKey", Configs.houseInfo.getHouseKey());
					// The new password is sent exactly as typed; Configs.pwd is not updated here.
					params.put("pwd", new_pwd);

					WSHelper.WSParams ps = new WSHelper.WSParams("http://www.service.example/",
							"UpdateHousePwd", Configs.wsUrl, params);
					WSHelper.callWS(ps, new WSHelper.WSCallBack() {

						@Override
						public void callBack(Object obj) {
							if (obj != null) {
								SoapObject soapObj = (SoapObject) obj;
								boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
								String msg = soapObj.getPropertyAsString("message");

								if (isSuccess) {
									// Clears the cached house before the login screen is opened.
									Configs.houseInfo = null;
									mHandler.obtainMessage(MSG_MAIN)
											.sendToTarget();
								} else {
									mMain.sendHandlerPrompt(msg);
								}
							} else {
								mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
							}
							// Runs after every outcome, success, refusal or no reply.
							mMain.hidePrompt();
						}
					});
				}
			}
		});
	}

	/**
	 * 获取控件
	 */
	private void initSource() {
		lloCurLayout = mMain.inflate(R.layout.alter_pwd);
		edt_pwd = (EditText) lloCurLayout.findViewById(R.id.edt_pwd);
		edt_newped = (EditText) lloCurLayout.findViewById(R.id.edt_newped);
		edt_newped2 = (EditText) lloCurLayout.findViewById(R.id.edt_newped2);
		btn_ensure = (Button) lloCurLayout.findViewById(R.id.btn_ensure);

	}

	// ////////////////////////////////////////////////////////////
	// 消息管理
	// ////////////////////////////////////////////////////////////

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MAIN:
				// The login screen is started and Main is finished, so the user must sign in again
				// with the new password.
				Intent intent = new Intent(mMain, LoginActivity.class);
				PromptTool.showToast(R.string.xiu_gai_cheng_gong);
				mMain.startActivity(intent);
				mMain.finish();
				break;
			case MSG_TOAST:
				String message = (String) msg.obj;
				PromptTool.showToast(message);
				break;

			default:
				break;
			}
		}
	}
}
