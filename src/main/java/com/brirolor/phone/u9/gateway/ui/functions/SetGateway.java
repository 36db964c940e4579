/*
 * Drives the screen for renaming a gateway, changing its password and sending it Wi-Fi settings
 * over UDP, then registering or updating it as equipment through a SOAP web service. The
 * constructor copies the gateway from Configs into shared preferences and global fields, records
 * whether it is already in Configs.list_equipment, and queries the gateway. The Next button sends
 * a rename, or goes straight to alterPassword. Gateway replies enter through the static onRecord,
 * which forwards to the live instance, and are posted to MyHandler. MyHandler then chooses the
 * next step: alterPassword, addequipment or alterGatewayInfo.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.brirolor.phone.u9.gateway.entity.GatewayInfo;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;
import com.brirolor.ws.WSHelper;
import com.brirolor.ws.WSHelper.WSParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 网关设置
 */
public class SetGateway implements IFunction {
	/**
	 * What codes for MyHandler: MSG carries a rename status, MSG_ALTER a password-change result,
	 * and MSG3 follows a successful equipment insert.
	 */
	private static final int MSG = 10;
	private static final int MSG_ALTER = 20;
	private static final int MSG3 = 30;
	private static final int MSG4 = 40;
	private ScrollView lloCurLayout;
	private Bundle mData;
	private static int result = 5;
	/**
	 * Latest constructed screen; the static entry points reach an instance only through this
	 * reference, and do nothing while it is null.
	 */
	private static SetGateway mInstance;
	private Main mMain;
	private EditText edtName;
	private EditText edtpwd1;
	private EditText edtpwd2;
	private EditText edtpwd3;
	private Button btnNext;
	private UDPProtocol udpProtocol = new UDPProtocol();
	/**
	 * Value from the last CMD_ZNBOX_DEF_PASSWORD_REP reply; when it is 1, alterPassword refuses to
	 * keep the old password unchanged.
	 */
	private int state = 0;
	/**
	 * Password waiting for the gateway's confirmation; it is copied to Configs.gPassword only when
	 * a remote-config reply reports result 1.
	 */
	private String pwd = "";
	private SharedPreferences sp;
	private Handler mHandler;
	/**
	 * True when some equipment's name equals the gateway ID, which selects updating the existing
	 * record over inserting a new one.
	 */
	private boolean is = false;
	private Equipment equipmentinfo = new Equipment();
	private String name = "";
	private String pwd1 = "";
	private String pwd2 = "";
	private String pwd3 = "";
	private GatewayInfo info;

