/*
 * Shows and edits the room list of the current gateway. The constructor inflates the list, shows a
 * progress prompt and starts an 8-second watcher thread. It then calls getData, which resets the
 * receive state and sends a device-list request over UDP. Replies reach the static onRecord
 * through mInstance, which is set in the constructor and cleared in release. dealRoomData parses
 * room packets into updateRoom and then posts MSG to hide the prompt and MSG5 to copy updateRoom
 * into the adapter's list. Adding a room sends a room-settings packet numbered with the next room
 * count and then reloads.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.RoomAdapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.DevInfo;
import com.brirolor.phone.u9.gateway.entity.RoomInfo;
import com.brirolor.phone.u9.gateway.enums.Elec;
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
import java.util.Vector;

/**
 * 模   块: 房间设置
 */
public class RoomSetting implements IFunction {

	private Main mMain;
	private View CurLayout;
	private ListView lvRoom;
	/**
	 * This is the list instance the adapter holds; it is changed only in the MSG5 branch of
	 * MyHandler, right before notifyDataSetChanged.
	 */
	private List<RoomInfo> roomInfo = new ArrayList<RoomInfo>();
	/**
	 * updateRoom is filled by dealRoomData as packets arrive, and it is a Vector so that each add
	 * and the later copy in MSG5 are synchronized per call.
	 */
	private List<RoomInfo> updateRoom;
	private RoomAdapter adapter;
	private List<DevInfo> allDev;
	private Dialog dialog;
	private Button btnadd;
	private static RoomSetting mInstance;
	private static final int MSG = 10;
	private static final int MSG5 = 30;
	private static final int MSG_TITLE = 20;
	private final String TAG = "RoomDevice";
	private Handler mHandler;
	private UDPProtocol udpProtocol = new UDPProtocol();
	private boolean isEnd;
	/**
	 * One flag per packet index of the current load. Null means no packet has arrived yet, so the
	 * first reply sets the array size from its own packet count.
	 */
	private boolean[] receiveRoomPacket;// 接收数据标记 防止重复接收
	private boolean finishRecRoom;// 标记接收完成
	private boolean[] receiveDevPacket;// 接收所有设备数据标记 防止重复接收
	private boolean finishRecDev;// 标记接收完成
	/**
	 * The zero-length array serves only as the monitor guarding timeOutThread between getTag and
	 * the timeout threads.
	 */
	private byte[] lock = new byte[0];
	private Map<Integer, TimeOutHandle> timeOutThread;
	private Map<Integer,DevInfo> lastStates;
	private final int RESPONSE_TIME = 12 * 1000;	
	/**
	 * Holds updateRoom.size after each room packet and is raised by one before an add request is
	 * sent.
	 */
	private int roomCnt;

