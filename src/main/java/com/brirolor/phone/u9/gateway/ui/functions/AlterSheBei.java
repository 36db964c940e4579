/*
 * Builds the edit screen for one existing equipment record: it inflates the layout, fills the
 * fields from the given Equipment, and sets labels, rows and spinners from the record's identify
 * code and type id. On save it checks the fields and maps both spinner positions back to a plugin
 * code and a type id. It then builds a single-quoted JSON string and sends it with the house key
 * to the UpdateEquipment web service through WSHelper. A successful result is posted to a Handler
 * that shows a prompt and switches Main to screen 106. The static mInstance lets a scan result
 * reach the live screen through _getData, and release clears it.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.qr_codescan.MipcaActivityCapture;
import com.brirolor.entity.SearchLanInfo;
import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.LanSearch;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.util.PromptTool;
import com.brirolor.ws.WSHelper;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements IFunction, so the host Main can ask for its view, its title and the fixed parent and
 * function type numbers returned below.
 */
public class AlterSheBei implements IFunction {

	private Main mMain;
	/**
	 * Holds the most recently built screen so static code can reach it; release clears it only
	 * while it still points to this object, so releasing an older screen leaves a newer one
	 * registered.
	 */
	public static AlterSheBei mInstance;
	private View lloCurLayout;
	
	/**
	 * Form controls; every one is null until initSource assigns it.
	 */
	private EditText et_shebeiname, et_shebei_IP, et_port1,et_port2, et_devid, et_shebeipwd;
	private Spinner sp_chajian_type, sp_shebei_type;
	private Button xiugai_shebei, btn_scan, btn_search;
	private TextView txt_port1, txt_devid, txt_shebei_IP;
	private LinearLayout ll_port2,ll_port1, ll_shebei_IP;

	/**
	 * The what value the web-service callback posts on success; MyHandler acts on no other value.
	 */
	private static final int MSG_ALTER = 10;

	/**
	 * Created by the field initializer, so it is bound to the looper of the thread that constructs
	 * this object, and callback messages are handled there.
	 */
	private Handler mHandler = new MyHandler();
	
	/**
	 * Request code passed to startActivityForResult when btn_scan opens the scanner activity.
	 */
	public static final int SCANNIN_GREQUEST_CODE = 2;
	/**
	 * Backing rows of the LAN search dialog; confirm clears and refills this same object, so the
	 * adapter built over it sees new rows after notifyDataSetChanged.
	 */
	private List<SearchLanInfo> list;
	private st_LanSearchInfo[] lanSerchInfo;
	private Dialog dialog;
	private LanSearch adapter;
	

	/**
	 * Builds the whole screen during construction, so getView returns a filled layout as soon as
	 * the constructor returns.
	 */
	public AlterSheBei(Main main, Equipment equipment) {
		mInstance = this;
		mMain = main;
		alter(equipment);
	}

	public View getView() {
		return lloCurLayout;
	}

	public int getParentType() {
		return 108;
	}

	public int getFunctionType() {
		return 109;
	}

	public void release() {
		if (mInstance == this) {
			mInstance = null;
		}
	}

	public void callBack(Bundle data) {
	}

	public boolean hasCallback() {
		return false;
	}

	public String getTitle() {
		return mMain.getResources().getString(R.string.xiu_gai_she_bei);
	}

	/**
	 * initSource must run first because listener reads every view field it assigns.
	 */
	private void alter(Equipment equipment) {
		initSource();
		listener(equipment);
	}

