/*
 * Shows the house's equipment list and keeps the shared gateway list in Configs in step with it.
 * Building the screen inflates the layout, binds an EquipmentAdapter to list_equipment, wires the
 * buttons and list clicks, and starts a SearchEquipment web-service query keyed by the current
 * house. The reply callback rebuilds Configs.list_equipment and Configs.webGatewayInfos, writes
 * the gateways to SharedPreferences, and hands the parsed list to MyHandler, which refills the
 * adapter's list. The query runs again when a child screen returns through callBack, or when
 * _initData is called while an instance is live.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.EquipmentAdapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.brirolor.phone.u9.gateway.entity.GatewayInfo;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.ws.WSHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.ksoap2.serialization.SoapObject;

public class SheBeiGuanLi implements IFunction {

	private static final int MSG_EQUIPMENT = 10;
	/**
	 * Set by the constructor and cleared by release only while it still points at this object, so
	 * _initData refreshes the current screen and does nothing once it is gone.
	 */
	public static SheBeiGuanLi mInstance;

	private EquipmentAdapter equipmentAdapter;

	private LinearLayout lloCurLayout;
	private Main mMain;
	private ListView lv_equipment;
	/**
	 * The adapter holds this exact list object, so updates must change it in place, as MyHandler
	 * does with clear and addAll; assigning a new list after sbgl_view would leave the adapter
	 * showing the old one.
	 */
	private List<Equipment> list_equipment = new ArrayList<Equipment>();
	private Button addGateway, addmore;
	private Handler mHandler;

	public SheBeiGuanLi(Main main) {
		mMain = main;
		mInstance = this;
		mHandler = new MyHandler();
		sbgl_view();
	}

	public static void _initData() {
		if (mInstance != null) {
			mInstance.initData();
		}
	}

	@Override
	public View getView() {
		lv_equipment.invalidate();
		lv_equipment.invalidateViews();
		return lloCurLayout;
	}

	@Override
	public int getParentType() {
		// 900 is the function type returned by SystemSetting, whose btn6 opens this screen.
		return 900;// 父界面
	}

	@Override
	public int getFunctionType() {
		return 106;// 自身
	}

	@Override
	public void release() {
		if (mInstance == this) {
			mInstance = null;
		}
	}

	@Override
	public void callBack(Bundle data) {
		// Runs the full query again, prompt included, whenever a child screen returns, because
		// hasCallback answers true.
		initData();
	}

	@Override
	public boolean hasCallback() {
		return true;// 返回主界面是否刷新，true为刷新
	}

	@Override
	public String getTitle() {
		return mMain.getString(R.string.she_bei_guan_li);
	}

	public void sbgl_view() {

		lloCurLayout = (LinearLayout) mMain.inflate(R.layout.she_bei_guan_li);
		lv_equipment = (ListView) lloCurLayout.findViewById(R.id.lv_equipment);
		addGateway = (Button) lloCurLayout.findViewById(R.id.addGateway);
		addmore = (Button) lloCurLayout.findViewById(R.id.addmore);
		list_equipment = new ArrayList<Equipment>();
		equipmentAdapter = new EquipmentAdapter(mMain,
				list_equipment);
		lv_equipment.setAdapter(equipmentAdapter);
		initData();
		initSource();
	}

	private void initSource() {
		addGateway.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMain.openFunction(113, null);
			}
		});
		addmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMain.openFunction(107, null);
			}
		});
		lv_equipment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle data = new Bundle();
				// position indexes list_equipment, the same list the adapter shows; the Equipment
				// is passed under the key "equipment", and the cast needs it to be Serializable at
				// run time.
				data.putSerializable("equipment", (Serializable) list_equipment.get(position));
				mMain.openFunction(108, data);
			}
		});
	}

	// 查询设备列表
	private void initData() {
		// The prompt is shown before the call; cancelling it calls WSHelper.stopAllThread and goes
		// back a screen.
		mMain.showPrompt(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				WSHelper.stopAllThread();
				mMain.back();
			}
		});

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("houseKey", Configs.houseInfo.getHouseKey());
		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.service.example/","SearchEquipment", Configs.wsUrl,params);
		
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {

			@Override
			public void callBack(Object obj) {
				// The gateway list is saved on every outcome. Only a successful reply replaces it;
				// after a failure or a null reply, the list and its saved copy stay as they were.
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					// isOk arrives as text, and Boolean.parseBoolean gives true only for "true" in
					// any letter case, so every other value takes the failure branch and shows
					// message.
					boolean isSuccess = Boolean.parseBoolean(soapObj
							.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");
					if (isSuccess) {
						SoapObject soapobj_equipment = (SoapObject) soapObj
								.getProperty("tag");
						List<Equipment> found = getequipmentInfo(soapobj_equipment);
						Configs.webGatewayInfos.clear();
						Configs.list_equipment.clear();
						List<Equipment> equipments = getequipmentInfo(soapobj_equipment);
						if (equipments != null) {
							Configs.list_equipment.addAll(equipments);
						}
						if (Configs.list_equipment != null
								&& Configs.list_equipment.size() > 0) {
							for (Equipment e : Configs.list_equipment) {
							
								// Type ID 4 entries become gateways: name maps to gateway ID, IP
								// to IP, terminal to gateway name and password to control
								// password. Example: three items with one of type 4 leave
								// Configs.list_equipment at 3, webGatewayInfos at 1 and the screen
								// list at 3.
								if (e.getEquipmentTypeID() == 4) {
									GatewayInfo gatewayInfo = new GatewayInfo();
									gatewayInfo.setGatewayID(e.getEquipmentName());
									gatewayInfo.setGatewayIP(e.getEquipmentIP());
									gatewayInfo.setGatewayName(e.getEquipmentTerminal());
									gatewayInfo.setGatewayPW(e.getEquipmentPWD());// 控制密码
									Configs.webGatewayInfos.add(gatewayInfo);
								}
							}
						}
						saveGatewayListSP();
						// The list is filled and the adapter refreshed through mHandler, which runs
						// on the looper of the thread that built this screen.
						mHandler.obtainMessage(MSG_EQUIPMENT, found).sendToTarget();
					} else {
						saveGatewayListSP();
						mMain.sendHandlerPrompt(msg);
					}
				} else {
					saveGatewayListSP();
					
					mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
				}
				mMain.hidePrompt();
			}
		});
	}

	// 解析得到设备列表
	public List<Equipment> getequipmentInfo(SoapObject quipmentInfos) {

		// Returns null when the tag is missing or has no children, otherwise one Equipment per
		// child that converts; a child that throws is printed and skipped, so three children with
		// one bad child give a list of two.
		List<Equipment> list = null;
		if (quipmentInfos != null) {

			int count = quipmentInfos.getPropertyCount();
			if (count > 0) {
				list = new ArrayList<Equipment>();
				for (int i = 0; i < count; i++) {
					try {
						SoapObject sobj = (SoapObject) quipmentInfos
								.getProperty(i);
						Equipment equipment = new Equipment(sobj);
						list.add(equipment);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}
	/**
	 * 将记录在Configs里面的网关设备存入sharePreferences
	 */
	public void saveGatewayListSP() {

		// Java-serializes Configs.webGatewayInfos, Base64-encodes the bytes and stores the text
		// under gatewaylistKEY in the private gatewaylist preferences, so a reader must decode and
		// then deserialize. If serialization fails, the IOException is caught and nothing is
		// written.
		SharedPreferences preferences = mMain.getSharedPreferences(
					"gatewaylist", Main.MODE_PRIVATE);

		// 创建字节输出流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			// 创建对象输出流，并封装字节流
			ObjectOutputStream oos = new ObjectOutputStream(baos);

			// 将对象写入字节流
			oos.writeObject(Configs.webGatewayInfos);

			// 将字节流编码成base64的字符串
			String productBase64 = new String(Base64.encodeBase64(baos
					.toByteArray()));

			SharedPreferences.Editor editor = preferences.edit();

			editor.putString("gatewaylistKEY", productBase64);

			editor.commit();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			mMain.hidePrompt();
			switch (msg.what) {
			case MSG_EQUIPMENT:
				list_equipment.clear();
				if (msg.obj != null) {
					// obj is the list parsed in initData; a null one, from a missing or empty tag,
					// leaves the screen list empty.
					list_equipment.addAll((List<Equipment>) msg.obj);
				}
				equipmentAdapter.notifyDataSetChanged();
				
				break;
			}
		}
	}
}
