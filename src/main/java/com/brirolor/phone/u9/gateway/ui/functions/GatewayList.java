/*
 * Finds gateways in two ways and keeps the results in shared Configs lists. init clears the
 * discovered list and sends a UDP search; if no gateway has been found three seconds later, it
 * reports that none was found. Each reply reaches _onRecord through the static onRecord, which
 * adds matching devices and posts MSG5 and then MSG to MyHandler. MSG5 sorts and shows the list,
 * copies stored passwords onto it and updates gateway IPs in the saved scene linkages. When logged
 * in, getequipment also queries the web service and saves type-4 equipment as gateways; preference
 * values are Java-serialized lists stored as Base64 strings.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.GatewayAdapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.brirolor.phone.u9.gateway.entity.GatewayInfo;
import com.brirolor.phone.u9.gateway.entity.GatewayScene;
import com.brirolor.phone.u9.gateway.entity.SceneLinkage;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;
import com.brirolor.ws.WSHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 微网关列表
 */
public class GatewayList implements IFunction {
	private Main mMain;
	private View CurLayout;
	public static final int MSG = 0;
	public static final int MSG_ALTER=10;
	public static final int MSG_TITLE=11;
	public static final int MSG5=12;
	private ListView lvgateway;
	/**
	 * Raw discovery results, written by the UDP receive path and read by MyHandler, so every
	 * access synchronizes on this list; mgatewayInfos is the copy the adapter displays.
	 */
	private List<GatewayInfo> gatewayInfos;
	private GatewayAdapter adapter;
	private List<GatewayInfo> mgatewayInfos = new ArrayList<GatewayInfo>();
	private List<SceneLinkage> sceneLinkages = new ArrayList<SceneLinkage>();
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs this
	 * object, so its messages are handled there.
	 */
	private Handler mHander = new MyHandler();
	private static GatewayList mInstance;
	private Button next;
	public GatewayList(Main main) {
		mInstance = this;
		mMain = main;
		CurLayout = mMain.inflate(R.layout.gatewaylist);
		lvgateway = ((ListView) CurLayout.findViewById(R.id.lvgateway));
		gatewayInfos = new ArrayList<>();
		adapter = new GatewayAdapter(main, mgatewayInfos);
		next = (Button) CurLayout.findViewById(R.id.next);
		lvgateway.setAdapter(adapter);
		init();
		// The web service query runs only for a logged-in session; UDP discovery in init runs
		// either way.
		if (Configs.isLogin){
			getequipment();
		}

	}

	@Override
	public View getView() {

		return CurLayout;
	}

	@Override
	public int getParentType() {
		return 900;
	}

	@Override
	public int getFunctionType() {
		return 904;
	}

	@Override
	public void release() {
		if (mInstance == this) {
			mInstance = null;
		}
	}

	@Override
	public void callBack(Bundle data) {
		init();
	}

	@Override
	public boolean hasCallback() {
		return true;
	}

