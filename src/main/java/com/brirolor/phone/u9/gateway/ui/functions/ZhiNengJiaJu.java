/*
 * Builds the home screen of four buttons that open other functions, registers the live instance in
 * a static field so UDP replies can reach it, and fetches the house's equipment in the background
 * when logged in. Device-check replies pass from onRecord to _onRecord, which appends newly seen
 * type 8 gateways to Configs.spGatewayInfos and posts a message. The handler then copies the saved
 * gateway's ID, IP and name into Configs.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.brirolor.phone.u9.gateway.entity.GatewayInfo;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.ui.CC3XSplashScreen;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;
import com.brirolor.ws.WSHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 智能家居
 */
public class ZhiNengJiaJu implements IFunction {
	
	private LinearLayout lloCurLayout;
	private SharedPreferences sp;
	private Main mMain;
	private static final int MSG=10;
	private Handler mHander = new MyHandler();
	
	public ZhiNengJiaJu(Main main) {
		sp = main.getSharedPreferences("cfg", main.MODE_PRIVATE);
		// Set before the view is built so onRecord can route packets here; callBack clears it
		// again.
		mInstance = this;
		mMain = main;
		system_view();
		if(Configs.isLogin){
			System.out.println("ZhiNengJiaJu-->登录成功");
			// The equipment query runs only while the shared list is null or empty.
			if (Configs.list_equipment==null || Configs.list_equipment.size()==0) {
				_getequipment();
			}
		}else{
			// Without login, the gateway list is rebuilt from the local comparison list rather
			// than appended to.
			Configs.spGatewayInfos.clear();
			Configs.spGatewayInfos.addAll(Configs.compareLocalGatewayInfos);
		}
	}
	
	
	public void _getequipment(){
		new Thread(){
			public void run(){
				getequipment();
			}
		}.start();
	}

	@Override
	public View getView() {
		return lloCurLayout;
	}

	@Override
	public int getParentType() {
		return 1;
	}

	@Override
	public int getFunctionType() {
		return 101;
	}

	@Override
	public void release() {

	}
	
	/**
	 * Leaving this screen restarts at the splash screen with isfirst and isReturn set, then
	 * finishes Main. mInstance is cleared only if it still points to this object, so a newer
	 * instance keeps receiving packets.
	 */
	public void callBack(Bundle data) {
		Configs.isfirst = true;
		Configs.isReturn = 1;
		Intent configIntent = new Intent(Main.instance, CC3XSplashScreen.class);
		mMain.startActivity(configIntent);
		if (mInstance == this) {
			mInstance = null;
		}
		mMain.finish();
	}
	
	public boolean hasCallback() {
		return true;
	}
	
	public  String getTitle() {
		return  mMain.getString(R.string.zhu_ye_title);
		
	}
	
