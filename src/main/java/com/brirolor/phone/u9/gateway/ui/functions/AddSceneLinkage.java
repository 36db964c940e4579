/*
 * Builds a screen that lists gateways and lets the user pick one scene from each, then saves the
 * named set as a scene linkage. Gateways come from logged-in equipment of type 4, or from
 * Configs.compareLocalGatewayInfos when offline. Tapping a gateway opens a dialog whose scenes
 * come from UDP replies when the gateway appears in Configs.udpGatewayInfos, and from the
 * SearchSceneMode web service otherwise. UDP replies reach the static onRecord and are parsed by
 * dealSceneData; once every packet of a reply has arrived, MSG_SCENE on mHandler rebinds the
 * dialog list. Saved linkages live in sceneLinkages, which is loaded on a background thread at
 * construction and rewritten whole to shared preferences on each save.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.GatewaySceneAdapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.DevInfo;
import com.brirolor.phone.u9.gateway.entity.Eq_CtrModelSence;
import com.brirolor.phone.u9.gateway.entity.GatewayInfo;
import com.brirolor.phone.u9.gateway.entity.GatewayScene;
import com.brirolor.phone.u9.gateway.entity.Scene;
import com.brirolor.phone.u9.gateway.entity.SceneLinkage;
import com.brirolor.phone.u9.gateway.enums.Elec;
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

import org.apache.commons.codec.binary.Base64;
import org.ksoap2.serialization.SoapObject;

/**
 * 新增情景联动
 */
public class AddSceneLinkage implements IFunction {
	private static final int MSG_EQUIPMENT =10 ;
	private static final int MSG_SCENE =20 ;
	/**
	 * Lets the static entry points onRecord and _sbgl_view reach the live instance; the
	 * constructor sets it and release clears it.
	 */
	private static AddSceneLinkage mInstance;
	private Main mMain;
	
	private GatewaySceneAdapter gatewaySceneAdapter;
	private ListView lvGatewayScenes;
	private List<GatewayScene> mGatewayScenes;
	private LinearLayout lloCurLayout;
	
	/**
	 * Zero-length array used only as a monitor, guarding timeOutThread between getTag and the
	 * timeout threads.
	 */
	private byte[] lock = new byte[0];
	private final String TAG = "ControlElect";
	private final int RESPONSE_TIME = 12000; // 网关返回数据包超时
	/**
	 * Pending timeout threads keyed by request tag; a TimeOutHandle removes its own entry when its
	 * 12000 ms wait ends.
	 */
	private Map<Integer, TimeOutHandle> timeOutThread;
	/**
	 * Device per tag, filled only when getTag is given a non-null device.
	 */
	private Map<Integer,DevInfo> lastStates;
	
	private Handler mHandler; // 全局消息分发
	private Dialog dialog;
	private ListView lvGanged;
	private Button btnSave;
	private EditText etSceneName;
	private List<Scene> scenes;
	private SceneAdapter sceneAdapter;
	
	/**
	 * When true, an expiring TimeOutHandle leaves its entries in place and does not mark itself
	 * timed out.
	 */
	private boolean isEnd;
	
	/**
	 * Last scene-mode result parsed from the web service; its current scene list becomes scenes.
	 */
	private Eq_CtrModelSence devallinfo;
	
	
	
	public AddSceneLinkage(Main main) {
		this.mMain = main;
		mInstance = this;
		
		// Handler() binds to the looper of the constructing thread, so UI work posted from worker
		// and receive threads runs there.
		mHandler = new MyHandler();

		sbgl_view();
		
		// Loads saved linkages off the calling thread; until this finishes sceneLinkages may still
		// be null, which the save handler covers by creating a list.
		new Thread(){
			@Override
			public void run() {
				getSceneLinkageListSP();
			};
		}.start();
	}
	
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Each message hides the waiting prompt that addDialog opens.
			mMain.hidePrompt();

