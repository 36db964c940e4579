/*
 * Drives an infrared remote panel: seven buttons on the inflated conditioning_control layout each
 * send one UDP infrared command for remote 1. Replies reach the static onRecord hook, and
 * _onRecord turns a matching reply into a prompt. The constructor stores the instance in a static
 * field so that static hook can reach it, and release clears it. The prompt itself is raised by a
 * Handler, so it runs on the thread that created this object.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;

public class UseCondition implements IFunction,View.OnClickListener {

	private View CurLayout;

	public static final int MSG = 0;
	public static final int MSG_ALTER = 10;
	private static final int MSG2 = 20;

	private int time = 60;
	private TextView txtTime;
	private Dialog dialog;

	/**
	 * Points at the most recently constructed panel, which is the only one that receives replies
	 * through onRecord.
	 */
	private static UseCondition mInstance;
	private Main mMain;
	public UseCondition(Main main) {
		mInstance = this;
		this.mMain = main;
		CurLayout = mMain.inflate(R.layout.conditioning_control);
		init();
	}
	private void init(){
		Button btnRemoteID1 = (Button) CurLayout.findViewById(R.id.btnRemoteID1);
		Button btnRemoteID2 = (Button) CurLayout.findViewById(R.id.btnRemoteID2);
		Button btnRemoteID3 = (Button) CurLayout.findViewById(R.id.btnRemoteID3);
		Button btnRemoteID4 = (Button) CurLayout.findViewById(R.id.btnRemoteID4);
		Button btnRemoteID5 = (Button) CurLayout.findViewById(R.id.btnRemoteID5);
		Button btnRemoteID6 = (Button) CurLayout.findViewById(R.id.btnRemoteID6);
		Button btnRemoteID7 = (Button) CurLayout.findViewById(R.id.btnRemoteID7);

		btnRemoteID1.setOnClickListener(this);
		btnRemoteID2.setOnClickListener(this);
		btnRemoteID3.setOnClickListener(this);
		btnRemoteID4.setOnClickListener(this);
		btnRemoteID5.setOnClickListener(this);
		btnRemoteID6.setOnClickListener(this);
		btnRemoteID7.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnRemoteID1:
				// Every button sends remote ID 1 with IR type 0, and only the IR ID and label
				// change. For example, btnRemoteID3 sends IR ID 3 labelled "28℃". The labels are
				// not in temperature order, so match a label to its ID and not to its position.
				setInfra(1, Main.instance.getResources().getString(R.string.kai_guan),1,0);
				break;
			case R.id.btnRemoteID2:
				setInfra(1, "26℃",2,0);
				break;
			case R.id.btnRemoteID3:
				setInfra(1, "28℃",3,0);
				break;
			case R.id.btnRemoteID4:
				setInfra(1, "27℃",4,0);
				break;
			case R.id.btnRemoteID5:
				setInfra(1, "25℃",5,0);
				break;
			case R.id.btnRemoteID6:
				setInfra(1, "24℃",6,0);
				break;
			case R.id.btnRemoteID7:
				setInfra(1, "23℃",7,0);
				break;
		}
	}
	@Override
	public View getView() {
		return CurLayout;
	}

	@Override
	public int getParentType() {
		return 915;
	}

	@Override
	public int getFunctionType() {
		return 913;
	}

	/**
	 * The static hook is cleared only when it still points here. Releasing an older panel after a
	 * newer one was built therefore leaves the newer one receiving replies.
	 */
	@Override
	public void release() {
		if (mInstance == this) {
			mInstance = null;
		}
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
		return Main.instance.getResources().getString(R.string.hong_wai_kong_zhi);
	}

	UDPProtocol udpProtocol = new UDPProtocol();
	/**
	 * Static entry for incoming UDP data. The packet is dropped when no panel is registered.
	 */
	public static void onRecord(com.brirolor.protocol.udp.ReceiveData recData) {
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}
	private int state = 0;
	public void _onRecord(ReceiveData recData) {
		System.out.println("---------------ConditionControl-onRecord--------------------");
		byte[] buff = recData.getData();
		// The packet type is the int at offset 8 and the command is the int at offset 12. Only a
		// TP_ZNBOX packet with command CMD_ZNBOX_IR_REP goes further, and its state at offset 16
		// is posted only when it is 0 or 1.
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);
		if (type == PackType.TP_ZNBOX.getValue()) {
			if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) {
				// The state is also carried in the message, so the handler shows this reply's
				// state.
				state = ByteConvert.getInt(buff, 16);
				if (state == 1 || state == 0) {
					mHander.obtainMessage(MSG2, state, 0).sendToTarget();
				}
			}
		}
	}

	/**
	 * The no-argument Handler constructor binds this handler to the Looper of the thread building
	 * the object, so every prompt it raises runs on that thread.
	 */
	private Handler mHander = new MyHandler();
	private class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case MSG:
					txtTime.setText(new StringBuilder().append(time).toString());
					break;
				case MSG2:
					switch (msg.arg1) {
						case 0:
							mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.fa_song_cheng_gong));
							break;
						case 1:
							mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.fa_song_shi_bai));
							break;
						default:
							break;
					}
					break;
			}
		}
	}

	/**
	 * Builds the packet with UDPProtocol.setInfrared from the gateway password, a fixed 0, the IR
	 * ID and label, the remote ID, the device ID and the IR type. It then sends the packet to the
	 * gateway address and port held in Configs.
	 */
	private void setInfra(int remoteID, String irName, int irID, int irType) {
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
				udpProtocol.setInfrared(Configs.gPassword, 0, irID, irName,
						remoteID, Configs.devID, irType));
	}
}
