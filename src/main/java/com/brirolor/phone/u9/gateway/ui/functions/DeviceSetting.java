/*
 * Drives the gateway's device-list screen: the constructor and callBack each show a wait prompt,
 * start an 8-second watchdog thread and call getData, which empties the buffers and sends
 * device-list and alarm requests over UDP. Replies reach the live instance through the static
 * onRecord, and _onRecord routes them by header fields. Room and device replies are rebuilt from
 * numbered multi-packet responses, and gateway-box replies report setting results, add
 * confirmations and alarm timing. The parsers fill buffers under the instance monitor and post
 * messages to MyHandler, which copies devices into the adapter's list and shows prompts. getTag
 * gives each request a tag and a timeout thread.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.DeviceAdapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.AlarmDevInfo;
import com.brirolor.phone.u9.gateway.entity.DevInfo;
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
 * 设备列表
 * 
 */
public class DeviceSetting implements IFunction {

	private final String TAG = "RoomDevice";

	private static final int MSG_TITLE = 30;
	private Main mMain;
	private View CurLayout;
	private ListView lvRoom;
	private Button btnadd;

	/**
	 * Buffer that the parsers fill under the instance monitor; the list view never reads it
	 * directly.
	 */
	private List<DevInfo> allDev = new ArrayList<DevInfo>();
	/**
	 * List owned by the adapter; it is replaced only in the MSG branch of MyHandler, so the view
	 * changes only on the handler's thread.
	 */
	private List<DevInfo> mDev = new ArrayList<DevInfo>();
	private DeviceAdapter adapter;
	/**
	 * Monitor shared by getTag and TimeOutHandle while they touch timeOutThread and lastStates.
	 */
	private byte[] lock = new byte[0];
	private static final int MSG = 10;
	private Handler mHandler;
	/**
	 * Target of the static onRecord; release nulls it so later packets are dropped.
	 */
	private static DeviceSetting mInstance;
	private UDPProtocol udpProtocol = new UDPProtocol();
	private int state = 0;
	private static final int MSG2 = 20;
	/**
	 * Stays true until the first device-list message arrives; the watchdog threads read it to
	 * decide whether loading failed.
	 */
	private boolean ishidePrompt = true;
	private List<RoomInfo> updateRoom;
	private List<AlarmDevInfo> alarmDevInfos;
	private static final int MSG3 = 50;
	private boolean finishRecRoom, finishRecDev;
	/**
	 * One flag per packet of a multi-packet reply, sized from the first accepted packet; null
	 * means no packet has arrived yet.
	 */
	private boolean[] receiveRoomPacket, receiveDevPacket;
	private Map<Integer, DevInfo> lastStates;
	private Map<Integer, TimeOutHandle> timeOutThread;
	private boolean isEnd;
	/**
	 * Milliseconds each TimeOutHandle sleeps before it drops its tag's entries.
	 */
	private final int RESPONSE_TIME = 12000;
	private static final int MSG5 = 40;

