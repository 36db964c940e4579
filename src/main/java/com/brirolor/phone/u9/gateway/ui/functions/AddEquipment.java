/*
 * Page of Main for adding a device to the gateway. Its add button sends a device-settings UDP
 * packet to the gateway address, port and password held in Configs. Received packets are passed to
 * the static onRecord, which forwards them to the live instance. _onRecord reads the packet type
 * and command and posts to MyHandler, which updates dialogs on the main thread. The two text links
 * clear the first-launch flag and jump to pages 101 and 906.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.content.DialogInterface;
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

public class AddEquipment implements IFunction{

	private View CurLayout;

	private Main mMain;

	private Button btnadd;

	private static final int MSG2 = 20;
	private static final int MSG3 = 30;

	/**
	 * Set by the constructor and cleared by release; onRecord drops packets while it is null.
	 */
	private static AddEquipment mInstance;
	private UDPProtocol udpProtocol = new UDPProtocol();
	/**
	 * Status that _onRecord stores before posting MSG2, and that MyHandler reads to choose a
	 * dialog.
	 */
	private int state = 0;
	private Handler mHandler;
	

	public AddEquipment(Main main) {
		mInstance = this;
		mHandler = new MyHandler();
		mMain = main;
		CurLayout = mMain.inflate(R.layout.addequipment);
		btnadd = (Button) CurLayout.findViewById(R.id.btnadd);
		getData();
	}

	private void getData() {
		TextView txtComplete = (TextView) CurLayout
				.findViewById(R.id.txtComplete);
		TextView txtscene = (TextView) CurLayout.findViewById(R.id.txtscene);

		txtComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Configs.isfirst = false;
				mMain.skipTo(101);
			}
		});

		txtscene.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Configs.isfirst = false;
				mMain.skipTo(906);
			}
		});

		btnadd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The gateway's reply does not come back here; it arrives later through onRecord.
				UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
						udpProtocol.deviceSettings(Configs.gPassword, 0, "", 0,
								Configs.devID, 0, 0, 0));
			}
		});
	}

	

	@Override
	public View getView() {
		return CurLayout;
	}

	@Override
	public int getParentType() {
		// Main uses 917 as this page's parent menu and 918 as its own id.
		return 917;
	}

	@Override
	public int getFunctionType() {
		return 918;
	}

	@Override
	public void release() {
		mInstance = null;
	}

	@Override
	public void callBack(Bundle b) {
	}

	@Override
	public boolean hasCallback() {
		return false;
	}

	@Override
	public String getTitle() {
		return mMain.getString(R.string.tian_jia_she_bei);
	}
	
	public static void onRecord(ReceiveData recData) {
		if (mInstance != null ) {
			mInstance._onRecord(recData);
		}
	}
	
	public void _onRecord(ReceiveData recData) {
		byte[] buff = recData.getData();
		// The packet type is read at offset 8, the command at 12 and the status at 16.
		int type = ByteConvert.getInt(buff, 8);
		if (type == PackType.TP_ZNBOX.getValue()) {
			if (ByteConvert.getInt(buff, 12) == Gateway.CMD_ZNBOX_DEV_SET_REP
					.getValue()) {
				// A status of 0 shows the waiting prompt, -1 reports a wrong password, and 1 does
				// nothing.
				this.state = ByteConvert.getInt(buff, 16);
				this.mHandler.obtainMessage(MSG2).sendToTarget();
			}
			if (ByteConvert.getInt(buff, 12) == Gateway.CMD_ZNBOX_DEV_ADD_OK
					.getValue()) {
				this.mHandler.obtainMessage(MSG3).sendToTarget();
			}
		}
	}
	
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG2:
				switch (AddEquipment.this.state) {
				case 0:
					// The cancel listener is empty, so cancelling only closes the prompt.
					mMain.showPrompt2(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
					break;
				// After the password error it falls into the empty case 1, so nothing more
				// happens.
				case -1:
					mMain.hidePrompt();
					mMain.sendHandlerPrompt(R.string.mi_ma_cuo_wu);
				case 1:
				}
				break;

			// 30 equals MSG3: the device was added, so the prompt closes and success is shown.
			case 30:
				mMain.sendHandlerPrompt(R.string.tian_jia_cheng_gong);
				mMain.hidePrompt();
			}
		}
	}
}