	public RoomSetting(Main main) {
		mInstance = this;
		mHandler = new MyHandler();
		mMain = main;

		CurLayout = mMain.inflate(R.layout.roomdevice);
		lvRoom = (ListView) CurLayout.findViewById(R.id.lvRoom);
		btnadd = (Button) CurLayout.findViewById(R.id.btnadd);
		adapter = new RoomAdapter(mMain, roomInfo);
		lvRoom.setAdapter(adapter);
		
		mMain.showPrompt(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		// The prompt is hidden after 8 s whether or not a reply came, so it cannot stay up when
		// the gateway is silent. 903 is this class's own function type, so the empty-list check
		// applies only while this screen is still current.
		new Thread() {

			public void run() {
				try {
					sleep(8 * 1000);
					mMain.hidePrompt();
					if (Main.instance.mCurentFunction.getFunctionType() == 903) {
						if (roomInfo == null || roomInfo.size() == 0) {
							mHandler.obtainMessage(MSG_TITLE).sendToTarget();
						}

					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};

		}.start();

		getData();

	}
	
	/**重新加载房间数据*/
	public static void _getData(){
		// This is a no-op once release has cleared mInstance, so a reload request after leaving
		// the screen does nothing.
		if(mInstance!=null){
			mInstance.getData();
		}
		
	}

	/** 获取网关房间列表 */
	public void getData() {

		// Locking this uses the same monitor as the synchronized dealRoomData, so a packet being
		// parsed never sees half-cleared lists. Nulling receiveRoomPacket lets the next load start
		// a fresh packet set instead of dropping its packets as duplicates of the previous load.
		synchronized (this) {
		if (updateRoom == null) {
			updateRoom = new Vector<RoomInfo>();
		} else {
			updateRoom.clear();
		}

		if (allDev == null) {
			allDev = new Vector<DevInfo>();
		} else {
			allDev.clear();
		}

		receiveRoomPacket = null;
		finishRecRoom = false;

		finishRecDev = false;
		receiveDevPacket = null;
		}

		// getTag also starts a 12-second timeout thread registered under the tag sent with this
		// request.
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getDeviceList(
						Configs.gPassword, 0, Configs.devID, getTag(null)));

		// roomCnt counts the rooms received so far. A value above 13 is rejected, so adding stops
		// at 14 rooms.
		btnadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(roomCnt>13){
					mMain.sendHandlerPrompt(R.string.bu_neng_chao_guo_14_ge_fang_jian);
				}else{
					addRoom();
				}
				
			}
		});

	}

	@Override
	public View getView() {
		return CurLayout;
	}

	@Override
	public int getParentType() {
		return 921;
	}

	@Override
	public int getFunctionType() {
		return 903;
	}

	@Override
	public void release() {
		// Clearing the static instance makes onRecord and _getData stop forwarding to this screen.
		mInstance = null;
	}

	@Override
	public void callBack(Bundle data) {
	}

	@Override
	public boolean hasCallback() {
		return false;
	}

	@Override
	public String getTitle() {
		return mMain.getString(R.string.fang_jian_bian_ji)+"("+Configs.gName+")";
	}

	/** 接收网关数据 */
	public static void onRecord(ReceiveData recData) {
		
		if(mInstance!=null){
			mInstance._onRecord(recData);
		}
		
	}
	
	
	
	public void _onRecord(ReceiveData recData) {
		System.out.println("------------房间-----------------");
		byte[] buff = recData.getData();
		// The header holds the packet type at byte 8, the tag at 12 and the command at 16, each
		// read as a 4-byte int.
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 16);
		int tag=ByteConvert.getInt(buff, 12);
		if (type == PackType.TP_ELECTRIC.getValue()) {
			// Only room-list replies are processed; other electric commands fall through without
			// effect.
			if (cmd == Elec.ELEC_RETROOM.getValue()) {
				dealRoomData(buff,tag);
			} else if (cmd == Elec.ELEC_RETDEVICE.getValue()) {

			} 
	
		}

	}

	/** 处理房间列表数据 */
	private synchronized void dealRoomData(byte[] receiveData,int tag) {
		
		// 28 bytes is the smallest packet holding the header, the packet count and index at 20–23
		// and the record count at 24–27.
		if (receiveData == null || receiveData.length < 28)
			return;

		short packetCnt = ByteConvert.getShort(receiveData[20], receiveData[21]);
		short packetIdx = ByteConvert.getShort(receiveData[22], receiveData[23]);
		Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx " + packetIdx);
		// Indexes are 1-based and may not exceed the count: with packetCnt 3, indexes 0 and 4 are
		// dropped.
		if (packetCnt < packetIdx || packetIdx < 1)
			return;

		// After the first packet fixes the array size, later packets with an index past that size,
		// or with an index already marked, are ignored.
		if (receiveRoomPacket == null) {
			receiveRoomPacket = new boolean[packetCnt];
		} else {
			if (packetIdx > receiveRoomPacket.length)
				return;
			if (receiveRoomPacket[packetIdx - 1])
				return;
		}

		// Each packet carries its own record count. A count of -1 means the
		// gateway reported failure.
		int recCnt = ByteConvert.getInt(receiveData, 24);
		if (recCnt!=-1) {

			// Records are 20 bytes each from offset 28: a 4-byte id, then a 16-byte GBK name. The
			// loop stops when a record would end past the buffer. For example, an 88-byte packet
			// claiming 5 rooms yields only 3, because i=3 needs 108 bytes.
			for (int i = 0; i <recCnt && i * 20 + 48 <= receiveData.length; i++) {
				try {
					RoomInfo room = new RoomInfo();
					room.setRoomId(ByteConvert.getInt(receiveData, i*20+28));
					// trim removes leading and trailing characters up to U+0020, which includes
					// the zero bytes padding a short name.
					room.setRoomName(new String(receiveData, i*20+32, 16,"GBK").trim());
					System.out.println("-----------房间名称--------------"+room.getRoomName());
					updateRoom.add(room);					

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			roomCnt = updateRoom.size();

			// Both messages are posted for every packet, so the list refreshes as each packet
			// arrives and does not wait for the full set.
			mHandler.obtainMessage(MSG).sendToTarget();
			mHandler.obtainMessage(MSG5).sendToTarget();
			// The packet is marked only after parsing; the load counts as finished once every
			// index in the array is marked.
			receiveRoomPacket[packetIdx - 1] = true;
			boolean finish = true;
			for (boolean flag : receiveRoomPacket) {
				if (!flag)// 只要有一个数据没收到 则表示未接受完成
				{
					finish = flag;
					break;
				}
			}

			finishRecRoom = finish;
		}else{
			// The packet is not marked on failure, so a later packet with the same index is still
			// accepted.
			mMain.sendHandlerPrompt(R.string.jia_zai_shi_bai);
		}
		

	}

	/** 处理设备列表数据 */
	private synchronized void dealDevData(byte[] receiveData,int tag) {

		if (receiveData == null || receiveData.length < 28)
			return;

		short packetCnt = ByteConvert.getShort(receiveData[20], receiveData[21]);
		short packetIdx = ByteConvert.getShort(receiveData[22], receiveData[23]);

		Log.d(TAG, "device data [ packetCnt " + packetCnt + " packetIdx " + packetIdx);

		if (packetCnt < packetIdx || packetIdx < 1)
			return;

		if (receiveDevPacket == null) {
			receiveDevPacket = new boolean[packetCnt];

		} else {
			if (packetIdx > receiveDevPacket.length)
				return;
			if (receiveDevPacket[packetIdx - 1])
				return;
		}
		
		int  devCnt = ByteConvert.getInt(receiveData, 24);
		System.out.println("-----devCnt------"+devCnt);
		if (devCnt!=-1) {

			for (int i = 0; i < devCnt && i * 32 + 60 <= receiveData.length; i++) {
				try {
					DevInfo dev = new DevInfo();
					dev.setDevId(ByteConvert.getInt(receiveData, i * 32 + 28));
					dev.setDevUnit(ByteConvert.getInt(receiveData, i * 32 + 32));
					dev.setDevCode(ByteConvert.getInt(receiveData, i * 32 + 36));
					dev.setDevName(new String(receiveData, i * 32 + 40, 16, "GBK").trim());
					dev.setRoomId(ByteConvert.getShort(receiveData[i * 32 + 56],receiveData[i * 32 + 57]));// 房间ID
					dev.setStatus(ByteConvert.getShort(receiveData[i * 32 + 58],
					receiveData[i * 32 +59]));// 状态

					System.out.println(" 设备名称     "+ dev.getDevName()+"房间ID"+dev.getRoomId());
					if (!allDev.contains(dev)) {
						allDev.add(dev);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
	
			receiveDevPacket[packetIdx - 1] = true;
			boolean finish = true;
			for (boolean flag : receiveDevPacket) {
				if (!flag)// 只要有一个数据没收到 则表示未接受完成
				{
					finish = flag;
					break;
				}
			}
			finishRecDev = finish;			
		}
		


	}

	/** 处理命令超时的回复 */
	@SuppressLint("UseSparseArrays")
	private int getTag(DevInfo dev) {

		// Each request gets a fresh id from UDPProtocol and a timeout thread stored under it; when
		// a device is passed, it is kept in lastStates under the same id.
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

	private class TimeOutHandle extends Thread {

		private int tag;
		private boolean isTimeout;

		public TimeOutHandle(int tag) {
			this.tag = tag;
		}

		public boolean isTimeout() {
			return isTimeout;
		}

		public void run() {
			try {
				// After 12 s, the tag and any saved device are removed and isTimeout is set,
				// unless the thread was interrupted or isEnd is true.
				sleep(RESPONSE_TIME);// 超时时间12秒
				synchronized (lock) {
					if (!this.isInterrupted() && !isEnd)// 未被中断 则认为命令超时未成功
					{
						if (timeOutThread != null) {
							timeOutThread.remove(tag);
						}
						if (lastStates != null) {
							DevInfo info = lastStates.remove(tag);
							
						
						}

						isTimeout = true;
					}
				}

			} catch (InterruptedException e) {
			}
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG:// 加载完毕后隐藏进度条
				// The prompt is hidden 800 ms later on a separate thread so the handler is not
				// blocked by the sleep.
				new Thread() {
					public void run() {
						try {
							sleep(800);
							mMain.hidePrompt();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();

				break;

			case MSG5:// 更新列表
				// Clearing and refilling the same instance keeps the adapter bound to it;
				// assigning a new list would leave the adapter showing the old one.
				roomInfo.clear();
				roomInfo.addAll(updateRoom);
				adapter.notifyDataSetChanged();
				break;
			}
		}

	}
	
	/**增加房间*/
	private void addRoom(){
		
		dialog = new Dialog(mMain, R.style.MyDialog);
		View view = View.inflate(mMain, R.layout.alterroom, null);
		 TextView txtTitle=(TextView) view.findViewById(R.id.txtTitle);
		 final EditText edtRoomName=(EditText) view.findViewById(R.id.edtRoomName);
		 Button btnConfirm = (Button)view.findViewById(R.id.btnConfirm);
		 Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
		 
		 txtTitle.setText(Main.instance.getResources().getString(R.string.tian_jia_fang_jian));
		
		 btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = edtRoomName.getText().toString();
				if (newName.equals("")) {
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.fang_jian_min_zi_bu_neng_wei_kong));
				} else {
                		// The new room is numbered one past the current count: with 3 rooms
                		// loaded, 4 is sent. The getData call that follows then re-derives roomCnt
                		// from the gateway's reply.
                		roomCnt++;
                		System.out.println("-----roomCnt-----  "+roomCnt);
						UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol
									.roomSettings(Configs.gPassword,newName, roomCnt, 0, Configs.devID));
						getData();
						dialog.cancel();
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