			switch (msg.what) {
			case MSG_EQUIPMENT:
				// Redraws the rows so changed GatewayScene objects show, such as a newly chosen
				// scene or gateways added by initData.
				lvGatewayScenes.invalidate();
				lvGatewayScenes.invalidateViews();
				break;
				
			case MSG_SCENE:
				mMain.hidePrompt();
				// A new adapter is needed because both fetch paths replace scenes with a new list,
				// which leaves the dialog's first adapter on the old one.
				sceneAdapter = new SceneAdapter(mMain, scenes);
				lvGanged.setAdapter(sceneAdapter);

				break;
				
			default:
				break;
			}
		}
	}

	@Override
	public View getView() {
		// Redraws before handing out the layout so the latest scene choices appear.
		lvGatewayScenes.invalidate();
		lvGatewayScenes.invalidateViews();
		return lloCurLayout;
	}

	@Override
	public int getParentType() {
		return 104;
	}

	@Override
	public int getFunctionType() {
		return 936;
	}

	@Override
	public void release() {
		// Clears only while it still points here, so releasing an older instance cannot detach a
		// newer one.
		if (mInstance == this) {
			mInstance = null;
		}
	}

	@Override
	public void callBack(Bundle extras) {
		// initData adds gateway entries to the current mGatewayScenes without clearing it first.
		initData();
	}

	@Override
	public boolean hasCallback() {
		return false;
	}

	@Override
	public String getTitle() {
		return mMain.getString(R.string.xuan_ze_zhu_kong_she_bei);
	}
	private List<SceneLinkage> sceneLinkages;
	public static void _sbgl_view() {
		if (mInstance != null) {
			mInstance.sbgl_view();
		}
	}
	
	/**
	 * Rebuilds the whole layout, a fresh empty mGatewayScenes and its adapter, then fills the list
	 * through initData; runs from the constructor and through _sbgl_view.
	 */
	@SuppressLint("InflateParams") public void sbgl_view() {
		lloCurLayout = (LinearLayout) mMain.inflate(R.layout.gateway_scene_list);

		lvGatewayScenes = (ListView) lloCurLayout.findViewById(R.id.lvGanged);
		btnSave = (Button) lloCurLayout.findViewById(R.id.btn_save);
		etSceneName = (EditText) lloCurLayout.findViewById(R.id.et_sceneName);
		mGatewayScenes = new ArrayList<GatewayScene>();

		gatewaySceneAdapter = new GatewaySceneAdapter(mMain, mGatewayScenes);
		lvGatewayScenes.setAdapter(gatewaySceneAdapter);
		lvGatewayScenes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When no gateway was found, the list shows a one-row placeholder while
				// mGatewayScenes is empty; this check keeps a tap on that row from indexing the
				// empty list.
				if(mGatewayScenes.size() > 0){
					addDialog(mGatewayScenes.get(position));
				}
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty name is refused; a name of spaces is accepted.
				if("".equals(etSceneName.getText().toString())){
					mMain.sendHandlerPrompt(R.string.qing_jing_lian_dong_bu_neng_kong);
				}else{
					SceneLinkage sceneLinkage = new SceneLinkage();
					sceneLinkage.setName(etSceneName.getText().toString());
					// Passes the live gateway list, carrying the scene ids and names chosen in the
					// dialogs.
					sceneLinkage.setGatewayScenes(mGatewayScenes);
					if(sceneLinkages ==null){
						sceneLinkages = new ArrayList<SceneLinkage>();
					}
					sceneLinkages.add(sceneLinkage);
					// Every save rewrites the whole list, earlier linkages included, then opens
					// function 104, the same number getParentType returns.
					saveSceneLinkageListSP(sceneLinkages);
					mMain.openFunction(104, null);
					
				}
			}
		});
		initData();
	}

	/**
	 * Shows the waiting prompt, then builds a dialog that the back key cannot close; only Cancel
	 * or picking a scene closes it. The picked scene's id and name are written into the given
	 * GatewayScene.
	 */
	public void addDialog(final GatewayScene gatewayScene){
		mMain.showPrompt(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog = new Dialog(mMain, R.style.MyDialog);
		dialog.setCancelable(false);
		View view = View.inflate(mMain, R.layout.scene_list, null);
		lvGanged = (ListView)view.findViewById(R.id.lvGanged);
		Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
		scenes = new ArrayList<Scene>();

		sceneAdapter = new SceneAdapter(mMain, scenes);
		lvGanged.setAdapter(sceneAdapter);
		lvGanged.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(scenes.size() > 0){
					Scene scene = scenes.get(position);
					// Integer.valueOf throws NumberFormatException on a non-numeric id; ids built
					// by dealSceneData come from String.valueOf(int) and always parse.
					gatewayScene.setGatewaySceneId(Integer.valueOf(scene.getSceneID()));
					gatewayScene.setGateWaySceneName(scene.getSceneName());
					mHandler.obtainMessage(MSG_EQUIPMENT).sendToTarget();
					dialog.cancel();
				}
			}
		});
		boolean both = false;
		// A gateway whose code matches a UDP-discovered gateway ID is queried on the LAN at the
		// discovered IP, which replaces the IP taken from the equipment list.
		if(Configs.udpGatewayInfos.size()>0){
			for(GatewayInfo gatewayInfo : Configs.udpGatewayInfos){
				if(gatewayScene.getGatewayCode().equals(gatewayInfo.getGatewayID())){
					gatewayScene.setGatewayIp(gatewayInfo.getGatewayIP());
					both = true;
					break;
				}
			}
		}
		if(both){
			// A new list, so the replies fill one that no adapter shows until MSG_SCENE builds one
			// over it on the UI thread.
			scenes = new ArrayList<Scene>();
			// Resets packet tracking, so dealSceneData sizes a new array from the packet count of
			// the first reply.
			receiveSecenePacket = null;
			UDPProtocol up = new UDPProtocol();
			// getTag starts a 12 s timeout thread for this request and returns the tag carried in
			// the request.
			UHomeServiceImpl.sendUDPData(gatewayScene.getGatewayIp(), Configs.gPort, up.getSceneList(gatewayScene.getGatewayPwd(), 0, getTag(null)));
		}else{
			new Thread(){
				public void run() {
					try {
						// Waits 3 s on this worker thread before calling the web service.
						sleep(3000);
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("houseKey", Configs.houseInfo.getHouseKey());
						params.put("devID", gatewayScene.getGatewayCode());
						WSHelper.WSParams wsp = new WSHelper.WSParams("http://ulife.example/", "SearchSceneMode", Configs.wsUrl, params);
						WSHelper.callWS(wsp, new WSHelper.WSCallBack() {

							@Override
							public void callBack(Object result) {
								if (result != null) {
									SoapObject so = (SoapObject) result;
									// If isOk is false the server's message is shown, and a null
									// result shows a generic failure; the prompt is hidden at the
									// end in every case.
									boolean isSuccess = Boolean.parseBoolean(so.getPropertyAsString("isOk"));
									String msg = so.getPropertyAsString("message");
									if (isSuccess) {
										try {
											SoapObject soapobj = (SoapObject) so.getProperty("tag");
											devallinfo = new Eq_CtrModelSence(soapobj);
											// Replaces scenes on the worker thread; MSG_SCENE then
											// rebinds the dialog list on the handler's thread.
											scenes = devallinfo.getCurListScene();
											mHandler.obtainMessage(MSG_SCENE).sendToTarget();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										mMain.sendHandlerPrompt(msg);
									}
								} else {
									mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
								}
								mMain.hidePrompt();
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * Takes a new id from UDPProtocol, registers and starts a TimeOutHandle for it under lock, and
	 * records the device for that tag when one is given.
	 */
	@SuppressLint("UseSparseArrays") private int getTag(DevInfo dev) {
		int tag = UDPProtocol.getId();
		if (timeOutThread == null) {
			timeOutThread = new HashMap<Integer, TimeOutHandle>();
		}
		TimeOutHandle t = new TimeOutHandle(tag);
		synchronized (lock) {
			timeOutThread.put(tag, t);
		}
		t.start();
		if (dev != null) {
			if (lastStates == null) {
				lastStates = new HashMap<Integer, DevInfo>();
			}
			lastStates.put(tag, dev);
		}
		return tag;
	}
	
	/**
	 * Packets arriving while no instance is live are dropped.
	 */
	public static void onRecord(ReceiveData recData) {
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}
	
	public void _onRecord(ReceiveData recData) {
		System.out.println("Configs.controlMode---->:"+Configs.controlMode);
		byte buff[] = recData.getData();
		// Header fields are ints: type at byte 8, tag at 12, command at 16. Only electric-type
		// scene-list replies are handled; other packets are ignored.
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 16);
		int tag = ByteConvert.getInt(buff, 12);
		if ((type == PackType.TP_ELECTRIC.getValue()) && (cmd == Elec.ElEC_RETSCENCE.getValue())) { // 情景回包
			dealSceneData(buff,tag);
		}
	}
	
	private boolean[] receiveSecenePacket;
	private boolean finishRecSecene;
	
	/**
	 * Synchronized so that concurrent replies cannot interleave their updates to
	 * receiveSecenePacket and scenes.
	 */
	private synchronized void dealSceneData(byte[] receiveData,int tag){
		System.out.println("收到情景回包");
		// 28 bytes are needed to reach the scene count, which ends at byte 27.
		if (receiveData == null || receiveData.length < 28) {
			return;
		}
		// Bytes 20-21 hold the packet count and bytes 22-23 the 1-based index of this packet.
		short packetCnt = ByteConvert.getShort(receiveData[20], receiveData[21]);
		short packetIdx = ByteConvert.getShort(receiveData[22], receiveData[23]);
		int sceneCnt = ByteConvert.getInt(receiveData, 24);
		Log.v(TAG, "packetCnt=" + packetCnt + " packetIdx=" + packetIdx + " sceneCnt=" + sceneCnt);
		if (sceneCnt > 0 && packetCnt > 0) {
			// The first accepted packet sets the array size; counts in later packets are not
			// rechecked.
			if (receiveSecenePacket == null)
				receiveSecenePacket = new boolean[packetCnt];
			// An index outside 1..packetCnt is dropped, and so is a repeated index, so scenes are
			// never added twice.
			if (packetIdx < 1 || packetIdx > receiveSecenePacket.length) {
				return;
			}
			if (receiveSecenePacket[packetIdx - 1]) {
				return;
			}
			receiveSecenePacket[packetIdx - 1] = true;
			// Record i is 20 bytes from offset 24+20i, with the id int at +4 and a 16-byte GBK
			// name at +8. The bound keeps the name inside the buffer: a length of 68 admits i=0
			// (ends at 48) and i=1 (68), but not i=2 (88).
			for (int i = 0; i < sceneCnt && 24 + i * 20 + 24 <= receiveData.length; i++) {
				try {
					Scene scene = new Scene();
					int sceneId = ByteConvert.getInt(receiveData, 24 + i * 20 + 4);
					scene.setSceneID(String.valueOf(sceneId));
					scene.setSceneName(new String(receiveData, 24 + i * 20 + 8, 16, "GBK").trim());
					scenes.add(scene);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			receiveSecenePacket[packetIdx - 1] = true;
			// The reply is finished only when every slot is true; with packetCnt 3 and packets 1
			// and 3 received, it waits for packet 2.
			boolean finish1 = true;
			for (boolean flag : receiveSecenePacket) {
				if (!flag) {
					finish1 = flag;
					break;
				}
			}
			finishRecSecene = finish1;
			if (finishRecSecene) {
				mHandler.obtainMessage(MSG_SCENE).sendToTarget();
			}
		}
	}
	
	private void initData() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMain,android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// One-row placeholder shown when no gateway is found; it replaces gatewaySceneAdapter on
		// the list.
		String[] strings = { mMain.getResources().getString(R.string.zan_wu_she_bei) };
		ArrayAdapter<String> aaa = new ArrayAdapter<String>(mMain,android.R.layout.simple_spinner_item,strings);
		aaa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (Configs.isLogin) {
			if(Configs.list_equipment == null || Configs.list_equipment.size()==0){
				lvGatewayScenes.setAdapter(aaa);
			}else{
				for(int i=0;i<Configs.list_equipment.size();i++){
					// Only equipment of type 4 is listed as a gateway, with its equipment name as
					// the gateway code and its terminal as the display name.
					if(Configs.list_equipment.get(i).getEquipmentTypeID()==4){
						GatewayScene gatewayScene = new GatewayScene();
						gatewayScene.setGatewayIp(Configs.list_equipment.get(i).getEquipmentIP());
						gatewayScene.setGatewayName(Configs.list_equipment.get(i).getEquipmentTerminal());
						gatewayScene.setGatewayCode(Configs.list_equipment.get(i).getEquipmentName());
						gatewayScene.setGatewayPwd(Configs.list_equipment.get(i).getEquipmentPWD());
						mGatewayScenes.add(gatewayScene);
					}
				}
				if(mGatewayScenes.size() == 0){
					lvGatewayScenes.setAdapter(aaa);
				}
			}

		}else{
			if(Configs.compareLocalGatewayInfos.size() > 0 && Configs.compareLocalGatewayInfos != null){
				for(int i = 0;i<Configs.compareLocalGatewayInfos.size();i++){
					GatewayScene gatewayScene = new GatewayScene();
					gatewayScene.setGatewayIp(Configs.compareLocalGatewayInfos.get(i).getGatewayIP());
					gatewayScene.setGatewayName(Configs.compareLocalGatewayInfos.get(i).getGatewayName());
					gatewayScene.setGatewayCode(Configs.compareLocalGatewayInfos.get(i).getGatewayID());
					gatewayScene.setGatewayPwd(Configs.compareLocalGatewayInfos.get(i).getGatewayPW());
					mGatewayScenes.add(gatewayScene);
				}
			}else{
				lvGatewayScenes.setAdapter(aaa);
			}
			
		}
		// The refresh is posted through mHandler rather than done here directly.
		mHandler.obtainMessage(MSG_EQUIPMENT).sendToTarget();
	}
	
	/**
	 * 数据保存到本地
	 */
	public void saveSceneLinkageListSP(List<SceneLinkage> lists) {
		// Java-serializes the whole list, Base64-encodes it as text and stores it under one key in
		// a private preferences file; commit writes synchronously. If any element is not
		// Serializable, writeObject throws an IOException that is printed, and nothing is stored.
		SharedPreferences sharedPreferences = mMain.getSharedPreferences("scenelinkagelist", Activity.MODE_PRIVATE);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(lists);
			String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("scenelinkagelistKEY", productBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 本地获取缓存数据集合
	 */
	@SuppressWarnings("unchecked")
	public void getSceneLinkageListSP() {
		// Reverses saveSceneLinkageListSP. Decode and class errors are printed; if the
		// ObjectInputStream cannot be built, sceneLinkages keeps its earlier value.
		SharedPreferences sharedPreferences = mMain.getSharedPreferences("scenelinkagelist", Activity.MODE_PRIVATE);
		String productBase64 = sharedPreferences.getString("scenelinkagelistKEY", "");

		if (productBase64 != null) {
			byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			try {
				ObjectInputStream bis = new ObjectInputStream(bais);
				try {
					sceneLinkages = new ArrayList<SceneLinkage>();
					sceneLinkages = (List<SceneLinkage>) bis.readObject();
					if(sceneLinkages != null && sceneLinkages.size() > 0){
						for ( SceneLinkage linkage : sceneLinkages ) {
						      System.out.println(""+linkage.getName());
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
		} else {
			sceneLinkages.clear();
		}

	}

	/**
	 * Sleeps RESPONSE_TIME, and an interrupt during that sleep ends it silently. Afterwards, under
	 * lock and unless isEnd is set, it removes its tag's entries and marks itself timed out.
	 */
	private class TimeOutHandle extends Thread {
		private int tag;
		private boolean isTimeout;

		public TimeOutHandle(int tag) {
			this.tag = tag;
		}

		public boolean isTimeout() {
			return isTimeout;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(RESPONSE_TIME);
				synchronized (lock) {
					if (!this.isInterrupted() && !isEnd) {
						if (timeOutThread != null) {
							timeOutThread.remove(tag);
						}
						DevInfo di = null;
						if (lastStates != null) {
							di = lastStates.remove(tag);
						}
						
						int fun = Main.instance.mCurentFunction.getFunctionType();

						isTimeout = true;
					}
				}
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Binds the dialog's scene list, showing one name per row.
	 */
	private class SceneAdapter extends BaseAdapter {

		private List<Scene> mScenes;
		private Main mMain;
		private Holder holder;
		public SceneAdapter(Main main, List<Scene> list) {
			this.mMain = main;
			this.mScenes = list;
		}

		@Override
		public int getCount() {
			return mScenes != null ? mScenes.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Scene.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			Scene scene = mScenes.get(position);
			View v = convertview;
			// Reuses row views, with the Holder kept as the tag so each row looks up its TextView
			// only once.
			if (v == null) {
				v = mMain.inflate(R.layout.scene_list_item);
				holder = new Holder(v);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			holder.tvScencename.setText(scene.getSceneName());
			return v;
		}
	}
	/**
	 * Caches a row's scene-name TextView.
	 */
	private static class Holder {
		private TextView tvScencename;
		public Holder(View v) {
			tvScencename = (TextView) v.findViewById(R.id.tvScencename);
		}
	}
}
