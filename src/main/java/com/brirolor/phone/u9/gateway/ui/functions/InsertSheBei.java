/*
 * Shows a device-adding form in which the plug-type spinner rewrites labels, visible rows, port
 * defaults and the device-type list. For camera entries, the QR scanner or a LAN search can fill
 * the UID field. On confirm, the selected spinner ids are mapped to a plug id string and a numeric
 * type id. The fields are then checked, the record is built as single-quoted JSON and sent with
 * the house key to InsertEquipment, and the result is reported through MyHandler. A static
 * mInstance lets _getData push the scanned UID held in Configs.UIDscan into the live form. release
 * clears that reference only if it still points at this object.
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
 * 添加设备
 */
public class InsertSheBei implements IFunction
{
	private View lloCurLayout;
	private Main mMain;
	private EditText et_shebeiname, et_devid, et_port1, et_port2, et_shebeipwd, et_shebei_IP;
	private Button ensure_shebei, btn_search, btn_scan;
	private Spinner sp_chajian_type, sp_shebei_type;
	private TextView txt_port1, txt_devid, txt_shebei_IP;
	/**
	 * Holds the most recently constructed screen, so static code can reach it through _getData; it
	 * is null after that screen is released.
	 */
	private static InsertSheBei mInstance;
	private LinearLayout ll_port1, ll_port2, ll_shebei_IP;
	/**
	 * Each searchInfo call replaces this dialog, and the list's click handler cancels whichever
	 * dialog the field holds at click time.
	 */
	private Dialog dialog;

	private final static int MSG_INSERT = 10;
	private final static int MSG_TOAST = 20;
	/**
	 * Request code passed to startActivityForResult when the scanner activity is launched.
	 */
	private final static int SCANNIN_GREQUEST_CODE= 2;
	

	/**
	 * Created in the constructor, so it is bound to the Looper of the thread that builds this
	 * screen.
	 */
	private Handler mHandler;

	public InsertSheBei(Main main)
	{
		mInstance = this;
		// Clears any UID from an earlier scan, so getData cannot fill in a stale value.
		Configs.UIDscan = "";
		mHandler = new MyHandler();
		mMain = main;
		dialog = new Dialog(mMain, R.style.MyDialog);
		add_equipment();
	}

	@Override
	public View getView()
	{
		return lloCurLayout;
	}

	@Override
	public int getParentType()
	{
		return 106;
	}

	@Override
	public int getFunctionType()
	{
		return 107;
	}

	public boolean hasCallback()
	{
		return false;
	}

	@Override
	public void release()
	{
		if (mInstance == this)
		{
			mInstance = null;
		}
	}

	public void callBack(Bundle data)
	{
	}

	@Override
	public String getTitle()
	{
		return mMain.getString(R.string.tian_jia_she_bei);
	}

	/**
	 * 转义单引号字符串中的反斜杠和单引号
	 * A null value (a field a record leaves empty) becomes an empty string.
	 */
	public static String escapeJson(CharSequence value)
	{
		// Backslashes are doubled before quotes are escaped, so the backslash inserted before a
		// quote stays single; for example O'Neil becomes O\'Neil and a\b becomes a\\b.
		return value == null ? "" : value.toString().replace("\\", "\\\\").replace("'", "\\'");
	}

