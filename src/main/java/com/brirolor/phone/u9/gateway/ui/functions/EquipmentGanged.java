/*
 * Lists and edits gateway linkage entries, each tying a device and a device status to a scene,
 * exchanging UDP packets with the gateway at Configs.gAddress. The constructor builds the list
 * view and calls getData, which clears cached rooms, devices and linkages, requests the device and
 * linkage lists, and starts a five-second check that reports when no linkage arrived. Replies
 * enter through the static onRecord and reach the live instance: room and device packets fill
 * updateRoom, allDev and Configs.roomInfo, while linkage lists and edit results are posted to
 * mHander so the list and dialog change on the handler's thread. showDialog builds its spinners
 * from the devices attached to Configs.roomInfo and from Configs.mScenes; its buttons send add,
 * edit or delete commands, and a success status closes the dialog and runs getData again.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.EquipGangedAdapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.ConditionInfo;
import com.brirolor.phone.u9.gateway.entity.DevInfo;
import com.brirolor.phone.u9.gateway.entity.EquipGangedInfo;
import com.brirolor.phone.u9.gateway.entity.RoomInfo;
import com.brirolor.phone.u9.gateway.enums.Elec;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 设备联动
 *
 */
public class EquipmentGanged implements IFunction {
	private final static String TAG = "EquipmentGanged";
	/**
	 * What codes for mHander: MSG carries a parsed linkage list (or null), MSG_TITLE asks for the
	 * empty-result prompt, and MSG_RESULT carries the gateway's Integer status for an add, edit or
	 * delete.
	 */
	public final static int MSG = 0;
	public final static int MSG_ALTER = 10;
	private final static int MSG_TITLE = 20;
	private final static int MSG_RESULT = 30;

	private View CurLayout;
	private Main mMain;
	private ListView lvGanged;
	private EquipGangedAdapter adapter;
	private List<EquipGangedInfo> equipGangedInfos;
	private Button btnadd;
	/**
	 * When true, TimeOutHandle skips its cleanup after sleeping.
	 */
	private boolean isEnd;
	/**
	 * Null until the first device packet of a sequence arrives; then sized from that packet's
	 * total count, and getData resets it to null before a new request.
	 */
	private boolean[] receiveDevPacket; // 设备包序列收到标志(包序从1开始)
	/**
	 * Same lifecycle as receiveDevPacket: created from the first room packet's count, reset to
	 * null by getData, and used to drop repeated packet indexes.
	 */
	private boolean[] receiveRoomPacket; // 房间包序列收到标志(包序从1开始)

	/**
	 * Devices gathered across all device packets, deduplicated through DevInfo.equals; dealDevData
	 * rebuilds every room's device list from it.
	 */
	private List<DevInfo> allDev = new ArrayList<DevInfo>();

	/**
	 * The screen that static onRecord forwards to; release clears it only when it still points at
	 * this object, so a newer screen stays registered.
	 */
	private static EquipmentGanged mInstance;

	private final int RESPONSE_TIME = 12 * 1000;// 下发命令后等待回复时间(毫秒)
	/**
	 * Zero-length array used only as a monitor around timeOutThread writes in getTag and the
	 * timeout cleanup in TimeOutHandle.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Device attached to each request tag, filled only when getTag is given a non-null device; a
	 * timeout removes its entry.
	 */
	private Map<Integer, DevInfo> lastStates;
	/**
	 * Timer thread per request tag, created lazily by getTag.
	 */
	private Map<Integer, TimeOutHandle> timeOutThread; // 超时处理 key:tag

	/**
	 * Most recently shown add or edit dialog; MyHandler cancels it when a success status arrives.
	 */
	private Dialog dialog;
	private UDPProtocol udpProtocol = new UDPProtocol();
	/**
	 * devName, devIds and devidType are parallel: index i of each describes the same device, and
	 * the device spinner's position indexes all three. sceneName and sceneIds are parallel in the
	 * same way. showDialog clears and refills all five every time it opens.
	 */
	private List<String> devName = new ArrayList<String>();
	private List<Integer> devIds = new ArrayList<Integer>();
	private List<Integer> devidType = new ArrayList<Integer>();
	private List<String> sceneName = new ArrayList<String>();
	private List<Integer> sceneIds = new ArrayList<Integer>();

