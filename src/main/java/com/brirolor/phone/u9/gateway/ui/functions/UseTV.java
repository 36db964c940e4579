/*
 * Drives a second infrared remote panel: thirteen buttons on the inflated tv_control layout each
 * send one UDP infrared command for remote 2. IR replies arriving at the static onRecord hook
 * become a prompt on the thread that built the object. The constructor registers the instance in a
 * static field that onRecord forwards to and release clears. onClick maps a button to an IR ID and
 * label and hands them to setInfra, which builds and sends the packet. _onRecord filters replies
 * by packet type, command and state before posting to the Handler.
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

public class UseTV implements IFunction,View.OnClickListener {

	private View CurLayout;

	public static final int MSG = 0;
	public static final int MSG_ALTER = 10;
	private static final int MSG2 = 20;

	private int time = 60;
	private TextView txtTime;
	private Dialog dialog;

	/**
	 * Holds the last constructed panel. Building a newer panel replaces an older one as the target
	 * of onRecord.
	 */
	private static UseTV mInstance;
	private Main mMain;
	public UseTV(Main main) {
		mInstance = this;
		this.mMain = main;
		CurLayout = mMain.inflate(R.layout.tv_control);
		init();
	}
	/**
	 * findViewById returns null for an ID the layout lacks. All thirteen button IDs must therefore
	 * exist in tv_control, or the setOnClickListener calls below throw.
	 */
	private void init(){
		Button btnRemoteID9 = (Button) CurLayout.findViewById(R.id.btnRemoteID9);
		Button btnRemoteID10 = (Button) CurLayout.findViewById(R.id.btnRemoteID10);
		Button btnRemoteID11 = (Button) CurLayout.findViewById(R.id.btnRemoteID11);
		Button btnRemoteID12 = (Button) CurLayout.findViewById(R.id.btnRemoteID12);
		Button btnRemoteID13 = (Button) CurLayout.findViewById(R.id.btnRemoteID13);
		Button btnRemoteID14 = (Button) CurLayout.findViewById(R.id.btnRemoteID14);
		Button btnRemoteID15 = (Button) CurLayout.findViewById(R.id.btnRemoteID15);
		Button btnRemoteID16 = (Button) CurLayout.findViewById(R.id.btnRemoteID16);
		Button btnRemoteID17 = (Button) CurLayout.findViewById(R.id.btnRemoteID17);
		Button btnRemoteID18 = (Button) CurLayout.findViewById(R.id.btnRemoteID18);
		Button btnRemoteID19 = (Button) CurLayout.findViewById(R.id.btnRemoteID19);
		Button btnRemoteID20 = (Button) CurLayout.findViewById(R.id.btnRemoteID20);
		Button btnRemoteID21 = (Button) CurLayout.findViewById(R.id.btnRemoteID21);

		btnRemoteID9.setOnClickListener(this);
		btnRemoteID10.setOnClickListener(this);
		btnRemoteID11.setOnClickListener(this);
		btnRemoteID12.setOnClickListener(this);
		btnRemoteID13.setOnClickListener(this);
		btnRemoteID14.setOnClickListener(this);
		btnRemoteID15.setOnClickListener(this);
		btnRemoteID16.setOnClickListener(this);
		btnRemoteID17.setOnClickListener(this);
		btnRemoteID18.setOnClickListener(this);
		btnRemoteID19.setOnClickListener(this);
		btnRemoteID20.setOnClickListener(this);
		btnRemoteID21.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views with any other ID fall through the switch and send nothing.
		switch (v.getId()) {
			case R.id.btnRemoteID9:
				// Each button sends remote ID 2 and IR type 0, with an IR ID one less than its
				// button number. For example, btnRemoteID15 sends IR ID 14 with the yin_liang_jia
				// label. Labels come from string resources, so the localized text is what goes
				// into the packet.
				setInfra(2, Main.instance.getResources().getString(R.string.kai_guan), 8, 0);
				break;
			case R.id.btnRemoteID10:
				setInfra(2, Main.instance.getResources().getString(R.string.up), 9, 0);
				break;
			case R.id.btnRemoteID11:
				setInfra(2, Main.instance.getResources().getString(R.string.left), 10, 0);
				break;
			case R.id.btnRemoteID12:
				setInfra(2, Main.instance.getResources().getString(R.string.right), 11, 0);
				break;
			case R.id.btnRemoteID13:
				setInfra(2, Main.instance.getResources().getString(R.string.down), 12, 0);
				break;
			case R.id.btnRemoteID14:
				setInfra(2, Main.instance.getResources().getString(R.string.yin_linag_jian), 13, 0);
				break;
			case R.id.btnRemoteID15:
				setInfra(2, Main.instance.getResources().getString(R.string.yin_liang_jia), 14, 0);
				break;
			case R.id.btnRemoteID16:
				setInfra(2, Main.instance.getResources().getString(R.string.ping_dao_jian), 15, 0);
				break;
			case R.id.btnRemoteID17:
				setInfra(2, Main.instance.getResources().getString(R.string.ping_dao_jia), 16, 0);
				break;
			case R.id.btnRemoteID18:
				setInfra(2, Main.instance.getResources().getString(R.string.jin_yin), 17, 0);
				break;
			case R.id.btnRemoteID19:
				setInfra(2, Main.instance.getResources().getString(R.string.back), 18, 0);
				break;
			case R.id.btnRemoteID20:
				setInfra(2, Main.instance.getResources().getString(R.string.zhu_ye), 19, 0);
				break;
			case R.id.btnRemoteID21:
				setInfra(2, Main.instance.getResources().getString(R.string.fan_ye), 20, 0);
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
		return 914;
	}

	@Override
	public void release() {
		// The static hook is cleared only if it still points at this panel, so a newer panel's
		// registration survives an older panel's release.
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
	 * Static entry for incoming UDP data. It does nothing while no panel is registered.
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
		// The packet type is read at offset 8 and the command at offset 12. Any other packet type
		// or command is ignored without a prompt.
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);
		if (type == PackType.TP_ZNBOX.getValue()) {
			if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) {
				// The state is kept in the field and also posted. The Handler reads the posted
				// copy in arg1, so a later reply that overwrites the field cannot change what an
				// earlier message shows.
				state = ByteConvert.getInt(buff, 16);
				if (state == 1 || state == 0) {
					mHander.obtainMessage(MSG2, state, 0).sendToTarget();
				}
			}
		}
	}

	/**
	 * This handler is bound to the Looper of the thread that constructs the panel. Prompts raised
	 * from replies therefore run there, whatever thread called _onRecord.
	 */
	private Handler mHander = new MyHandler();
	private class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// The default handleMessage called through super does nothing, so the switch below is
			// the only handling.
			super.dispatchMessage(msg);
			switch (msg.what) {
				case MSG:
					txtTime.setText(new StringBuilder().append(time).toString());
					break;
				case MSG2:
					// State 0 shows fa_song_cheng_gong and 1 shows fa_song_shi_bai. Any other
					// value carried by the message shows nothing.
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
	 * The packet carries the gateway password, a fixed 0, the IR ID, the label, the remote ID, the
	 * device ID and the IR type, in that order. It goes to the address and port in Configs.
	 */
	private void setInfra(int remoteID, String irName, int irID, int irType) {
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
				udpProtocol.setInfrared(Configs.gPassword, 0, irID, irName,
						remoteID, Configs.devID, irType));
	}
}
