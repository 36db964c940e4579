/*
 * Builds the system settings screen: a spinner of known gateways and a grid of setting entries,
 * and routes grid taps to other screens through mMain.skipTo based on the gateway address,
 * password and IR capability flags kept in Configs. The constructor loads saved gateways from
 * shared preferences and keeps only those that UDP discovery also found, copying the saved
 * passwords onto them. It then builds the views and fills the spinner. Choosing a gateway writes
 * its name, address, password and id into Configs and sends a version query over UDP. Replies
 * arrive through the static onRecord and update the IR flags, firmware version, custom remote
 * names or a result prompt, then post handler messages that rebuild the spinner or redraw the
 * grid.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.Systemadapter;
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

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.ksoap2.serialization.SoapObject;

/**
 * 系统设置的功能
 */
public class SystemSetting2 implements IFunction{
	/**
	 * Handler message codes: MSG and MSG2 both rebuild the gateway spinner, and MSG5 only redraws
	 * the grid.
	 */
	public static final int MSG = 0;
	public static final int MSG2 = 20;
	public static final int MSG_ALTER = 10;
	private static final int MSG5 = 50;
	private LinearLayout lloCurLayout;
	private Spinner spinner_device;
	/**
	 * Static because the static alterGateway and onRecord need an activity. It is overwritten by
	 * every new instance.
	 */
	public static Main mMain;
	/**
	 * Instance that onRecord forwards UDP replies to. It is set by the constructor and cleared by
	 * release.
	 */
	public static SystemSetting2 mInstance;
	/**
	 * Kept static so the confirm and cancel listeners created in alterGateway can close it. Each
	 * call to alterGateway replaces it.
	 */
	private static Dialog dialog;
	/**
	 * Created in the constructor, so it posts to the looper of the constructing thread. Network
	 * threads and reply callbacks use it to hand view updates back to that thread.
	 */
	private static Handler mHander; 
	private GridView gv_system;
	private Button next;
	private static boolean isfirst = true;
	private int IRstate = 0;
	/**
	 * Last firmware version string parsed from a version reply. It is also copied into
	 * Configs.devVersion.
	 */
	private String Ver = "";
	public SystemSetting2(Main main) {
		System.out.println("====================Configs.gPassword===========" + (Configs.gPassword == null ? "null" : "***"));
		mMain = main;
		mInstance = this;
		// getGatewaylistSP must run before the matching below, because the matching reads
		// Configs.localGatewayInfos.
		mHander = new mHander();
		getGatewaylistSP();
		// Keeps saved gateways that discovery also found. The kept entry is the discovered object,
		// with its current IP, carrying the saved password. Example: saved ids A and B and
		// discovered ids B and C give the single entry B. A duplicate id in either list adds that
		// gateway more than once.
		if (Configs.udpGatewayInfos.size() > 0 && Configs.localGatewayInfos.size() > 0) {
			List<GatewayInfo> matchGatewayInfos = new ArrayList<GatewayInfo>();
			for (int i = 0; i < Configs.localGatewayInfos.size(); i++) {
				for (int j = 0; j < Configs.udpGatewayInfos.size(); j++) {
					if (Configs.localGatewayInfos.get(i).getGatewayID().equals(Configs.udpGatewayInfos.get(j).getGatewayID())) {
						Configs.udpGatewayInfos.get(j).setGatewayPW(Configs.localGatewayInfos.get(i).getGatewayPW());
						matchGatewayInfos.add(Configs.udpGatewayInfos.get(j));
					}
				}
			}
			Configs.compareLocalGatewayInfos.clear();
			Configs.compareLocalGatewayInfos.addAll(matchGatewayInfos);

		} else {
			// If either list is empty no gateway is usable, so setDeviceList shows the placeholder
			// entry.
			Configs.compareLocalGatewayInfos.clear();
		}
		
		// system_view must run first because setDeviceList uses spinner_device, which it creates.
		system_view();
		setDeviceList();
	}
	/**
	 * 在后台线程中从服务器获取设备列表
	 */
	public void _getequipment() {
		// Runs the web service call off the calling thread. The result reaches the views only
		// through the MSG2 message.
		new Thread() {
			@Override
			public void run() {
				getequipment();
			};
		}.start();
	}
	private void getequipment() {
		// Sends SearchEquipment with the house key. On a non-null reply whose isOk is true, it
		// replaces Configs.list_equipment and posts MSG2. A null reply or isOk false leaves the
		// list and spinner unchanged.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("houseKey", Configs.houseInfo.getHouseKey());
		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.gateway-service.example/",
					"SearchEquipment", Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
				@Override
				public void callBack(Object obj) {
					if (obj != null) {
						SoapObject soapObj = (SoapObject) obj;
						boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
						soapObj.getPropertyAsString("message");
						
						if (isSuccess) {
							SoapObject soapobj_equipment = (SoapObject) soapObj.getProperty("tag");
							// The list is cleared before parsing, so when getequipmentInfo returns
							// null the list ends up empty rather than stale.
							Configs.list_equipment.clear();
							List<Equipment> equipments = getequipmentInfo(soapobj_equipment);
							if (equipments != null) {
								Configs.list_equipment.addAll(equipments);
							}
							mHander.obtainMessage(MSG2).sendToTarget();
						} 
					}
				}
			});
		}
		/**
		 * 将创建好的界面返回给主界面
		 * @return View    要显示的界面
		 */
	@Override
	public View getView() {
		// Forces the grid to redraw with the adapter's current data each time the screen is shown.
		gv_system.invalidate();
		gv_system.invalidateViews();
		return lloCurLayout;
	}


	/**
	 * 父类型：首次进入时为 904，否则为 900
	 * @return int    父类型
	 */
	@Override
	public int getParentType() {
		return Configs.isfirst ? 904 : 900;
	}

	/**
	 * 自己的类型
	 * @return int    功能类型
	 */
	@Override
	public int getFunctionType() {
		return 921;
	}

	@Override
	public void release() {
		// Clears only when this object is still the registered instance, so releasing an older
		// instance cannot unregister a newer one.
		if (mInstance == this) {
			mInstance = null;
		}
	}

	/**
	 * 回调：刷新设备列表并重新广播搜索设备
	 */
	@Override
	public void callBack(Bundle data) {
		// Shows the prompt for about one second on its own thread, so this method returns at once.
		new Thread() {
			@Override
			public void run() {
				mMain.showPrompt();
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mMain.hidePrompt();
			}
		}.start();
		// Empties the discovered list, then rebuilds the spinner, which also resets the IR flags
		// and sends a new version query.
		Configs.spGatewayInfos.clear();
		setDeviceList();
		// After 300 ms, sends a search packet to port 7800. The target is the address saved under
		// searchAddress in the cfg preferences, with the broadcast address as the default. Replies
		// come back through _onRecord.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(300);
					UDPProtocol udpProtocol = new UDPProtocol();
					UHomeServiceImpl.sendUDPData(mMain.getSharedPreferences("cfg", 0).getString("searchAddress", "255.255.255.255"), 7800, udpProtocol.searchEquipment());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * @return boolean    false，不需要回调
	 */
	@Override
	public boolean hasCallback() {
		return false;
	}

	/**
	 * @return String    功能标题
	 */
	@Override
	public String getTitle() {
		return Main.instance.getResources().getString(R.string.wo_de_wei_zhi_neng);
	}
	
	public void system_view(){
		// The Next button appears only in first-run mode. Pressing it ends that mode and jumps to
		// screen 101.
		lloCurLayout =  (LinearLayout) mMain.inflate(R.layout.system_setting);
		spinner_device = (Spinner) lloCurLayout.findViewById(R.id.spinner_device);
		gv_system = (GridView) lloCurLayout.findViewById(R.id.gv_system_setting);
		next = (Button) lloCurLayout.findViewById(R.id.next);
		if (!Configs.isfirst) {
			next.setVisibility(View.GONE);
		}else{
			next.setVisibility(View.VISIBLE);
		}
		next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Configs.isfirst = false;
				mMain.skipTo(101, null);
			}
		});
	Systemadapter sysadapter = new Systemadapter(mMain);
	gv_system.setAdapter(sysadapter);
	
	// 长按第 7、8 项可编辑自定义遥控名称
	gv_system.setOnItemLongClickListener(new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
	
			final TextView text_sys = (TextView) view.findViewById(R.id.text_sys);
			final EditText text_syss = (EditText) view.findViewById(R.id.text_syss);

			// A new editor listener is attached on each long press and replaces the earlier one.
			text_syss.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
				// On Done, an empty name shows a prompt and returns false, keeping the editor
				// open. Otherwise the name is sent with operate 1 and type 5, using id 5 for
				// position 7 or id 6 for position 8. The gateway's reply is handled in _onRecord.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
						if (position == 7) {
							if (text_syss.getText() == null|| "".equals(text_syss.getText().toString())) {
								mMain.sendHandlerPrompt(R.string.zi_ding_yi_ming_cheng_bu_neng_kong);
								return false;
							}
							irControlSettings(1, 5, 5,text_syss.getText().toString());
						} else if (position == 8) {
							if (text_syss.getText() == null|| "".equals(text_syss.getText().toString())) {
								mMain.sendHandlerPrompt(R.string.zi_ding_yi_ming_cheng_bu_neng_kong);
								return false;
							}
							irControlSettings(1, 6, 5, text_syss.getText().toString());
						}
						// Restores the read-only label only after a valid name has been sent. Any
						// other editor action is still consumed by the final return true.
						InputMethodManager imm = (InputMethodManager) text_syss
								.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
						text_syss.setVisibility(View.GONE);
						text_sys.setVisibility(View.VISIBLE);
						text_syss.setFocusableInTouchMode(false);
						text_syss.setFocusable(false);
						text_syss.requestFocus();
					}
					return true;
				}
			});
			boolean ifClick = false;
			if (position == 7 || position == 8) {
				text_syss.setText(text_sys.getText().toString());
				text_sys.setVisibility(View.GONE);
				text_syss.setVisibility(View.VISIBLE);
				text_syss.setFocusableInTouchMode(true);
				text_syss.setFocusable(true);
				text_syss.requestFocus();
				InputMethodManager imm = (InputMethodManager) text_syss
						.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// Opens the soft keyboard for the EditText that just received focus.
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				ifClick =  true;
			}
			return ifClick;
		}
	});
	
		// Shared rule for the gated entries: with no gateway address a "search gateway and set
		// password" prompt is shown, and with an address but no password alterGateway asks for
		// one. Positions 0, 1 and 2 lead to screens 906, 908 and 905.
		gv_system.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					if (Configs.gAddress != null && !Configs.gAddress.equals("")) {
						if (Configs.gPassword != null && !Configs.gPassword.equals("")) {
							mMain.skipTo(906, null);
						}else{
							alterGateway();
						} 
					}else{
						mMain.sendHandlerPrompt(R.string.qing_xian_sou_suo_wei_wang_guan_bing_she_zhi_mi_ma);
					}
					break;
				case 1:
					if (Configs.gAddress != null && !Configs.gAddress.equals("")) {
						if (Configs.gPassword != null && !Configs.gPassword.equals("")) {
							mMain.skipTo(908, null);
						}else{
							alterGateway();
						} 
					}else{
						mMain.sendHandlerPrompt(R.string.qing_xian_sou_suo_wei_wang_guan_bing_she_zhi_mi_ma);
					}
					break;
				case 2:
					if (Configs.gAddress != null && !Configs.gAddress.equals("")) {
						if (Configs.gPassword != null && !Configs.gPassword.equals("")) {
							mMain.skipTo(905, null);
						}else{
							alterGateway();
						} 
					}else{
						mMain.sendHandlerPrompt(R.string.qing_xian_sou_suo_wei_wang_guan_bing_she_zhi_mi_ma);
					}
					break;
				// If IRpower is 1, the entry goes to 920 whatever the firmware. Otherwise it
				// requires IRstate 1 and goes to 925 on new firmware or 911 on old. If neither
				// flag is 1 the tap does nothing. Example: isNew false, IRpower 0, IRstate 1, with
				// an address and password, leads to 911.
				case 3:
					if (Configs.isNew) {
						if (Configs.IRpower == 1) {
							if (Configs.gAddress != null && !Configs.gAddress.equals("")) {
								if (Configs.gPassword != null && !Configs.gPassword.equals("")) {
									mMain.skipTo(920, null);
								}else{
									alterGateway();
								} 
							}else{
								mMain.sendHandlerPrompt(R.string.qing_xian_sou_suo_wei_wang_guan_bing_she_zhi_mi_ma);
							}
						} else {
							if (Configs.IRstate == 1) {
								if (Configs.gAddress != null && !Configs.gAddress.equals("")) {
									if (Configs.gPassword != null && !Configs.gPassword.equals("")) {
										mMain.skipTo(925, null);
									} else {
										alterGateway();
									}
								} else {
									mMain.sendHandlerPrompt(R.string.qing_xian_sou_suo_wei_wang_guan_bing_she_zhi_mi_ma);
								}
							}
						}
					}else{
						if (Configs.IRpower == 1) {
							if (Configs.gAddress != null && !Configs.gAddress.equals("")) {
								if (Configs.gPassword != null && !Configs.gPassword.equals("")) {
									mMain.skipTo(920, null);
								}else{
									alterGateway();
								} 
							}else{
								mMain.sendHandlerPrompt(R.string.qing_xian_sou_suo_wei_wang_guan_bing_she_zhi_mi_ma);
							}
						} else {
							if (Configs.IRstate == 1) {
								if (Configs.gAddress != null && !Configs.gAddress.equals("")) {
									if (Configs.gPassword != null && !Configs.gPassword.equals("")) {
										mMain.skipTo(911, null);
									} else {
										alterGateway();
									}
								} else {
									mMain.sendHandlerPrompt(R.string.qing_xian_sou_suo_wei_wang_guan_bing_she_zhi_mi_ma);
								}
							}
						}
					}
					break;
				// New firmware checks only the password before going to 924. Old firmware also
				// requires IRstate 1 and an address before going to 912.
				case 4:
					if (Configs.isNew) {
						if (Configs.gPassword != null && !Configs.gPassword.equals("")) {
							mMain.skipTo(924, null);
						}else{
							alterGateway();
						} 
					}else{
						if (Configs.IRstate == 1) {
							if (Configs.gAddress != null && !Configs.gAddress.equals("")) {
								if (Configs.gPassword != null && !Configs.gPassword.equals("")) {
									mMain.skipTo(912, null);
								}else{
									alterGateway();
								} 
							}else{
								mMain.sendHandlerPrompt(R.string.qing_xian_sou_suo_wei_wang_guan_bing_she_zhi_mi_ma);
							}
						}
					}
					break;
				// Positions 5 to 8 act only on new firmware, checking the password alone, and lead
				// to 922, 923, 926 and 927. On old firmware these taps are ignored.
				case 5:
					if (Configs.isNew) {
						if (Configs.gPassword != null && !Configs.gPassword.equals("")) {
							mMain.skipTo(922 , null);
						}else{
							alterGateway();
						}
					}
					break;
				case 6:
					if (Configs.isNew) {
						if (Configs.gPassword != null && !Configs.gPassword.equals("")) {
							mMain.skipTo(923, null);
						}else{
							alterGateway();
						}
					}
					break;
				case 7:
					if (Configs.isNew) {
						if (Configs.gPassword != null && !Configs.gPassword.equals("")) {
							mMain.skipTo(926, null);
						}else{
							alterGateway();
						}
					}
					break;
				case 8:
					if (Configs.isNew) {
						if (Configs.gPassword != null && !Configs.gPassword.equals("")) {
							mMain.skipTo(927, null);
						}else{
							alterGateway();
						}
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 自定义按键名称
	 */
	public void irControlSettings(int operate, int infraredID ,int infraredType ,String infraredName ) {
		// Sends the packet to the selected gateway using its stored password and device id. The
		// outcome arrives as a CMD_ZNBOX_IR_REMOTE_REP reply.
		UDPProtocol udpProtocol = new UDPProtocol();
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.irControlSettings(Configs.gPassword,operate,infraredID,infraredType,infraredName,Configs.devID));
		
	}
	/**
	 * Static entry point for UDP replies. Packets are dropped while no instance is registered.
	 */
	public static void onRecord(ReceiveData recData) {
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}
	
	public void _onRecord(ReceiveData recData) {
		System.out.println("---------------GatewayList-onRecord--------------------");
		String addr = recData.getAddress().getHostAddress();
		byte[] buff = recData.getData();
		// Every reply carries its packet type at offset 8 and its command at offset 12.
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);
		// Device check reply: the name is 16 GBK bytes at offset 36 and the id is 24 bytes at
		// offset 104, both trimmed. The value at offset 16 must be 8, otherwise the packet is
		// ignored. A gateway already contained in spGatewayInfos is not added again and posts no
		// message. Errors such as a short buffer are printed and the packet is skipped.
		if (type == PackType.TP_DEVCHECK.getValue() && cmd == 1) {
			try {
				GatewayInfo info = new GatewayInfo();
				String name = new String(buff, 36, 16, "GBK").trim();
				String devID = new String(buff, 104, 24, "GBK").trim();
				if (ByteConvert.getInt(buff, 16) != 8) {
					return;
				}
				info.setGatewayID(devID);
				info.setGatewayIP(addr);
				info.setGatewayName(name);
				
				if (!Configs.spGatewayInfos.contains(info)) {
					Configs.spGatewayInfos.add(info);
					mHander.obtainMessage(MSG).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (type == PackType.TP_ZNBOX.getValue()) { 
			if (cmd == Gateway.CMD_ZNBOX_VER_REP.getValue()) { 
				// Version reply: IRstate is read at offset 52, IRpower at 60, and the version
				// string from 32 bytes at offset 16.
				Configs.IRstate = ByteConvert.getInt(buff, 52);
				Configs.IRpower = ByteConvert.getInt(buff, 60);
				System.out.println("Configs.IRstate:" + Configs.IRstate);
				System.out.println("Configs.IRpower:" + Configs.IRpower);
				try {
					Ver = new String(buff, 16, 32, "GBK").trim();
					Configs.devVersion = Ver;
					// Only the version names listed here mark old firmware. Any other string,
					// including an unreadable one, leaves isNew true.
					if ("TC-U9WG-B-G10-HW-V10".equals(Ver) || "TC-U9WG-B-V10".equals(Ver) || "TC-U9WG-B-CZ-G10-V10".equals(Ver) || "TC-U9WG-B-HW-V10".equals(Ver)|| "TC-U9WG-B-G10-HW-V11".equals(Ver) || "TC-U9WG-B-V11".equals(Ver) || "TC-U9WG-B-CZ-G10-V11".equals(Ver) || "TC-U9WG-B-HW-V11".equals(Ver) || "TC-U9WG-B-CZ-V11".equals(Ver)) {
						Configs.isNew = false;
					}else{
						Configs.isNew = true;
					} 
					System.out.println("程序版本号:-->" + Ver);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Redraws the grid. New firmware with IRstate 1 also requests the remote list with
				// index 0, whose reply goes to dealirData.
				mHander.obtainMessage(MSG5).sendToTarget();
				if (Configs.IRstate == 1 && Configs.isNew) {
					UDPProtocol udpProtocol = new UDPProtocol();
					UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.irGetControl(Configs.gPassword,Configs.devID,0));
				}
			} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_REMOTE_REP.getValue()) {
				dealirData(buff);
			} else if (cmd == Gateway.CMD_ZNBOX_IR_REMOTE_REP.getValue()) {
				// The result code at offset 16 selects the prompt: 2, 3 or -1 each have their own,
				// and other codes show none. MSG is then posted, which rebuilds the spinner,
				// resets the IR flags and queries the version again.
				int state = ByteConvert.getInt(buff, 16);
				switch (state) {
				case 2:
					mMain.sendHandlerPrompt(R.string.xiu_gai_cheng_gong);
					break;
				case 3:
					mMain.sendHandlerPrompt(R.string.xiu_gai_shi_bai);
					break;
				case -1:
					mMain.sendHandlerPrompt(R.string.mi_ma_cuo_wu);
					break;
				default:
					break;
				}
				mHander.obtainMessage(MSG).sendToTarget();
			}
		}
	}
	/**
	 *  获取自定义的遥控名称
	 */
	private synchronized void dealirData(byte[] receiveData) {
		System.out.println("收到红外遥控器回包");
		int remoteCnt = ByteConvert.getInt(receiveData, 16);
		if (remoteCnt > 0) {
			int maxCnt = Math.min(remoteCnt, Systemadapter.names4.length - 3);
			for (int i = 4; i < maxCnt; i++) {
				if (i * 28 + 28 + 16 > receiveData.length) {
					break;
				}
				try {
					System.out.println(new String(receiveData, i * 28 + 28, 16,"GBK").trim());
					Systemadapter.names4[i +3] = new String(receiveData, i * 28 + 28, 16,"GBK").trim();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mHander.obtainMessage(MSG5).sendToTarget();
		}

	}
	/**
	 * Calls the default dispatch first, then acts on what. MSG and MSG2 rebuild the spinner and
	 * MSG5 redraws the grid. Other codes are ignored.
	 */
	private class mHander extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) { 
			case MSG:
				setDeviceList();
				break;
			case MSG2: 
				setDeviceList();
				break;
			case MSG5: 
				gv_system.invalidate();
				gv_system.invalidateViews();
				break;
			default:
				break;
			}
		}
	}
	//输入网关密码
	public static void alterGateway() {
		// The dialog cannot be dismissed by the back key and closes only through its two buttons.
		// Its title is built from the gateway name in Configs.gName.
		dialog = new Dialog(mMain, R.style.MyDialog);
		dialog.setCancelable(false);
		View view = View.inflate(mMain, R.layout.password, null);
		final EditText edtPassword = (EditText) view
				.findViewById(R.id.edtpassword);
		Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		TextView txttitle = (TextView) view.findViewById(R.id.txttitle);
		
		txttitle.setText(Main.instance.getResources().getString(R.string.she_zhi_mi_ma_)+Configs.gName+")");
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty entry becomes Configs.gPassword and closes the dialog. An empty
				// entry shows a prompt and keeps the dialog open.
				if (edtPassword.getText().toString() != null
						&& !edtPassword.getText().toString().equals("")) {
					Configs.gPassword = edtPassword.getText().toString();
					dialog.cancel();
					return;
				}else{
					mMain.sendHandlerPrompt(R.string.mi_ma_bu_neng_wei_kong);
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	/**
	 * 解析服务器返回的“设备表”的数据
	 * @param quipmentInfos
	 * @return 设备列表，无数据时为 null
	 */
	public List<Equipment> getequipmentInfo(SoapObject quipmentInfos) {
		// Wraps each child property in an Equipment. A child that fails to cast or construct is
		// printed and skipped. It returns null when the input is null or has no children, so
		// callers must check for null, as getequipment does.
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
	private void setDeviceList() {
		// The IR flags describe whichever gateway ends up selected, so they are reset here and
		// refilled by the reply to the version query below.
		Configs.isNew = false;
		Configs.IRstate = 0;
		Configs.IRpower = 0;
		final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(mMain, android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final List<String> deviceID = new ArrayList<String>();
		String[] m = new String[] {mMain.getResources().getString(R.string.zan_wu_she_bei)};
		final List<String> ip = new ArrayList<String>();
		final List<String> pwd = new ArrayList<String>();
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mMain, android.R.layout.simple_spinner_item, m);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// With no usable gateway the spinner shows a single placeholder, and the device id and
		// address are emptied.
		if (Configs.compareLocalGatewayInfos == null || Configs.compareLocalGatewayInfos.size() == 0) {
			spinner_device.setAdapter(adapter2);
			Configs.devID = "";
			Configs.gAddress = "";
		}else {
			for (GatewayInfo gatewayInfo : Configs.compareLocalGatewayInfos) {
					adapter1.add(gatewayInfo.getGatewayName());
					deviceID.add(gatewayInfo.getGatewayID());
					ip.add(gatewayInfo.getGatewayIP());
					pwd.add(gatewayInfo.getGatewayPW());
			}
			boolean isID = false;
			if (deviceID.size() == 0) {
				spinner_device.setAdapter(adapter2);
				Configs.devID = "";
				Configs.gAddress = "";
			}else{
			// The first entry is selected by default, then replaced by any entry whose id equals
			// Configs.devID. The last match wins when ids repeat. Example: ids A and B with devID
			// B select position 1 and take ip[1] and pwd[1].
			spinner_device.setAdapter(adapter1);
			spinner_device.setSelection(0); // 默认选择第一个
			Configs.gName = adapter1.getItem(0);
			Configs.gAddress = ip.get(0);
			Configs.gPassword = pwd.get(0);
			for (int i = 0; i < deviceID.size(); i++) {
				if (Configs.devID.equals(deviceID.get(i))) {
					spinner_device.setSelection(i); // 选中当前设备
					Configs.gName = adapter1.getItem(i);
					Configs.gAddress = ip.get(i);
					Configs.gPassword = pwd.get(i);
					isID = true;
				}
			}
			// When the stored id matches no entry, the first gateway's id becomes the current one,
			// so devID agrees with the default selection.
			if (!isID) {
				Configs.devID = deviceID.get(0);
			}
				UDPProtocol udpProtocol = new UDPProtocol();
				UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getVer(Configs.devID));
			// When the user picks a gateway, its data is copied into Configs, the IR flags are
			// reset and a new version query is sent.
			spinner_device.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							System.out.println("SystemSetting2-->Configs.devID:-->" + deviceID.get(position));
							Configs.devID = deviceID.get(position);
							Configs.gName = adapter1.getItem(position);
							Configs.gAddress = ip.get(position);
							Configs.gPassword = pwd.get(position);
							Configs.isNew = false;
							Configs.IRstate = 0;
							Configs.IRpower = 0;
							UDPProtocol udpProtocol = new UDPProtocol();
							UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getVer(Configs.devID));
						
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		}
		}
	}
	public void getGatewaylistSP() {
		// Reads a Base64 string stored under gatewaylistKEY in the gatewaylist preferences and
		// deserializes it as a List of GatewayInfo into Configs.localGatewayInfos. If the stream
		// header cannot be read, the previous list is kept. A failure inside readObject happens
		// after the list was cleared, so the list is left empty.
		SharedPreferences sp = mMain.getSharedPreferences("gatewaylist", 0);
		String productBase64 = sp.getString("gatewaylistKEY", "");
		if(productBase64 !=null ){
			byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			ObjectInputStream bis;
			try {
				bis = new ObjectInputStream(bais);
				try {
					Configs.localGatewayInfos.clear();
					Configs.localGatewayInfos = (List<GatewayInfo>) bis.readObject();
					if(Configs.localGatewayInfos!= null){
						System.out.println("getGatewaylistSP---->localGatewayInfos--->size:" +Configs.localGatewayInfos.size());
						for (GatewayInfo gatewayInfo : Configs.localGatewayInfos) {
							System.out.println("getGatewaylistSP---->localGatewayInfos--->id:" +gatewayInfo.getGatewayID());
							System.out.println("getGatewaylistSP---->localGatewayInfos--->ip:" +gatewayInfo.getGatewayIP());
							System.out.println("getGatewaylistSP---->localGatewayInfos--->name:" +gatewayInfo.getGatewayName());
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
}
