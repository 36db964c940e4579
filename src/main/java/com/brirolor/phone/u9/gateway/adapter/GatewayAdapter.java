/*
 * Lists gateways and lets the user rename one, change its password, add it as an equipment record
 * on a web service, or push a firmware file to it. Requests go out as UDP packets through
 * UHomeServiceImpl.sendUDPData. Replies come back through the static onRecord, which reads fixed
 * offsets, stores the results in fields and posts a message to MyHandler. MyHandler then runs the
 * follow-up on the handler's thread: updating the row, calling the InsertEquipment or
 * UpdateEquipment service, refreshing the shared equipment lists in Configs, or restarting an
 * interrupted upgrade. The dialog methods and the reply handling share state: the current dialog,
 * the mName/mDevID/mPassword triple, addState, the update flag and the lost-chunk counters.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.brirolor.phone.u9.gateway.entity.GatewayInfo;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.functions.GatewayList;
import com.brirolor.phone.u9.gateway.ui.functions.InsertSheBei;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;
import com.brirolor.protocol.util.FileUtils;
import com.brirolor.util.Tools;
import com.brirolor.ws.WSHelper;
import com.brirolor.ws.WSHelper.WSCallBack;
import com.brirolor.ws.WSHelper.WSParams;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.ksoap2.serialization.SoapObject;

public class GatewayAdapter extends BaseAdapter{

	/**
	 * Message codes for MyHandler; each reply or upgrade event posts one of these and the
	 * handler's switch picks the follow-up.
	 */
	private final static int MSG = 10;
	private static final int MSG_ALTER = 20;
	private static final int MSG3 = 30;
	private static final int MSG4 = 40;
	private static final int MSG5 = 50;
	private static final int MSG_CONUPGRADE = 60;//继续升级
	private static final int MSG_FINISH = 70;//升级完成
	private static final int MSG_FAIL = 80;//升级失败

	private Main mMain;
	private List<GatewayInfo> infos;
	/**
	 * Set by the constructor and read by the static onRecord, so only the most recently built
	 * adapter receives gateway replies.
	 */
	private static GatewayAdapter mInstance;

	/**
	 * Captured by the rename dialog and button, and used when a name reply with status 0 arrives
	 * while addState is 1.
	 */
	private String _name;
	private int _position;
	private String gPassword = "";
	/**
	 * Ver and wifi_fw are filled from the version reply and shown in the password dialog; IRstate
	 * comes from the same reply.
	 */
	private String Ver = "";
	private int wifi_fw = 0;
	private int IRstate =0 ;
	
	/**
	 * Static reply values that start at 5, which matches none of the codes the handler compares
	 * against (0, 1 and 2).
	 */
	private static int state = 5;
	private static int result = 5;
	private static int wifi = 5;
	private Handler mHander;
	private String gName = "";
	private String gPassword_old = "";
	private String _gPassword = "";
	/**
	 * One field shared by every dialog this class opens; each new dialog replaces it, and a name
	 * reply with status 0 cancels whichever is current.
	 */
	private Dialog dialog; 
	private String mName = "";
	private String mDevID = "";
	private String mPassword = "";
	private String mAddress = "";
	/**
	 * Starts true and is set false only after a failed UpdateEquipment call; from then on
	 * MSG_ALTER replies are ignored for this adapter.
	 */
	private boolean isAlter = true;//是否在修改状态
	private int addState = 0;//0为可添加，1为修改状态,2为添加
	private boolean isAdd = false;//是否在添加状态
	private SharedPreferences sp;
	/**
	 * The download goes to "infraredVersion/" as a relative path, while fwFile is built from this
	 * absolute prefix, so the two folder names must stay in step.
	 */
	private String filePath = Environment.getExternalStorageDirectory().getPath() + "/infraredVersion/";
	private String fwFile;//升级中的固件文件
	private String uploadPath= "http://firmware.example:8100/";
	private String uploadName12= "TC-U9WG-B-G10-HW.bin";
	private String uploadName13= "TC-U9WG-B-CZ-G10.bin";
	/**
	 * Set true by onRecord when a firmware chunk reply arrives and cleared by the sending loop
	 * after each chunk; it is the only signal between the reply path and the upgrade task.
	 */
	private boolean update = false;
	private ProgressBarAsyncTask asyncTask;
	/**
	 * Compared with the first 12 characters of each gateway ID to decide which buttons a row
	 * shows.
	 */
	private String devCode = "111111111111";
	/**
	 * lossPackage is the chunk index an upgrade resumes from; lossPackageNum counts timeouts since
	 * the last chunk reply, and the upgrade is abandoned when it reaches 3.
	 */
	private int lossPackage = 0;
	private int lossPackageNum = 0;
	private ProgressBar mPgBar;  
	private TextView mTvProgress; 
	private Button btnUpdate;
	/**
	 * File length in bytes, set by the upgrade task and shown as the denominator of the progress
	 * text.
	 */
	private int SIZE;
	/**
	 * The new password from the change dialog, copied into Configs.gPassword when the remote
	 * config reply reports 1.
	 */
	private String pwd;//远程密码
	
	private TextView txtVer;
	private TextView txtwifi_fw;
	
	public GatewayAdapter(Main main, List<GatewayInfo> info) {
		
		sp = main.getSharedPreferences("cfg", Context.MODE_PRIVATE);
		// Published statically so the UDP reply dispatch can reach this adapter through onRecord.
		mInstance = this;
		// Created in the constructor, so the handler is bound to the thread that constructs the
		// adapter.
		mHander = new MyHandler();	
		mMain = main;
		infos = info;
	}

	/**
	 * A null list counts as zero rows.
	 */
	@Override
	public int getCount() {
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	/**
	 * Builds a new row view on every call, and wires the row's buttons to dialogs that capture
	 * this row's GatewayInfo.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		View view = mMain.inflate(R.layout.gateway_item);
		TextView txtName = (TextView) view.findViewById(R.id.txtName);
		TextView txtIP = (TextView) view.findViewById(R.id.txtIP);
		TextView txtDevID = (TextView) view.findViewById(R.id.txtDevID);
		final Button btnPassword = (Button) view.findViewById(R.id.btnPassword);
		final Button btnaltername = (Button) view.findViewById(R.id.btnaltername);
		Button btnSelectVer = (Button) view.findViewById(R.id.btnSelectVer);//升级网关
		Button btnaddequipment = (Button) view.findViewById(R.id.btnaddequipment);	
		btnaddequipment.setClickable(false);
		final GatewayInfo info = infos.get(position);
		// Gateway IDs shorter than 12 characters make substring throw here.
		String devId=info.getGatewayID().substring(0, 12);
		System.out.println("devId:"+devId);
		// A row whose ID starts with devCode shows only the upgrade button; every other row shows
		// the password, rename and add buttons.
		if(devCode.equals(devId)) {
			btnSelectVer.setVisibility(View.VISIBLE);
			btnPassword.setVisibility(View.GONE);
			btnaltername.setVisibility(View.GONE);;
			btnaddequipment.setVisibility(View.GONE);
		}
		else {
			btnSelectVer.setVisibility(View.GONE);
			btnPassword.setVisibility(View.VISIBLE);
			btnaltername.setVisibility(View.VISIBLE);
			btnaddequipment.setVisibility(View.VISIBLE);
		}
		btnSelectVer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectVer(info.getGatewayName(), info.getGatewayIP(), info.getGatewayID());
			}
		});
		if(info!=null){
			if(Configs.isLogin){			
				txtName.setText(mMain.getResources().getString((R.string.ming_chen_))+"  "+info.getGatewayName());
				txtIP.setText("IP:  "+info.getGatewayIP());
				txtDevID.setText(mMain.getResources().getString((R.string.ji_shen_hao_))+"  "+info.getGatewayID());
				
				System.out.println("Configs.list_equipment.size()"+Configs.list_equipment.size());
				// With no known equipment, the add button is enabled and opens the password dialog
				// with addState 2, so a later name reply runs addequipment.
				if(Configs.list_equipment==null||Configs.list_equipment.size()==0)
				{
					btnaddequipment.setClickable(true);
					btnaddequipment.setTextColor(mMain.getResources().getColor(R.color.black));
					btnaddequipment.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							addState=2;
							myDialog(info.getGatewayName(), info.getGatewayID(), info.getGatewayIP());				
						}
					});
				}
				else
				{
					// The match test breaks out of the loop, so the final state depends only on
					// whether some entry's name equals this gateway ID. For example, with entries
					// [A, B] and gateway B, the first pass enables the button and the second
					// disables it and labels it as added.
					for(int i = 0; i < Configs.list_equipment.size();i++)
					{
						System.out.println("Configs.list_equipment.get(i).getEquipmentName()  "+Configs.list_equipment.get(i).getEquipmentName());
						System.out.println(Configs.list_equipment.get(i).getEquipmentName().equals(info.getGatewayID()));
						if(Configs.list_equipment.get(i).getEquipmentName().equals(info.getGatewayID())){
							btnaddequipment.setClickable(false);
							btnaddequipment.setText(R.string.yi_tian_jia);
							btnaddequipment.setTextColor(mMain.getResources().getColor(R.color.gray));
							break;
						}
						else{
							btnaddequipment.setClickable(true);
							btnaddequipment.setTextColor(mMain.getResources().getColor(R.color.black));
							btnaddequipment.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									addState=2;
									myDialog(info.getGatewayName(), info.getGatewayID(), info.getGatewayIP());				
								}
							});
						}
					}
				}
								
				// Ver and wifi_fw are cleared and a version request is sent before the dialog
				// opens, so the dialog first shows blanks and MSG5 fills in this gateway's values
				// when the reply arrives.
				btnPassword.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(!Tools.isFastClick()){
							if(Configs.isLogin){
								mName = info.getGatewayName();
								mDevID = info.getGatewayID();
								mPassword = "";
								mAddress = info.getGatewayIP();
								Ver="";
								wifi_fw = 0;
								UDPProtocol udpProtocol = new UDPProtocol();
								UHomeServiceImpl.sendUDPData(info.getGatewayIP(), Configs.gPort, udpProtocol.getVer(info.getGatewayID()));
								alterGateway(info.getGatewayName(),info.getGatewayIP(),info.getGatewayID());						
							}	
							else{
								btnPassword.setClickable(false);
							}
						}
					}
				});
				
				
				// addState 1 and _position tell the name-reply handler to rename this row in place
				// instead of adding equipment.
				btnaltername.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mName = info.getGatewayName();
						mDevID = info.getGatewayID();
						mPassword = "";
						mAddress = info.getGatewayIP();	
						addState=1;
						_position=position;
						altername(info.getGatewayName(), info.getGatewayIP(), info.getGatewayID());
					}
				});
			}
			else{
				txtName.setText(mMain.getResources().getString((R.string.ming_chen_))+"  "+info.getGatewayName());
				txtIP.setText("IP:  "+info.getGatewayIP());
				txtDevID.setText(mMain.getResources().getString((R.string.ji_shen_hao_))+"  "+info.getGatewayID());
				
				btnPassword.setClickable(false);
				btnaltername.setClickable(false);
				btnaddequipment.setClickable(false);
				
				btnPassword.setTextColor(mMain.getResources().getColor(R.color.gray));
				
				btnaltername.setTextColor(mMain.getResources().getColor(R.color.gray));
				
				System.out.println("Configs.udpGatewayInfos.size()"+Configs.udpGatewayInfos.size());			
				System.out.println("Configs.webGatewayInfos.size()"+Configs.webGatewayInfos.size());		
				// While any web gateway is known, the add button text is set to the already-added
				// label.
				if(Configs.webGatewayInfos !=null&&Configs.webGatewayInfos.size()>0 ){
					for(int i = 0; i < Configs.webGatewayInfos.size();i++){
						info.getGatewayID().equals(Configs.webGatewayInfos.get(i).getGatewayID());
						btnaddequipment.setText(R.string.yi_tian_jia);
					}
				}
			}
		}
		return view;
	}
	
	
	/**
	 * Opens a rename dialog that sends alterGName over UDP; the outcome arrives later as a name
	 * reply handled under MSG.
	 */
	private void altername(String name, final String ip,final String devID) {		
		
		dialog = new Dialog(mMain, R.style.MyDialog);
		dialog.setCancelable(false);
		View view = View.inflate(mMain, R.layout.alter_gatewayname,
				null);
		final EditText edtgName = (EditText) view.findViewById(R.id.edtgName);
		final EditText edtgPwd = (EditText) view.findViewById(R.id.edtgPwd);
		
		Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		final UDPProtocol udpProtocol = new UDPProtocol();
		edtgName.setText(name);
		btnConfirm.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				new Thread() {
					//修改网关
					public void run() {
						// _name is stored before validation, and gPassword is kept so a successful
						// reply can pass it to alterGatewayInfo.
						String name = edtgName.getText().toString();
						_name = name;
						final String password = edtgPwd.getText().toString();
						// An empty name or password shows a prompt and leaves the dialog open;
						// only a sent request closes it.
						if (name.equals("")) {
							mMain.sendHandlerPrompt(R.string.ming_chen_bu_neng_wei_kong);
						} else if (password.equals("")) {
							mMain.sendHandlerPrompt(R.string.mi_ma_bu_neng_wei_kong);
						} else {
							gPassword=password;
							UHomeServiceImpl.sendUDPData(ip,
									Configs.gPort, udpProtocol.alterGName(password, name, devID));
							dialog.cancel();												
						}
					}
				}.start();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	
  
	/**
	 * Opens the upgrade dialog for one gateway and sends a password-reminder packet to its IP when
	 * the dialog opens. The task is built once per dialog, and an AsyncTask instance can run only
	 * once, so later restarts use the fresh task that MSG_CONUPGRADE creates.
	 */
	public  void selectVer(String name,String ip,final String id){
		
		dialog = new Dialog(mMain, R.style.MyDialog);
		dialog.setCancelable(false);
		View view = View.inflate(mMain, R.layout.select_version,
				null);
		btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);		
		LinearLayout  layout = (LinearLayout) view.findViewById(R.id.llUpdate);	
		mPgBar = (ProgressBar) view.findViewById(R.id.pbUpgrade);
		mTvProgress = (TextView) view.findViewById(R.id.tvStatus);	
		asyncTask = new ProgressBarAsyncTask(mTvProgress, mPgBar,ip);
		final UDPProtocol udpProtocol = new UDPProtocol();
		UHomeServiceImpl.sendUDPData(ip, Configs.gPort, udpProtocol.passwordReminder());

		btnUpdate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Log.e("sd", Environment.getExternalStorageDirectory().getPath());
					// The lookup and the download run off the UI thread; the upgrade starts on it.
					new Thread() {
						// The firmware file name is read from "<gateway id>.txt" on the firmware
						// server, then that file is downloaded by name.
						public void run() {
							final String versionName = getServerVersion(id+".txt");
							// isPlainFileName turns away null and any name holding a path
							// separator, so the server's answer cannot place the file outside the
							// download folder.
							if (!isPlainFileName(versionName)) {
								mMain.sendHandlerPrompt(R.string.updown_fail);
								return;
							}
							boolean ok = downFile(uploadPath+versionName, "infraredVersion/", versionName);
							if(ok) {
								mHander.post(new Runnable() {
									public void run() {
										btnUpdate.setText("升级中");
										btnUpdate.setClickable(false);
										btnUpdate.setTextColor(mMain.getResources().getColor(R.color.gray));
										// fwFile is assigned as the task starts so a later
										// MSG_CONUPGRADE can restart with the same file.
										asyncTask.execute(fwFile = filePath+versionName);
									}
								});
							}
							else
							{
								mMain.sendHandlerPrompt(R.string.updown_fail);
							}
						}
					}.start();
				}
				else {
					mMain.sendHandlerPrompt(R.string.sdcard);
				}
			}
		});
		
	
		btnCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Cancelling a running task interrupts its waits; lossPackage is reset so the next
				// upgrade starts from the first chunk.
				if (asyncTask!=null&&asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				     asyncTask.cancel(true); 
				}
				lossPackage = 0;
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * Static entry point for incoming UDP data; it does nothing until an adapter has been
	 * constructed.
	 */
	public static void onRecord(ReceiveData recData) {
		if (null != mInstance)
			mInstance._onRecord(recData);
	}
	
	/**
	 * Reads the packet type from the int at offset 8 and the command from offset 12; the payload
	 * starts at offset 16.
	 */
	public void _onRecord(ReceiveData recData) {
		System.out.println("------------GatewayAdapter-onRecord--------------------");
		byte[] buff = recData.getData();
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);		
		if(type==PackType.TP_ZNBOX.getValue()){
			
			System.out.println("--cmd---"+cmd);
			System.out.println("Gateway.CMD_ZNBOX_NAME_REP.getValue()-----  "+Gateway.CMD_ZNBOX_NAME_REP.getValue());
			// Name reply: the int at offset 16 is the status, which the handler reads as -1, 0 or
			// 1.
			if (cmd == Gateway.CMD_ZNBOX_NAME_REP.getValue()) {
				System.out.println("Gateway.CMD_ZNBOX_NAME_REP.getValue()");
				int status = ByteConvert.getInt(buff, 16);
				System.out.println(status);
				mHander.obtainMessage(MSG, status).sendToTarget();
			}else if(cmd == Gateway.CMD_ZNBOX_DEF_PASSWORD_REP.getValue()){
				
		     	// Default-password reply: the value is only stored, and no message is posted.
		     	state = ByteConvert.getInt(buff, 16);
		     	System.out.println("-----------state--------------  "+state);
			}else if(cmd == Gateway.CMD_ZNBOX_ROUTER_REP.getValue()){
				wifi = ByteConvert.getInt(buff, 16);
				System.out.println("-----------wifi--------------  "+wifi);
			}
			else if(cmd == Gateway.CMD_ZNBOX_VER_REP.getValue()){
				// Version reply: bytes 16 to 47 hold the version text in GBK, the int at 48 is
				// wifi_fw and the int at 52 is IRstate. MSG5 is posted even if decoding fails, so
				// the dialog shows whatever values are stored.
				IRstate = ByteConvert.getInt(buff, 52);
				System.out.println("Configs.IRstate:"+Configs.IRstate);
				try {
					Ver = new String(buff,16,32,"GBK").trim();
					wifi_fw = ByteConvert.getInt(buff, 48);
					System.out.println("-----------Ver--------------  "+Ver);
					System.out.println("-----------wifi_fw--------------  "+wifi_fw);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHander.obtainMessage(MSG5).sendToTarget();
			}
			else if(cmd == Gateway.CMD_ZNBOX_FW_UD_REP.getValue()){
				// Any chunk reply resets the timeout count and releases the upgrade loop waiting
				// on update.
				lossPackageNum = 0;
				update = true;
			}
		}
		if(type==PackType.TP_ROMOTECONFIG.getValue()){
		  // Remote-config reply: the int at offset 20 is the result, and 1 also promotes the
		  // pending password into Configs.
		  result = ByteConvert.getInt(buff, 20);
		  System.out.println("-----------result--------------  "+result);
		  if (result == 1) {
			  Configs.gPassword = pwd;
		  }
		  mHander.obtainMessage(MSG_ALTER).sendToTarget();
		}
	}
	
	//修改网关密码
	public void alterGateway(final String name,final String ip,final String id){
				
		// Opens the password dialog and keeps the version labels in fields so a later MSG5 can
		// refresh them. A password-reminder packet is sent to the gateway as the dialog opens.
		dialog = new Dialog(mMain, R.style.MyDialog);
		dialog.setCancelable(false);
		View view = View.inflate(mMain, R.layout.setting_password,
				null);
		final EditText edtPassword = (EditText) view.findViewById(R.id.edtPassword);
		final EditText edtPassword1 = (EditText) view.findViewById(R.id.edtPassword1);
		final EditText edtPassword2 = (EditText) view.findViewById(R.id.edtPassword2);
		txtVer = (TextView) view.findViewById(R.id.Ver);
		txtwifi_fw = (TextView) view.findViewById(R.id.wifi_fw);
		TextView tvIP = (TextView) view.findViewById(R.id.tvIP);
		TextView tvID = (TextView) view.findViewById(R.id.tvID);
		txtVer.setText(mMain.getResources().getString(R.string.wang_guan_ban_ben)+Ver);
		txtwifi_fw.setText(mMain.getResources().getString(R.string.gun_jian_ban_ben)+wifi_fw);
		tvIP.setText("IP:"+ip);
		tvID.setText(mMain.getResources().getString(R.string.ji_shen_hao)+id);
		
		Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		
		final UDPProtocol udpProtocol = new UDPProtocol();
		UHomeServiceImpl.sendUDPData(ip, Configs.gPort, udpProtocol.passwordReminder());

		btnConfirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String password1 = edtPassword1.getText().toString();
				String password2 = edtPassword2.getText().toString();
				final String password = edtPassword.getText().toString();
				// All three fields must be filled and the two new entries must match. Old and new
				// values are saved so a failed UpdateEquipment can send the reverse change.
				if (password1.equals("") || password2.equals("") || password.equals("")) {
					mMain.sendHandlerPrompt(R.string.qing_shu_ru_mi_ma);
				} else {
					if (password1.equals(password2)) {
						gPassword_old = password;
						_gPassword = password1;
						pwd = password1;
						UHomeServiceImpl.sendUDPData(ip, Configs.gPort,
								udpProtocol.alterPassword(password, password1, id, Configs.gPort));
						dialog.cancel();
					} else {
						mMain.sendHandlerPrompt(R.string.xin_mi_ma_bi_xu_yi_zhi);
					}
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * Returns the encryption code for Configs.ssid from the last matching scan result: 0 for WPA2,
	 * 1 for WPA, 2 for WEP and 3 otherwise. WPA2 is tested first because "WPA2" also contains
	 * "WPA"; for example "[WPA2-PSK-CCMP][ESS]" gives 0. If no result matches, the code stays 0.
	 */
	private int getwifi(){
	    int wifi = 0;
	    WifiManager  wifiManager = (WifiManager) mMain.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> scanResults = wifiManager.getScanResults();  
	    for (int i = 0; i < scanResults.size(); i ++) {
			if(wifiManager.getScanResults().get(i).SSID.toString().equals(Configs.ssid)){
				String type = wifiManager.getScanResults().get(i).capabilities.toString();
				if(type.contains("WPA2")){
					wifi = 0;
				}else if(type.contains("WPA")){
					wifi = 1;
				}else if(type.contains("WEP")){
					wifi = 2;
				}else{
					wifi = 3;
				}
			}
		}
	    System.out.println("---加密方式--- "+wifi);
		return wifi;
	}
	
	/**
	 * Registers the gateway on the web service with InsertEquipment, then MSG3 makes getequipment
	 * reload the lists.
	 */
	private void addequipment(String name,String devID,String pwd){
		
		mMain.showPrompt(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				
			}
		});
		
		// The record is a single-quoted JSON-like string; name and password pass through
		// InsertSheBei.escapeJson, while devID is inserted as it is.
		String  json = "{'EQ_Start':true,'EQ_DevPlugID':'000000-A','EQ_Name':'"+InsertSheBei.escapeJson(name)+"',"
				+ "'EQ_DDNS':'www.service.example','EQ_Port1':'9888','EQ_Port2':'8800',"
				+ "'EQ_Num':'"+devID+"','EQ_PWD':'"+InsertSheBei.escapeJson(pwd)+"','EQ_Type':4}";
		
		Map<String, Object> params = new HashMap<>();
		params.put("houseKey", Configs.houseInfo.getHouseKey());
		params.put("eqJSON", json);
		
		WSParams ps = new WSParams("http://www.service.example/","InsertEquipment",
				Configs.wsUrl, params);
		
		WSHelper.callWS(ps, new WSCallBack() {
			
			@Override
			public void callBack(Object obj) {
				
				if(null!=obj){
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");
					if(isSuccess){
						mMain.hidePrompt();
						mMain.sendHandlerPrompt(R.string.tian_jia_cheng_gong);
						mHander.obtainMessage(MSG3).sendToTarget();
					}else{
						mMain.sendHandlerPrompt(msg);
					}
				} else {
					mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
				}
				// The waiting prompt is hidden on every path once the call returns.
				mMain.hidePrompt();
			}
		});
	}
	