	/**
	 * The Handler is created on the constructing thread, so UDP replies and web-service callbacks
	 * are handled on that thread's Looper.
	 */
	public SetGateway(Main main) {
		sp = main.getSharedPreferences("cfg", Context.MODE_PRIVATE);
		info = Configs.gatewayInfo;
		// These globals must be set before sendUDPData below reads Configs.gAddress.
		Configs.gAddress = info.getGatewayIP();
		Configs.devID = info.getGatewayID();
		Editor editor = sp.edit();
		editor.putString("gdevID", info.getGatewayID());
		editor.putString("gName", info.getGatewayName());
		editor.commit();
		// When several entries match, equipmentinfo keeps the last; a null list leaves is false.
		if (Configs.list_equipment != null) {
			for (int i = 0; i < Configs.list_equipment.size(); i++) {
				if (Configs.list_equipment.get(i).getEquipmentName()
						.equals(Configs.devID)) {
					is = true;
					equipmentinfo = Configs.list_equipment.get(i);
				}
			}
		}
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
				udpProtocol.passwordReminder());
		mMain = main;
		mInstance = this;
		this.mHandler = new MyHandler();
		this.sbgl_view();
	}

	@Override
	public View getView() {
		return lloCurLayout;
	}

	@Override
	public int getParentType() {
		return 904;
	}

	@Override
	public int getFunctionType() {
		return 917;
	}

	@Override
	public void release() {
		// Clears the reference only if no newer screen has replaced it, so an old screen's release
		// cannot detach a newer one.
		if (mInstance == this) {
			mInstance = null;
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
		return mMain.getString(R.string.she_zhi_wei_wang_guan);
	}

	public static void _sbgl_view() {
		if (mInstance != null) {
			mInstance.sbgl_view();
		}
	}

	/**
	 * Inflates a fresh layout on each call, so the fields reset to the gateway's name, the
	 * prefilled old password 1234, and empty new-password fields.
	 */
	public void sbgl_view() {
		lloCurLayout = (ScrollView) mMain.inflate(R.layout.setgateway);
		edtName = (EditText) lloCurLayout.findViewById(R.id.edtName);
		edtpwd1 = (EditText) lloCurLayout.findViewById(R.id.edtpwd1);
		edtpwd2 = (EditText) lloCurLayout.findViewById(R.id.edtpwd2);
		edtpwd3 = (EditText) lloCurLayout.findViewById(R.id.edtpwd3);
		btnNext = (Button) lloCurLayout.findViewById(R.id.btnNext);
		edtName.setText(info.getGatewayName());
		edtpwd1.setText("1234");
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The texts are copied into fields because alterPassword and MyHandler read them
				// later, after a gateway reply.
				name = edtName.getText().toString();
				pwd1 = edtpwd1.getText().toString();
				pwd2 = edtpwd2.getText().toString();
				pwd3 = edtpwd3.getText().toString();
				// A rename is sent first, authorised with the old password. The password step then
				// waits until MyHandler gets rename status 0.
				if (!name.equals(info.getGatewayName())) {
					UHomeServiceImpl.sendUDPData(info.getGatewayIP(),
							Configs.gPort,
							udpProtocol.alterGName(pwd1,
									name, info.getGatewayID()));
				} else {
					alterPassword();
				}
				// Wi-Fi settings are sent whenever an SSID is configured, whatever the result of
				// the rename or password step.
				if (!Configs.ssid.equals("")) {
					UHomeServiceImpl.sendUDPData(info.getGatewayIP(),
							Configs.gPort,
							udpProtocol.getSSID(pwd1, Configs.ssid,
									Configs.key, getwifi()));
				}
			}

		});
	}

	public static void onRecord(ReceiveData recData) {
		System.out.println("FUNCTION_TYPE_SETGATEWAY");
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}

	public void _onRecord(ReceiveData recData) {
		System.out
				.println("------------SetGateway-onRecord--------------------");
		// Reply layout as read here: a packet type at byte offset 8, a command at 12, a status at
		// 16, and a remote-config result at 20.
		byte[] buff = recData.getData();
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);
		if (type == PackType.TP_ZNBOX.getValue()) {
			System.out.println("--cmd---" + cmd);
			System.out.println("Gateway.CMD_ZNBOX_NAME_REP.getValue()-----  "
					+ Gateway.CMD_ZNBOX_NAME_REP.getValue());
			if (cmd == Gateway.CMD_ZNBOX_NAME_REP.getValue()) {
				System.out.println("Gateway.CMD_ZNBOX_NAME_REP.getValue()");
				int status = ByteConvert.getInt(buff, 16);
				System.out.println(status);
				// The status is boxed into msg.obj, which MyHandler unboxes as an Integer.
				mHandler.obtainMessage(MSG, status).sendToTarget();
			}
			if (cmd == Gateway.CMD_ZNBOX_DEF_PASSWORD_REP.getValue()) {
				state = ByteConvert.getInt(buff, 16);
				System.out.println("-----------state--------------  " + state);
			}
		}
		// A remote-config reply ends a password change. Result 1 commits the pending password
		// before the result goes to MyHandler as arg1.
		if (type == PackType.TP_ROMOTECONFIG.getValue()) {
			result = ByteConvert.getInt(buff, 20);
			System.out.println("-----------result--------------  " + result);
			if (result == 1) {
				Configs.gPassword = pwd;
			}
			mHandler.obtainMessage(MSG_ALTER, result, 0).sendToTarget();
		}
	}

	/**
	 * Maps the configured SSID's scan capabilities to a code: WPA2 is 0, WPA 1, WEP 2, anything
	 * else 3. WPA2 is tested first because its text also contains WPA; for example,
	 * "[WPA-PSK-TKIP]" gives 1. If no scan result matches, 0 is returned; if several match, the
	 * last one wins.
	 */
	private int getwifi() {
		int wifi = 0;
		WifiManager wifiManager = (WifiManager) mMain
				.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> results = wifiManager.getScanResults();
		for (int i = 0; i < results.size(); i++) {
			if (wifiManager.getScanResults().get(i).SSID.toString()
					.equals(Configs.ssid)) {
				String type = wifiManager.getScanResults().get(i).capabilities
						.toString();
				if (type.contains("WPA2")) {
					wifi = 0;
				} else if (type.contains("WPA")) {
					wifi = 1;
				} else if (type.contains("WEP")) {
					wifi = 2;
				} else {
					wifi = 3;
				}
			}
		}
		System.out.println("---加密方式--- " + wifi);
		return wifi;
	}

	/**
	 * Inserts the gateway as equipment. Name and password are escaped into a single-quoted JSON
	 * string. On success, MSG3 moves to the next screen and reloads the list; a null response
	 * shows a failure prompt. The progress prompt is hidden in every case.
	 */
	private void addequipment(String name, String devID, String pwd) {
		mMain.showPrompt();
		String json = "{'EQ_Start':true,'EQ_DevPlugID':'000000-A','EQ_Name':'"
				+ InsertSheBei.escapeJson(name)
				+ "','EQ_DDNS':'www.gateway-service.example','EQ_Port1':'9888','EQ_Port2':'8800','EQ_Num':'"
				+ devID + "','EQ_PWD':'" + InsertSheBei.escapeJson(pwd) + "','EQ_Type':4}";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("houseKey", Configs.houseInfo.getHouseKey());
		params.put("eqJSON", json);
		WSParams ps = new WSParams("http://www.gateway-service.example/",
				"InsertEquipment", Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			public void callBack(Object obj) {
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj
							.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");
					if (isSuccess) {
						mMain.hidePrompt();
						mMain.sendHandlerPrompt(R.string.tian_jia_cheng_gong);
						mHandler.obtainMessage(MSG3).sendToTarget();
					} else {
						mMain.sendHandlerPrompt(msg);
					}
				} else {
					mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
				}
				mMain.hidePrompt();
			}
		});
	}

	/**
	 * Reloads equipment from SearchEquipment. On success, Configs.list_equipment is cleared even
	 * when the parsed list is null, leaving it empty; a failed call leaves the list untouched.
	 */
	private void getequipment() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("houseKey", Configs.houseInfo.getHouseKey());
		WSParams ps = new WSParams("http://www.gateway-service.example/",
				"SearchEquipment", Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			public void callBack(Object obj) {
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj
							.getPropertyAsString("isOk"));
					if (isSuccess) {
						SoapObject soapobj_equipment = (SoapObject) soapObj
								.getProperty("tag");
						List<Equipment> equipments = getequipmentInfo(soapobj_equipment);
						Configs.list_equipment.clear();
						if (equipments != null) {
							Configs.list_equipment.addAll(equipments);
						}
					}
				}
			}
		});
	}

	/**
	 * Returns null for a null or empty SOAP object. Entries that fail to convert are printed and
	 * skipped, so the list can be shorter than the property count.
	 */
	public List<Equipment> getequipmentInfo(SoapObject quipmentInfos) {
		List<Equipment> list = null;
		if (quipmentInfos != null) {
			int count = quipmentInfos.getPropertyCount();
			if (count > 0) {
				list = new ArrayList<Equipment>();
				for (int i = 0; i < count; i++) {
					try {
						SoapObject sobj = (SoapObject) quipmentInfos
								.getProperty(i);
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
	 * Updates the equipment record whose name equals devID, using that record's ID (the last
	 * match). If no record matches, it sends "1". Only failures are reported.
	 */
	private void alterGatewayInfo(String name, String devID, String pwd) {
		String EQ_AutoID = "1";
		for (int i = 0; i < Configs.list_equipment.size(); i++) {
			if (Configs.list_equipment.get(i).getEquipmentName().equals(devID)) {
				EQ_AutoID = Configs.list_equipment.get(i).getEquipmentID();
			}
		}
		String json = "{'EQ_Start':true,'EQ_DevPlugID':'000000-A','EQ_Name':'"
				+ InsertSheBei.escapeJson(name)
				+ "','EQ_DDNS':'www.gateway-service.example','EQ_Port1':'9888','EQ_Port2':'8800','EQ_Num':'"
				+ devID + "','EQ_PWD':'" + InsertSheBei.escapeJson(pwd) + "','EQ_Type':4,'EQ_AutoID':'"
				+ EQ_AutoID + "'}";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("houseKey", Configs.houseInfo.getHouseKey());
		params.put("eqJSON", json);
		WSParams ps = new WSParams("http://www.gateway-service.example/",
				"UpdateEquipment", Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			public void callBack(Object obj) {
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj
							.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");
					if (!isSuccess) {
						mMain.sendHandlerPrompt(msg);
					}
				} else {
					mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
				}
				mMain.hidePrompt();
			}
		});
	}

	/**
	 * There are three paths. If the old-password field still reads 1234, both new fields must be
	 * filled in and match. If both new fields are empty, the old password is kept unless state is
	 * 1, and the equipment is saved with no UDP change. Otherwise the new fields must match and
	 * must not be 1234. For example, with old password 1234 and 5678 typed twice, a change request
	 * is sent and pwd becomes 5678.
	 */
	public void alterPassword() {
		if (edtpwd1.getText().toString().equals("1234")) {
			if (!pwd2.equals("") && !pwd3.equals("")) {
				if (!pwd2.equals(pwd3)) {
					mMain.sendHandlerPrompt(R.string.mi_ma_bu_yi_zhi);
					mMain.hidePrompt();
				} else {
					mMain.showPrompt();
					// Hides the prompt after ten seconds even if the gateway never replies.
					new Thread() {
						public void run() {
							try {
								sleep(10000);
								mMain.hidePrompt();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					UHomeServiceImpl.sendUDPData(
							info.getGatewayIP(),
							Configs.gPort,
							udpProtocol.alterPassword(pwd1, pwd2,
									info.getGatewayID(), Configs.gPort));
					pwd = pwd2;
				}
			} else {
				mMain.sendHandlerPrompt(R.string.qing_shu_ru_xin_mi_ma);
				mMain.hidePrompt();
			}
		} else {
			if (pwd2.equals("") && pwd3.equals("")) {
				if (state == 1) {
					mMain.sendHandlerPrompt(R.string.mi_ma_bu_neng_wei_chu_shi_mi_ma_bi_xu_geng_gai);
				} else {
					pwd = pwd1;
					Configs.gPassword = pwd1;
					// No password change is sent on this path, so the equipment is inserted or
					// updated at once, without waiting for a reply.
					if (!is) {
						mMain.showPrompt();
						new Thread() {
							public void run() {
								try {
									sleep(10000);
									mMain.hidePrompt();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
						addequipment(edtName.getText().toString(), info
								.getGatewayID(), edtpwd1.getText().toString());
					} else {
						alterGatewayInfo(edtName.getText().toString(), info
								.getGatewayID(), edtpwd1.getText().toString());
						mMain.hidePrompt();
						mMain.skipTo(918);
					}
				}
			} else {
				if (pwd2.equals(pwd3)) {
					if (pwd2.equals("1234")) {
						mMain.sendHandlerPrompt(R.string.mi_ma_bu_neng_gai_wei_1234);
					} else {
						mMain.showPrompt();
						new Thread() {
							public void run() {
								try {
									sleep(10000);
									mMain.hidePrompt();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
						UHomeServiceImpl.sendUDPData(
								info.getGatewayIP(),
								Configs.gPort,
								udpProtocol.alterPassword(pwd1, pwd2,
										info.getGatewayID(), Configs.gPort));
						pwd = pwd2;

					}
				} else {
					mMain.sendHandlerPrompt(R.string.mi_ma_bu_yi_zhi);
					mMain.hidePrompt();
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Every message hides the progress prompt first; the inner calls repeat this.
			mMain.hidePrompt();
			switch (msg.what) {
			case MSG:
				int state = (Integer) msg.obj;
				// Status -1 reports a wrong original password, 0 lets alterPassword run after the
				// rename, and 1 reports failure; other values are ignored.
				switch (state) {
				case -1:
					mMain.hidePrompt();
					mMain.sendHandlerPrompt(R.string.yuan_mi_ma_cuo_wu);
					break;
				case 0:
					alterPassword();
					break;
				case 1:
					mMain.hidePrompt();
					mMain.sendHandlerPrompt(R.string.xiu_gai_shi_bai);
					break;
				}
				break;
			case MSG_ALTER:
				mMain.hidePrompt();
				// Result 0 means wrong original password, 1 success, and 2 failure.
				if (msg.arg1 == 0) {
					mMain.sendHandlerPrompt(R.string.yuan_mi_ma_cuo_wu);
				} else if (msg.arg1 == 1) {
					// The stored password is the new one when it was entered; otherwise it is the
					// unchanged old one.
					if (edtpwd2.getText().toString().equals("")) {
						if (!is) {
							addequipment(edtName.getText().toString(), info
									.getGatewayID(), edtpwd1.getText()
									.toString());
						} else {
							alterGatewayInfo(edtName.getText().toString(), info
									.getGatewayID(), edtpwd1.getText()
									.toString());
							mMain.hidePrompt();
							mMain.skipTo(918);
						}
					} else {
						if (!is) {
							addequipment(edtName.getText().toString(), info
									.getGatewayID(), edtpwd2.getText()
									.toString());
						} else {
							alterGatewayInfo(edtName.getText().toString(), info
									.getGatewayID(), edtpwd2.getText()
									.toString());
							mMain.hidePrompt();
							mMain.skipTo(918);
						}
					}
				} else if (msg.arg1 == 2) {
					mMain.sendHandlerPrompt(R.string.xiu_gai_shi_bai);
				}
				break;
			case MSG3:
				mMain.skipTo(918);
				// The reload runs off this thread, so later add-or-update checks see the inserted
				// equipment.
				new Thread() {
					public void run() {
						// 重新load设备信息
						getequipment();
					}
				}.start();
				break;
			case MSG4:
				break;
			}
		}

	}
}
