/*
 * Implements the sign-up screen. It builds the web-service URLs from a stored domain and sends a
 * UDP device-search packet. It checks the form fields, the captcha, the phone format and the email
 * format, then sends the user data as JSON to the ToReg service. When ToReg succeeds, a MSG_MAIN
 * message makes the handler log in with the same credentials, save them and open Main. Picking a
 * community calls GetAllRoomByCommunityID, and that result decides whether the address is typed in
 * or picked in AddressView. Progress dialogs, toasts and address-field toggles all go through
 * MyHandler messages, including those raised from web-service callbacks.
 */
package com.brirolor.phone.u9.gateway.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.WS_HouseInfo;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.util.Code;
import com.brirolor.util.NetUtil;
import com.brirolor.util.PromptTool;
import com.brirolor.util.SysApplication;
import com.brirolor.ws.WSHelper;
import com.brirolor.ws.WSHelper.WSParams;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Registration extends Activity {
	private TextView txtlogin;
	private EditText et_name, et_pwd,real_name,et_phone,et_mail,et_newpwd;
	private Button bt_queren_zhuce;
	private ProgressDialog progressDialog;
	/**
	 * Message code for toasts. The progress dialog uses the literal codes 259 (show) and 260
	 * (hide).
	 */
	private static final int HANDLER_MSG_SHOW_PROMPT = 1000;
	/**
	 * Lets the anonymous listeners and the handler refer to the activity without qualifying this.
	 */
	private final Registration ME = this;
	private ImageView imv_test;//验证码图片
	private EditText edt_test;//验证码输入框
	private Button btn_testNext;//验证码下一组按钮
	private Handler mHandler;
	private SharedPreferences sp;
	/**
	 * Text of the captcha image now on screen. It is refreshed together with the bitmap so the two
	 * always match.
	 */
	private String verificationCode; //验证码
	/**
	 * Kept as fields so the MSG_MAIN handler can log in with the credentials that were just
	 * registered.
	 */
	private String name, pwd;
	private static final int MSG_MAIN = 10;
	private LinearLayout ll_shequ, ll_address;
	private EditText et_shequ, et_address;
	/**
	 * Stays empty until a community comes back from SheQuSelector. It is sent as co_autoid to
	 * AddressView and to the room lookup.
	 */
	private String commID = ""; // 定义社区ID
	private String commname = ""; // 定义社区名称
	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult.
	 */
	private final static int Community = 0;
	private final static int Address = 1;
	/**
	 * Set true when the room lookup finds properties in its first result entry, and false
	 * otherwise.
	 */
	private boolean isHaveRoomData=false;//是否有关联房间数据
	/**
	 * Handler codes that switch the address field between typed entry and picker entry.
	 */
	private static final int MSG_TOEDIT = 20;
	private static final int MSG_NOTTOEDIT = 30;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.user_zhuce);
		mHandler = new MyHandler();
        //服务器地址
		sp = getSharedPreferences("cfg", 0);
		// Every service URL is rebuilt from this domain and stored in static Configs fields, so
		// later calls use it.
		String domain = sp.getString("domain", "www.community-service.example");
		Configs.newsUrl = "http://" + domain + "/webservice/ForNews/NewWebService.asmx";
		Configs.wsUrl = "http://" + domain + "/Webservice/UHomeHouse_Service.asmx";
		Configs.tgUrl = "http://" + domain + "/WebService/HouseGroupBuyService.asmx";
		Configs.hdUrl = "http://" + domain + "/WebService/PropertyManageService.asmx";
		Configs.addressUrl = "http://" + domain + "/WebService/CRMService.asmx";
		Configs.wsDomain = domain;
		PromptTool.initPromptTool(this.getApplicationContext());

        //发送UDP广播寻找设备
        new Thread(){
            public void run() {
                try {
                    // Waits 300 ms on a background thread before sending. If interrupted, it only
                    // logs the exception and sends no packet.
                    Thread.sleep(300);

                    UDPProtocol udp = new UDPProtocol();
                    byte[] msg = udp.searchEquipment();
                    UHomeServiceImpl.sendUDPData(sp.getString("searchAddress", "255.255.255.255"), 7800, msg);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            };

        }.start();

		// Must run after setContentView, since it looks up views from that layout.
		zhuce();
	}

	private void zhuce() {

		txtlogin = (TextView) findViewById(R.id.txtlogin);
		et_name = (EditText) findViewById(R.id.et_name);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		real_name = (EditText) findViewById(R.id.real_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_mail = (EditText) findViewById(R.id.et_mail);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		bt_queren_zhuce = (Button) findViewById(R.id.bt_queren_zhuce);
		imv_test=(ImageView)findViewById(R.id.imv_test);
		edt_test=(EditText)findViewById(R.id.edt_test);
		btn_testNext=(Button)findViewById(R.id.btn_testNext);
		ll_shequ = (LinearLayout) findViewById(R.id.ll_shequ);
		et_shequ = (EditText) findViewById(R.id.et_shequ);
		et_address = (EditText) findViewById(R.id.et_address);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		imv_test.setImageBitmap(Code.getInstance().createBitmap());
		// Read after createBitmap so the stored code belongs to the image just drawn.
		verificationCode = Code.getInstance().getCode();
		// 获取社区的信息
		ll_shequ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 屏蔽设置控件输入法
				InputMethodManager imm = (InputMethodManager) ME.getSystemService(INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before the community picker opens over this screen.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				Intent intent = new Intent(Registration.this, SheQuSelector.class);
				startActivityForResult(intent, Community);
			}
		});
		// 获取地址信息
		ll_address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Registration.this, AddressView.class);
				Bundle data = new Bundle();
				System.out.println("---------社区ID---------" + commID);
				// Passes the current commID, which may still be empty if no community was chosen.
				data.putString("co_autoid", commID);
				intent.putExtras(data);
				startActivityForResult(intent, Address);
			}
		});
		// 地址的监听
		et_address.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Acts only when focus is gained. With a community chosen it shows the no-data
				// prompt and forces the keyboard open; without one it asks the user to choose a
				// community.
				if (hasFocus == true) {
					if (commID != null && commID.length() > 0) {
						sendHandlerPrompt(R.string.dang_qian_she_qu_mei_you_shu_ju);
						
						InputMethodManager inputManager = (InputMethodManager) ME
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
					}else{
						sendHandlerPrompt(R.string.qing_xuan_ze_she_qu);
					}
				}
			}
		});
		btn_testNext.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Draws a new captcha and keeps verificationCode in step with it.
				imv_test.setImageBitmap(Code.getInstance().createBitmap());
				verificationCode = Code.getInstance().getCode();
			}
			
		});
		
		// 点击已有账户
		txtlogin.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Registration.this, LoginActivity.class);
						startActivity(intent);
						// Finishing means Back from the login screen does not return here.
						finish();
					}
				});
		
		// 点击确认注册按钮
		bt_queren_zhuce.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						name = et_name.getText().toString();
						pwd = et_pwd.getText().toString();
						String realname = real_name.getText().toString();
						String phone = et_phone.getText().toString();
						String email = et_mail.getText().toString();
						String newpwd = et_newpwd.getText().toString();
						// Checks run in order, so only the first failing field produces a toast.
						if (name.equals("")) {
							sendHandlerPrompt(R.string.zhang_hao_bu_neng_wei_kong);
						} else if (pwd.equals("")) {
							sendHandlerPrompt(R.string.mi_ma_bu_neng_wei_kong);
						} else if (newpwd.equals("")) {
							sendHandlerPrompt(R.string.mi_ma_bu_neng_wei_kong);
						} else if (!pwd.equals(newpwd)) {
							sendHandlerPrompt(R.string.mi_ma_bu_yi_zhi);
						}
						else if ("".equals(realname)){
							sendHandlerPrompt(R.string.xing_ming_bu_neng_wei_kong);
						}
						else if ("".equals(phone)){
							sendHandlerPrompt(R.string.dian_hua_bu_neng_wei_kong);
						}
						else if ("".equals(email)){
							sendHandlerPrompt(R.string.dian_zi_you_xiang_bu_neng_wei_kong);
						}
						else if (!edt_test.getText().toString().trim().equalsIgnoreCase(verificationCode)){
							sendHandlerPrompt("验证码错误");
						}
						else if (!NetUtil.checkNetwork(Registration.this)){
							Builder dialog = new AlertDialog.Builder(ME).setTitle(
									R.string.ti_shi).setMessage(R.string.wang_luo_bu_ke_yong)
									.setPositiveButton(R.string.que_ding,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													startActivity(new Intent(
															Settings.ACTION_WIRELESS_SETTINGS));
												}})
									.setNegativeButton(R.string.qu_xiao,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
							dialog.create().show();
						}else {

							//判断电话格式（手机号或区号+电话）
							String checkPhone = "^(((13[0-9])|(14[0-9])|(15([0-3]|[5-9]))|(17[0-9])|(18[0-9]))\\d{8})|(0\\d{2}-\\d{8})|(0\\d{3}-\\d{7})$";
							Pattern regex = Pattern.compile(checkPhone);
							Matcher matcher = regex.matcher(phone);//说明：电话不为空已经在上面判断
							boolean isMatched = matcher.matches();
							if(!isMatched){
								sendHandlerPrompt(R.string.yi_dong_dian_hua_ge_shi_bu_zheng_que);
								return;
							}

							//判断邮箱格式
							String checkEmail="^[a-z0-9A-Z]+([-|_|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
							Pattern regex1 = Pattern.compile(checkEmail);
							Matcher matcher1 = regex1.matcher(email);
							isMatched = matcher1.matches();
							if(!isMatched){
								sendHandlerPrompt(R.string.dian_zi_you_xiang_ge_shi_bu_zheng_que);
								return;
							}

							// The fixed defaults are sent unless both the community text and the
							// address text are non-empty. In that case the selected commID and the
							// typed or picked address replace them.
							String communityID = "CO4";// 社区ID
							String address="123456789";
							if(!"".equals(et_shequ.getText().toString())&&!"".equals(et_address.getText().toString())){
								communityID = commID;
								address = et_address.getText().toString();
							}
							// The cancel listener does nothing, so cancelling the dialog does not
							// stop the request.
							showPrompt(new OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
								}
							});
							// 用户信息 JSON，各字段值经过转义
							JSONObject house = new JSONObject();
							// A JSONException is only logged, and the remaining keys are then
							// missing from the sent JSON.
							try {
								house.put("H_Name", realname);
								house.put("H_LoginName", name);
								house.put("H_LoginPwd", pwd);
								house.put("H_CommunityID", communityID);
								house.put("H_Mobile", phone);
								house.put("H_Mail", email);
								house.put("H_Address", address);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String json = house.toString();
							Map<String, Object> params = new HashMap<String, Object>();

							params.put("houseJSON", json);
							// The first argument is the SOAP namespace and ToReg is the method
							// called at Configs.wsUrl.
							WSParams ps = new WSParams("http://www.community-service.example/",
									"ToReg", Configs.wsUrl, params);
							WSHelper.callWS(ps, new WSHelper.WSCallBack() {
								@Override
								public void callBack(Object obj) {
									// A null result is treated as a failed call.
									// Boolean.parseBoolean gives false for anything other than
									// "true" in any letter case.
									if (obj != null) {

										SoapObject soapObj = (SoapObject) obj;
										boolean isSuccess = Boolean.parseBoolean(soapObj
												.getPropertyAsString("isOk"));
		                                System.out.println(isSuccess);
										String msg = soapObj
												.getPropertyAsString("message");
										if (isSuccess) {
											hidePrompt();
											Configs.isfirst=true;//注册成功后，此变量为true
											sendHandlerPrompt(R.string.zhu_ce_cheng_gong);
											// Continues straight into login(name, pwd) through the
											// handler.
											mHandler.obtainMessage(MSG_MAIN).sendToTarget();
										} else {
											hidePrompt();
											sendHandlerPrompt(msg);
										}
									} else {
										hidePrompt();
										sendHandlerPrompt(R.string.cao_zuo_shi_bai);
									}
								}
								});
		                }
						}
					});
	}

	// 登录
	private void login(final String user_name, final String user_pwd) {
		// Calls ToLogin. On success it stores the house info and session key, saves the
		// credentials and opens Main.
		showPrompt(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", user_name);
		params.put("loginPwd", user_pwd);
		WSParams ps = new WSParams(
				"http://www.community-service.example/", "ToLogin",
				Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					try {
						SoapObject soapObj = (SoapObject) obj;
						boolean isSuccess = Boolean.parseBoolean(soapObj
								.getPropertyAsString("isOk"));
						String msg = soapObj.getPropertyAsString("message");
						if (isSuccess) {
							hidePrompt();
							// The tag property holds the user's house record. Its house key
							// becomes the session id for later WSHelper calls.
							SoapObject soapobj = (SoapObject) soapObj
									.getProperty("tag");
							WS_HouseInfo houseInfo = new WS_HouseInfo(
									soapobj);
							Configs.houseInfo = houseInfo;
		//存储用户信息(权限信息)
							WSHelper.setSessionId(houseInfo.getHouseKey());
							SharedPreferences.Editor se = sp
									.edit();
							// Saves the credentials to the "cfg" preferences in addition to the
							// static Configs fields.
							se.putString("loginName", user_name);
							se.putString("loginPwd", user_pwd);

							se.commit();
							Configs.userName = user_name;
							Configs.pwd = user_pwd;
							Configs.isLogin = true;//登录成功
							Intent intent = new Intent(ME, Main.class);
							// Main is opened with "main" set to 2 and the parsed house info.
							// Finishing removes this screen from the back stack.
							intent.putExtra("main", 2);
							intent.putExtra("houseInfo", houseInfo);
							startActivity(intent);
							finish();
						} else {
							hidePrompt();
							sendHandlerPrompt(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendHandlerPrompt(R.string.cao_zuo_shi_bai);
					}
			} else {
				sendHandlerPrompt(R.string.cao_zuo_shi_bai);
			}
			// Runs on every path, so the progress dialog is hidden even after an exception.
			hidePrompt();
			}
		});
	}

    /**
     * Back always goes to the login screen and closes this one.
     */
    public void onBackPressed() {
        Intent intent=new Intent(this,LoginActivity.class);
        startActivity(intent);
        finish();
    }
    public class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// The superclass dispatch runs first, and then this switch handles every message code.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 259:
				// The dialog is created once, with the cancel listener from the first request.
				// Later show requests reuse it and ignore any new listener.
				if(progressDialog==null){
					OnCancelListener listener=(OnCancelListener)msg.obj;

					progressDialog = new ProgressDialog(ME);
					progressDialog.setIndeterminate(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setOnCancelListener(listener);
					progressDialog.setMessage(getString(R.string.jia_zai_zhong));
					progressDialog.show();
				}else{
					if(progressDialog.isShowing()==false){
						progressDialog.show();
					}
				}
				break;

			case 260:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				break;
			case HANDLER_MSG_SHOW_PROMPT:
				String m;
				// A string in obj is shown as is; otherwise arg1 is read as a string resource id.
				if(msg.obj!=null){
					m=(String)msg.obj;
				}
				else{
					m=ME.getString(msg.arg1);
				}

				PromptTool.showToast(m);
				break;

				case MSG_MAIN: // 进入主界面
				login(name, pwd);
			break;
				// The community has no rooms, so the address is typed directly and the picker row
				// stops responding.
				case MSG_TOEDIT://可以输入
					ll_address.setClickable(false);
					et_address.setClickable(true);
					et_address.setEnabled(true);
					et_address.setFocusableInTouchMode(true);
					break;
				// The community has rooms, so the address must come from AddressView through the
				// clickable row.
				case MSG_NOTTOEDIT://不可以编辑
					ll_address.setClickable(true);
					et_address.setClickable(false);
					et_address.setEnabled(false);
					et_address.setFocusableInTouchMode(false);
					break;
			default:
				break;
			}
		}

	}
	//显示加载提示，无取消监听
	public void showPrompt1() {
		// Sends no obj, so a newly created dialog gets a null cancel listener.
		mHandler.obtainMessage(259).sendToTarget();
	}
	//显示加载提示
	public void showPrompt(OnCancelListener listener) {

		mHandler.obtainMessage(259, listener).sendToTarget();
	}

	public void hidePrompt() {
		mHandler.sendEmptyMessage(260);

	}

	//在提示窗口中显示文字
	public void sendHandlerPrompt(int resId) {
		// The resource id travels in arg1, and arg2 is unused. Each prompt also posts a hide, so
		// showing any toast dismisses the loading dialog.
		mHandler.obtainMessage(HANDLER_MSG_SHOW_PROMPT, resId, -1)
				.sendToTarget();
		hidePrompt();
	}

	//在提示窗口中显示文字
	public void sendHandlerPrompt(String msg) {
		mHandler.obtainMessage(HANDLER_MSG_SHOW_PROMPT, msg).sendToTarget();
		hidePrompt();
	}

	//通过社区ID获取房屋数据
	private void getRoomByCommunitiesData(){
		showPrompt1();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("co_autoid", commID);
		WSParams ps = new WSParams(
				"http://www.community-service.example/",
				"GetAllRoomByCommunityID", Configs.addressUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj
							.getPropertyAsString("isOk"));
					System.out.println(isSuccess);
					String msg = soapObj
							.getPropertyAsString("message");
					if (isSuccess) {
						SoapObject tag = (SoapObject) soapObj
								.getProperty("tag");
						// Only index 0 is examined. If tag has no children, no toggle message is
						// sent and the field keeps its previous state.
						for (int i = 0; i < tag.getPropertyCount(); i++) {
							if (i == 0) {
								SoapObject sobj = (SoapObject) tag
										.getProperty(0);
								if (sobj.getPropertyCount() > 0) {
									isHaveRoomData=true;
									mHandler.obtainMessage(MSG_NOTTOEDIT)
											.sendToTarget();
								} else{
									isHaveRoomData=false;
									mHandler.obtainMessage(MSG_TOEDIT)
											.sendToTarget();
								}
							}
						}
					}else{
						sendHandlerPrompt(msg);
					}
				}else{
					sendHandlerPrompt(R.string.cao_zuo_shi_bai);
				}
				// Runs on every path, hiding the dialog opened by showPrompt1.
				hidePrompt();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pickers closed without a result return no data and leave the form unchanged.
		if (data == null || data.getExtras() == null) {
			return;
		}
		switch (requestCode) {
			// 社区ID 和 社区名称
			case Community:
				Bundle MarsBuddle = data.getExtras();
				String dataType = MarsBuddle.getString("type");
				// Only results marked "community" are applied. Any other type leaves commID and
				// the address untouched.
				if ("community".equals(dataType)) {
					String oldcommnameString = commname;
					commID = MarsBuddle.getString("commID");
					commname = MarsBuddle.getString("commname");
					// The lookup runs whenever commID is non-null, even if it is empty.
					if (commID != null) {
						getRoomByCommunitiesData();
					}
					// The address is cleared when the community name changes. On the first pick
					// the old name is "", so any non-empty name clears it.
					if (!oldcommnameString.equals(commname)) {
						et_address.setText("");
					}
					// The name is shown only for a non-empty id, which keeps it consistent with
					// the submit check on et_shequ.
					if (commID != null && commID.length() > 0) {
						et_shequ.setText(commname);
					}
				}
				break;
			// 地址
			case Address:
				Bundle MoonBuddle = data.getExtras();
				String dataType2 = MoonBuddle.getString("type");
				// The returned room address fills the field that is submitted as H_Address.
				if ("address".equals(dataType2)) {
					String roomAddress = MoonBuddle.getString("roomAddress");
					et_address.setText(roomAddress);
				}
				break;
		}
	}
}