//密码弹出枠
		public void myDialog(final String name,final String devID,final String ip){
			
			// Opens the add-device dialog. Confirm sends the Wi-Fi settings and then a name packet
			// using the typed password. The name reply with status 0 runs addequipment with the
			// mName, mDevID and mPassword stored here and closes this dialog.
			dialog = new Dialog(mMain,R.style.MyDialog);
			dialog.setCancelable(false);
			View view = View.inflate(mMain, R.layout.password, null);
			TextView txttitle = (TextView) view.findViewById(R.id.txttitle);
			
			TextView tishi = (TextView) view.findViewById(R.id.tishi);
			tishi.setVisibility(View.VISIBLE);
			txttitle.setText(R.string.tian_jia_she_bei);
			
			final EditText edtPassword = (EditText) view.findViewById(R.id.edtpassword);
			Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
			Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
			
			btnConfirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(edtPassword.getText().toString()!=null &&!edtPassword.getText().toString().equals("")){
						UDPProtocol udpProtocol = new UDPProtocol();
						// The encryption code from getwifi goes with Configs.ssid and Configs.key
						// so the gateway can join the same network.
						UHomeServiceImpl.sendUDPData(ip, Configs.gPort, udpProtocol.getSSID(edtPassword.getText().toString(), Configs.ssid, Configs.key, getwifi()));
						UHomeServiceImpl.sendUDPData(ip, Configs.gPort, udpProtocol.alterGName(edtPassword.getText().toString(), name, devID));
						mName = name;
						mDevID = devID;
						mPassword = edtPassword.getText().toString();
					}
					else{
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
		 * Reloads all equipment for the house from SearchEquipment. It rebuilds the shared lists
		 * in Configs, saves the gateways to preferences and posts MSG4 so GatewayList
		 * reinitialises.
		 */
		private  void getequipment(){	
			mMain.showPrompt();
	
			Map<String, Object> params = new HashMap<>();
			params.put("houseKey", Configs.houseInfo.getHouseKey());
			
			WSParams ps = new WSParams("http://www.service.example/","SearchEquipment",
					Configs.wsUrl, params);
			
			WSHelper.callWS(ps, new WSCallBack() {
				
				@Override
				public void callBack(Object obj) {
					
					if(null!=obj){
						SoapObject soapObj = (SoapObject) obj;
						boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
						String msg = soapObj.getPropertyAsString("message");
						if(isSuccess){
							SoapObject soapobj_equipment = (SoapObject) soapObj.getProperty("tag");
							// The list is cleared before parsing, so a reply with no entries
							// leaves it empty.
							Configs.list_equipment.clear();
							List<Equipment> equipments = getequipmentInfo(soapobj_equipment);
							if(equipments!=null){
								Configs.list_equipment.addAll(equipments);
							}
							
							Configs.webGatewayInfos.clear();
							Configs.localGatewayInfos.clear();
								
							if(Configs.list_equipment !=null && Configs.list_equipment.size()>0){
								 
								for (Equipment equipment : Configs.list_equipment) {
									// Only entries of type 4 become gateways: the equipment name
									// becomes the gateway ID and the terminal field becomes the
									// gateway name. The same GatewayInfo object goes into both the
									// web and local lists.
									if(equipment.getEquipmentTypeID()==4){
										GatewayInfo gatewayInfo = new GatewayInfo();
										gatewayInfo.setGatewayID(equipment.getEquipmentName());
										gatewayInfo.setGatewayIP(equipment.getEquipmentIP());
										gatewayInfo.setGatewayName(equipment.getEquipmentTerminal());
										gatewayInfo.setGatewayPW(equipment.getEquipmentPWD());
										Configs.webGatewayInfos.add(gatewayInfo);	
										Configs.localGatewayInfos.add(gatewayInfo);
									}
								}	
							}
							
							saveGatewayListSP();
							mHander.obtainMessage(MSG4).sendToTarget();
						}else{
							mMain.hidePrompt();
						}
					} 			
					mMain.hidePrompt();
				}
			});
		}
		
		/**
		 * Returns null when the SOAP object is null or has no children. Children that fail to cast
		 * or construct are skipped; for example, three children whose second is not a SoapObject
		 * give a list of two.
		 */
		public List<Equipment> getequipmentInfo(SoapObject quipmentInfos){
			
			List<Equipment> list = null;
			if(quipmentInfos!=null){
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
			}else{
				return null;
			}
			return list;
		}

		//修改设备：网关名称、网关id、密码
		private void alterGatewayInfo(final String name,final String devID,final String pwd){	
			// Updates the stored record for devID with UpdateEquipment. On success it reloads the
			// lists; on failure it sends the reverse password change to the gateway.
			final UDPProtocol udpProtocol = new UDPProtocol();
			String EQ_AutoID = "1";
			// EQ_AutoID defaults to "1" and takes the ID of the last entry whose name equals
			// devID.
			for(int i = 0;i<Configs.list_equipment.size();i++){
				if(Configs.list_equipment.get(i).getEquipmentName().equals(devID)){
					EQ_AutoID = Configs.list_equipment.get(i).getEquipmentID();
				}			
			}		
			String json = "{'EQ_Start':true,'EQ_DevPlugID':'000000-A','EQ_Name':'"+InsertSheBei.escapeJson(name)+"',"
					+ "'EQ_DDNS':'www.service.example','EQ_Port1':'9888','EQ_Port2':'8800',"
					+ "'EQ_Num':'"+devID+"','EQ_PWD':'"+InsertSheBei.escapeJson(pwd)+"','EQ_Type':4,"
					+ "'EQ_AutoID':'"+EQ_AutoID+"'}";
			
			Map<String, Object> params = new HashMap<>();
			params.put("houseKey", Configs.houseInfo.getHouseKey());
			params.put("eqJSON", json);
			
			WSParams ps = new WSParams("http://www.service.example/","UpdateEquipment",
					Configs.wsUrl, params);
			
			WSHelper.callWS(ps, new WSCallBack() {
				
				@Override
				public void callBack(Object obj) {
					
					if(null!=obj){
						SoapObject soapObj = (SoapObject) obj;
						boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
						String msg = soapObj.getPropertyAsString("message");
						if(isSuccess){
							getequipment();
							System.out.println("是否修改成功："+msg);
							mMain.sendHandlerPrompt(R.string.xiu_gai_cheng_gong);
						}else{
							// Failure disables further MSG_ALTER handling and sends alterPassword
							// with the new and old passwords swapped to put the gateway back. It
							// uses mAddress, which the password and rename buttons set.
							isAlter = false;
							mMain.sendHandlerPrompt(R.string.xiu_gai_shi_bai);
							GatewayAdapter.this.pwd = gPassword_old;
							UHomeServiceImpl.sendUDPData(mAddress, Configs.gPort, udpProtocol.alterPassword(_gPassword, gPassword_old, devID, Configs.gPort));//复原修改的密码
						}
					} else {
						isAlter = false;
						mMain.sendHandlerPrompt(R.string.xiu_gai_shi_bai);
						GatewayAdapter.this.pwd = gPassword_old;
						UHomeServiceImpl.sendUDPData(mAddress, Configs.gPort, udpProtocol.alterPassword(_gPassword, gPassword_old, devID, Configs.gPort));//复原修改的密码
					}
					mMain.hidePrompt();
				}
			});
		}
		/**
		 * Java-serialises Configs.webGatewayInfos, Base64-encodes the bytes and stores them under
		 * "gatewaylistKEY". If an element is not Serializable, writeObject throws an IOException
		 * that is caught, and nothing is saved.
		 */
		public void saveGatewayListSP(){
	       SharedPreferences preferences=mMain.getSharedPreferences("gatewaylist",Context.MODE_PRIVATE);
	       ByteArrayOutputStream baos = new ByteArrayOutputStream();
		   ObjectOutputStream oos;
			try {
			   oos = new ObjectOutputStream(baos);
			   oos.writeObject(Configs.webGatewayInfos);
			   String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
			   Editor editor = preferences.edit();
			   editor.putString("gatewaylistKEY", productBase64);
			   editor.commit();
			} catch (IOException e) {			
				e.printStackTrace();
			}	
		}
		
		//下载文件到SD卡
		public boolean downFile(String urlStr, String path, String fileName) {
			// Returns true only when the URL opened and FileUtils wrote a file; an existing file
			// of the same name is deleted first.
			boolean success = false;
			try {
				FileUtils fileUtils = new FileUtils();
				InputStream inputStream = getInputStreamFromURL(urlStr);
				if (inputStream != null) {
					if (fileUtils.isFileExist(path + fileName)) {
						fileUtils.deleteFile(path + fileName);
					}
					File resultFile = fileUtils.write2SDFromInput(path, fileName, inputStream);
					if (resultFile != null) {
						success = true;
						inputStream.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return success;
		}
		
		/**
		 * Returns null for a malformed URL or any I/O error, which downFile treats as failure.
		 */
		public InputStream getInputStreamFromURL(String urlStr) {
			InputStream inputStream = null;
			try {
				URL url = new URL(urlStr);
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				inputStream = urlConn.getInputStream();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return inputStream;
		}
		
		/**
		 * Rejects null, "." and "..", and any name containing '/', '\\' or NUL; for example
		 * "fw.bin" passes and "../fw.bin" does not.
		 */
		private static boolean isPlainFileName(String name) {
			return name != null && !name.equals(".") && !name.equals("..")
					&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
					&& name.indexOf('\0') < 0;
		}
		
		//从服务器读取版本文件名
		private String getServerVersion(String fileName) {
			// Reads the whole body using the platform default charset and joins lines with no
			// separator, so a body of "a" then "b" on two lines returns "ab". Errors leave the
			// initial result, and both timeouts are 60 seconds.
			String verName = "";
			String urlStr = uploadPath + fileName;
			try {
				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(60000);
				conn.setReadTimeout(60000);
				InputStream input = conn.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(input));
				StringBuffer sb = new StringBuffer();
				String line;
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				System.out.println(sb.toString());
				verName = sb.toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return verName;
		}
		
	private class MyHandler extends Handler {
		/**
		 * super runs first, so Runnables posted through mHander also arrive here; their what is 0,
		 * which matches no case.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG: {
				// Name reply status: -1 is a wrong remote password, 0 is success and 1 is failure;
				// other values are ignored.
				int status = (Integer) msg.obj;
				switch (status) {
				case -1:
					mMain.sendHandlerPrompt(R.string.yuan_cheng_mi_ma_cuo_wu);
					break;
				case 0:
					// With addState 1 the row is renamed in place and any matching equipment
					// record is updated; otherwise the gateway is registered with the service.
					if (addState == 1) {
						infos.get(_position).setGatewayName(_name);
						notifyDataSetChanged();
						if (Configs.list_equipment != null && Configs.list_equipment.size() != 0) {
							for (int i = 0; i < Configs.list_equipment.size(); i++) {
								if (Configs.list_equipment.get(i).getEquipmentName().equals(mDevID)) {
									alterGatewayInfo(_name, mDevID, gPassword);
								}
							}
						}
						mMain.sendHandlerPrompt(R.string.xiu_gai_cheng_gong);
					} else {
						addequipment(mName, mDevID, mPassword);
					}
					dialog.cancel();
					break;
				case 1:
					mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
					break;
				default:
					break;
				}
				break;
			}
			case MSG_ALTER:
				// Result 0 means a wrong remote password, 1 means the gateway accepted the change
				// (and the web record is updated too) and 2 means failure.
				if (isAlter) {
					if (result == 0) {
						mMain.sendHandlerPrompt(R.string.yuan_cheng_mi_ma_cuo_wu);
						break;
					}
					if (result == 1) {
						if (Configs.list_equipment != null && Configs.list_equipment.size() != 0) {
							for (int i = 0; i < Configs.list_equipment.size(); i++) {
								if (Configs.list_equipment.get(i).getEquipmentName().equals(mDevID)) {
									alterGatewayInfo(mName, mDevID, _gPassword);
								}
							}
						}
						mMain.sendHandlerPrompt(R.string.xiu_gai_cheng_gong);
						break;
					}
					if (result == 2) {
						mMain.sendHandlerPrompt(R.string.xiu_gai_shi_bai);
					}
				}
				break;
			case MSG3:
				getequipment();
				break;
			case MSG4:
				GatewayList._init();
				break;
			case MSG5:
				// txtVer stays null until the password dialog has been opened once, so version
				// replies before that change nothing on screen.
				if (txtVer != null) {
					txtVer.setText(Main.instance.getResources().getString(R.string.wang_guan_ban_ben) + Ver);
					txtwifi_fw.setText(Main.instance.getResources().getString(R.string.gun_jian_ban_ben) + wifi_fw);
				}
				break;
			case MSG_CONUPGRADE: {
				// Restarts the upgrade: the running task is cancelled, and a new task for the same
				// IP resends fwFile starting from the chunk stored in lossPackage.
				String ip = (String) msg.obj;
				asyncTask.cancl();
				asyncTask = new ProgressBarAsyncTask(mTvProgress, mPgBar, ip);
				asyncTask.execute(fwFile);
				break;
			}
			case MSG_FINISH:
				btnUpdate.setText("升级成功");
				break;
			case MSG_FAIL:
				btnUpdate.setText("升级失败");
				break;
			default:
				break;
			}
		}
	}
		
	/**
	 * Sends a firmware file in 1024-byte UDP chunks, one at a time. It waits for the chunk reply
	 * that onRecord signals through update and resumes from the unacknowledged chunk after a
	 * timeout.
	 */
	private  class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {  

	    private TextView mTvProgress;  
	    private ProgressBar mPgBar;  
	    private String ip;
	  
	    public ProgressBarAsyncTask(TextView TextView, ProgressBar progressBar,String ip) {  
	        this.mTvProgress = TextView;  
	        this.mPgBar = progressBar;  
	        this.ip = ip;
	    }  
	  
	    /**
	     * Shows the text returned by doInBackground; a cancelled task skips this step, as
	     * AsyncTask calls onCancelled instead.
	     */
	    @Override   
	    protected void onPostExecute(String result) {  
	        // 显示最终结果  
	        mTvProgress.setText(result);  
	    }  
	  
	    @Override  
	    protected void onPreExecute() {  
	        mTvProgress.setText("准备升级...");  
	    }  
	  
	    /**
	     * Shows bytes sent over total, for example "2048/2500 B".
	     */
	    @Override  
	    protected void onProgressUpdate(Integer... progress) {  
	      
	        // 更新进度  
	        mPgBar.setProgress(progress[0]); 
	        mTvProgress.setText(progress[0] + "/"+SIZE +" B");  
	          
	    }  

	    /**
	     * Reads the whole file into memory, numbers the chunks from 1, and sends each one and
	     * waits for its reply before sending the next.
	     */
	    @Override    
	    protected String doInBackground(String... params) {  
	        // 从params中取出固件文件路径  
	    	final String failResult = "升级失败";
	        String filePath = params[0];
	        try {
	        	File file = new File(filePath);	        
	        	SIZE = (int) file. length ();  
	        	BufferedInputStream  instream  =  new  BufferedInputStream ( 
	        	        new  FileInputStream(filePath) ,  SIZE );
	        	mPgBar.setMax(SIZE);
	        	// A resumed run starts its progress at lossPackage times 1024, so the bar
	        	// continues from where it stopped.
	        	updatePro((lossPackage*1024));
	        	String totalstr  = String.valueOf(SIZE);
	            Log.d("文件大小",totalstr);
	            byte[] dataBuff = new byte[SIZE];
	        	instream.read(dataBuff, 0, SIZE);
	        	// 按1024字节分包
	        	int num;
	        	// The chunk count rounds up: 2500 bytes give 3 chunks of 1024, 1024 and 452 bytes.
	        	if(SIZE%1024==0){
	        		num   =	SIZE/1024;
	        	}
	        	else {
	        		num   =	SIZE/1024+1;
				}	        	

	        	UDPProtocol udpProtocol = new UDPProtocol();	        		        	
	            byte[] buffer;  
	            int size = lossPackage*1024;
	            for(int i=lossPackage;i<num;i++){
		        	if(i==num-1) {
		        		buffer = new byte[SIZE-(num-1)*1024];
		        	}
		        	else {
		        		buffer = new byte[1024];
					}
		            System.arraycopy(dataBuff, i*1024, buffer, 0, buffer.length); 
		            UHomeServiceImpl.sendUDPData(ip, Configs.gPort, udpProtocol.setFWUpdate(num, i+1,buffer.length, buffer));

		            size += buffer.length;
		            System.out.println("buffer.length-->"+buffer.length);

		            // 等待网关应答，超时则重发
		            int number = 0;
		            // Polls update every 500 ms; on the fifth check without a reply, about 2
		            // seconds in, it records the chunk as lost and counts a timeout.
		            while(!update) {
		            	number++;
		            	if(number<5) {
		            		Thread.sleep(500);
		            	}
		            	else
		            	{
		            		lossPackage = i;
		            		lossPackageNum++;
		            		System.out.println("lossPackageNum-->"+lossPackageNum);
		            		// The third timeout without a reply in between posts MSG_FAIL and ends
		            		// the task.
		            		if(lossPackageNum==3)
		            		{
		            			mHander.obtainMessage(MSG_FAIL).sendToTarget();
		            			return failResult;
		            		}
		            		Thread.sleep(2000);
		            		// Otherwise MSG_CONUPGRADE makes the handler cancel this task and
		            		// start a new one. The interrupted sleep then throws, which ends this
		            		// run through the catch.
		            		mHander.obtainMessage(MSG_CONUPGRADE,ip).sendToTarget();	
		            	}
		            }
		            updatePro(size);
	            	update = false;
	            }	            
	            mHander.obtainMessage(MSG_FINISH).sendToTarget();
            
	        } catch (Exception e) {   
	        	e.printStackTrace();
	            return failResult;
	        }  
	        
	        
	        return "升级成功"; 
	    }
	
	  
	    /**
	     * Wraps the byte count for publishProgress so onProgressUpdate runs on the UI thread.
	     */
	    private void updatePro(int siz){  
	        this.publishProgress(new Integer[]{siz});  
	    }  
	      
	    /**
	     * Lets the handler cancel the task with interruption, which breaks the chunk wait's sleep.
	     */
	    private void cancl(){
	    	cancel(true);
	    }
	}  
}
