/*
 * Runs the login screen: it checks the network and the typed account, broadcasts a UDP device
 * search, and calls the ToLogin web service. On success it stores the credentials and session key,
 * updates the BD login-name records through a chain of background web calls, and fetches the
 * equipment list. Equipment of type 4 becomes the web gateway list, which is saved
 * Base64-serialized in preferences. UDP replies reach the static onRecord and fill a name-sorted
 * gateway list. All UI steps run through MyHandler messages, which match web or saved gateways to
 * UDP ones by ID before opening Main.
 */
package com.brirolor.phone.u9.gateway.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.brirolor.phone.u9.gateway.entity.GatewayInfo;
import com.brirolor.phone.u9.gateway.entity.WS_HouseInfo;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.enums.TermState;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;
import com.brirolor.util.NetUtil;
import com.brirolor.util.PromptTool;
import com.brirolor.util.SysApplication;
import com.brirolor.ws.WSHelper;
import com.brirolor.ws.WSHelper.WSCallBack;
import com.brirolor.ws.WSHelper.WSParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.ksoap2.serialization.SoapObject;

/**
 * 登陆界面
 */
public class LoginActivity extends Activity {
	/**
	 * Message codes for MyHandler; the progress dialog uses the separate literal codes 259 (show)
	 * and 260 (hide).
	 */
	private static final int HANDLER_MSG_SHOW_PROMPT = 1000;
	private static final int HANDLER_MSG_SET_USER_IMG = 1001;
	public static final int HANDLER_MSG_GET_UDP_GATELIST=1002;
	public static final int HANDLER_MSG_LOCAL_MATCH_PERIPHERAL=1003;
	public static final int HANDLER_MSG_WEB_MATCH_PERIPHERAL=1004;
	public static final int HANDLER_MSG_BD_ADD=1005;
	public static final int HANDLER_MSG_BD_CHECK=1006;
	/**
	 * Context for dialogs built inside anonymous listeners and the handler.
	 */
	private final Activity ME = this;
	/**
	 * Set in onCreate; the static onRecord and the preference helpers go through it, so they do
	 * nothing or fail before the first onCreate.
	 */
	public static LoginActivity instance;

	private ProgressDialog progressDialog;
	/**
	 * Both handlers are MyHandler instances built with the no-argument constructor, so they are
	 * bound to the thread that creates the activity; sendHandlerPrompt uses mHandler, everything
	 * else uses mHander.
	 */
	private MyHandler mHander = new MyHandler();
	private Handler mHandler;

	private EditText edtLoginAccount;
	private EditText edtLoginPwd;
	/**
	 * Result of the most recent ToLogin reply, reset to false at the start of each login attempt.
	 */
	boolean isSuccess;
	private UHomeServiceImpl uHomeServiceImpl;// service接口