	/**
	 * Dialog mode last chosen from the add button; 1 means add.
	 */
	private int type = 0;
	/**
	 * Rooms parsed from room packets; after a room packet, Configs.roomInfo refers to this same
	 * list.
	 */
	private List<RoomInfo> updateRoom;


	/**
	 * Registers as mInstance before anything else so onRecord can route replies, and builds the
	 * view before getData because replies update the adapter and list.
	 */
	public EquipmentGanged(Main main) {
		mInstance = this;
		mMain = main;
		init();
		getData();
	}

	/**
	 * The adapter wraps equipGangedInfos itself, so MyHandler refreshes rows by clear/addAll on
	 * that list followed by notifyDataSetChanged; replacing the list object would detach it from
	 * the adapter.
	 */
	private void init() {
		CurLayout = mMain.inflate(R.layout.equipmentganged_list);
		lvGanged = (ListView) CurLayout.findViewById(R.id.lvGanged);
		btnadd = (Button) CurLayout.findViewById(R.id.btnadd);
		btnadd.setOnClickListener(btnOnClickListener);

		equipGangedInfos = new ArrayList<EquipGangedInfo>();
		adapter = new EquipGangedAdapter(mMain, equipGangedInfos);
		lvGanged.setAdapter(adapter);

		lvGanged.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping a row opens the dialog in edit mode (2) with that row's entry, which
				// supplies the linkage ID for modify and delete.
				if (equipGangedInfos != null && equipGangedInfos.size() > 0) {
					showDialog(equipGangedInfos.get(arg2),2);

				}

			}
		});

	}

	@Override
	public View getView() {
		// Forces the rows to redraw with the current data before the layout is handed back.
		lvGanged.invalidate();
		lvGanged.invalidateViews();
		return CurLayout;
	}

	@Override
	public int getParentType() {
		return 906;
	}

	@Override
	public int getFunctionType() {
		// getData's delayed check compares Main's current function against this value to see
		// whether this screen is still showing.
		return 935;
	}

	@Override
	public void release() {
		if (mInstance == this) {
			mInstance = null;
		}
	}

	@Override
	public void callBack(Bundle data) {

	};

	@Override
	public boolean hasCallback() {
		return false;
	}

	@Override
	public String getTitle() {

		// Resource text followed by the gateway name in parentheses.
		return mMain.getString(R.string.she_bei_lian_dong) +  "(" + Configs.gName + ")";
	}

	/**
	 * Entry point for received packets; they are dropped while no screen is registered.
	 */
	public static void onRecord(ReceiveData recData) {
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}

	/**
	 * Header ints: offset 8 is the packet type, 12 the tag (read again as a sub-command for
	 * TP_ZNBOX), 16 the command. The 20-byte minimum covers all three reads. The local type
	 * shadows the field of the same name.
	 */
	public void _onRecord(ReceiveData recData) {
		byte[] buff = recData.getData();
		if (buff == null || buff.length < 20) {
			return;
		}
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 16);
		int tag = ByteConvert.getInt(buff, 12);
		if (type == PackType.TP_ELECTRIC.getValue()) {
			if (cmd == Elec.ELEC_RETROOM.getValue()) // 房间
			{
				dealRoomData(buff, tag);
			} else if (cmd == Elec.ELEC_RETDEVICE.getValue()) // 设备
			{
				dealDevData(buff, tag);
			}

		}
		
		else if (type == PackType.TP_ZNBOX.getValue()) {
			// For TP_ZNBOX the int at offset 12 selects the sub-command, so it is the same value
			// as tag above.
			int tpCmd = ByteConvert.getInt(buff, 12);
			if (tpCmd == Gateway.CMD_ZNBOX_GET_LINKAGE_REP.getValue()) {
				// 设备联动
				getLinkageData(buff);
			}
			
			if (tpCmd == Gateway.CMD_ZNBOX_LINKAGE_REP.getValue()) {
				// 设备联动返回
				dealLinkageData(buff);
			}
		}
	}

	/**
	 * Body layout: bytes 20–21 total packet count, 22–23 packet index counted from 1, 24–27 room
	 * count, then 20-byte records from offset 28 holding an int room ID and a 16-byte GBK name.
	 * Synchronized so packets arriving on different threads do not interleave their additions. It
	 * relies on getData having created updateRoom.
	 */
	private synchronized void dealRoomData(byte[] receiveData, int tag) {
		if (receiveData.length < 28) {
			return;
		}
		short packetCnt = ByteConvert.getShort(receiveData[20], receiveData[21]); // 总包数
		short packetIdx = ByteConvert.getShort(receiveData[22], receiveData[23]); // 当前包索引
		Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx "
				+ packetIdx);
		// Rejects indexes outside 1..packetCnt; for example count 3 with index 4, or index 0, is
		// ignored.
		if (packetCnt < packetIdx || packetIdx < 1) {
			return;
		}
		if (null == receiveRoomPacket) {
			// The first packet fixes the array size, so a later packet whose index exceeds that
			// length is dropped, as is a repeated index.
			receiveRoomPacket = new boolean[packetCnt];
		} else {
			if (packetIdx > receiveRoomPacket.length || receiveRoomPacket[packetIdx - 1]) {
				return;
			}
		}
		receiveRoomPacket[packetIdx - 1] = true;
		int roomCnt = ByteConvert.getInt(receiveData, 24); // 包含房间个数
		if (roomCnt != -1) {
			// Clamps the claimed count to the records actually present: a 68-byte packet holds (68
			// − 28) / 20 = 2 rooms, so a claimed 5 becomes 2. A count of −1 skips parsing, though
			// the packet is already marked received.
			roomCnt = Math.min(roomCnt, (receiveData.length - 28) / 20);
			for (int i = 0; i < roomCnt; i++) {
				try {
					RoomInfo room = new RoomInfo();
					room.setRoomId(ByteConvert.getInt(receiveData, i * 20 + 28)); // ID
					// The name sits 4 bytes after the record's ID; trim strips the space or NUL
					// padding of the fixed 16-byte field.
					room.setRoomName(new String(receiveData, i * 20 + 32, 16,
							"GBK").trim());
					System.out.println("-----------房间名称--------------" + room.getRoomName());
					// A record that throws, for example on decoding, is printed and skipped while
					// later records are still read.
					updateRoom.add(room);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Configs.roomInfo = updateRoom;
		}

	}

	/**
	 * Body layout matches dealRoomData up to offset 28, followed by 32-byte records: int ID (+0),
	 * int unit (+4), int code (+8), 16-byte GBK name (+12), short room ID (+28), short status
	 * (+30).
	 */
	private synchronized void dealDevData(byte[] receiveData, int tag) {
		if (receiveData.length < 28) {
			return;
		}
		short packetCnt = ByteConvert.getShort(receiveData[20], receiveData[21]); // 总包数
		short packetIdx = ByteConvert.getShort(receiveData[22], receiveData[23]); // 当前包索引
		Log.d(TAG, "device data [ packetCnt " + packetCnt + " packetIdx "
				+ packetIdx);
		if (packetCnt < packetIdx || packetIdx < 1) {
			return;
		}
		if (null == receiveDevPacket) {
			receiveDevPacket = new boolean[packetCnt];
		} else {
			if (packetIdx > receiveDevPacket.length || receiveDevPacket[packetIdx - 1]) {
				return;
			}
		}
		int devCnt = ByteConvert.getInt(receiveData, 24);
		System.out.println("-----devCnt------" + devCnt);
		if (devCnt != -1) {
			// Same clamp as for rooms with 32-byte records: a 92-byte packet yields (92 − 28) / 32
			// = 2 devices at most.
			devCnt = Math.min(devCnt, (receiveData.length - 28) / 32);
			// 设备信息
			for (int i = 0; i < devCnt; i++) {
				try {
					DevInfo dev = new DevInfo();
					dev.setDevId(ByteConvert.getInt(receiveData, i * 32 + 28)); // 设备ID
					dev.setDevUnit(ByteConvert.getInt(receiveData, i * 32 + 32)); // 单元ID
					dev.setDevCode(ByteConvert.getInt(receiveData, i * 32 + 36)); // 设备编码
					dev.setDevName(new String(receiveData, i * 32 + 40, 16, "GBK").trim()); // 设备名称
					dev.setRoomId(ByteConvert.getShort(receiveData[i * 32 + 56],
							receiveData[i * 32 + 57])); // 所属房间ID
					dev.setStatus(ByteConvert.getShort(receiveData[i * 32 + 58],
							receiveData[i * 32 + 59])); // 设备状态
					// Adds only devices not already in allDev, with a non-empty name and a device
					// code other than 20.
					if (!allDev.contains(dev) && !dev.getDevName().equals("") && dev.getDevCode() != 20) {
						allDev.add(dev);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 计算设备和房间所属关系

			for (RoomInfo roomInfo : Configs.roomInfo) {
				List<DevInfo> devInfos = new ArrayList<DevInfo>();
				for (DevInfo devInfo : allDev) {
					if (roomInfo.getRoomId() == devInfo.getRoomId()) {
						devInfos.add(devInfo);
					}
				}
				roomInfo.setDevs(devInfos);
			}
		}
	}

	/**
	 * 处理设备联动
	 */

	private synchronized void getLinkageData(byte[] receiveData) {

		System.out.println("---------------dealLinkageData-onRecord--------------------");
		int LinkageCnt = ByteConvert.getInt(receiveData, 16);
		List<EquipGangedInfo> infos = null;

		if (LinkageCnt != -1) {
			LinkageCnt = Math.min(LinkageCnt, (receiveData.length - 20) / 16);
			// 设备联动信息
			infos = new ArrayList<EquipGangedInfo>();
			for (int i = 0; i < LinkageCnt; i++) {

				EquipGangedInfo info = new EquipGangedInfo();
				int linkageID = ByteConvert.getInt(receiveData, i * 16 + 20);
				int devID = ByteConvert.getInt(receiveData, i * 16 + 24);
				int devStatus = ByteConvert.getInt(receiveData, i * 16 + 28);
				int sceneID = ByteConvert.getInt(receiveData, i * 16 + 32);

				info.setLinkageID(linkageID);
				info.setDevID(devID);
				info.setDevStatus(devStatus);
				info.setSceneID(sceneID);

				// Duplicates are detected through EquipGangedInfo.equals.
				if (!infos.contains(info)) {
					infos.add(info);
				}
			}
		}
		//更新列表
		mHander.obtainMessage(MSG, infos).sendToTarget();
	}

	/**
	 * 处理设备联动 返回值
	 */
	private synchronized void dealLinkageData(byte[] receiveData) {
		System.out.println("收到操作编辑设备联动");
		int status = ByteConvert.getInt(receiveData, 16);
		mHander.obtainMessage(MSG_RESULT, status).sendToTarget();
	}

	/**
	 * The reset has to happen before the requests go out, so that replies are not merged with
	 * stale rooms, devices or linkages. Clearing Configs.roomInfo also empties the device spinner
	 * until new data arrives.
	 */
	private void getData() {
		mMain.showPrompt(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		if (updateRoom == null) {
			updateRoom = new ArrayList<RoomInfo>();
		} else {
			updateRoom.clear();
		}	
		if (allDev == null) {
			allDev = new ArrayList<DevInfo>();
		} else {
			allDev.clear();
		}
		if (equipGangedInfos == null) {
			equipGangedInfos = new ArrayList<EquipGangedInfo>();
		}else
		{
			equipGangedInfos.clear();
		}
		if (Configs.roomInfo == null) {
			Configs.roomInfo = new ArrayList<RoomInfo>();
		} 	else {
			Configs.roomInfo.clear();
		}	
		// Nulling the flags lets the next first packet size them afresh from its own count.
		receiveRoomPacket = null; // 房间包序列收到标志
		receiveDevPacket = null;
		// 获取设备信息
		UHomeServiceImpl.sendUDPData(
				Configs.gAddress,
				Configs.gPort,
				udpProtocol.getDeviceList(Configs.gPassword, 0, Configs.devID,
						getTag(null)));

		// 获取设备联动
		UHomeServiceImpl
				.sendUDPData(
						Configs.gAddress,
						Configs.gPort,
						udpProtocol.getEquipmentGanged(Configs.gPassword,
								Configs.devID));

		// After five seconds the prompt is hidden regardless of the outcome; the empty-result
		// prompt is posted only if this screen is still current and no linkage entry has arrived.
		new Thread() {
			public void run() {
				try {
					sleep(5000);
					mMain.hidePrompt();
					if (Main.instance.mCurentFunction.getFunctionType() == 935) {
					if (equipGangedInfos == null || equipGangedInfos.size() == 0) {
						mHander.obtainMessage(MSG_TITLE).sendToTarget();	
					}}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Takes a fresh ID from UDPProtocol.getId and starts a TimeOutHandle for it before returning,
	 * so the timer runs from the moment the request is built. A non-null device is remembered
	 * under the same tag in lastStates.
	 */
	@SuppressLint("UseSparseArrays")
	private int getTag(DevInfo dev) {
		int tag = UDPProtocol.getId();
		if (null == timeOutThread) {
			timeOutThread = new HashMap<Integer, TimeOutHandle>();
		}
		TimeOutHandle t = new TimeOutHandle(tag);
		synchronized (lock) {
			timeOutThread.put(tag, t);
		}
		t.start();
		if (null != dev) {
			if (null == lastStates) {
				lastStates = new HashMap<Integer, DevInfo>();
			}
			lastStates.put(tag, dev);
		}
		return tag;
	}

	// 添加(type 1)或编辑(type 2)设备联动
	public void showDialog(final EquipGangedInfo equipGangedInfo, final int type) {
		int i;
		dialog = new Dialog(mMain, R.style.MyDialog);
		View view = View.inflate(mMain, R.layout.add_equipganged, null);
		final Spinner spEName = (Spinner) view.findViewById(R.id.spEName);
		final Spinner spState = (Spinner) view.findViewById(R.id.spState);
		final Spinner spScene = (Spinner) view.findViewById(R.id.spScene);

		final Button btnModify = (Button) view.findViewById(R.id.btnModify);
		final Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
		final Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		final Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		if (type == 1) {
			btnModify.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			btnConfirm.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			btnModify.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
			btnConfirm.setVisibility(View.GONE);
		}
		devName.clear();
		devIds.clear();
		devidType.clear();
		sceneName.clear();
		sceneIds.clear();
		// 设备名称
		boolean ishaveDEV = false;	
		if (Configs.roomInfo != null && Configs.roomInfo.size() > 0) {
			for (i = 0; i < Configs.roomInfo.size(); i++) {
				if (Configs.roomInfo.get(i).getDevs() != null
						&& Configs.roomInfo.get(i).getDevs().size() > 0) {		
					ishaveDEV = true;
					break;
				}
			}
		}
		if (ishaveDEV) {		
			for (i = 0; i < Configs.roomInfo.size(); i++) {
				if (Configs.roomInfo.get(i).getDevs() != null
						&& Configs.roomInfo.get(i).getDevs().size() > 0) {
					for (DevInfo devInfo : Configs.roomInfo.get(i).getDevs()) {
						devName.add(devInfo.getDevName());
						devIds.add(devInfo.getDevId());
						devidType.add(devInfo.getDevCode());
					}

				}
			}

			ArrayAdapter<String> devAdapter = new ArrayAdapter<String>(mMain,
					android.R.layout.simple_spinner_item, devName);
			devAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spEName.setAdapter(devAdapter);
		} else {
			String[] m = new String[1];
			m[0] = mMain.getResources().getString(R.string.zan_wu_she_bei);
			ArrayAdapter<String> devAdapter = new ArrayAdapter<String>(mMain,
					android.R.layout.simple_spinner_item, m);
			devAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spEName.setAdapter(devAdapter);

		}

		// 设备场景名称
		if (Configs.mScenes != null && Configs.mScenes.size() > 0) {
			for (ConditionInfo scene : Configs.mScenes) {
				sceneName.add(scene.getSceneName());
				sceneIds.add(scene.getSceneId());
			}
			ArrayAdapter<String> sceneAdapter = new ArrayAdapter<String>(mMain,
					android.R.layout.simple_spinner_item, sceneName);
			sceneAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spScene.setAdapter(sceneAdapter);
		} else {

			String[] m = new String[1];
			m[0] = mMain.getResources().getString(R.string.zan_wu_qing_jing);
			ArrayAdapter<String> sceneAdapter = new ArrayAdapter<String>(mMain,
					android.R.layout.simple_spinner_item, m);
			sceneAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spScene.setAdapter(sceneAdapter);

		}
		// The state options depend on the selected device's code. Codes 11–17 offer one option,
		// which the buttons send as status 2; other codes offer position 0 for status 0 and
		// position 1 for status 1. An existing entry's status picks the matching position: 2 or 0
		// maps to 0, and 1 maps to 1.
		spEName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (devIds.size() > 0) {

					List<String> states = new ArrayList<String>();

					if (devidType.get(position) == 11
							|| devidType.get(position) == 12
							|| devidType.get(position) == 13
							|| devidType.get(position) == 14
							|| devidType.get(position) == 15
							|| devidType.get(position) == 16
							|| devidType.get(position) == 17) {

						states.add(Main.instance.getResources().getString(R.string.chu_fa));
					} else {

						states.add(Main.instance.getResources().getString(R.string.close));
						states.add(Main.instance.getResources().getString(R.string.open));
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							mMain, android.R.layout.simple_spinner_item, states);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spState.setAdapter(adapter);
					if (equipGangedInfo != null) {
						if (equipGangedInfo.getDevStatus() == 2) {
							spState.setSelection(0);
						} else if (equipGangedInfo.getDevStatus() == 0) {
							spState.setSelection(0);
						} else if (equipGangedInfo.getDevStatus() == 1) {
							spState.setSelection(1);
						}
					}
				} else {
					String m[] = {mMain.getResources().getString(R.string.zan_wu_zhuang_tai)};
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							mMain, android.R.layout.simple_spinner_item, m);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spState.setAdapter(adapter);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			@SuppressLint("NewApi")
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Preselects the entry's device and scene by matching IDs. If nothing matches, the spinner
		// stays on its first item; if several match, the last match wins.
		if (type == 2) {// 编辑
			
			if (devIds != null && devIds.size() > 0) {
				for (i = 0; i < devIds.size(); i++) {
					if (equipGangedInfo.getDevID() == devIds.get(i)) {
						spEName.setSelection(i);
					} 
				}
			}
			if (sceneIds != null && sceneIds.size() > 0) {
				for (i = 0; i < sceneIds.size(); i++) {
					if (equipGangedInfo.getSceneID() == sceneIds.get(i)) {
						spScene.setSelection(i);
					}
				}
			}
		}
		// ArrayAdapter item IDs equal positions, so each selected ID indexes the parallel lists
		// directly. The command sends operation 1 with the entry's linkage ID, and the outcome
		// comes back as MSG_RESULT.
		btnModify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int devID, devStatus = 0, sceneID;
				int index1 = (int) spEName.getSelectedItemId();
				int index2 = (int) spState.getSelectedItemId();
				int index3 = (int) spScene.getSelectedItemId();

				if (devIds.size() > 0) {
					devID = devIds.get(index1);
				} else {
					Toast.makeText(mMain,
							mMain.getResources().getString(R.string.she_bei_bu_neng_wei_kong), Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (devidType.size() > 0) {
					if (devidType.get(index1) == 11 || devidType.get(index1) == 12
							|| devidType.get(index1) == 13
							|| devidType.get(index1) == 14
							|| devidType.get(index1) == 15
							|| devidType.get(index1) == 16
							|| devidType.get(index1) == 17) {
						devStatus = 2;
					} else {
						if (index2 == 0) {
							devStatus = 0;
						} else if (index2 == 1) {
							devStatus = 1;
						}
					}
				} else {
					Toast.makeText(mMain,
							mMain.getResources().getString(R.string.zhuang_tai_bu_neng_wei_kokng), Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (sceneIds.size() > 0) {
					sceneID = sceneIds.get(index3);
				} else {
					Toast.makeText(mMain,
							mMain.getResources().getString(R.string.qing_jing_bu_neng_wei_kong_), Toast.LENGTH_LONG)
							.show();
					return;
				}
				mMain.showPrompt(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});

				UHomeServiceImpl.sendUDPData(
						Configs.gAddress,
						Configs.gPort,
						udpProtocol.setEquipmentGanged(Configs.gPassword,
								Configs.devID, 1, equipGangedInfo
										.getLinkageID(), devID, devStatus,
								sceneID));
				
				
			}
		});

		// Same validation as Modify, but with operation 2 for the entry's linkage ID; the selected
		// device, status and scene are sent along with it.
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int devID, devStatus = 0, sceneID;
				int index1 = (int) spEName.getSelectedItemId();
				int index2 = (int) spState.getSelectedItemId();
				int index3 = (int) spScene.getSelectedItemId();
				if (devIds.size() > 0) {
					devID = devIds.get(index1);
				} else {
					Toast.makeText(mMain,
							mMain.getResources().getString(R.string.she_bei_bu_neng_wei_kong), Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (devidType.size() > 0) {
					if (devidType.get(index1) == 11 || devidType.get(index1) == 12
							|| devidType.get(index1) == 13
							|| devidType.get(index1) == 14
							|| devidType.get(index1) == 15
							|| devidType.get(index1) == 16
							|| devidType.get(index1) == 17) {
						devStatus = 2;
					} else {
						if (index2 == 0) {
							devStatus = 0;
						} else if (index2 == 1) {
							devStatus = 1;
						}
					}
				} else {
					Toast.makeText(mMain,
							mMain.getResources().getString(R.string.zhuang_tai_bu_neng_wei_kokng), Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (sceneIds.size() > 0) {
					sceneID = sceneIds.get(index3);
				} else {
					Toast.makeText(mMain,
							mMain.getResources().getString(R.string.qing_jing_bu_neng_wei_kong_), Toast.LENGTH_LONG)
							.show();
					return;
				}
				mMain.showPrompt(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				UHomeServiceImpl.sendUDPData(
						Configs.gAddress,
						Configs.gPort,
						udpProtocol.setEquipmentGanged(Configs.gPassword,
								Configs.devID, 2, equipGangedInfo
										.getLinkageID(), devID, devStatus,
								sceneID));

			}
		});
		// A new entry is sent with operation 0 and linkage ID 0.
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int devID, devStatus = 0, sceneID;
				int index1 = (int) spEName.getSelectedItemId();
				int index2 = (int) spState.getSelectedItemId();
				int index3 = (int) spScene.getSelectedItemId();

				if (devIds.size() > 0) {
					devID = devIds.get(index1);
				} else {
					Toast.makeText(mMain,
							mMain.getResources().getString(R.string.she_bei_bu_neng_wei_kong), Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (devidType.size() > 0) {
					if (devidType.get(index1) == 11 || devidType.get(index1) == 12
							|| devidType.get(index1) == 13
							|| devidType.get(index1) == 14
							|| devidType.get(index1) == 15
							|| devidType.get(index1) == 16
							|| devidType.get(index1) == 17) {
						devStatus = 2;
					} else {
						if (index2 == 0) {
							devStatus = 0;
						} else if (index2 == 1) {
							devStatus = 1;
						}
					}
				} else {
					Toast.makeText(mMain,
							mMain.getResources().getString(R.string.zhuang_tai_bu_neng_wei_kokng), Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (sceneIds.size() > 0) {
					sceneID = sceneIds.get(index3);
				} else {
					Toast.makeText(mMain,
							mMain.getResources().getString(R.string.qing_jing_bu_neng_wei_kong_), Toast.LENGTH_LONG)
							.show();
					return;
				}
				mMain.showPrompt(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				UHomeServiceImpl.sendUDPData(
						Configs.gAddress,
						Configs.gPort,
						udpProtocol.setEquipmentGanged(Configs.gPassword,
								Configs.devID, 0, 0, devID, devStatus, sceneID));
			}
		});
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
	 * Opens the dialog in add mode with no entry, so no device, state or scene is preselected.
	 */
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnadd:
				type = 1;
				showDialog(null, type);
				break;
			}

		}

	};

	/**
	 * Runs on the thread that created mHander, so it is the only place the adapter's list and the
	 * dialog change after a reply.
	 */
	private class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			int dealStatus;
			switch (msg.what) {
			case MSG:
				mMain.hidePrompt();
				// A null list means the count was −1; the current rows are then kept and only
				// redrawn.
				if (msg.obj != null) {
					equipGangedInfos.clear();
					equipGangedInfos.addAll((List<EquipGangedInfo>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				break;

			case MSG_TITLE:
				mMain.sendHandlerPrompt(R.string.huo_qu_bu_dao_she_bei_lian_dong);
				break;
			// Statuses 0, 2 and 4 close the dialog and reload everything through getData; 1, 3, 5
			// and −1 only show a prompt and leave the dialog open for another try. Any other value
			// shows nothing.
			case MSG_RESULT:
				dealStatus = (int) msg.obj;
				System.out.println("dealStatus-->"+dealStatus);
				switch (dealStatus) {
				case 0:
					mMain.sendHandlerPrompt(R.string.saved_successfully);
					dialog.cancel();
					getData();
					break;
				case 1:
					mMain.sendHandlerPrompt(R.string.save_failed);
					break;
				case 2:
					mMain.sendHandlerPrompt(R.string.xiu_gai_cheng_gong);
					dialog.cancel();
					getData();
					break;
				case 3:
					mMain.sendHandlerPrompt(R.string.xiu_gai_shi_bai);
					break;
				case 4:
					mMain.sendHandlerPrompt(R.string.xiu_gai_cheng_gong);
					dialog.cancel();
					getData();
					break;
				case 5:
					mMain.sendHandlerPrompt(R.string.yi_cun_zai_xiang_tong_she_bei_lian_dong);
					break;
				case -1:
					mMain.sendHandlerPrompt(R.string.yuan_cheng_mi_ma_cuo_wu);
					break;
				}
				break;
			}
		}
	}

	/**
	 * Bound to the looper of the thread that constructs this screen.
	 */
	private Handler mHander = new MyHandler();

	/**
	 * 超时处理类
	 *
	 *
	 */
	private class TimeOutHandle extends Thread {
		private int tag;
		private boolean isTimeout; // 是否超时，true - 超时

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
					if (!isInterrupted() && !isEnd) {
						if (null != timeOutThread) {
							timeOutThread.remove(tag);
						}
						DevInfo info = null;
						if (null != lastStates) {
							info = lastStates.remove(tag);
						}
						Main.instance.mCurentFunction.getFunctionType();
						isTimeout = true;
					}
				}
			} catch (InterruptedException e) {
			}
		}
	}
}