	public DeviceSetting(Main main) {
		// Set before any request is sent, so replies to the requests below are routed to this
		// instance.
		mInstance = this;
		mHandler = new MyHandler();
		mMain = main;
		CurLayout = mMain.inflate(R.layout.roomdevice);
		lvRoom = (ListView) CurLayout.findViewById(R.id.lvRoom);
		TextView txt = (TextView) CurLayout.findViewById(R.id.txtName);
		txt.setText(R.string.she_bei_ming_chen);
		btnadd = (Button) CurLayout.findViewById(R.id.btnadd);
		adapter = new DeviceAdapter(mMain, mDev);
		lvRoom.setAdapter(adapter);
		ishidePrompt = true;
		mMain.showPrompt(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});
		// 等待提示框弹出后，八秒之内没有收到回应，则认为获取失败
		new Thread() {
			// Once 8 seconds pass with no MSG received, the prompt is hidden; the "no devices"
			// notice is posted through the handler only if this screen (type 905) is still current
			// and nothing was parsed.
			public void run() {
				try {
					sleep(8000);
					if (ishidePrompt) {
						mMain.hidePrompt();
						if (Main.instance.mCurentFunction.getFunctionType() == 905
								&& (allDev == null || allDev.size() == 0)) {
							mHandler.obtainMessage(MSG_TITLE).sendToTarget();
						}

					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		getData();

	}

	private void getData() {

		// Alarm entries are reset outside the monitor, because only _onRecord touches them.
		if (alarmDevInfos == null) {
			alarmDevInfos = new ArrayList<AlarmDevInfo>();
		} else {
			alarmDevInfos.clear();
		}
		// The same monitor as dealRoomData and dealDevData, so a late packet cannot add to a list
		// while it is being cleared.
		synchronized (this) {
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
		}

		// Resetting the packet flags lets the first packet of the new reply size fresh arrays;
		// otherwise old flags would reject the new packets as duplicates.
		receiveRoomPacket = null;
		finishRecRoom = false;
		finishRecDev = false;
		receiveDevPacket = null;
		UHomeServiceImpl.sendUDPData(
				Configs.gAddress,
				Configs.gPort,
				udpProtocol.getDeviceList(Configs.gPassword, 0, Configs.devID,
						getTag(null)));
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
				udpProtocol.getalarm(Configs.devID, Configs.gPassword));

		btnadd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the next successful setting reply (state 0 in MSG2) as an add, so a dialog
				// is shown instead of a reload.
				Configs.isAdd = true;
				UHomeServiceImpl
						.sendUDPData(Configs.gAddress, Configs.gPort,
								udpProtocol.deviceSettings(Configs.gPassword, 0,
										"", 0, Configs.devID, 0, 0, 0));

			}
		});
	}

	@Override
	public View getView() {
		lvRoom.invalidate();
		lvRoom.invalidateViews();
		return CurLayout;
	}

	@Override
	public int getParentType() {
		return 921;
	}

	@Override
	public int getFunctionType() {
		// The type compared by the watchdog threads to check that this screen is still current.
		return 905;
	}

	@Override
	public void release() {
		mInstance = null;

	}

	@Override
	public void callBack(Bundle data) {
		// Same sequence as the constructor, but the visible list is emptied first so stale rows
		// are not shown while reloading.
		ishidePrompt = true;
		mDev.clear();
		adapter.notifyDataSetChanged();
		mMain.showPrompt(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});
		// 等待提示框弹出后，八秒之内没有收到回应，则认为获取失败
		new Thread() {
			public void run() {
				try {
					sleep(8000);
					if (ishidePrompt) {
						mMain.hidePrompt();
						if (Main.instance.mCurentFunction.getFunctionType() == 905
								&& (allDev == null || allDev.size() == 0)) {
							mHandler.obtainMessage(MSG_TITLE).sendToTarget();
						}

					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		getData();

	}

	@Override
	public boolean hasCallback() {
		return true;
	}

	@Override
	public String getTitle() {
		String title = mMain.getString(R.string.she_bei_bian_ji)
				+ "(" + Configs.gName + ")";
		return title;
	}

	public static void onRecord(ReceiveData recData) {
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}

	public void _onRecord(ReceiveData recData) {
		byte[] buff = recData.getData();
		// Header ints: offset 8 is the packet type, 12 the tag, and 16 the command; for
		// gateway-box packets offset 12 carries the command and 16 the status or count.
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 16);
		int tag = ByteConvert.getInt(buff, 12);
		if (cmd == Elec.ELEC_RETROOM.getValue()) {
			dealRoomData(buff, tag);
		} else if (cmd == Elec.ELEC_RETDEVICE.getValue()) {
			dealDevData(buff, tag);

		}

		if (type == PackType.TP_ZNBOX.getValue()) {

			System.out.println(" Gateway.CMD_ZNBOX_GET_ALARM_TIME_REP.getValue()  " +Gateway.CMD_ZNBOX_GET_ALARM_TIME_REP.getValue() );
			System.out.println("CMD_ZNBOX_GET_ALARM_TIME_REP  " +ByteConvert.getInt(buff, 12));
			System.out.println("Gateway.CMD_ZNBOX_DEV_SET_REP.getValue()  " +Gateway.CMD_ZNBOX_DEV_SET_REP.getValue() );
			if (ByteConvert.getInt(buff, 12) == Gateway.CMD_ZNBOX_DEV_SET_REP
					.getValue()) {
				// Status code: MyHandler treats 0 as success and -1 as failure.
				state = ByteConvert.getInt(buff, 16);
				mHandler.obtainMessage(MSG2, state, 0).sendToTarget();
			}
			if (ByteConvert.getInt(buff, 12) == Gateway.CMD_ZNBOX_DEV_ADD_OK
					.getValue()) {
				mHandler.obtainMessage(MSG3).sendToTarget();

			}
			if (ByteConvert.getInt(buff, 12) == Gateway.CMD_ZNBOX_GET_ALARM_TIME_REP
					.getValue()) {
				System.out.println("CMD_ZNBOX_GET_ALARM_TIME_REP");
				// Alarm entries start at offset 20, 16 bytes each: device id, entry delay, alarm
				// delay and add field. The loop stops before reading past the buffer; for example,
				// a 52-byte buffer allows j=0 (36≤52) and j=1 (52≤52) but not j=2.
				int DevCnt = ByteConvert.getInt(buff, 16);
				System.out.println("DevCnt"+DevCnt);
				alarmDevInfos.clear();
				if (DevCnt > 0) {
					for (int j = 0; j < DevCnt && 20 + (j + 1) * 16 <= buff.length; j++) {
						AlarmDevInfo alarmInfo = new AlarmDevInfo();
						alarmInfo.setDevId(ByteConvert.getInt(buff, 20 + j * 16));
						alarmInfo.setIntoDly(ByteConvert.getInt(buff, 24 + j * 16));
						alarmInfo.setAlarmDly(ByteConvert.getInt(buff, 28 + j * 16));
						alarmInfo.setAdd(ByteConvert.getInt(buff, 32 + j * 16));
						if (!alarmDevInfos.contains(alarmInfo) || alarmInfo != null) {
							System.out.println("DevCnt********" + DevCnt);
							alarmDevInfos.add(alarmInfo);
						}

					}
				}
				// Publishes this list object itself, so the next clear in getData also empties
				// Configs.alarmDevInfos.
				Configs.alarmDevInfos = alarmDevInfos;
				System.out.println(Configs.alarmDevInfos.size());

			}

		}
	}

	/** 处理房间信息 */
	private synchronized void dealRoomData(byte[] receiveData, int tag) {
		// 28 bytes covers the header, the packet count and index at 20–23, and the record count at
		// 24–27.
		if (receiveData == null || receiveData.length < 28) {
			return;
		}
		short packetCnt = ByteConvert.getShort(receiveData[20],
				receiveData[21]);
		short packetIdx = ByteConvert.getShort(receiveData[22],
				receiveData[23]);
		Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx "
				+ packetIdx);
		// 当前包序号错误
		if (packetCnt < packetIdx || packetIdx < 1) {
			return;
		}
		// The first packet fixes the array size; later packets with a larger index, or with an
		// index already seen, are ignored.
		if (receiveRoomPacket == null) {
			receiveRoomPacket = new boolean[packetCnt];
		} else if (packetIdx > receiveRoomPacket.length) {
			return;
		} else if (receiveRoomPacket[packetIdx - 1]) {
			return; // 已接收过
		}

		int roomCnt = ByteConvert.getInt(receiveData, 24);
		// A count of -1 reports a load failure; the packet is not marked, so the room list never
		// completes.
		if (roomCnt == -1) {
			mMain.sendHandlerPrompt(R.string.jia_zai_shi_bai);
			return;
		}

		// Each room record is 20 bytes: a 4-byte id and a 16-byte GBK name, trimmed. A 68-byte
		// buffer yields at most two rooms (48≤68, 68≤68).
		for (int i = 0; i < roomCnt && 28 + (i + 1) * 20 <= receiveData.length; i++) {
			try {
				RoomInfo room = new RoomInfo();
				room.setRoomId(ByteConvert.getInt(receiveData, 28 + i * 20));
				String RoomName = new String(receiveData, 32 + i * 20, 16,
						"GBK");
				room.setRoomName(RoomName.trim());
				System.out.println("-----------房间名称--------------"
						+ room.getRoomName());
				updateRoom.add(room);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Shares the live list object, so later packets also appear in Configs.roomInfo.
		Configs.roomInfo = updateRoom;
		receiveRoomPacket[packetIdx - 1] = true;
		// finishRecRoom becomes true only when every packet index has been marked.
		boolean finish = true;
		for (boolean b : receiveRoomPacket) {
			if (!b) {
				finish = b;
				break;
			}
		}
		finishRecRoom = finish;

	}

	/** 处理设备信息 */

	private synchronized void dealDevData(byte[] receiveData, int tag) {
		if (receiveData == null || receiveData.length < 28) {
			return;
		}
		short packetCnt = ByteConvert.getShort(receiveData[20],
				receiveData[21]);
		short packetIdx = ByteConvert.getShort(receiveData[22],
				receiveData[23]);
		Log.d(TAG, "device data [ packetCnt " + packetCnt + " packetIdx "
				+ packetIdx);
		// 当前包序号错误
		if (packetCnt < packetIdx || packetIdx < 1) {
			return;
		}
		if (receiveDevPacket == null) {
			receiveDevPacket = new boolean[packetCnt];
		} else if (packetIdx > receiveDevPacket.length) {
			return;
		} else if (receiveDevPacket[packetIdx - 1]) {
			return; // 已接收过
		}

		int devCnt = ByteConvert.getInt(receiveData, 24);
		// Posted before parsing, so the prompt is hidden even when the count is -1.
		mHandler.obtainMessage(MSG5).sendToTarget();
		System.out.println("-----devCnt------" + devCnt);
		if (devCnt == -1) {
			return;
		}
		// Each device record is 32 bytes: id, unit and code ints at +0, +4 and +8, a 16-byte GBK
		// name at +12, then room id and status shorts at +28 and +30.
		for (int i = 0; i < devCnt && 28 + (i + 1) * 32 <= receiveData.length; i++) {
			try {
				DevInfo dev = new DevInfo();
				dev.setDevId(ByteConvert.getInt(receiveData, 28 + i * 32));
				dev.setDevUnit(ByteConvert.getInt(receiveData, 32 + i * 32));
				dev.setDevCode(ByteConvert.getInt(receiveData, 36 + i * 32));
				String Devname = new String(receiveData, 40 + i * 32, 16,
						"GBK");
				dev.setDevName(Devname.trim());
				dev.setRoomId(ByteConvert.getShort(receiveData[56 + i * 32],
						receiveData[57 + i * 32]));
				dev.setStatus(ByteConvert.getShort(receiveData[58 + i * 32],
						receiveData[59 + i * 32]));

				// Skips devices equal (by DevInfo.equals) to one already collected, and devices
				// with a blank name.
				if (!allDev.contains(dev) && !dev.getDevName().equals("")) {
					allDev.add(dev);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// The list is republished after every packet, so the view grows as the packets arrive.
		mHandler.obtainMessage(MSG).sendToTarget();
		mHandler.obtainMessage(MSG5).sendToTarget();
		receiveDevPacket[packetIdx - 1] = true;
		boolean finish = true;
		for (boolean b : receiveDevPacket) {
			if (!b) {
				finish = b;
				break;
			}
		}
		finishRecDev = finish;
	}

	/**
	 * 消息处理
	 * 
	 */
	private class MyHandler extends Handler {

		/**
		 * Runs on the looper of the thread that built DeviceSetting, so the widget calls here run
		 * on that thread.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG: // 更新列表
				// Stops the watchdogs from reporting a failure once any device packet has been
				// parsed.
				ishidePrompt = false;
				// Copies under the parsers' monitor, so the copy never sees a list that is only
				// half filled.
				synchronized (DeviceSetting.this) {
					mDev.clear();
					mDev.addAll(allDev);
				}
				adapter.notifyDataSetChanged();
				break;
			case MSG2:
				switch (msg.arg1) {
				case 0:
					if (Configs.isAdd) {
						//弹框提示
						mMain.showPrompt2(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface arg0) {
								
							}
						});
					} else {
						// The prompt is hidden after 300 ms from a separate thread, while the
						// success notice and the reload start at once.
						new Thread() {
							public void run() {
								try {
									sleep(300);
									mMain.hidePrompt();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
						mMain.sendHandlerPrompt(R.string.cao_zuo_cheng_gong);
						getData();
					}

					break;
				case -1:
					mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
					break;

				default:
					break;
				}
				break;
			case MSG_TITLE:
				mMain.sendHandlerPrompt(R.string.huo_qu_bu_dao_she_bei);
				break;
			case MSG5:
				new Thread() {
					public void run() {
						try {
							sleep(300);
							mMain.hidePrompt();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				break;
			// An add was confirmed, so the list is fetched again to include the new device.
			case MSG3:
				mMain.sendHandlerPrompt(R.string.tian_jia_cheng_gong);
				mMain.hidePrompt();
				getData();
			}
		}
	}

	/**
	 * Per-request timer: after RESPONSE_TIME, unless it was interrupted or isEnd is set, it
	 * removes its tag from both maps under lock and sets isTimeout.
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
				sleep(RESPONSE_TIME);
				synchronized (lock) {
					if (isInterrupted() || isEnd) {
						return;
					}
					if (timeOutThread != null) {
						timeOutThread.remove(tag);
					}
					if (lastStates != null) {
						DevInfo dev = lastStates.remove(tag);
					}
					int funType = Main.instance.mCurentFunction
							.getFunctionType();
					isTimeout = true;
				}
			} catch (InterruptedException e) {
			}
		}

	}

	/**
	 * Gets a fresh protocol id, registers and starts its timeout thread, and stores dev against
	 * the tag when one is given.
	 */
	@SuppressLint("UseSparseArrays")
	private int getTag(DevInfo dev) {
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
}
