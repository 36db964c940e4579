/*
 * Shows the details of one saved piece of equipment and lets the user delete it, open its edit
 * screen, or rename it and change its gateway password. The constructor builds the screen, finds
 * the gateway address and wires the buttons. Deleting and saving go through SOAP web-service
 * calls. Renaming and password changes send UDP packets to the gateway. Gateway replies come back
 * through the static onRecord, are parsed on the receiving thread, and are posted to MyHandler so
 * the follow-up work runs on the handler's thread. Fields such as _name, gPassword_old, _gPassword
 * and isAlter hold the state of an unfinished change between sending a request and getting its
 * reply.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;
import com.brirolor.ws.WSHelper;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class SheBeiDetail implements IFunction{
	/**
	 * Posted by _onRecord with the status word of a rename reply, boxed as msg.obj.
	 */
	private static final int MSG = 20;
	/**
	 * Posted by _onRecord with the result word of a remote-config reply in arg1; handled only
	 * while isAlter is true.
	 */
	private static final int MSG_ALTER = 30;
	private static final int MSG5 = 50;
	/**
	 * Set by every constructor call, so onRecord always sends packets to the most recently built
	 * screen.
	 */
	private static  SheBeiDetail mInstance;
	/**
	 * Sent after a successful delete and after a successful update; both lead back to screen 106.
	 */
	private static final int MSG_DELETEEQUIPMENT = 10;
	private View lloCurLayout;
	/**
	 * Created in the constructor; a no-argument Handler binds to the constructing thread's Looper.
	 */
	private Handler mHandler;
	
	private Button remove_shebei;
	private TextView tv_shebeiname;
	private TextView tv_shebei_IP;
	private TextView port1;
	private TextView port2;
	private TextView tv_devid;
	private TextView tv_shebeipwd;
	private TextView tv_shebei_type;
	private TextView txt_devid;
	private TextView txt_shebei_IP;
	private TextView txt_port1;
	private ImageView img_she_bei_xiu_gai;
	private Main mMain;
	private Button alterpwd;
	private Button altername;
	private Dialog dialog;

	private Equipment mEquipment;
	private LinearLayout ll_port2;
	private LinearLayout ll_shebei_IP;
	private LinearLayout ll_port1;
	
	/**
	 * New name typed in the rename dialog, kept until the gateway confirms the rename with status
	 * 0.
	 */
	private String _name = "";
	private String mAddress = "";
	private String Ver = "";
	private int wifi_fw = 0;
	private int IRstate = 0;
	private String gName = "";
	private int state = 0;
	private int wifi = 0;
	private int result = 0;
	/**
	 * Old and new gateway passwords from the password dialog, kept so that a failed server update
	 * can send the reverse change to the gateway.
	 */
	private String gPassword_old = "";
	private String _gPassword = "";
	/**
	 * Cleared when the server update fails, so later remote-config replies are ignored until the
	 * next password attempt sets it again.
	 */
	private boolean isAlter = true;
	private TextView tv_chajian_type;
	
	public SheBeiDetail(Main main, Equipment equipment){
		mMain = main;
		mInstance = this;
		mHandler = new MyHandler();
		mEquipment = equipment;
		 // Looks up the gateway address whose ID matches this equipment's name; if several match,
		 // the last one wins, and if none match, mAddress stays empty.
		 for (int i = 0; i < Configs.spGatewayInfos.size(); i++) {
				if (Configs.spGatewayInfos.get(i).getGatewayID().equals(mEquipment.getEquipmentName())) {
					mAddress = Configs.spGatewayInfos.get(i).getGatewayIP();
				}
			}
		// Must run after mHandler and mAddress are set, because the listeners it installs read
		// both.
		equipment_detail(mEquipment);
	}
	
	@Override
	public View getView() {		
		return lloCurLayout;
	}

	@Override
	public int getParentType() {
		return 106;
	}
	
	@Override
	public int getFunctionType() {
		return 108;
	}

	@Override
	public void release() {		
		
	}

	@Override
	public void callBack(Bundle data) {
		// Redraws from the stored mEquipment and ignores the bundle, so edits are shown only if
		// they changed that same object.
		initData(mEquipment);
	}

	@Override
	public boolean hasCallback() {
		return false;
	}

	@Override
	public String getTitle() {
		
		return mMain.getString(R.string.she_bei_xiang_qing);
	}
	
	public void equipment_detail(Equipment equipment){
		
		// initSource must run first: it inflates a new layout and fills every view field that
		// initData and listener use.
		initSource();
		initData(equipment);
		
		listener(equipment);
		
	}

	private void listener(final Equipment equipment) {
		remove_shebei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder alter = new AlertDialog.Builder(mMain);
				alter.setTitle(R.string.ti_shi);
				alter.setMessage(R.string.shi_fou_shan_chu_she_bei);
				alter.setPositiveButton(mMain.getResources().getString(R.string.que_ding), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes the equipment from the current house by its ID; only a SOAP
						// reply whose isOk parses as true counts as success.
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("houseKey", Configs.houseInfo.getHouseKey());
						params.put("equipmentID", equipment.getEquipmentID());
						final WSHelper.WSParams ps = new WSHelper.WSParams("http://www.homeservice.example/", "DeleteEquipment", Configs.wsUrl, params);
						WSHelper.callWS(ps, new WSHelper.WSCallBack() {
							@Override
							public void callBack(Object obj) {
								if (obj != null) {
									SoapObject soapObj = (SoapObject) obj;
									boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
									String msg = soapObj.getPropertyAsString("message");
									if (isSuccess) {
										mMain.sendHandlerPrompt(R.string.shan_chu_cheng_gong);
										// Navigation is posted to mHandler, not done here, so it
										// runs on the handler's thread whatever thread the
										// web-service callback uses.
										mHandler.obtainMessage(MSG_DELETEEQUIPMENT).sendToTarget();
									} else {
										// On a false isOk the server's own message text is shown
										// instead of a fixed string.
										mMain.sendHandlerPrompt(msg);
									}
								} else {
									mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
								}
							}
						});					
					}
				});
				alter.setNegativeButton(mMain.getResources().getString(R.string.qu_xiao), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alter.create().show();
			}
		});
		
		// Open the equipment edit screen
		img_she_bei_xiu_gai.setOnClickListener(new View.OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putSerializable("equipment", equipment);
				// Hands the whole equipment object to screen 109 as a Serializable extra.
				mMain.openFunction(109, data);
		   }

		});
		
		alterpwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both buttons pass the gateway address found in the constructor; if no gateway
				// matched, the address is empty.
				alterGateway(mEquipment.getEquipmentTerminal(), mAddress, mEquipment.getEquipmentName());
				
			}
		});
		
		altername.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				altername(mEquipment.getEquipmentTerminal(), mAddress, mEquipment.getEquipmentName());				
			}
		});
		
	}
	
	private void initData(final Equipment equipment){
		
		tv_shebeiname.setText(equipment.getEquipmentTerminal());
		
		tv_shebei_IP.setText(equipment.getEquipmentIP());
		// Any exception from these two setText calls is swallowed, which leaves the port fields as
		// they were.
		try {
			port1.setText(equipment.getEquipmentPort());
			port2.setText(equipment.getEquipmentPort1());
		} catch (Exception e) {
		}
		tv_devid.setText(equipment.getEquipmentName());
		
		tv_shebeipwd.setText(equipment.getEquipmentPWD());
		String type = "";
		// The type ID picks the labels and which rows are shown; an ID outside 0 to 4 leaves the
		// type text empty and the labels as inflated.
		switch (equipment.getEquipmentTypeID()) {
		case 0:
			txt_devid.setText(Main.instance.getResources().getString(R.string.she_bei_ji_sheng_hao_));
			ll_port2.setVisibility(View.VISIBLE);
			txt_port1.setText(Main.instance.getResources().getString(R.string.tong_xun_duan_kou1_));
			type = mMain.getResources().getString(R.string.she_bei_A);
			break;
		case 1:
			txt_devid.setText(Main.instance.getResources().getString(R.string.she_bei_yong_hu_ming_));
			ll_port2.setVisibility(View.GONE);
			txt_port1.setText(Main.instance.getResources().getString(R.string.tong_xun_duan_kou));
			type = mMain.getResources().getString(R.string.shi_ping_jian_kong_she_bei);
			break;
		case 2:
			txt_devid.setText(Main.instance.getResources().getString(R.string.she_bei_ji_sheng_hao_));
			ll_port2.setVisibility(View.VISIBLE);
			txt_port1.setText(Main.instance.getResources().getString(R.string.tong_xun_duan_kou1_));
			type = mMain.getResources().getString(R.string.she_bei_B);
			break;
		case 3:
			txt_devid.setText(Main.instance.getResources().getString(R.string.she_bei_ji_sheng_hao_));
			ll_port2.setVisibility(View.VISIBLE);
			txt_port1.setText(Main.instance.getResources().getString(R.string.tong_xun_duan_kou1_));
			type = mMain.getResources().getString(R.string.she_bei_C);
			break;
		case 4:
			txt_devid.setText(Main.instance.getResources().getString(R.string.she_bei_ji_sheng_hao_));
			ll_port2.setVisibility(View.VISIBLE);
			txt_port1.setText(Main.instance.getResources().getString(R.string.tong_xun_duan_kou1_));
			type = mMain.getResources().getString(R.string.wang_guang);
			// Type 4 hides the edit, password and rename controls, so none of the change flows can
			// start for it.
			img_she_bei_xiu_gai.setVisibility(View.GONE);
			alterpwd.setVisibility(View.GONE);
			altername.setVisibility(View.GONE);
			break;
		}
		tv_shebei_type.setText(type);
		/** Plugin type derived from the equipment identify */
		String type2 = "";
		// getEquipmentIdentify must not be null, since equals is called on it; an identify value
		// not listed here leaves the plugin type blank.
		if (equipment.getEquipmentIdentify().equals("000000-A")) {
			type2 = mMain.getResources().getString(R.string.U9TCP);
		} else if(equipment.getEquipmentIdentify().equals("000000-B")){
			type2 = mMain.getResources().getString(R.string.U9UDP);
		}else if(equipment.getEquipmentIdentify().equals("32")){
			type2 = mMain.getResources().getString(R.string.H3);
		}else if (equipment.getEquipmentIdentify().equals("99")) {
			type2 = mMain.getResources().getString(R.string.F);
		}else if(equipment.getEquipmentIdentify().equals("33")){
			
			// Identify "33" overrides the type label chosen by the switch above.
			tv_shebei_type.setText(mMain.getResources().getString(R.string.shi_ping_jian_kong_she_bei));
			type2 = mMain.getResources().getString(R.string.onvif);
			
		}else if(equipment.getEquipmentIdentify().equals("34")){
			
			// Identify "34" hides the IP and both port rows and relabels the ID field, whatever
			// the type ID chose.
			txt_devid.setText("UID：");
			ll_port2.setVisibility(View.GONE);
			ll_port1.setVisibility(View.GONE);
			ll_shebei_IP.setVisibility(View.GONE);
			txt_shebei_IP.setText("UID:");
			tv_shebei_type.setText(mMain.getResources().getString(R.string.shi_ping_jian_kong_she_bei));
			type2 = "H3(P2P)";
			
		}
		tv_chajian_type.setText(type2);
		
	}
	
	private void initSource(){
		
		// Each call inflates a fresh layout and replaces lloCurLayout, so views from an earlier
		// call are no longer filled.
		lloCurLayout = mMain.inflate(R.layout.she_bei_detail);
		
		tv_shebeiname = (TextView)lloCurLayout.findViewById(R.id.tv_shebeiname);
		
		tv_chajian_type = (TextView)lloCurLayout.findViewById(R.id.tv_chajian_type);
	
		tv_shebei_IP = (TextView)lloCurLayout.findViewById(R.id.tv_shebei_IP);
		
		port1 = (TextView)lloCurLayout.findViewById(R.id.port1);
		port2 = (TextView)lloCurLayout.findViewById(R.id.port2);
		
		tv_devid = (TextView)lloCurLayout.findViewById(R.id.tv_devid);
		
		tv_shebeipwd = (TextView) lloCurLayout.findViewById(R.id.tv_shebeipwd);
		
		tv_shebei_type = (TextView)lloCurLayout.findViewById(R.id.tv_shebei_type);
		
		remove_shebei = (Button)lloCurLayout.findViewById(R.id.remove_shebei);
		
		img_she_bei_xiu_gai = (ImageView)lloCurLayout.findViewById(R.id.img_xiu_gai);
		txt_devid = (TextView)lloCurLayout.findViewById(R.id.txt_devid);
		txt_port1 = (TextView)lloCurLayout.findViewById(R.id.txt_port1);
		
		ll_port2 = (LinearLayout)lloCurLayout.findViewById(R.id.ll_port2);
		
		ll_shebei_IP = (LinearLayout)lloCurLayout.findViewById(R.id.ll_shebei_IP);
		ll_port1 = (LinearLayout)lloCurLayout.findViewById(R.id.ll_port1);
		txt_shebei_IP = (TextView)lloCurLayout.findViewById(R.id.txt_shebei_IP);
		
		alterpwd = (Button)lloCurLayout.findViewById(R.id.alterpwd);
		altername = (Button)lloCurLayout.findViewById(R.id.altername);
		
	}
	
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DELETEEQUIPMENT:
				// Reached after either a delete or a successful update; both return to screen 106.
				mMain.skipTo(106, null);
				break;

			case MSG:
				// The status comes from the rename reply; 0 means the gateway accepted the new
				// name.
				int state = (Integer) msg.obj;
				switch (state) {
				case 0:
					// Clearing the pending password first means a failed server update in this
					// rename flow will not try to roll back a password.
					gPassword_old = "";
					_gPassword = "";
					// Stores the rename on the server with the name from _name and the current
					// password.
					alterGatewayInfo(_name, mEquipment.getEquipmentName(), mEquipment.getEquipmentPWD());
					mMain.sendHandlerPrompt(R.string.xiu_gai_cheng_gong);
					break;
				case -1:
					mMain.sendHandlerPrompt(R.string.yuan_cheng_mi_ma_cuo_wu);
					break;
				case 1:
					mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
					break;
				default:
					break;
				}
				break;
			case MSG_ALTER:
				if(isAlter){
					// arg1 is the remote-config result: 0 gives the wrong-password prompt, 1 saves
					// the new password on the server, 2 gives the failure prompt, and anything
					// else is ignored.
					if (msg.arg1 == 0) {
						mMain.sendHandlerPrompt(R.string.yuan_cheng_mi_ma_cuo_wu);
					} else if (msg.arg1 == 1) {
						// For example, old "abcd" and new "wxyz": a result of 1 saves "wxyz" here;
						// if the server then fails, alterGatewayInfo sends the change from "wxyz"
						// back to "abcd".
						alterGatewayInfo(mEquipment.getEquipmentTerminal(), mEquipment.getEquipmentName(), _gPassword);
						
					} else if(msg.arg1 == 2){
						mMain.sendHandlerPrompt(R.string.xiu_gai_shi_bai);
					}
				}
				break;
		}
	 }
  }
	
	 private void altername(final String name, final String ip, final String devID) {
	        dialog = new Dialog(mMain, R.style.MyDialog);
	        // The dialog can only be closed with its own buttons.
	        dialog.setCancelable(false);
	        View view = View.inflate(mMain, R.layout.alter_gatewayname, null);
	        final EditText edtgName = (EditText) view.findViewById(R.id.edtgName);
	        final EditText text = (EditText)view.findViewById(R.id.edtgPwd);
	        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
	        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
	        final UDPProtocol udpProtocol = new UDPProtocol();
	        edtgName.setText(name);
	        btnConfirm.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Runs on a new thread so the UDP send stays off the UI thread.
	                new Thread() {
	                    @Override
	                    public void run() {
	                        String name = edtgName.getText().toString();
	                        // An empty name only shows a prompt and leaves the dialog open.
	                        if (name.equals("")) {
	                        	mMain.sendHandlerPrompt(R.string.ming_chen_bu_neng_wei_kong);
	                        } else {
	                            _name = name;
	                            // Sends the current stored password, the new name and the device
	                            // ID; the reply comes back through onRecord as a rename reply.
	                            UHomeServiceImpl.sendUDPData(ip, Configs.gPort, udpProtocol.alterGName(mEquipment.getEquipmentPWD(), name,devID));
	                            dialog.cancel();
	                        }
	                    }
	                }.start();
	            }
	        });

	        btnCancel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                dialog.cancel();
	            }
	        });
	        dialog.setContentView(view);
	        dialog.show();
	    }
		/**
		 * Static entry point for received packets; a packet is dropped if no screen has been
		 * built.
		 */
		public static void onRecord(ReceiveData recData) {
			if (mInstance != null) {
					mInstance._onRecord(recData);
			}
		}
		public void _onRecord(ReceiveData recData) {
				System.out.println("------------GatewayAdapter-onRecord--------------------");
				int type, cmd;
				byte[] buff = recData.getData();
				// Reads the packet type at byte offset 8 and the command at offset 12; the status
				// or result words sit further in.
				type = ByteConvert.getInt(buff, 8);
				cmd = ByteConvert.getInt(buff, 12);
				if (type == PackType.TP_ZNBOX.getValue()) {
					System.out.println("--cmd---"+cmd);
					System.out.println("Gateway.CMD_ZNBOX_NAME_REP.getValue()-----  "+Gateway.CMD_ZNBOX_NAME_REP.getValue());
					if (cmd == Gateway.CMD_ZNBOX_NAME_REP.getValue()) {
						System.out.println("Gateway.CMD_ZNBOX_NAME_REP.getValue()");
						int status  =ByteConvert.getInt(buff, 16);
						System.out.println(status);
						// Status is the int at offset 16 and is sent to MyHandler as msg.obj.
						mHandler.obtainMessage(MSG, status).sendToTarget();
					}
					if (cmd == Gateway.CMD_ZNBOX_DEF_PASSWORD_REP.getValue()) {
						// These replies only update fields; nothing is posted to the handler.
						state = ByteConvert.getInt(buff, 16);
						System.out.println("-----------state--------------  " + state);
						
					}
					if (cmd == Gateway.CMD_ZNBOX_ROUTER_REP.getValue()) {
						wifi = ByteConvert.getInt(buff, 16);
						System.out.println("-----------wifi--------------  " + wifi);
					}
					if (cmd == Gateway.CMD_ZNBOX_VER_REP.getValue()) {
						IRstate = ByteConvert.getInt(buff,52);
						System.out.println("Configs.IRstate:" + Configs.IRstate);
						try {
							// The version text is bytes 16 to 47 decoded as GBK and trimmed; the
							// ints at 48 and 52 follow it.
							Ver = new String(buff, 16, 32, "GBK").trim();
							wifi_fw = ByteConvert.getInt(buff, 48);
						} catch (Exception e) {
							e.printStackTrace();
						}
						mHandler.obtainMessage(MSG5).sendToTarget();
					}
				}
				if (type == PackType.TP_ROMOTECONFIG.getValue()) {
					// A remote-config reply carries its result at offset 20, not 16, and passes it
					// as arg1.
					result = ByteConvert.getInt(buff, 20);
					System.out.println("-----------result--------------  "+result);
					mHandler.obtainMessage(MSG_ALTER, result, 0).sendToTarget();
				}
		}
		private void alterGatewayInfo(final String name, final String devID, final String pwd) {
			// The prompt shown here is hidden in every branch of the callback below.
			mMain.showPrompt();
			final UDPProtocol udpProtocol = new UDPProtocol();
			// Builds the update as a single-quoted JSON-like text with string fields passed
			// through InsertSheBei.escapeJson; EQ_Type is put in as a bare number.
			String json = "{'EQ_Start':true,'EQ_DevPlugID':'" + InsertSheBei.escapeJson(mEquipment.getEquipmentIdentify()) + "','EQ_Name':'" + InsertSheBei.escapeJson(name)
					+ "','EQ_DDNS':'" + InsertSheBei.escapeJson(mEquipment.getEquipmentIP()) + "','EQ_Port1':'" + InsertSheBei.escapeJson(mEquipment.getEquipmentPort()) + "','EQ_Port2':'" + InsertSheBei.escapeJson(mEquipment.getEquipmentPort1()) + "','EQ_Num':'" + devID
					+ "','EQ_PWD':'" + InsertSheBei.escapeJson(pwd)+"','EQ_Type':"+mEquipment.getEquipmentTypeID()+",'EQ_AutoID':'"+mEquipment.getEquipmentID()+"'}";
					Map<String, Object> params = new HashMap<String, Object>();
		         	params.put("houseKey", Configs.houseInfo.getHouseKey());
		         	params.put("eqJSON", json);
		         	final WSHelper.WSParams ps = new WSHelper.WSParams("http://www.homeservice.example/", "UpdateEquipment", Configs.wsUrl, params);
		         	WSHelper.callWS(ps, new WSHelper.WSCallBack() {
		 				@Override
		 				public void callBack(Object obj) {
		 					if(obj != null){    
		 						SoapObject soapObj = (SoapObject) obj;
		 						 boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
		 						 String msg = soapObj.getPropertyAsString("message");
		 						 if(isSuccess){
		 							 System.out.println("是否修改成功："+msg);
		 							 mMain.sendHandlerPrompt(R.string.xiu_gai_cheng_gong);
		 							 // A successful update reuses the delete message, so the
		 							 // screen goes back to 106.
		 							 mHandler.obtainMessage(MSG_DELETEEQUIPMENT).sendToTarget();
		 						 }else{
		 							 // On failure isAlter is cleared, and if a new password is
		 							 // pending, the gateway is asked to change it from the new
		 							 // password back to the old one.
		 							 isAlter = false;
		 							 mMain.sendHandlerPrompt(R.string.xiu_gai_shi_bai);
		 							 // Roll the gateway password back after a failed update
		 							 if (!_gPassword.equals(""))
		 								 UHomeServiceImpl.sendUDPData(mAddress, Configs.gPort, udpProtocol.alterPassword(_gPassword, gPassword_old, mEquipment.getEquipmentName(), Configs.gPort));
										
		 						 }
		 					}else{
		 						// A null reply, such as when the call fails, is treated the same
		 						// as a false isOk, including the password rollback.
		 						isAlter = false;
		 						mMain.sendHandlerPrompt(R.string.xiu_gai_shi_bai);
		 						if (!_gPassword.equals(""))
		 							UHomeServiceImpl.sendUDPData(mAddress, Configs.gPort, udpProtocol.alterPassword(_gPassword, gPassword_old, mEquipment.getEquipmentName(), Configs.gPort));
		 					
		 					}
		 					mMain.hidePrompt();
		 				}
		 			});
		    }
		public void alterGateway(final String name, final String ip, final String id) {
			        dialog = new Dialog(mMain, R.style.MyDialog);
			        dialog.setCancelable(false);
			        View view = View.inflate(mMain, R.layout.setting_password, null);
			        final EditText edtPassword = (EditText) view.findViewById(R.id.edtPassword);
			        final EditText edtPassword1 = (EditText) view.findViewById(R.id.edtPassword1);
			        final EditText edtPassword2 = (EditText) view.findViewById(R.id.edtPassword2);
			        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
			        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
			        final UDPProtocol udpProtocol = new UDPProtocol();
			        // Sends a password-reminder request as soon as the dialog opens, before the
			        // user confirms anything.
			        UHomeServiceImpl.sendUDPData(ip, Configs.gPort, udpProtocol.passwordReminder());
			        btnConfirm.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			                String password1 = edtPassword1.getText().toString();
			                String password2 = edtPassword2.getText().toString();
			                String password = edtPassword.getText().toString();
			                // All three fields must be filled, the two new entries must match, and
			                // the new password must not equal the literal "1234"; each failed rule
			                // only shows a prompt.
			                if (password1.equals("") || password2.equals("") || password.equals("")) {
			                	mMain.sendHandlerPrompt(R.string.qing_shu_ru_mi_ma);
			                } else {
			                    if (password1.equals(password2)) {
			                        if (password1.equals("1234")) {
			                        	mMain.sendHandlerPrompt(R.string.mi_ma_bu_neng_wei_chu_shi_mi_ma);
			                        } else {
			                            // The old and new values are kept for handling the reply
			                            // and for a possible rollback, and isAlter is set so that
			                            // reply is handled.
			                            gPassword_old = password;
			                            _gPassword = password1;
			                            isAlter = true;
			                            // The gateway's reply arrives through onRecord as a
			                            // remote-config packet and is handled as MSG_ALTER.
			                            UHomeServiceImpl.sendUDPData(ip, Configs.gPort, udpProtocol.alterPassword(password, password1, id, Configs.gPort));
			                            dialog.cancel();
			                        }
			                    } else {
			                    	mMain.sendHandlerPrompt(R.string.xin_mi_ma_bi_xu_yi_zhi);
			                    }
			                }
			            }
			        });

			        btnCancel.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			                dialog.cancel();
			            }
			        });
			        dialog.setContentView(view);
			        dialog.show();
			    }

}