	/**
	 * The equipment reference is captured by the spinner and save listeners, so reselecting a
	 * plugin restores the stored ports and the save sends the record's ID.
	 */
	private void listener(final Equipment equipment) {
		et_shebeiname.setText(equipment.getEquipmentTerminal());
		et_shebei_IP.setText(equipment.getEquipmentIP());
		et_port1.setText(equipment.getEquipmentPort());
		et_port2.setText(equipment.getEquipmentPort1());
		et_devid.setText(equipment.getEquipmentName());
		et_shebeipwd.setText(equipment.getEquipmentPWD());
		
		// The codes "000000-A" and "000000-B" get a visible second port row and a two-entry plugin
		// spinner, with A at position 0 and B at position 1.
		if (equipment.getEquipmentIdentify().equals("000000-A")||equipment.getEquipmentIdentify().equals("000000-B")) {
			txt_devid.setText(Main.instance.getResources().getString(R.string.she_bei_ji_sheng_hao_));
			txt_port1.setText(Main.instance.getResources().getString(R.string.tong_xun_duan_kou1_));
			ll_port2.setVisibility(View.VISIBLE);		
			String[] m = { mMain.getResources().getString(R.string.U9TCP), mMain.getResources().getString(R.string.U9UDP) };
		
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMain,android.R.layout.simple_spinner_item, m);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_chajian_type.setAdapter(adapter);
			if (equipment.getEquipmentIdentify().equals("000000-A")) {
				sp_chajian_type.setSelection(0);
			} else if (equipment.getEquipmentIdentify().equals("000000-B")) {
				sp_chajian_type.setSelection(1);
			}
		} else {
			txt_devid.setText(Main.instance.getResources().getString(R.string.she_bei_yong_hu_ming_));
			txt_port1.setText(Main.instance.getResources().getString(R.string.tong_xun_duan_kou));
			ll_port2.setVisibility(View.GONE);
			ll_port1.setVisibility(View.VISIBLE);
			ll_shebei_IP.setVisibility(View.VISIBLE);			
			// Every other code gets four plugin entries, and "32", "99", "33" and "34" select
			// positions 0 to 3; an unmatched code keeps the spinner's first entry and the scan and
			// search buttons' layout visibility.
			String[] m = { mMain.getResources().getString(R.string.H3), mMain.getResources().getString(R.string.F), mMain.getResources().getString(R.string.onvif),"H3(P2P)" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>( mMain, android.R.layout.simple_spinner_item, m);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_chajian_type.setAdapter(adapter);
			if (equipment.getEquipmentIdentify().equals("32")) {
				btn_scan.setVisibility(View.GONE);
				btn_search.setVisibility(View.GONE);
				sp_chajian_type.setSelection(0);
			} else if (equipment.getEquipmentIdentify().equals("99")) {
				btn_scan.setVisibility(View.GONE);
				btn_search.setVisibility(View.GONE);
				sp_chajian_type.setSelection(1);
			} else if (equipment.getEquipmentIdentify().equals("33")) {
				btn_scan.setVisibility(View.GONE);
				btn_search.setVisibility(View.GONE);
				sp_chajian_type.setSelection(2);
			} else if(equipment.getEquipmentIdentify().equals("34")) {
				// P2P device: identified by UID, no IP/port needed
				txt_devid.setText("UID:");
				btn_scan.setVisibility(View.VISIBLE);
				btn_search.setVisibility(View.VISIBLE);
				ll_port1.setVisibility(View.GONE);
				ll_port2.setVisibility(View.GONE);
				sp_chajian_type.setSelection(3);
			}
			// This listener is attached only on the four-entry branch. Positions 0 to 2 restore
			// the IP and port rows and the stored ports; position 3 hides them and writes "8888"
			// into both port fields, so the save checks that need port text still pass.
			sp_chajian_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					if (position==0||position==1||position==2) {
						txt_devid.setText(Main.instance.getResources().getString(R.string.she_bei_yong_hu_ming_));
						txt_port1.setText(Main.instance.getResources().getString(R.string.tong_xun_duan_kou));
						txt_shebei_IP.setText(Main.instance.getResources().getString(R.string.tong_xun_IP_));
						ll_port2.setVisibility(View.GONE);		
						ll_port1.setVisibility(View.VISIBLE);
						btn_scan.setVisibility(View.GONE);
						btn_search.setVisibility(View.GONE);
						ll_shebei_IP.setVisibility(View.VISIBLE);
						et_port1.setText(equipment.getEquipmentPort());
						et_port2.setText(equipment.getEquipmentPort1());
					} else if (position==3) {
						btn_scan.setVisibility(View.VISIBLE);
						btn_search.setVisibility(View.VISIBLE);
						txt_devid.setText("UID:");
						ll_shebei_IP.setVisibility(View.GONE);
						ll_port1.setVisibility(View.GONE);
						ll_port2.setVisibility(View.GONE);
						et_port1.setText("8888");
						et_port2.setText("8888");
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		btn_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// UIDscan is cleared before the scanner starts, so a later getData writes an empty
				// string unless a new value was stored.
				Configs.UIDscan="";
				Intent intent = new Intent();
				intent.setClass(mMain, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mMain.startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});
	     
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInfo();
			}
		});

		// Type id 1 gets a single-entry type spinner; other ids get four entries, where ids 0, 2,
		// 3 and 4 select positions 0 to 3 and any other id keeps the first entry.
		if (equipment.getEquipmentTypeID() == 1) {
			String[] m = { mMain.getResources().getString(R.string.shi_ping_jian_kong_she_bei), };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMain, android.R.layout.simple_spinner_item, m);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_shebei_type.setAdapter(adapter);
			sp_shebei_type.setSelection(0);
		} else {
			String[] m = { mMain.getResources().getString(R.string.she_bei_A),
					       mMain.getResources().getString(R.string.she_bei_B),
					       mMain.getResources().getString(R.string.she_bei_C),
					       mMain.getResources().getString(R.string.wang_guang) };

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMain, android.R.layout.simple_spinner_item, m);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_shebei_type.setAdapter(adapter);

			switch (equipment.getEquipmentTypeID()) {
			case 0:
				sp_shebei_type.setSelection(0);
				break;
			case 2:
				sp_shebei_type.setSelection(1);
				break;
			case 3:
				sp_shebei_type.setSelection(2);
				break;
			case 4:
				sp_shebei_type.setSelection(3);
				break;
			}

		}

		xiugai_shebei.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				
				   // Name, first port, device id and password must all be filled; the IP is
				   // checked later because plugin "34" needs none.
				   if (et_shebeiname.getText().toString().equals("")||et_port1.getText().toString().equals("")||et_devid.getText().toString().equals("")||et_shebeipwd.getText().toString().equals("")) {
					    mMain.sendHandlerPrompt(R.string.xiu_gai_xing_xi_bu_neng_wei_kong);
					} else {
						// With the second port row hidden, the first port is copied into it, so
						// the empty check below can only stop a save when that row is visible and
						// blank.
						if (ll_port2.getVisibility()==View.GONE) {
							et_port2.setText(et_port1.getText().toString());
						}
						if (et_port2.getText().toString().equals("")) {
							PromptTool.showToast(R.string.xiu_gai_xing_xi_bu_neng_wei_kong);
						} else {
							
					// The payload opens with EQ_Start set to true; the other keys are appended
					// once the plugin and type are known.
					String type = "{'EQ_Start':true,";
					// map the device type spinner position to the server's type id
					int typeid = 0;
					// For A/B records the type position maps 0→0, 1→2, 2→3, 3→4, the inverse of
					// the selection made when filling the form; every other record sends type 1
					// whatever the spinner shows. getSelectedItemId works as a position here
					// because ArrayAdapter's getItemId returns the position.
					if (equipment.getEquipmentIdentify().equals("000000-A") || equipment.getEquipmentIdentify().equals("000000-B")) {
					        if (sp_shebei_type.getSelectedItemId() == 0) {						 
						       typeid = 0;
					        } else if (sp_shebei_type.getSelectedItemId() == 1) {
								typeid = 2;
							} else if (sp_shebei_type.getSelectedItemId() == 2) {
								typeid = 3;
							} else if (sp_shebei_type.getSelectedItemId() == 3) {
								typeid = 4;
							}
				     } else {
					txt_devid.setText(Main.instance.getResources().getString(R.string.she_bei_yong_hu_ming_));
					ll_port2.setVisibility(View.GONE);		
					typeid = 1;
				     }
				     
				     // map the plugin spinner position to the plugin id
				     int chajian = (int) sp_chajian_type.getSelectedItemId();
				     // For A/B records position 0 gives A and any other gives B; for other records
				     // positions 0 to 3 give "32", "99", "33" and "34". Example: a "33" record
				     // whose spinner was moved to position 3 is saved as "34".
				     String cj = "000000-A";					
				     if (equipment.getEquipmentIdentify().equals("000000-A")||equipment.getEquipmentIdentify().equals("000000-B")) {
					     if (chajian == 0) {
						     cj = "000000-A";
					     } else {
						     cj = "000000-B";
					     }
						} else if (chajian == 0) {
							cj = "32";
							txt_devid.setText(Main.instance.getResources().getString(R.string.she_bei_yong_hu_ming_));
						} else if (chajian == 1) {
							cj = "99";
							txt_devid.setText(Main.instance.getResources().getString(R.string.she_bei_yong_hu_ming_));
						} else if (chajian == 2) {
							cj = "33";
							txt_devid.setText(Main.instance.getResources().getString(R.string.she_bei_yong_hu_ming_));
						} else if(chajian==3){
							cj = "34";
							txt_devid.setText("UID:");
						}
					
					// Only plugin "34" may save with an empty IP field; any other plugin with a
					// blank IP stops here and sends nothing.
					if (!cj.equals("34")&&et_shebei_IP.getText().toString().equals("")) {
						PromptTool.showToast(R.string.tian_jia_xin_xi_bu_neng_wei_kong);
					} else {
						// Each typed value goes through jsonText so a quote or backslash cannot
						// end its single-quoted string; EQ_Type is a bare number and EQ_AutoID
						// carries the record ID as text. Example: the name O'Neil becomes
						// 'EQ_Name':'O\'Neil'.
						String json = type + "'EQ_DevPlugID':'" + cj 
								+ "','EQ_Name':'" + jsonText(et_shebeiname.getText()) 
								+ "','EQ_DDNS':'" + jsonText(et_shebei_IP.getText()) 
							    + "','EQ_Port1':'"+ jsonText(et_port1.getText()) 
								+ "','EQ_Port2':'" + jsonText(et_port2.getText()) 
								+ "','EQ_Num':'" + jsonText(et_devid.getText()) 
								+ "','EQ_PWD':'"	+ jsonText(et_shebeipwd.getText()) 
								+ "','EQ_Type':"+ typeid + ",'EQ_AutoID':'"+ jsonText(String.valueOf(equipment.getEquipmentID())) + "'" + "}";

						// The prompt is shown before the call; cancelling it stops every WSHelper
						// thread and goes back without waiting for the result.
						mMain.showPrompt(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialogInterface) {
								WSHelper.stopAllThread();
								mMain.back();
							}
						});
						Map<String, Object> params = new HashMap<String, Object>();
						// Configs.houseInfo must already be set, since its key is read here.
						params.put("houseKey", Configs.houseInfo.getHouseKey());
						params.put("eqJSON", json);
						WSHelper.WSParams ps = new WSHelper.WSParams("http://ws.example/", "UpdateEquipment", Configs.wsUrl, params);
						WSHelper.callWS(ps, new WSHelper.WSCallBack() {
							@Override
							public void callBack(Object obj) {
								// A null result counts as failure. Otherwise isOk goes through
								// Boolean.parseBoolean, so any text but "true", ignoring case,
								// shows the server message instead; the prompt is hidden on every
								// path.
								if (obj != null) {
									SoapObject soapObj = (SoapObject) obj;
									boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
									String msg = soapObj.getPropertyAsString("message");
									if (isSuccess) {
										// Success goes through mHandler so the prompt and screen
										// switch run on the handler's thread.
										mHandler.obtainMessage(MSG_ALTER).sendToTarget();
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
				}
			}
		}
	   });

	}

	 /**
	  * Runs a LAN search with Camera.SearchLAN on the calling thread and lists each hit's UID and
	  * IP in a dialog; a null result shows an empty list. Choosing a row copies its UID into the
	  * device id field, and confirm repeats the search in place.
	  */
	 public void searchInfo() {
		 System.out.println("-------------===========----------------==========");
	        Camera.init();
            list = new ArrayList<SearchLanInfo>();
			lanSerchInfo = Camera.SearchLAN();
			if (lanSerchInfo != null) {
				for (int i = 0; i < lanSerchInfo.length; i++) {
					SearchLanInfo info = new SearchLanInfo();
					// new String decodes each whole byte array with the platform default charset.
					info.setUID(new String(lanSerchInfo[i].UID));
					info.setIP(new String(lanSerchInfo[i].IP));
					list.add(info);
				}
			} 
			dialog = new Dialog(mMain, R.style.MyDialog);
			View view = View.inflate(mMain, R.layout.searchlan, null);
			Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
			ListView lv_search = (ListView) view.findViewById(R.id.lv_search);
			adapter = new LanSearch(mMain, list);
			lv_search.setAdapter(adapter);
			lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter1, View v, int position, long id) {
					// position indexes the same list the adapter shows, which stays in step
					// because confirm changes that object instead of replacing it.
					et_devid.setText(list.get(position).getUID());
					dialog.cancel();
				}
			});
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					list.clear();	
					lanSerchInfo = Camera.SearchLAN();
					if (lanSerchInfo != null) {
						for (int i = 0; i < lanSerchInfo.length; i++) {
							SearchLanInfo info = new SearchLanInfo();
							info.setUID(new String(lanSerchInfo[i].UID));
							info.setIP(new String(lanSerchInfo[i].IP));
							list.add(info);
						}
					} 
					adapter.notifyDataSetChanged();
				}
			});
			dialog.setContentView(view);
			dialog.show();
	    }

	/**
	 * Inflates the edit layout through Main and looks up each view the other methods use.
	 */
	private void initSource() {
		lloCurLayout = mMain.inflate(R.layout.she_bei_xiu_gai);
		et_shebeiname = (EditText) lloCurLayout.findViewById(R.id.et_shebeiname);
		et_shebei_IP = (EditText) lloCurLayout.findViewById(R.id.et_shebei_IP);
		et_port1 = (EditText) lloCurLayout.findViewById(R.id.et_port1);
		et_port2 = (EditText) lloCurLayout.findViewById(R.id.et_port2);
		et_devid = (EditText) lloCurLayout.findViewById(R.id.et_devid);
		et_shebeipwd = (EditText) lloCurLayout.findViewById(R.id.et_shebeipwd);
		sp_chajian_type = (Spinner) lloCurLayout.findViewById(R.id.sp_chajian_type);
		sp_shebei_type = (Spinner) lloCurLayout.findViewById(R.id.sp_shebei_type);
		xiugai_shebei = (Button) lloCurLayout.findViewById(R.id.xiugai_shebei);
		txt_port1 = (TextView) lloCurLayout.findViewById(R.id.txt_port1);
		txt_devid = (TextView) lloCurLayout.findViewById(R.id.txt_devid);
		ll_port2 = (LinearLayout) lloCurLayout.findViewById(R.id.ll_port2);
		ll_port1 = (LinearLayout) lloCurLayout.findViewById(R.id.ll_port1);
		ll_shebei_IP = (LinearLayout) lloCurLayout.findViewById(R.id.ll_shebei_IP);
		txt_shebei_IP = (TextView) lloCurLayout.findViewById(R.id.txt_shebei_IP);
		btn_scan = (Button) lloCurLayout.findViewById(R.id.btn_scan);
		btn_search = (Button) lloCurLayout.findViewById(R.id.btn_search);

	}

	private static String jsonText(CharSequence value) {
		String s = value == null ? "" : value.toString();
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Static entry for callers that hold no reference to the screen; it does nothing when no
	 * screen is registered or it has been released.
	 */
	public static void _getData() {
		if (mInstance != null) {
			mInstance.getData();
		}
	}

	/**
	 * Copies the scanned UID from Configs into the device id field.
	 */
	public void getData() {
		et_devid.setText(Configs.UIDscan);
	}

	/**
	 * Hides the prompt for every message, then on MSG_ALTER shows the success text and switches
	 * Main to screen 106; any other what value only hides the prompt.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			mMain.hidePrompt();
			switch (msg.what) {
			case MSG_ALTER:
				mMain.sendHandlerPrompt(R.string.xiu_gai_cheng_gong);
				mMain.skipTo(106, null);
				break;
			}
		}
	}

	
}