	/*
	 * 初始加载布局
	 */
	public void add_equipment()
	{
		lloCurLayout = mMain.inflate(R.layout.she_bei_add);
		et_shebeiname = (EditText) lloCurLayout.findViewById(R.id.et_shebeiname);
		et_shebei_IP = (EditText) lloCurLayout.findViewById(R.id.et_shebei_IP);
		et_port1 = (EditText) lloCurLayout.findViewById(R.id.et_port1);
		et_port2 = (EditText) lloCurLayout.findViewById(R.id.et_port2);
		et_devid = (EditText) lloCurLayout.findViewById(R.id.et_devid);
		et_shebeipwd = (EditText) lloCurLayout.findViewById(R.id.et_shebeipwd);
		sp_chajian_type = (Spinner) lloCurLayout.findViewById(R.id.sp_chajian_type);
		sp_shebei_type = (Spinner) lloCurLayout.findViewById(R.id.sp_shebei_type);
		ensure_shebei = (Button) lloCurLayout.findViewById(R.id.ensure_shebei);
		txt_port1 = (TextView) lloCurLayout.findViewById(R.id.txt_port1);
		txt_devid = (TextView) lloCurLayout.findViewById(R.id.txt_devid);
		ll_port2 = (LinearLayout) lloCurLayout.findViewById(R.id.ll_port2);
		ll_port1 = (LinearLayout) lloCurLayout.findViewById(R.id.ll_port1);
		ll_shebei_IP = (LinearLayout) lloCurLayout.findViewById(R.id.ll_shebei_IP);
		txt_shebei_IP = (TextView) lloCurLayout.findViewById(R.id.txt_shebei_IP);
		btn_scan = (Button) lloCurLayout.findViewById(R.id.btn_scan);
		btn_search = (Button) lloCurLayout.findViewById(R.id.btn_search);

		btn_scan.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Reset before scanning, so a cancelled scan leaves an empty value rather than the
				// previous UID.
				Configs.UIDscan = "";
				Intent intent = new Intent();
				intent.setClass(mMain, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mMain.startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});