	public void system_view(){	
		lloCurLayout = (LinearLayout) mMain.inflate(R.layout.main);
		LinearLayout btn1 = (LinearLayout)lloCurLayout.findViewById(R.id.btn1);
		LinearLayout btn2 = (LinearLayout)lloCurLayout.findViewById(R.id.btn2);
		LinearLayout btn3 = (LinearLayout)lloCurLayout.findViewById(R.id.btn3);
		LinearLayout btn4 = (LinearLayout)lloCurLayout.findViewById(R.id.btn4);
		
		btn1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mMain.openFunction(110, null);
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mMain.openFunction(104, null);
			}
		});
		
		// Functions 112 and 105 require login; without it only a prompt is shown.
		btn3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(Configs.isLogin){
					mMain.openFunction(112, null);
				}else {
					mMain.sendHandlerPrompt(mMain.getResources().getString(R.string.now_lan_contrl_for_video));
				}
				
				
			}
		});
		
		btn4.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(Configs.isLogin){
					mMain.openFunction(105, null);
				}else {
					mMain.sendHandlerPrompt(mMain.getResources().getString(R.string.now_lan_contrl_for_alarm));
				}
				
			}
		});
		
	}
	
	/**
	 * Static entry for the UDP receiver; packets are dropped while no instance is registered.
	 */
	public static void onRecord(ReceiveData recData){
		if(mInstance!=null){
			mInstance._onRecord(recData);
		}
	}
	
	public static ZhiNengJiaJu mInstance;
	
	public void _onRecord(ReceiveData recData) {	
		System.out.println("---------------GatewayList-onRecord--------------------");
		String addr = recData.getAddress().getHostAddress(); 
		byte[] buff = recData.getData(); 
		// The header is read as ints: packet type at byte 8 and command at byte 12. A device-check
		// reply uses command 1, and the device type sits at byte 16.
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);

		if(type == PackType.TP_DEVCHECK.getValue() && cmd == 0x01){
			try{
				GatewayInfo info = new GatewayInfo();
				// The name is 16 bytes from offset 36 and the device ID is 24 bytes from offset
				// 104, both decoded as GBK and trimmed. A buffer shorter than 128 bytes throws,
				// and the exception is caught and logged.
				String name = new String(buff, 36, 16, "GBK").trim();
				String devID = new String(buff, 104, 24, "GBK").trim();
				System.out.println("微网关名称为:"+ new String(buff, 36, 16, "GBK").trim());
				System.out.println("微网关IP为:"+ addr);
				System.out.println("机身号：" +devID);
				System.out.println("设备类型------------------------"+ByteConvert.getInt(buff, 16));
				// 只处理设备类型为 8 的网关
				if(ByteConvert.getInt(buff, 16) == 8){
					info.setGatewayID(devID);
					info.setGatewayIP(addr);
					info.setGatewayName(name);
						// Duplicates are filtered by the list's contains, which uses
						// GatewayInfo.equals; only a newly added entry posts MSG.
						if( !Configs.spGatewayInfos.contains(info)){
								Configs.spGatewayInfos.add(info);
								
								mHander.obtainMessage(MSG).sendToTarget();
						}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private class MyHandler extends Handler
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			switch (msg.what)
			{
			case MSG:
				String devID = sp.getString("gdevID", "");
				sp.getString("gName", "");
				
				// With no saved gdevID nothing changes. Otherwise every matching gateway
				// overwrites Configs, so the last match wins, and IRstate is reloaded from
				// preferences with 0 as the default.
				if(!devID.equals("") ){
					for (int i = 0; i < Configs.spGatewayInfos.size(); i++) {
						if(Configs.spGatewayInfos.get(i).getGatewayID().equals(devID)){
							Configs.devID = Configs.spGatewayInfos.get(i).getGatewayID();
							Configs.gAddress = Configs.spGatewayInfos.get(i).getGatewayIP();
							Configs.gName = Configs.spGatewayInfos.get(i).getGatewayName();
							Configs.IRstate = sp.getInt("IRstate", 0);
						}
					}
				}
				break;
			}
		}
	}
	
 private void getequipment(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("houseKey", Configs.houseInfo.getHouseKey());
		// Uses the current house key, so Configs.houseInfo must already be set.
		WSHelper.WSParams ps = new WSHelper.WSParams("http://service.example/", "SearchEquipment", Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			public void callBack(Object obj) {
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
					soapObj.getPropertyAsString("message");
					if (isSuccess) {
						SoapObject soapobj_equipment = (SoapObject) soapObj.getProperty("tag");
						// The shared list is cleared only on a successful reply, so a failed or
						// null reply keeps the previous equipment.
						Configs.list_equipment.clear();
						List<Equipment> equipments = getequipmentInfo(soapobj_equipment);
						if (equipments != null) {
							Configs.list_equipment.addAll(equipments);
						}
				}
			}
				  
			}
		});
	}
 /**
  * Returns null for a null or childless input. A child whose cast or construction throws is
  * skipped, so the list can be shorter than the child count.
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

}