	// 利用XML文件存储用户名密码
	private SharedPreferences sp;
	/** 该标志表示登录是否未被取消 */
	private boolean loginInProgress;
	/**
	 * Typed credentials captured by login(); callLogin reuses them, so it depends on login()
	 * having run first.
	 */
	private String user_name;
	private String user_pwd;
	/**
	 * Gateways collected from UDP search replies, kept without duplicates by GatewayInfo.equals
	 * and re-sorted by name each time a reply is handled.
	 */
	private List<GatewayInfo> gatewayInfos=new ArrayList<GatewayInfo>();
	/**
	 * Login name saved by the previous successful login; if it differs from the new name, its BD
	 * record is deleted before the new one is added.
	 */
	private String oldUserName;
	/**
	 * Becomes true once any gateway reply has been handled; if it is still false when the web
	 * match runs, the UDP list is cleared first.
	 */
	private boolean isgetUDP=false;
	/** 程序启动时调用 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.login);
		instance = this;
		mHandler = new MyHandler();

		edtLoginAccount = (EditText) findViewById(R.id.edtLoginAccount);// 登陆账号
		edtLoginPwd = (EditText) findViewById(R.id.edtLoginPwd);// 登陆密码

		// Every service URL is built from the saved "domain" value, so changing that preference
		// redirects all of them.
		sp = getSharedPreferences("cfg", 0);
		String domain = sp.getString("domain", "www.service.example"); 
		Configs.newsUrl = "http://"+domain+"/webservice/ForNews/NewWebService.asmx";//不同域名的接口
		Configs.wsUrl = "http://"+domain+"/Webservice/UHomeHouse_Service.asmx";//不同域名的接口
		Configs.tgUrl = "http://"+domain+"/WebService/HouseGroupBuyService.asmx";//不同域名的接口
		Configs.hdUrl = "http://"+domain+"/WebService/PropertyManageService.asmx";//不同域名的接口
		Configs.addressUrl = "http://"+domain+"/WebService/CRMService.asmx";//不同域名的接口
		Configs.wsDomain=domain;
		
		PromptTool.initPromptTool(this.getApplicationContext());
		// 账号 密码
		edtLoginAccount.setText(sp.getString("loginName", ""));
		edtLoginPwd.setText(sp.getString("loginPwd", ""));
		oldUserName = sp.getString("loginName", "");
		// The ids are copied into Configs only when both are non-empty; otherwise Configs keeps
		// whatever values it already had.
		if(!"".equals(sp.getString("userId", "")) && !"".equals(sp.getString("channelId", "")))
		{
		     Configs.userId = sp.getString("userId", "");
		     Configs.channelId = sp.getString("channelId", "");
		}
		
		Configs.ishint=1;
		uHomeServiceImpl = new UHomeServiceImpl(LoginActivity.this);
	}




    //保存网关列表到SP
	public void saveGatewayListSP() {
		// Java-serializes Configs.webGatewayInfos, Base64-encodes the bytes and stores the text
		// under "gatewaylistKEY"; a serialization error is only printed and leaves the stored
		// value unchanged.
		SharedPreferences preferences = instance.getSharedPreferences("gatewaylist", Context.MODE_PRIVATE);
		ByteArrayOutputStream boas = new ByteArrayOutputStream();
		try {
			ObjectOutputStream ops = new ObjectOutputStream(boas);
			ops.writeObject(Configs.webGatewayInfos);
			String productBase64 = new String(Base64.encodeBase64(boas.toByteArray()));
			Editor editor = preferences.edit();
			editor.putString("gatewaylistKEY", productBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	 
     //取本地网关列表
	public void getGatewaylistSP() {
		// Reverses saveGatewayListSP and replaces Configs.localGatewayInfos with the stored list.
		// If opening the stream fails, the list is left as it was, because the clear only happens
		// after the stream opens.
		SharedPreferences preferences = instance.getSharedPreferences("gatewaylist", Context.MODE_PRIVATE);
		String productBase64 = preferences.getString("gatewaylistKEY","");
		if(productBase64!=null){
		byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);

		ObjectInputStream bis;
		try {
			bis = new ObjectInputStream(bais);
			try {
				Configs.localGatewayInfos.clear();
				// The old list object is replaced rather than refilled, so code still holding the
				// previous list reference will not see the new entries.
				Configs.localGatewayInfos= (List<GatewayInfo>) bis.readObject();
				if(Configs.localGatewayInfos !=null){
					System.out.println("getGatewaylistSP---->localGatewayInfos--->size:"+Configs.localGatewayInfos.size());
					for (GatewayInfo gatewayInfo : Configs.localGatewayInfos) {
						System.out.println("getGatewaylistSP---->localGatewayInfos--->id:"+gatewayInfo.getGatewayID());
						System.out.println("getGatewaylistSP---->localGatewayInfos--->ip:"+gatewayInfo.getGatewayIP());
						System.out.println("getGatewaylistSP---->localGatewayInfos--->name:"+gatewayInfo.getGatewayName());
					}
				}
	 	} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}else{
			Configs.localGatewayInfos.clear();
		}
		}
	
	
	/**
	 * 点击登录
	 * 
	 * @param view
	 */
	public void login(View view) {
		// 收起键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the token of the tapped view's window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		// 重置标记
		isSuccess = false;
	
		// 获取控件值
		user_name =edtLoginAccount.getText().toString();
		user_pwd = edtLoginPwd.getText().toString();
		// 判断网络
		if (!NetUtil.checkNetwork(this)) {
			new AlertDialog.Builder(ME)
					.setTitle(R.string.ti_shi)
					.setMessage(R.string.wang_luo_bu_ke_yong)
					.setPositiveButton(R.string.que_ding,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
								}
							})
					.setNegativeButton(R.string.qu_xiao,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
		//检查账号密码是否为空
		else if (user_name.equals("")) {
			sendHandlerPrompt(R.string.zhang_hao_bu_neng_wei_kong);
		} else if (user_pwd.equals("")) {
			sendHandlerPrompt(R.string.mi_ma_bu_neng_wei_kong);
		}   else {
			// The dialog's cancel listener clears this flag, which tells the ToLogin callback to
			// drop the late result.
			loginInProgress = true;

			showPrompt(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					loginInProgress = false;
				}
			});
			//清空本地网关列表数据
			Configs.udpGatewayInfos.clear();
			// A background thread waits 300 ms, then sends the search packet to the saved
			// "searchAddress" (the broadcast address by default) on port 7800; replies arrive
			// through onRecord.
			new Thread(){
				public void run() {
					try {
						sleep(300);
						UHomeServiceImpl.sendUDPData(sp.getString("searchAddress", "255.255.255.255"),7800, new UDPProtocol() .searchEquipment());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				
				};
			}.start();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("loginName", user_name);
			params.put("loginPwd", user_pwd);
			// 用户登录调用
			WSHelper.WSParams ps = new WSHelper.WSParams(
					"http://www.service.example/", "ToLogin",
					Configs.wsUrl, params);
			WSHelper.callWS(ps, new WSHelper.WSCallBack() {
				public void callBack(Object obj) { 
					// A cancelled attempt's reply is ignored, and the flag is set back to true so
					// the next reply is handled.
					if (!loginInProgress) { 
						loginInProgress = true;
					}
					else {
						if (obj!=null) {
							try {
								SoapObject soapObj = (SoapObject) obj;
								isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
								
								String msg=soapObj.getPropertyAsString("message");
								if (isSuccess) {
									SoapObject soapobj=(SoapObject) soapObj.getProperty("tag");
									WS_HouseInfo houseInfo = new WS_HouseInfo(soapobj);
									Configs.houseInfo = houseInfo;
									WSHelper.setSessionId(houseInfo.getHouseKey());
									
									//跟新BD信息
									if(!user_name.equals(oldUserName)&&!"".equals(oldUserName)){
										_delLoginname(oldUserName);
									}else{
										_addLoginname();
									}
									
									// 保存用户名密码至Xml
									Editor editor = sp.edit();
									editor.putString("loginName", user_name);
									editor.putString("loginPwd", user_pwd);
									editor.commit();
									
									Configs.userName=user_name;
									Configs.pwd=user_pwd;
									// Fetching the equipment list ends in
									// HANDLER_MSG_WEB_MATCH_PERIPHERAL, which opens Main.
									_getequipment();
								}else {// 登录失败
									sendHandlerPrompt(msg);
								}
							} catch (Exception e) {

								e.printStackTrace();
								mHander.sendEmptyMessage(HANDLER_MSG_LOCAL_MATCH_PERIPHERAL);
							}
						}else {
							// With no reply, the local match starts after 2 s, which gives UDP
							// search replies time to arrive.
							new Thread(){
								@Override
								public void run() {
									try {
										sleep(2000);
										mHander.sendEmptyMessage(HANDLER_MSG_LOCAL_MATCH_PERIPHERAL);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}.start();
						}
						
					}
				}
			});
		}
	}
	
	//获取外设列表
	public void _getequipment(){
		// Each underscore wrapper below runs its web call on a new thread, so it does not block
		// the UI thread.
		new Thread(){
			public void run() {
				getequipment();
			}
		}.start();
	}
	
	public void _delLoginname(final String loginName){
		new Thread(){
			public void run() {
				delLoginname(loginName);
			}
		}.start();
	}
	
	public void _addLoginname(){
		new Thread(){
			public void run() {
				addLoginname();
			}
		}.start();
	}
	
	public void _checkLoginname(){
		new Thread(){
			public void run() {
				checkLoginname();
			}
		}.start();
	}
	
	
	//BD检查Loginname接口
	private void checkLoginname() {
		// Asks whether the old login name is still bound to this userId/channelId. If it is, the
		// old name is deleted again; otherwise the new name is added.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginname", oldUserName);//原用户名
		params.put("bdname", Configs.userId);
		params.put("bdcode", Configs.channelId);
		WSParams ps = new WSHelper.WSParams("http://www.service.example/", "BD_CheckLoginname_BDName", Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
					String message=soapObj.getPropertyAsString("message");
					if(isSuccess){
						_delLoginname(oldUserName);
					}else{
						_addLoginname();
					}
				}
			}
		});
	}
	

	
	//BD添加Loginname接口
	private void addLoginname() {
		// Registers the new house login name under the current userId/channelId; the reply is
		// parsed but changes nothing.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginname", Configs.houseInfo.getHouseLoginName());//新用户名
		params.put("bdname", Configs.userId);
		params.put("bdcode", Configs.channelId);
		WSParams ps = new WSHelper.WSParams("http://www.service.example/", "BD_AddLoginname_BDName", Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
					String message=soapObj.getPropertyAsString("message");
					
				}
			}
		});
	}
	
	//BD删除Loginname接口
	private void delLoginname(String lognName) {
		// A successful delete posts HANDLER_MSG_BD_ADD, which adds the new name; a failed delete
		// posts HANDLER_MSG_BD_CHECK, which checks the old binding.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginname", lognName);//原用户名
		params.put("bdname", Configs.userId);
		params.put("bdcode", Configs.channelId);
		WSParams ps = new WSHelper.WSParams("http://www.service.example/", "BD_DelLoginname_BDName", Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
					String message=soapObj.getPropertyAsString("message");
					if(isSuccess){
						mHander.sendEmptyMessage(HANDLER_MSG_BD_ADD);
					}else{
						mHander.sendEmptyMessage(HANDLER_MSG_BD_CHECK);
					}
				}
			}
		});
	}
	
	//获取网关列表
	private void getequipment() {
		// Looks up equipment by the house key from the login reply, so Configs.houseInfo must
		// already be set.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("houseKey", Configs.houseInfo.getHouseKey());
		WSParams ps = new WSHelper.WSParams( "http://www.service.example/", "SearchEquipment", Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
					String message=soapObj.getPropertyAsString("message");
					if(isSuccess){
						SoapObject soapobj_equipment=(SoapObject) soapObj.getProperty("tag");
						List<Equipment> listEquipment = getequipmentInfo(soapobj_equipment);
						// The web list is rebuilt from scratch. Only equipment of type 4 is kept;
						// its name becomes the gateway ID and its terminal becomes the gateway
						// name.
						Configs.webGatewayInfos.clear();
						// 没有外设时列表为null
						if (listEquipment != null) {
							for (Equipment equipment : listEquipment) {
								if(equipment.getEquipmentTypeID()==4){
									GatewayInfo gatewayInfo=new GatewayInfo();
									gatewayInfo.setGatewayID(equipment.getEquipmentName());
									gatewayInfo.setGatewayIP(equipment.getEquipmentIP());
									gatewayInfo.setGatewayName(equipment.getEquipmentTerminal());
									gatewayInfo.setGatewayPW(equipment.getEquipmentPWD());
									Configs.webGatewayInfos.add(gatewayInfo);
								}
							}
						}
						System.out.println("getequipment-->webGatewayInfos-->size:"+Configs.webGatewayInfos.size());
						saveGatewayListSP();
						mHander.sendEmptyMessage(HANDLER_MSG_WEB_MATCH_PERIPHERAL);
					} else {
						// On a failed or empty reply the web list is cleared, but the web match is
						// still posted, so the user still reaches Main.
						Configs.webGatewayInfos.clear();
						mHander.sendEmptyMessage(HANDLER_MSG_WEB_MATCH_PERIPHERAL);
					}
				} else {
					Configs.webGatewayInfos.clear();
					mHander.sendEmptyMessage(HANDLER_MSG_WEB_MATCH_PERIPHERAL);
				}
				
			}
		});
		
		
	}
	
	
	/**
	 * Returns null (not an empty list) when the input is null or has no properties, so callers
	 * must check for null. An entry that fails the cast or the Equipment constructor is skipped,
	 * so the list can be shorter than the property count.
	 */
	public List<Equipment> getequipmentInfo(SoapObject quipmentInfos) {
		List<Equipment> list = null;
		if (quipmentInfos != null) {
			int count = quipmentInfos.getPropertyCount();
			if (count > 0) {
				list = new ArrayList<Equipment>();
				for (int i = 0; i < count; i++) {
					try {
						SoapObject sobj = (SoapObject) quipmentInfos.getProperty(i);
						list.add(new Equipment(sobj));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}
	/**
	 * 点击注册
	 * 
	 * @param view
	 */
	public void zhu_ce(View view) {
		// finish() removes the login screen, so Back from registration does not return here.
		Intent intent = new Intent(this, Registration.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 点击修改密码
	 * 
	 * @param view
	 */
	public void alterpwd(View view) {
		Intent intent = new Intent(this, AlterPwd.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 点击忘记密码
	 * 
	 * @param view
	 */
	public void forgetPWD(View view) {
		// Opens the password-recovery page in an external viewer; the login screen stays open.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.service.example/Share/Forget_Password.aspx"));
		startActivity(intent);
	}

	public void showPrompt(DialogInterface.OnCancelListener listener) {
		// Goes through the handler so this can be called from background threads; the dialog
		// itself is built in dispatchMessage.
		mHander.obtainMessage(259, listener).sendToTarget();
	}

	public void hidePrompt() {
		mHander.sendEmptyMessage(260);
	}

	@Override
	public void onBackPressed() {
		// Cancelling the dialog fires its cancel listener, which clears loginInProgress before the
		// whole application exits.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		finish();
		SysApplication.getInstance().exit();
	}

	public class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// super.dispatchMessage runs first, so any message callback or handleMessage override
			// runs before the switch below.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 259:
				// The dialog is created once and then reused, so the cancel listener passed with
				// later show messages is ignored.
				if (progressDialog == null) {
					OnCancelListener listener = (OnCancelListener) msg.obj;
					// 显示进度条
					progressDialog = new ProgressDialog(ME);
					progressDialog.setIndeterminate(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setOnCancelListener(listener);
					progressDialog.setMessage(getString(R.string.jia_zai_zhong));
					progressDialog.show();
				} else {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}
				break;
			case 260:
				// 隐藏进度条
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			// resId arrives in arg1 with a null obj; text arrives in obj.
			case HANDLER_MSG_SHOW_PROMPT: {
				// 显示提示信息，obj为文字，否则arg1为字符串资源
				String msgStr;
				if (msg.obj != null) {
					msgStr = (String) msg.obj;
				} else {
					msgStr = getString(msg.arg1);
				}
				PromptTool.showToast(msgStr);
				break;
			}
			case HANDLER_MSG_GET_UDP_GATELIST:
				isgetUDP=true;
				Configs.udpGatewayInfos.clear();
			// Exchange sort by gateway name. For example, names C, A, B become A, C, B when i is
			// 0, then A, B, C when i is 1. The sorted list is then copied into
			// Configs.udpGatewayInfos.
			for (int i = 0; i < gatewayInfos.size(); i++) {
				for (int j = i+1; j < gatewayInfos.size(); j++) {
					if(gatewayInfos.get(i).getGatewayName().compareTo(gatewayInfos.get(j).getGatewayName())>0){
						GatewayInfo temp=gatewayInfos.get(i);
						gatewayInfos.set(i, gatewayInfos.get(j));
						gatewayInfos.set(j, temp);
					}
				}
			}
			Configs.udpGatewayInfos.addAll(gatewayInfos);
				break;
			case HANDLER_MSG_LOCAL_MATCH_PERIPHERAL:
				// The offline path admits the user only if the typed account and password equal
				// the last saved successful login.
				String userName=sp.getString("loginName", "");
				String pwd=sp.getString("loginPwd", "");
				if(!"".equals(userName)&&!"".equals(pwd)){
				if(user_name.equals(userName)&&user_pwd.equals(pwd)){
				getGatewaylistSP();
				//udp获取的网关列表大小
				System.out.println("localSize:-->"+Configs.localGatewayInfos.size()+"------udpSie:--->"+Configs.udpGatewayInfos.size());
				// A gateway matches when a saved ID equals a UDP reply's ID, and the saved
				// password is copied onto the UDP entry. For example, saved IDs X and Y with UDP
				// IDs Y and Z give one match, Y. Main opens whenever both lists are non-empty,
				// even if nothing matches.
				if(Configs.localGatewayInfos.size()>0&&Configs.udpGatewayInfos.size()>0){
					List<GatewayInfo> matchGatewayInfos = new ArrayList<GatewayInfo>();
					for (int i = 0; i < Configs.localGatewayInfos.size(); i++) {
						for (int j = 0; j < Configs.udpGatewayInfos.size(); j++) {
							if(Configs.localGatewayInfos.get(i).getGatewayID().equals(Configs.udpGatewayInfos.get(j).getGatewayID())){
								Configs.udpGatewayInfos.get(j).setGatewayPW(Configs.localGatewayInfos.get(i).getGatewayPW());
								matchGatewayInfos.add(Configs.udpGatewayInfos.get(j));
							}
						}
					}
					Configs.compareLocalGatewayInfos.clear();
					Configs.compareLocalGatewayInfos.addAll(matchGatewayInfos);
					
					// isLogin false marks an entry into Main without a web-service login.
					Configs.isLogin = false;
					Intent intent = new Intent(LoginActivity.this, Main.class);
					intent.putExtra("main", 1);
					startActivity(intent);
					finish();
					hidePrompt();
					Toast.makeText(LoginActivity.instance, LoginActivity.instance.getResources().getString(R.string.lan_controller),
							1).show();
				}else{
					hidePrompt();
					Toast.makeText(LoginActivity.instance, LoginActivity.instance.getResources().getString(R.string.can_not_lan_controller),
							1).show();
					
				}
					
				}else{
					hidePrompt();
					Toast.makeText(LoginActivity.instance, LoginActivity.instance.getResources().getString(R.string.yong_hu_ming_huo_mi_ma_cuo_wu),
							1).show();
				}
				}else{
					hidePrompt();
					Toast.makeText(LoginActivity.instance, LoginActivity.instance.getResources().getString(R.string.yong_hu_ming_huo_mi_ma_cuo_wu),
							1).show();
				}
				break;
			case HANDLER_MSG_WEB_MATCH_PERIPHERAL:
				// If no UDP reply has been handled yet, the UDP list is cleared, so no gateways
				// can match.
				if(!isgetUDP){
				Configs.udpGatewayInfos.clear();
				}
				getGatewaylistSP();
				// Same ID matching as the local path, but the passwords come from the web list;
				// Main then opens whatever the match result is, with isLogin true and the house
				// info attached.
				if(Configs.webGatewayInfos.size()>0&&Configs.udpGatewayInfos.size()>0){
					List<GatewayInfo> matchgInfos = new ArrayList<GatewayInfo>();
					for (int i = 0; i < Configs.webGatewayInfos.size(); i++) {
						for (int j = 0; j < Configs.udpGatewayInfos.size(); j++) {
							if(Configs.webGatewayInfos.get(i).getGatewayID().equals(Configs.udpGatewayInfos.get(j).getGatewayID())){
								Configs.udpGatewayInfos.get(j).setGatewayPW(Configs.webGatewayInfos.get(i).getGatewayPW());
								matchgInfos.add(Configs.udpGatewayInfos.get(j));
							}
						}
					}
					Configs.compareLocalGatewayInfos.clear();
					Configs.compareLocalGatewayInfos.addAll(matchgInfos);
				}else{
					Configs.compareLocalGatewayInfos.clear();
				}
				hidePrompt();
				Configs.isLogin = true;
				Intent intent = new Intent(LoginActivity.this, Main.class);
				intent.putExtra("main", 1);
				intent.putExtra("houseInfo", Configs.houseInfo);
				startActivity(intent);
				finish();
				break;
			// These two cases carry on the BD delete/add/check chain on new threads.
			case HANDLER_MSG_BD_ADD:
				_addLoginname();
				break;
			case HANDLER_MSG_BD_CHECK:
				_checkLoginname();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Also hides the progress dialog, so any validation or server message ends the loading state.
	 */
	public void sendHandlerPrompt(int resId) {
		mHandler.obtainMessage(HANDLER_MSG_SHOW_PROMPT, resId, -1).sendToTarget();
		hidePrompt();
	}

	public void sendHandlerPrompt(String msg) {
		mHandler.obtainMessage(HANDLER_MSG_SHOW_PROMPT, msg).sendToTarget();
		hidePrompt();
	}

			/**
			 * Static entry point for received UDP packets; packets are dropped while no instance
			 * exists.
			 */
			public static void onRecord(ReceiveData recData) {
				if(instance!=null){
					instance._onRecord(recData);
				}
			}
			
			public void _onRecord(ReceiveData recData) {
				System.out.println("---------------GatewayList-onRecord--------------------");
				String addr = recData.getAddress().getHostAddress();
				byte[] buff = recData.getData();

				// Reads the packet type from offset 8 and the command from offset 12, using
				// ByteConvert.
				int type = ByteConvert.getInt(buff, 8);
				int cmd = ByteConvert.getInt(buff, 12);

				if (type == PackType.TP_DEVCHECK.getValue()) {
					// 搜索 回应的处理
					if (cmd == 1) {// 搜索设备
						try {
							GatewayInfo info = new GatewayInfo();
							// Reads the name from 16 bytes at offset 36 and the device ID from 24
							// bytes at offset 104, both GBK-decoded and trimmed. A packet too
							// short for these offsets throws and lands in the catch, which ignores
							// it.
							String name = new String(buff, 36, 16, "GBK").trim();
							String devID = new String(buff, 104, 24, "GBK").trim();
							System.out.println("微网关名称为:" + new String(buff, 36, 16, "GBK").trim());
							System.out.println("微网关IP为:" + addr);
							System.out.println("机身号：" + devID);
							System.out.println("设备类型------------------------" + ByteConvert.getInt(buff, 16));
							// Only replies whose int at offset 16 equals 8 are added as gateways.
							if (ByteConvert.getInt(buff, 16) == 8) {
								info.setGatewayID(devID);
								info.setGatewayIP(addr);
								info.setGatewayName(name);
								if (!gatewayInfos.contains(info)) {
									gatewayInfos.add(info);
								}
								// Posted for each accepted reply, even a duplicate, so the sorted
								// list is republished every time.
								mHander.sendEmptyMessage(HANDLER_MSG_GET_UDP_GATELIST);
	                        
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (type == PackType.TP_GETUSERIP.getValue()) {
					try {
						// For user-IP replies, the state is read at offset 32; when online, the
						// IPv4 address is read from bytes 24 to 27 and the port from offset 28,
						// and both are only printed.
						int devState = ByteConvert.getInt(buff, 32);
						if (devState == TermState.TERM_ONLINE.getValue()) {
							byte[] ipByte = new byte[4];
							System.arraycopy(buff, 24, ipByte, 0, 4);
							String host = InetAddress.getByAddress(ipByte)
									.getHostAddress();
							int port = ByteConvert.getInt(buff, 28);

							System.out.println("ip为-->" + host + "端口为-->" + port);
						}
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
				}
			}
			
	/** 对外提供的登录接口调用 */
	public void callLogin() {
		// Repeats the ToLogin call without the network check, input checks, UDP search, dialog or
		// BD updates. Any failure, including a rejected login, falls back to the local gateway
		// match. A reply is only handled while loginInProgress is true.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", user_name);
		params.put("loginPwd", user_pwd);
		WSHelper.WSParams ps = new WSHelper.WSParams(
				"http://www.service.example/", "ToLogin",
				Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSCallBack() {

			@Override
			public void callBack(Object obj) {
				if (!loginInProgress) {
					loginInProgress = true;
				}
				else {
					if (obj!=null) {
						try {
							SoapObject soapObj = (SoapObject) obj;
							isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
							
							String msg=soapObj.getPropertyAsString("message");
							if (isSuccess) {
								SoapObject soapobj=(SoapObject) soapObj.getProperty("tag");
								WS_HouseInfo houseInfo = new WS_HouseInfo(soapobj);
								Configs.houseInfo = houseInfo;
								WSHelper.setSessionId(houseInfo.getHouseKey());
								// 保存用户名密码至Xml
								Editor editor = sp.edit();
								editor.putString("loginName", user_name);
								editor.putString("loginPwd", user_pwd);
								editor.commit();
								Configs.userName=user_name;
								Configs.pwd=user_pwd;
								_getequipment();
							}else {
								mHander.sendEmptyMessage(HANDLER_MSG_LOCAL_MATCH_PERIPHERAL);
							}
						} catch (Exception e) {

							e.printStackTrace();
							mHander.sendEmptyMessage(HANDLER_MSG_LOCAL_MATCH_PERIPHERAL);
						}
					}else {
								mHander.sendEmptyMessage(HANDLER_MSG_LOCAL_MATCH_PERIPHERAL);
					}
					
				}
			}
		});
		
		
	}

	
	
}