		btn_search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				searchInfo();
			}
		});

		sp_chajian_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// For positions 2 to 4 the form shows one port and the IP row, hides the second
				// port, and offers a one-entry device list; on confirm that single entry makes
				// typeid 1.
				if (position == 2 || position == 3 || position == 4)
				{
					txt_devid.setText(Main.instance.getResources().getString(R.string.she_bei_yong_hu_ming_));
					btn_scan.setVisibility(View.GONE);
					btn_search.setVisibility(View.GONE);
					txt_port1.setText(Main.instance.getResources().getString(R.string.tong_xun_duan_kou));
					ll_port1.setVisibility(View.VISIBLE);
					ll_shebei_IP.setVisibility(View.VISIBLE);
					txt_shebei_IP.setText(Main.instance.getResources().getString(R.string.tong_xun_IP_));
					ll_port2.setVisibility(View.GONE);
					String[] m = { mMain.getResources().getString(R.string.shi_ping_jian_kong_she_bei) };
					et_port1.setText("");
					et_port2.setText("");
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMain, android.R.layout.simple_spinner_item, m);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_shebei_type.setAdapter(adapter);
				}
				else if (position == 5)
				{
					// For position 5 the form switches to UID mode and shows the scan and search
					// buttons; both ports are prefilled with 8888 and hidden so the empty-field
					// checks pass, and the IP row is hidden because plug "34" is the only one
					// confirm lets through without an IP.
					btn_scan.setVisibility(View.VISIBLE);
					btn_search.setVisibility(View.VISIBLE);
					txt_devid.setText("UID:");
					ll_port1.setVisibility(View.GONE);
					ll_port2.setVisibility(View.GONE);
					ll_shebei_IP.setVisibility(View.GONE);
					txt_shebei_IP.setText("UID:");
					et_port1.setText("8888");
					et_port2.setText("8888");
					String[] m = { mMain.getResources().getString(R.string.shi_ping_jian_kong_she_bei) };
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMain, android.R.layout.simple_spinner_item, m);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_shebei_type.setAdapter(adapter);
				}
				else
				{
					// Positions 0 and 1, and any others, show both ports and the IP row with blank
					// ports and a four-entry device list.
					txt_devid.setText(Main.instance.getResources().getString(R.string.she_bei_ji_sheng_hao_));
					txt_port1.setText(Main.instance.getResources().getString(R.string.tong_xun_duan_kou1_));
					txt_shebei_IP.setText(Main.instance.getResources().getString(R.string.tong_xun_IP_));
					btn_search.setVisibility(View.GONE);
					btn_scan.setVisibility(View.GONE);
					ll_port1.setVisibility(View.VISIBLE);
					ll_shebei_IP.setVisibility(View.VISIBLE);
					ll_port2.setVisibility(View.VISIBLE);
					ll_shebei_IP.setVisibility(View.VISIBLE);
					et_port1.setText("");
					et_port2.setText("");
					// This list has four entries, and on confirm a count of 4 selects the four-way
					// typeid mapping.
					String[] m = { mMain.getResources().getString(R.string.she_bei_A), mMain.getResources().getString(R.string.she_bei_B), mMain.getResources().getString(R.string.she_bei_C),
							mMain.getResources().getString(R.string.wang_guang) };
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMain, android.R.layout.simple_spinner_item, m);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_shebei_type.setAdapter(adapter);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		ensure_shebei.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ArrayAdapter reports an item's position as its id, so this is the selected
				// position; 0 maps to "000000-B", 1 to "000000-A", 2 to "32", 3 to "99", 4 to "33"
				// and 5 to "34", and any other value keeps the default "000000-A".
				int chajian = (int) sp_chajian_type.getSelectedItemId();
				String cj = "000000-A";
				if (chajian == 0)
					cj = "000000-B";
				else if (chajian == 1)
					cj = "000000-A";
				else if (chajian == 2)
					cj = "32";
				else if (chajian == 3)
					cj = "99";
				else if (chajian == 4)
					cj = "33";
				else if (chajian == 5)
					cj = "34";
				int typeid = 0;
				// With four device entries, ids 0, 1, 2 and 3 map to typeid 0, 2, 3 and 4, so the
				// third entry gives 3; a one-entry list always gives 1.
				if (sp_shebei_type.getCount() == 4)
				{
					if (sp_shebei_type.getSelectedItemId() == 0)
						typeid = 0;
					else if (sp_shebei_type.getSelectedItemId() == 1)
						typeid = 2;
					else if (sp_shebei_type.getSelectedItemId() == 2)
						typeid = 3;
					else if (sp_shebei_type.getSelectedItemId() == 3)
						typeid = 4;
				}
				else
				{
					typeid = 1;
				}

				// The second port is left out here because, when its row is hidden, it is filled
				// from port1 just below.
				if (et_shebeiname.getText().toString().equals("") || et_port1.getText().toString().equals("") || et_devid.getText().toString().equals("") || et_shebeipwd.getText().toString().equals(""))
				{
					PromptTool.showToast(R.string.tian_jia_xin_xi_bu_neng_wei_kong);
				}
				else
				{
					if (ll_port2.getVisibility() == View.GONE)
					{
						// With the second port hidden, port1 is copied into it, so a port1 of 5000
						// sends 5000 for both EQ_Port1 and EQ_Port2.
						et_port2.setText(et_port1.getText().toString());
					}
					if (et_port2.getText().toString().equals(""))
					{
						PromptTool.showToast(R.string.tian_jia_xin_xi_bu_neng_wei_kong);
					}
					else
					{
						// An IP is required for every plug except "34", whose IP row is hidden and
						// whose EQ_DDNS is therefore sent as it stands.
						if (cj.equals("34") || !et_shebei_IP.getText().toString().equals(""))
						{
							mMain.showPrompt(new DialogInterface.OnCancelListener()
							{
								@Override
								public void onCancel(DialogInterface dialog)
								{
									WSHelper.stopAllThread();
									mMain.back();
								}
							});

							// Every user field is escaped to keep the single-quoted strings
							// intact, and EQ_Type is written as a bare number.
							String json = "{'EQ_Start':true,'EQ_DevPlugID':'" + cj + "','EQ_Name':'" + escapeJson(et_shebeiname.getText()) + "','EQ_DDNS':'" + escapeJson(et_shebei_IP.getText()) + "','EQ_Port1':'" + escapeJson(et_port1.getText())
									+ "','EQ_Port2':'" + escapeJson(et_port2.getText()) + "','EQ_Num':'" + escapeJson(et_devid.getText()) + "','EQ_PWD':'" + escapeJson(et_shebeipwd.getText()) + "','EQ_Type':" + typeid + "}";

							Map<String, Object> params = new HashMap<String, Object>();
							params.put("houseKey", Configs.houseInfo.getHouseKey());
							params.put("eqJSON", json);

							WSHelper.WSParams ps = new WSHelper.WSParams("http://www.service.example/", "InsertEquipment", Configs.wsUrl, params);

							WSHelper.callWS(ps, new WSHelper.WSCallBack()
							{
								public void callBack(Object obj)
								{
									// A null result is reported with the generic failure string
									// rather than a server message.
									if (obj != null)
									{
										SoapObject soapObj = (SoapObject) obj;

										// Boolean.parseBoolean yields true only for "true",
										// ignoring case; any other value counts as failure and
										// shows the server's message.
										boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
										String msg = soapObj.getPropertyAsString("message");

										if (isSuccess)
										{
											mHandler.obtainMessage(MSG_INSERT).sendToTarget();
										}
										else
										{
											mMain.sendHandlerPrompt(msg);
										}
									}
									else
										mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
									// Runs on both branches, so the progress prompt is hidden
									// whatever the outcome.
									mMain.hidePrompt();
								}
							});
						}
						else
						{

							PromptTool.showToast(R.string.tian_jia_xin_xi_bu_neng_wei_kong);
						}
					}
				}
			}
		});
	}

	private LanSearch adapter;
	private st_LanSearchInfo[] lanSerchInfo;
	private List<SearchLanInfo> list;

	// 搜索局域网内的摄像机
	public void searchInfo()
	{
		System.out.println("-------------===========----------------==========");
		Camera.init();
		list = new ArrayList<SearchLanInfo>();
		// When the search returns null the list stays empty, and the dialog opens with no rows.
		lanSerchInfo = Camera.SearchLAN();
		if (lanSerchInfo != null)
		{
			for (int i = 0; i < lanSerchInfo.length; i++)
			{
				SearchLanInfo info = new SearchLanInfo();
				info.setUID(new String(lanSerchInfo[i].UID));
				info.setIP(new String(lanSerchInfo[i].IP));
				list.add(info);
			}
		}

		// Each search builds a new dialog with a fresh list and adapter.
		dialog = new Dialog(mMain, R.style.MyDialog);
		View view = View.inflate(mMain, R.layout.searchlan, null);
		Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		ListView lv_search = (ListView) view.findViewById(R.id.lv_search);
		adapter = new LanSearch(mMain, list);
		lv_search.setAdapter(adapter);
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The tapped position indexes list, which the refresh button refills in place, and
				// the dialog closes after the UID is copied into the number field.
				et_devid.setText(list.get(position).getUID());
				dialog.cancel();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The same list object is cleared and refilled from a new LAN search, and the
				// adapter is then told its data changed.
				list.clear();
				lanSerchInfo = Camera.SearchLAN();
				if (lanSerchInfo != null)
				{
					for (int i = 0; i < lanSerchInfo.length; i++)
					{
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
	 * Static entry that does nothing when no screen is live or the last one has been released.
	 */
	public static void _getData()
	{
		if (mInstance != null)
			mInstance.getData();
	}

	public void getData()
	{
		// Copies the last scanned UID into the device-number field, replacing whatever was typed
		// there.
		et_devid.setText(Configs.UIDscan);
	}

	/**
	 * 处理添加结果的Handler
	 */
	private class MyHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_INSERT:
				mMain.sendHandlerPrompt(R.string.tian_jia_cheng_gong);
				// After success the screen moves to 106, the same id getParentType reports.
				mMain.skipTo(106, null);
				break;
			case MSG_TOAST:
				// MSG_TOAST expects msg.obj to be a String, and the cast throws otherwise.
				String message = (String) msg.obj;
				PromptTool.showToast(message);
				break;
			}
		}
	}
}