	@Override
	public String getTitle() {
		return !Configs.isfirst ? mMain.getString(R.string.wei_wang_guan_lie_biao)
				: mMain.getString(R.string.xuan_ze_wei_wang_guan);
	}
	/**
	 * Serializes the list with ObjectOutputStream, Base64-encodes the bytes and commits
	 * synchronously; an IOException, such as one caused by a non-serializable element, is logged
	 * and nothing is written.
	 */
	public void saveSceneLinkageListSP(List<SceneLinkage> lists) {
		SharedPreferences preferences = mMain.getSharedPreferences("scenelinkagelist", mMain.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String productBase64 = null;
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(lists);
			productBase64 = new String(
					org.apache.commons.codec.binary.Base64
							.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("scenelinkagelistKEY", productBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    /**
     * Reads back what saveSceneLinkageListSP wrote and replaces the sceneLinkages field with the
     * deserialized list. If decoding or reading fails, the exception is logged and the field keeps
     * its earlier list.
     */
    public void getSceneLinkageListSP(){
		SharedPreferences preferences = mMain.getSharedPreferences("scenelinkagelist", mMain.MODE_PRIVATE);
		String productBase64 = preferences.getString("scenelinkagelistKEY", "");
		if(productBase64!=null) {
			byte[] base64 = org.apache.commons.codec.binary.Base64.decodeBase64(productBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			ObjectInputStream bis = null;
			try {
				bis = new ObjectInputStream(bais);
				try { // 读取对象
					this.sceneLinkages.clear();
					// The field now refers to a new list object; the list cleared on the line
					// above is the previous one.
					this.sceneLinkages =(List<SceneLinkage>) bis.readObject();
				} catch (ClassNotFoundException ex) {
					ex.printStackTrace();
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			sceneLinkages.clear();
		}
	}

	/**
	 * Writes Configs.spGatewayInfos under the same key that saveGatewayListSP uses, so whichever
	 * runs last decides what is stored.
	 */
	public void saveSP() {
		SharedPreferences preferences = mMain.getSharedPreferences("gatewaylist", mMain.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String productBase64 = null;
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(Configs.spGatewayInfos);
			productBase64 = new String(
					org.apache.commons.codec.binary.Base64
							.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("gatewaylistKEY", productBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the stored gateway list into a local variable and prints each entry's ID, IP and
	 * name to standard output; no field is changed.
	 */
	public void getSP() {
		SharedPreferences preferences = mMain.getSharedPreferences(
				"gatewaylist", mMain.MODE_PRIVATE);
		String productBase64 = preferences.getString("gatewaylistKEY", "");
		byte[] base64 = org.apache.commons.codec.binary.Base64
				.decodeBase64(productBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		ObjectInputStream bis = null;
		try {
			bis = new ObjectInputStream(bais);
			try { // 读取对象
					List<GatewayInfo> gatewayInfos = new ArrayList<GatewayInfo>();
					gatewayInfos = (List<GatewayInfo>) bis
							.readObject();
					if(gatewayInfos!=null){
						System.out.println("getSP---->gatewayInfos--->size:"+gatewayInfos.size());
						for(GatewayInfo gatewayInfo:gatewayInfos){
							System.out.println("getSP---->gatewayInfos--->id:"+gatewayInfo.getGatewayID());
							System.out.println("getSP---->gatewayInfos--->ip:"+gatewayInfo.getGatewayIP());
							System.out.println("getSP---->gatewayInfos--->name:"+gatewayInfo.getGatewayName());
						}
					}

			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void _init() {
		if (mInstance != null) {
			mInstance.init();
		}
	}

	/**
	 * Entry point for received UDP packets; packets are dropped while no instance is registered.
	 */
	public static void onRecord(ReceiveData recData) {
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}

	public void _onRecord(ReceiveData recData) {
		System.out
				.println("---------------GatewayList-onRecord--------------------");
		String addr = recData.getAddress().getHostAddress();
		byte[] buff = recData.getData();
		// Reads integer header fields at byte offsets 8 and 12 with ByteConvert; only packets
		// whose type equals TP_DEVCHECK's value and whose command is 1 are handled.
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);
		if (type == PackType.TP_DEVCHECK.getValue() && (1 == cmd)) {
			try {
				GatewayInfo info = new GatewayInfo();
				// The name comes from the 16 bytes at offset 36 and the device ID from the 24
				// bytes at offset 104, each decoded as GBK and trimmed.
				String name = new String(buff, 36, 16, "GBK").trim();
				String devID = new String(buff, 104, 24, "GBK").trim();
				System.out.println("微网关名称为:"
						+ new String(buff, 36, 32, "GBK").trim());
				System.out.println("微网关IP为:" + addr);
				System.out.println("机身号：" + devID);
				System.out.println("设备类型------------------------"
						+ ByteConvert.getInt(buff, 16));
				// Only a device type field of 8 at offset 16 is added; any other value returns
				// before the handler messages are posted.
				if (ByteConvert.getInt(buff, 16) == 8) {
					info.setGatewayID(devID);
					info.setGatewayIP(addr);
					info.setGatewayName(name);
					synchronized (gatewayInfos) {
						// An entry already present, as judged by GatewayInfo's equals, is not
						// added twice.
						if (!gatewayInfos.contains(info)) {
							gatewayInfos.add(info);
						}
					}
				} else {
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// MSG5 is queued before MSG, so the list is rebuilt before the delayed prompt hide;
			// both are posted even when parsing threw.
			mHander.obtainMessage(MSG5).sendToTarget();
			mHander.obtainMessage(MSG).sendToTarget();
		}
	}

	public void init() {

		synchronized (gatewayInfos) {
			// After an MSG5, both Configs lists may refer to this same list object, so these
			// clears can act on one list.
			gatewayInfos.clear();
			Configs.spGatewayInfos.clear();
			Configs.udpGatewayInfos.clear();
		}
		mMain.showPrompt();
		new Thread() {
			public void run() {
				try {
					sleep(300L);
					// The target address comes from the "searchAddress" entry in the "cfg"
					// preferences, defaulting to the broadcast address; the port is 7800.
					UHomeServiceImpl.sendUDPData(
							mMain.getSharedPreferences("cfg", 0).getString("searchAddress", "255.255.255.255"),
							7800,
							new UDPProtocol().searchEquipment());
					// Replies are collected for three seconds; if none was added by then,
					// MSG_TITLE shows the not-found message.
					sleep(3000L);
					mMain.hidePrompt();
											if (gatewayInfos == null || gatewayInfos.size() == 0) {
							mHander.obtainMessage(MSG_TITLE).sendToTarget();

						}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}.start();
		// Each init sets a new listener, replacing the previous one.
		lvgateway
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Bundle data = new Bundle();
						// The row position indexes mgatewayInfos, the adapter's list; the chosen
						// gateway is also stored in Configs.gatewayInfo before switching to
						// function 917.
						data.putSerializable("gatewayInfo",
								mgatewayInfos.get(position));
						Configs.gatewayInfo = mgatewayInfos.get(position);
						mMain.skipTo(917, data);

					}
				});

		// The next button, which leads to function 921, is shown only while Configs.isfirst is
		// set.
		if (!Configs.isfirst) {
			next.setVisibility(View.GONE);
		} else {
			next.setVisibility(View.VISIBLE);
		}

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMain.skipTo(921, null);
			}
		});
	}

	private class MyHandler extends Handler {
		public void dispatchMessage(Message msg) {

			// super.dispatchMessage runs any message callback or handleMessage first; the switch
			// below then acts on the message code.
			super.dispatchMessage(msg);
			switch (msg.what) {
				case MSG:

					// Hides the prompt half a second later on a separate thread.
					new Thread() {
						public void run() {
							try {
								sleep(500L);
								mMain.hidePrompt();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case MSG_TITLE:
					// Empties the shown list and displays the not-found message.
					mgatewayInfos.clear();
					adapter.notifyDataSetChanged();
					mMain.sendHandlerPrompt(R.string.sou_suo_bhu_dao_wei_wang_guan);
					break;
				case MSG5:
					synchronized (gatewayInfos) {
					mgatewayInfos.clear();
					// An exchange sort by name in ascending String.compareTo order. For example,
					// "B", "A", "C" swaps at i=0, j=1 to give "A", "B", "C", and no later
					// comparison swaps.
					for (int i = 0; i < gatewayInfos.size(); i++) {
						for (int j = i + 1; j < gatewayInfos.size(); j++) {
							if (gatewayInfos.get(i).getGatewayName()
									.compareTo(gatewayInfos.get(j).getGatewayName()) > 0) {
								GatewayInfo temp = gatewayInfos.get(i);
								gatewayInfos.set(i, gatewayInfos.get(j));
								gatewayInfos.set(j, temp);
							}
						}
					}
					mgatewayInfos.addAll(gatewayInfos);
					// Both Configs lists now refer to the same list object as gatewayInfos, so
					// later changes through any of these references affect all three.
					Configs.spGatewayInfos=gatewayInfos;
					Configs.udpGatewayInfos=gatewayInfos;
					adapter.notifyDataSetChanged();
					if (Configs.udpGatewayInfos != null
							&& Configs.udpGatewayInfos.size() > 0) {
						List<GatewayInfo> matchGatewayInfos = new ArrayList<GatewayInfo>();
						// For each stored local gateway whose ID matches a discovered one, the
						// password is copied onto the discovered entry and that entry is
						// collected. For example, local [X with password p] and discovered [X, Y]
						// leave X holding p and the match list as [X].
						for (int i = 0; i < Configs.localGatewayInfos.size(); i++) {
							for (int j = 0; j < Configs.udpGatewayInfos.size(); j++) {
								if (Configs.localGatewayInfos.get(i)
										.getGatewayID()
										.equals(Configs.udpGatewayInfos.get(j)
												.getGatewayID())) {
									Configs.udpGatewayInfos
											.get(j)
											.setGatewayPW(
													Configs.localGatewayInfos
															.get(i)
															.getGatewayPW());
									matchGatewayInfos
											.add(Configs.udpGatewayInfos.get(j));
								}

							}
						}
						Configs.compareLocalGatewayInfos.clear();
						Configs.compareLocalGatewayInfos
								.addAll(matchGatewayInfos);
						// Reloads the saved scene linkages, sets each scene's gateway IP to the
						// discovered IP with the same gateway code, and saves them back only when
						// there is at least one linkage.
						getSceneLinkageListSP();
						if(sceneLinkages!=null&&sceneLinkages.size()>0){
							for(SceneLinkage sceneLinkage:sceneLinkages){
								if(sceneLinkage.getGatewayScenes()!=null&&sceneLinkage.getGatewayScenes().size()>0) {
									for (GatewayScene gatewayScene : sceneLinkage.getGatewayScenes()){
										for (GatewayInfo gatewayInfo: Configs.udpGatewayInfos){
											if(gatewayScene.getGatewayCode().equals(gatewayInfo.getGatewayID())){
												gatewayScene.setGatewayIp(gatewayInfo.getGatewayIP());
											}
										}
									}
								}
							}
							saveSceneLinkageListSP(sceneLinkages);
						}
					}
					}
					break;
			}
		}
	}
	private void getequipment() {
		mMain.showPrompt();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("houseKey", Configs.houseInfo.getHouseKey());
		WSHelper.WSParams ps = new WSHelper.WSParams("http://ws.example/",
				"SearchEquipment", Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {
			@Override
			public void callBack(Object obj) {
				// Only a successful reply replaces the list; a failed call saves it unchanged below.
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj
							.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");
					if (isSuccess) {
						SoapObject soapobj_equipment = (SoapObject) soapObj
								.getProperty("tag");
						// Both lists are cleared only on a successful reply; on failure they keep
						// their earlier contents.
						Configs.webGatewayInfos.clear();
						Configs.list_equipment.clear();
						List<Equipment> found = getequipmentInfo(soapobj_equipment);
						if (found != null) {
							Configs.list_equipment.addAll(found);
						}
						if(Configs.list_equipment!=null && Configs.list_equipment.size() >0){
							for(Equipment  equipment:Configs.list_equipment){
								if(equipment.getEquipmentTypeID() == 4){
									GatewayInfo gatewayInfo =new GatewayInfo();
									// The gateway ID is taken from the equipment name and the
									// gateway name from the terminal field, along with the IP and
									// password.
									gatewayInfo.setGatewayID(equipment.getEquipmentName());
									gatewayInfo.setGatewayIP(equipment.getEquipmentIP());
									gatewayInfo.setGatewayName(equipment.getEquipmentTerminal());
									gatewayInfo.setGatewayPW(equipment.getEquipmentPWD());
                                    Configs.webGatewayInfos.add(gatewayInfo);
								}
							}
						}
					} else {
						mMain.hidePrompt();
					}
				}
				// Runs whatever the outcome, so a failed or null reply saves webGatewayInfos
				// unchanged.
				saveGatewayListSP();
				mMain.hidePrompt();
			}
		});
	}
	/**
	 * Unlike the GatewayGuanLi version, every parsed entry is kept with no type check; returns
	 * null for a null input or zero properties.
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

					} catch (Exception ex) {

						ex.printStackTrace();
					}

				}
			}
		}
		return list;
	}
	/**
	 * Writes Configs.webGatewayInfos under "gatewaylistKEY", the key that saveSP also writes.
	 */
	public void saveGatewayListSP() {
		SharedPreferences preferences = mMain.getSharedPreferences("gatewaylist", mMain.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String productBase64 = null;
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(Configs.webGatewayInfos);
			productBase64 = new String(
					org.apache.commons.codec.binary.Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("gatewaylistKEY", productBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
