/*
 * Changes a house account password in two web-service steps and then returns to LoginActivity. The
 * confirm button validates the four fields and checks the network. login then calls ToLogin with
 * the old password, stores the returned WS_HouseInfo in Configs.houseInfo and the house key as the
 * session ID, and posts MSG. MyHandler answers MSG by calling alterpwd, which sends UpdateHousePwd
 * with that house key, so the login step must succeed first. On success the saved house info is
 * cleared and MSG_MAIN opens LoginActivity; onCreate also fills the shared Configs service URLs
 * that later requests read.
 */
package com.brirolor.phone.u9.gateway.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.WS_HouseInfo;
import com.brirolor.util.NetUtil;
import com.brirolor.util.PromptTool;
import com.brirolor.util.SysApplication;
import com.brirolor.ws.WSHelper;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AlterPwd extends Activity {
	/**
	 * Refers to the activity from inside anonymous listeners, where this would mean the listener.
	 */
	private final AlterPwd ME = this;
	private EditText edt_login, edt_pwd, edt_newped, edt_newped2;
	private Button btn_ensure;
	private String user_name, user_pwd, user_pwd1, user_pwd2;
	/**
	 * Every UI step, including the request that follows login, is posted here so it runs on the
	 * main thread that created the handler.
	 */
	private Handler mHandler;
	private final static int MSG_MAIN = 10;
	private final static int MSG = 20;
	private ProgressDialog progressDialog;
	private static final int HANDLER_MSG_SHOW_PROMPT = 1000; // 提示信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.alter_pwd2);
		mHandler = new MyHandler();
		// 初始化url
		String domain = "www.service-host.example";
		// The static Configs URLs are set before any request; login and alterpwd read
		// Configs.wsUrl, and AddressView reads Configs.addressUrl.
		Configs.newsUrl = "http://" + domain
				+ "/webservice/ForNews/NewWebService.asmx";
		Configs.wsUrl = "http://" + domain
				+ "/Webservice/UHomeHouse_Service.asmx";
		Configs.tgUrl = "http://" + domain
				+ "/WebService/HouseGroupBuyService.asmx";
		Configs.hdUrl = "http://" + domain
				+ "/WebService/PropertyManageService.asmx";
		Configs.addressUrl = "http://" + domain
				+ "/WebService/CRMService.asmx";
		Configs.wsDomain = domain;

		edt_login = (EditText) findViewById(R.id.edt_login);
		edt_pwd = (EditText) findViewById(R.id.edt_pwd);
		edt_newped = (EditText) findViewById(R.id.edt_newped);
		edt_newped2 = (EditText) findViewById(R.id.edt_newped2);

		btn_ensure = (Button) findViewById(R.id.btn_ensure);
		btn_ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				user_name = edt_login.getText().toString();
				user_pwd = edt_pwd.getText().toString();
				user_pwd1 = edt_newped.getText().toString();
				user_pwd2 = edt_newped2.getText().toString();
				// Checks run in order and stop at the first failure: empty user name, then any
				// empty password, then a mismatch; new "abc1" with confirmation "abc2" shows the
				// mismatch prompt and sends nothing.
				if (user_name.equals("")) {
					sendHandlerPrompt(getResources().getString(
							R.string.user_name));
				} else if (user_pwd.equals("") || user_pwd1.equals("")
						|| user_pwd2.equals("")) {
					sendHandlerPrompt(R.string.mi_ma_bu_neng_wei_kong);
				} else if (!user_pwd1.equals(user_pwd2)) {
					sendHandlerPrompt(getResources().getString(
							R.string.mi_ma_bu_yi_zhi));
				} else {
					// Without a network, the dialog offers the wireless settings screen instead of
					// sending the request.
					if (NetUtil.checkNetwork(AlterPwd.this) == false) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ME)
								.setTitle(R.string.ti_shi)
								.setMessage(R.string.wang_luo_bu_ke_yong)
								.setPositiveButton(R.string.que_ding,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 跳转到设置界面
												startActivity(new Intent(
														Settings.ACTION_WIRELESS_SETTINGS));
											}
										})
								.setNegativeButton(R.string.qu_xiao,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 取消设置，返回应用
												dialog.dismiss();
											}
										});
						builder.create().show();
					} else {
						// Logs in with the old password; the new one is only sent after login
						// succeeds.
						login(user_name, user_pwd);
					}
				}

			}
		});
	}

	/**
	 * 更改密码
	 */
	private void alterpwd() {
		// The cancel listener does nothing, so cancelling only closes the dialog.
		showPrompt(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		// webservice参数 URL Namespace MethodName 可以作为一个实体类
		// 获取webservice服务名称
		String methodName = "UpdateHousePwd";
		Map<String, Object> params = new HashMap<String, Object>();
		// houseInfo is set by login before MSG is posted, which is why alterpwd is reached only
		// through the handler.
		params.put("houseKey", Configs.houseInfo.getHouseKey());
		// The confirmation field is sent; validation has already made it equal to the new
		// password.
		params.put("pwd", user_pwd2);
		// 请求参数封装
		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.service-host.example/", methodName,
				Configs.wsUrl, params);
		// 调用请求
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {

			@Override
			public void callBack(Object obj) {
				// obj为返回数据
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					// 获取执行结果是否成功
					boolean isSuccess = Boolean.parseBoolean(soapObj
							.getPropertyAsString("isOk"));
					// 获取执行结果描述
					String msg = soapObj.getPropertyAsString("message");
					if (isSuccess) {
						// Clears the stored login, and MSG_MAIN then opens LoginActivity so the
						// user logs in again.
						Configs.houseInfo = null;
						// 返回登录界面
						mHandler.obtainMessage(MSG_MAIN).sendToTarget();
					} else {
						sendHandlerPrompt(msg);
					}
				} else {// obj为空
					sendHandlerPrompt(R.string.cao_zuo_shi_bai);
				}
				hidePrompt();// 关闭进度条对话框
			}
		});
	}

	/**
	 * 登陆获得信息
	 * 
	 * @param userName
	 * @param userPwd
	 */
	private void login(String userName, String userPwd) {
		showPrompt(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		// webservice参数 URL Namespace MethodName 可以作为一个实体类
		// 获取webservice服务名称
		String methodName = "ToLogin";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", userName);// 用户名
		params.put("loginPwd", userPwd);// 密码
		// 请求参数封装
		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.service-host.example/", methodName,
				Configs.wsUrl, params);
		// 调用请求
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {

			@Override
			public void callBack(Object obj) {
				// obj为返回数据
				if (obj != null) {
					try {
						SoapObject soapObj = (SoapObject) obj;
						// 获取执行结果是否成功
						boolean isSuccess = Boolean.parseBoolean(soapObj
								.getPropertyAsString("isOk"));
						// 获取执行结果描述
						String msg = soapObj.getPropertyAsString("message");
						if (isSuccess) {
							// hidePrompt may run two or three times on one path; each extra hide
							// is harmless because 260 only dismisses a showing dialog.
							hidePrompt();// 关闭进度条对话框
							SoapObject soapobj = (SoapObject) soapObj
									.getProperty("tag");
							WS_HouseInfo houseInfo = new WS_HouseInfo(soapobj);
							// 保存用户信息
							Configs.houseInfo = houseInfo;
							// 保存sessionid
							WSHelper.setSessionId(houseInfo.getHouseKey());
							// Posting MSG instead of calling alterpwd directly runs the update
							// after this callback returns, on the handler's thread.
							mHandler.obtainMessage(MSG).sendToTarget();
						} else {
							sendHandlerPrompt(msg);
							hidePrompt();// 关闭进度条对话框
						}
					} catch (Exception e) {
						// A malformed response is printed and dropped; the hidePrompt below still
						// closes the dialog.
						e.printStackTrace();
					}

				} else {// obj为空
					sendHandlerPrompt(getResources().getString(
							R.string.operation_failedi));
				}
				hidePrompt();// 关闭进度条对话框
			}
		});
	}

	/**
	 * Handler 实现类
	 * 
	 * 
	 */
	public class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// Work is done in dispatchMessage after super, which calls the base handleMessage that
			// does nothing, so each code is handled only in this switch.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG:
				alterpwd();
				break;
			case MSG_MAIN:
				Intent intent = new Intent(AlterPwd.this, LoginActivity.class);
				startActivity(intent);
				AlterPwd.this.finish();
				break;
			case HANDLER_MSG_SHOW_PROMPT: {// 自定义提示信息
				String msgStr;
				if (msg.obj != null) {
					msgStr = (String) msg.obj;
				} else {
					msgStr = getString(msg.arg1);
				}
				PromptTool.showToast(msgStr);
			}
				break;
			case 259:// 显示进度条对话框
				// Built once with the cancel listener from the first show request; later requests
				// reuse it and only show it again.
				if (progressDialog == null) {
					DialogInterface.OnCancelListener listener = (DialogInterface.OnCancelListener) msg.obj;
					progressDialog = new ProgressDialog(ME);
					progressDialog.setIndeterminate(true);// 设置是否为不确定模式
					progressDialog.setCanceledOnTouchOutside(false); // 设置ProgressDialog
																		// 在点击Dialog外是否消失
					progressDialog.setOnCancelListener(listener);
					progressDialog.setMessage(getString(R.string.jia_zai_zhong));
					progressDialog.show();
				} else {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}
				break;
			case 260:// 隐藏进度条对话框
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
		}
	}

	/**
	 * 重写返回键事件
	 */
	@Override
	public void onBackPressed() {
		// Back opens LoginActivity and closes this screen instead of simply finishing.
		Intent intent = new Intent(AlterPwd.this, LoginActivity.class);
		startActivity(intent);
		AlterPwd.this.finish();
	}

	/**
	 * 显示进度条
	 * 
	 * @param listener
	 *            进度条消失时候调用的方法
	 */
	public void showPrompt(DialogInterface.OnCancelListener listener) {
		mHandler.obtainMessage(259, listener)
				.sendToTarget();
	}

	/**
	 * 隐藏进度条
	 */
	public void hidePrompt() {
		mHandler.sendEmptyMessage(260);
	}

	/**
	 * 展示提示信息
	 * 
	 * @param resId
	 *            String ID
	 */
	public void sendHandlerPrompt(int resId) {
		// arg1 carries the resource ID and arg2 is not read; the hide request that follows closes
		// the progress dialog along with the prompt.
		mHandler.obtainMessage(HANDLER_MSG_SHOW_PROMPT, resId, -1)
				.sendToTarget();
		hidePrompt();
	}

	/**
	 * 展示提示信息
	 * 
	 * @param string
	 *            提示信息
	 */
	public void sendHandlerPrompt(String string) {
		mHandler.obtainMessage(HANDLER_MSG_SHOW_PROMPT, string).sendToTarget();
		hidePrompt();
	}
}
