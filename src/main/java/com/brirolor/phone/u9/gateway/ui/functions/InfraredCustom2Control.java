/*
 * Drives a 24-button infrared remote screen for one remote (number 6) and talks to a gateway over
 * UDP in one of two addressing modes, 2 or 3. The constructor inflates the layout and calls init,
 * which starts a thread that requests the remote's key list and, if no key list is cached yet, its
 * stored infrared entries. Replies arrive through the static onRecord, which routes them to the
 * live instance. The reply handlers either fill the shared Configs.keyState list or collect
 * IrRedInfo records across numbered packets, then post messages to MyHandler so view changes
 * happen on the handler's thread. A button press sends a control packet only when its key ID is
 * present in Configs.keyState.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.IrRedInfo;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;

import java.util.ArrayList;
import java.util.List;

/**
 * Each button maps to a fixed key ID. Buttons 1–12 use IDs 138–149, with the arrow-style buttons
 * 3, 7, 4 and 6 taking 140, 141, 142 and 143. Buttons 13–24 use IDs 150–161, and their labels come
 * from the received IrRedInfo names.
 */
public class InfraredCustom2Control implements IFunction, View.OnClickListener {

	private static final String TAG = "InfraredCustom1Learn";
	public static final int MSG = 0;
	public static final int MSG_ALTER = 10;
	private static final int MSG2 = 20;
	private static final int MSG3 = 30;
	/**
	 * This is the most recently constructed screen, so the static onRecord can reach it. release
	 * clears it only if it still points at the instance being released.
	 */
	private static InfraredCustom2Control mInstance;
	/**
	 * Guards Configs.keyState between the network thread and the UI thread.
	 */
	private static final Object KEY_STATE_LOCK = new Object();
	/**
	 * Builds the request packets, which differ by mode: mode 2 packets also carry the target IP
	 * and port.
	 */
	private UDPProtocol udpProtocol = new UDPProtocol();

	private Main mMain;
	private View CurLayout;
	private Handler mHander;
	/**
	 * Holds one flag per expected packet of the infrared list. It stays null until the first list
	 * packet arrives and is sized from that packet's count; the loading thread in init resets it
	 * to null.
	 */
	private boolean[] receiveInfraredPacket;
	/**
	 * This is set by deal after each accepted packet and is true only when every slot in
	 * receiveInfraredPacket has been marked.
	 */
	private boolean finishRecInfrared; // 红外接收完毕
	/**
	 * This is written on whichever thread delivers onRecord; only values 0 and 1 are forwarded to
	 * the handler.
	 */
	private int state = 0; // 0红外控制成功 1 红外控制失败

	private ImageButton btnRemoteID1, btnRemoteID2, btnRemoteID3, btnRemoteID4,
			btnRemoteID5, btnRemoteID6, btnRemoteID7, btnRemoteID8,
			btnRemoteID9, btnRemoteID10, btnRemoteID11, btnRemoteID12;

	private Button btnRemoteID13;
	private Button btnRemoteID14;
	private Button btnRemoteID15;
	private Button btnRemoteID16;
	private Button btnRemoteID17;
	private Button btnRemoteID18;
	private Button btnRemoteID19;
	private Button btnRemoteID20;
	private Button btnRemoteID21;
	private Button btnRemoteID22;
	private Button btnRemoteID23;
	private Button btnRemoteID24;

	/**
	 * This value is passed unchanged as the operation argument of every setInfrared packet.
	 */
	private int operate = 0;
	private int telecontrollerNO = 6; // 遥控器编号
	/**
	 * Accumulates infrared entries across all packets of one list transfer; the loading thread
	 * clears it at the start of each load.
	 */
	private List<IrRedInfo> irRedInfos = new ArrayList<IrRedInfo>();

	/**
	 * Depends on Main supplying inflate, the prompt methods and resources; init runs here and
	 * again on every callBack.
	 */
	public InfraredCustom2Control(Main main) {
		mMain = main;
		// The no-argument Handler constructor binds to the Looper of the constructing thread, so
		// the view updates in MyHandler run on that thread.
		mHander = new MyHandler();
		// Registers this screen as the receiver of onRecord before any request goes out, so early
		// replies are not dropped.
		mInstance = this;
		CurLayout = mMain.inflate(R.layout.infrared_custom2_control);
		init();
	}
	
	/**
	 * Finds all 24 buttons, starts the loading thread and then registers click listeners. Calling
	 * it again from callBack repeats the whole load.
	 */
	private void init() {

		btnRemoteID1 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID1);
		btnRemoteID2 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID2);
		btnRemoteID3 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID3);
		btnRemoteID4 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID4);
		btnRemoteID5 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID5);
		btnRemoteID6 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID6);
		btnRemoteID7 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID7);
		btnRemoteID8 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID8);
		btnRemoteID9 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID9);
		btnRemoteID10 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID10);
		btnRemoteID11 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID11);
		btnRemoteID12 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID12);

		btnRemoteID13 = (Button) CurLayout.findViewById(R.id.btnRemoteID13);
		btnRemoteID14 = (Button) CurLayout.findViewById(R.id.btnRemoteID14);
		btnRemoteID15 = (Button) CurLayout.findViewById(R.id.btnRemoteID15);
		btnRemoteID16 = (Button) CurLayout.findViewById(R.id.btnRemoteID16);
		btnRemoteID17 = (Button) CurLayout.findViewById(R.id.btnRemoteID17);
		btnRemoteID18 = (Button) CurLayout.findViewById(R.id.btnRemoteID18);
		btnRemoteID19 = (Button) CurLayout.findViewById(R.id.btnRemoteID19);
		btnRemoteID20 = (Button) CurLayout.findViewById(R.id.btnRemoteID20);
		btnRemoteID21 = (Button) CurLayout.findViewById(R.id.btnRemoteID21);
		btnRemoteID22 = (Button) CurLayout.findViewById(R.id.btnRemoteID22);
		btnRemoteID23 = (Button) CurLayout.findViewById(R.id.btnRemoteID23);
		btnRemoteID24 = (Button) CurLayout.findViewById(R.id.btnRemoteID24);


		// Loading runs off the calling thread because it sleeps and sends UDP packets; results
		// come back later through onRecord rather than from these calls.
		new Thread() {
			@Override
			public void run() {
				try {
					// Resets the packet-tracking state so that a new list transfer starts from an
					// empty list with no packets marked.
					irRedInfos.clear();
					receiveInfraredPacket = null;
					finishRecInfrared = false;
					// Pauses 300 ms before the prompt and the first request.
					sleep(300);
					mMain.showPrompt();
					// Mode 2 sends to Configs.ddnsIp on port 9888 with the target address inside
					// the packet, while mode 3 sends straight to Configs.gAddress and
					// Configs.gPort. In any other mode, nothing is sent.
					if (Configs.controlMode == 2) {
						UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888,
								udpProtocol.getKeyInformationByRemoteID(
										Configs.targetIP, Configs.targetPort,
										Configs.gPassword, telecontrollerNO, 0,
										Configs.devID));
						// A null keyState means no key list has been cached yet, so the stored
						// infrared entries are requested as well. A non-null keyState, even an
						// empty one, skips this request and redraws from the cache.
						if (Configs.keyState == null) {
							//显示正在获取遥控器按键
							mMain.showPrompt(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {

								}
							});
							//获取红外数据
							UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888,
									udpProtocol.getir(Configs.targetIP,
											Configs.targetPort, Configs.devID,
											Configs.gPassword));
							// Hides the prompt 3 seconds later whether or not any reply has
							// arrived.
							hidePrompt();
						} else {
							// Renders the cached key list immediately through MSG3, without
							// waiting for the new reply.
							mHander.obtainMessage(MSG3).sendToTarget();
						}
					} else if (Configs.controlMode == 3) {
						// Mode 3 is the same sequence as mode 2 but uses the request forms without
						// the target IP and port.
						UHomeServiceImpl.sendUDPData(Configs.gAddress,
								Configs.gPort,
								udpProtocol.getKeyInformationByRemoteID(
										Configs.gPassword, telecontrollerNO, 0,
										Configs.devID));
						if (Configs.keyState == null) {
							// 显示正在获取遥控器按键
							mMain.showPrompt(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {

								}
							});
							//获取红外数据
							UHomeServiceImpl.sendUDPData(Configs.gAddress,
									Configs.gPort, udpProtocol.getir(Configs.devID,
											Configs.gPassword));
							hidePrompt();
						} else {
							mHander.obtainMessage(MSG3).sendToTarget();
						}
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		// All buttons share this listener, and onClick tells them apart by view ID.
		btnRemoteID1.setOnClickListener(this);
		btnRemoteID2.setOnClickListener(this);
		btnRemoteID3.setOnClickListener(this);
		btnRemoteID4.setOnClickListener(this);
		btnRemoteID5.setOnClickListener(this);
		btnRemoteID6.setOnClickListener(this);
		btnRemoteID7.setOnClickListener(this);
		btnRemoteID8.setOnClickListener(this);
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
		btnRemoteID22.setOnClickListener(this);
		btnRemoteID23.setOnClickListener(this);
		btnRemoteID24.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		// Each case sends its fixed key ID with remote number telecontrollerNO and type 0. Fixed
		// buttons pass a string resource as the name, and custom buttons pass their current label.
		switch (v.getId()) {
		case R.id.btnRemoteID1: // 关
			control(operate, 138, Main.instance.getResources()
					.getString(R.string.close), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID2: // 静音
			control(operate, 139, Main.instance.getResources().getString(
					R.string.jin_yin), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID3: // 上
			control(operate, 140, Main.instance.getResources().getString(
					R.string.up), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID4: // 左
			control(operate, 142, Main.instance.getResources().getString(
					R.string.left), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID5: // 确定
			control(operate, 144, Main.instance.getResources().getString(
					R.string.que_ding), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID6: // 右
			control(operate, 143, Main.instance.getResources().getString(
					R.string.right), 0, telecontrollerNO);
			break;

		case R.id.btnRemoteID7: // 下
			control(operate, 141, Main.instance.getResources().getString(
					R.string.down), 0, telecontrollerNO);
			break;

		case R.id.btnRemoteID8:// 减少
			control(operate, 145, Main.instance.getResources().getString(
					R.string.jian), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID9: // 增加
			control(operate, 146, Main.instance.getResources().getString(
					R.string.jia), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID10: // 返回
			control(operate, 147, Main.instance.getResources().getString(
					R.string.back), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID11: // 小于
			control(operate, 148, Main.instance.getResources().getString(
					R.string.xiao_yu), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID12: // 大于
			control(operate, 149, Main.instance.getResources().getString(
					R.string.da_yu), 0, telecontrollerNO);
			break;

		// A custom button is only usable after MSG2 has given it a non-empty name, because that
		// label is sent as irName. An empty label shows a toast instead of sending anything.
		case R.id.btnRemoteID13: // 自定义1
			if (btnRemoteID13.getText() != null
					&& !"".equals(btnRemoteID13.getText().toString())) {
				control(operate, 150, btnRemoteID13.getText().toString(), 0,
						telecontrollerNO);
			}

			else {
				Toast.makeText(mMain, Main.instance.getResources().getString(
						R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btnRemoteID14: // 自定义2
			if (btnRemoteID14.getText() != null
					&& !"".equals(btnRemoteID14.getText().toString())) {
				control(operate, 151, btnRemoteID14.getText().toString(), 0,
						telecontrollerNO);
			}

			else {
				Toast.makeText(mMain, Main.instance.getResources().getString(
						R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnRemoteID15: // 自定义3
			if (btnRemoteID15.getText() != null
					&& !"".equals(btnRemoteID15.getText().toString())) {
				control(operate, 152, btnRemoteID15.getText().toString(), 0,
						telecontrollerNO);
			}

			else {
				Toast.makeText(mMain, Main.instance.getResources().getString(
						R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.btnRemoteID16: // 自定义4
			if (btnRemoteID16.getText() != null
					&& !"".equals(btnRemoteID16.getText().toString())) {
				control(operate, 153, btnRemoteID16.getText().toString(), 0,
						telecontrollerNO);
			}

			else {
				Toast.makeText(mMain, Main.instance.getResources().getString(
						R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnRemoteID17: // 自定义5
			if (btnRemoteID17.getText() != null
					&& !"".equals(btnRemoteID17.getText().toString())) {
				control(operate, 154, btnRemoteID17.getText().toString(), 0,
						telecontrollerNO);
			}

			else {
				Toast.makeText(mMain, Main.instance.getResources().getString(
						R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btnRemoteID18: // 自定义6
			if (btnRemoteID18.getText() != null
					&& !"".equals(btnRemoteID18.getText().toString())) {
				control(operate, 155, btnRemoteID18.getText().toString(), 0,
						telecontrollerNO);
			}

			else {
				Toast.makeText(mMain, Main.instance.getResources().getString(
						R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnRemoteID19: // 自定义7
			if (btnRemoteID19.getText() != null
					&& !"".equals(btnRemoteID19.getText().toString())) {
				control(operate, 156, btnRemoteID19.getText().toString(), 0,
						telecontrollerNO);
			}

			else {
				Toast.makeText(mMain, Main.instance.getResources().getString(
						R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnRemoteID20: // 自定义8
			if (btnRemoteID20.getText() != null
					&& !"".equals(btnRemoteID20.getText().toString())) {
				control(operate, 157, btnRemoteID20.getText().toString(), 0,
						telecontrollerNO);
			}

			else {
				Toast.makeText(mMain, Main.instance.getResources().getString(
						R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btnRemoteID21: // 自定义9
			if (btnRemoteID21.getText() != null
					&& !"".equals(btnRemoteID21.getText().toString())) {
				control(operate, 158, btnRemoteID21.getText().toString(), 0,
						telecontrollerNO);
			}

			else {
				Toast.makeText(mMain, Main.instance.getResources().getString(
						R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btnRemoteID22: // 自定义10
			if (btnRemoteID22.getText() != null
					&& !"".equals(btnRemoteID22.getText().toString())) {
				control(operate, 159, btnRemoteID22.getText().toString(), 0,
						telecontrollerNO);
			}

			else {
				Toast.makeText(mMain, Main.instance.getResources().getString(
						R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btnRemoteID23: // 自定义11
			if (btnRemoteID23.getText() != null
					&& !"".equals(btnRemoteID23.getText().toString())) {
				control(operate, 160, btnRemoteID23.getText().toString(), 0,
						telecontrollerNO);
			}

			else {
				Toast.makeText(mMain, Main.instance.getResources().getString(
						R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btnRemoteID24: // 自定义12
			if (btnRemoteID24.getText() != null
					&& !"".equals(btnRemoteID24.getText().toString())) {
				control(operate, 161, btnRemoteID24.getText().toString(), 0,
						telecontrollerNO);
			}

			else {
				Toast.makeText(mMain, Main.instance.getResources().getString(
						R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			}
			break;

		}
	}

	@Override
	public View getView() {
		return CurLayout;
	}

	/**
	 * Returns a fixed code to IFunction callers; getFunctionType does the same with its own value.
	 */
	@Override
	public int getParentType() {
		return 110;
	}

	@Override
	public int getFunctionType() {
		return 933;
	}

	/**
	 * The check keeps a newer screen registered if an older one is released after it.
	 */
	@Override
	public void release() {
		if (mInstance == this) {
			mInstance = null;
		}
	}

	/**
	 * Re-runs init, which means listeners are set again, the lists are cleared and both requests
	 * are resent.
	 */
	@Override
	public void callBack(Bundle data) {
		init();
	}

	@Override
	public boolean hasCallback() {
		return true;
	}

	/**
	 * The title is the string resource followed by Configs.gName in parentheses.
	 */
	@Override
	public String getTitle() {
		return Main.instance.getResources().getString(R.string.hong_wai_zi_ding_yi_2)
				+ "(" + Configs.gName + ")";
	}

	/**
	 * Carries every view update for this screen. MSG reports a control result, MSG2 applies the
	 * received names to custom buttons, and MSG3 redraws buttons from Configs.keyState.
	 */
	private class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// The default dispatch runs handleMessage first, and the switch below then does the
			// real work.
			super.dispatchMessage(msg);
			switch (msg.what) {
			// arg1 holds the state read from the reply. Only 0 and 1 are ever posted, and they
			// pick the success or failure prompt.
			case MSG:
				switch (msg.arg1) {
				case 0:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(
							R.string.kong_zhi_cheng_gong));
					break;
				case 1:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(
							R.string.kong_zhi_shi_bai));
					break;

				}
				break;
			// Posted by deal once every packet of the list has arrived. Each entry with an ID from
			// 150 to 161 labels its matching button from 13 to 24; IDs outside that range change
			// nothing.
			case MSG2:
				mMain.hidePrompt();
				// An empty list after a complete transfer means no entry had a non-empty name, and
				// a failure toast is shown.
				if (irRedInfos.size() > 0) {
					for (IrRedInfo irRedInfo : irRedInfos) {

						if (irRedInfo.getIrID() == 150) {
							btnRemoteID13.setText(irRedInfo.getIrName());
						} if (irRedInfo.getIrID() == 151) {
							btnRemoteID14.setText(irRedInfo.getIrName());
						} if (irRedInfo.getIrID() == 152) {
							btnRemoteID15.setText(irRedInfo.getIrName());
						} if (irRedInfo.getIrID() == 153) {
							btnRemoteID16.setText(irRedInfo.getIrName());
						} if (irRedInfo.getIrID() == 154) {
							btnRemoteID17.setText(irRedInfo.getIrName());
						} if (irRedInfo.getIrID() == 155) {
							btnRemoteID18.setText(irRedInfo.getIrName());
						} if (irRedInfo.getIrID() == 156) {
							btnRemoteID19.setText(irRedInfo.getIrName());
						} if (irRedInfo.getIrID() == 157) {
							btnRemoteID20.setText(irRedInfo.getIrName());
						} if (irRedInfo.getIrID() == 158) {
							btnRemoteID21.setText(irRedInfo.getIrName());
						} if (irRedInfo.getIrID() == 159) {
							btnRemoteID22.setText(irRedInfo.getIrName());
						} if (irRedInfo.getIrID() == 160) {
							btnRemoteID23.setText(irRedInfo.getIrName());
						} if (irRedInfo.getIrID() == 161) {
							btnRemoteID24.setText(irRedInfo.getIrName());
						}

					}
				} else {
					Toast.makeText(mMain,
							mMain.getResources().getString(R.string.huo_qu_hong_wai_jian_shi_bai),
							Toast.LENGTH_LONG).show();
				}
				break;

			// Posted at load time when a cached list exists and after every key-list reply. Each
			// learned ID switches its button to the alternate drawables, while IDs 140–143 have no
			// case and leave buttons 3, 4, 6 and 7 as they are.
			case MSG3:
				mMain.hidePrompt();
				// The lock keeps the reply handler from changing keyState while this loop reads it
				// by index.
				synchronized (KEY_STATE_LOCK) {
				if (Configs.keyState != null && Configs.keyState.size() > 0) {
					for (int i = 0; i < Configs.keyState.size(); i++) {
						// keyState holds Integer values, so the comparison with an int literal
						// unboxes each element.
						if (Configs.keyState.get(i) == 138) {
							btnRemoteID1
									.setBackgroundResource(R.drawable.on_off_grn);
							Drawable btn_on_off = mMain.getResources()
									.getDrawable(R.drawable.btn_on_off);
							btnRemoteID1.setImageDrawable(btn_on_off);

						} else if (Configs.keyState.get(i) == 139) {
							btnRemoteID2
									.setBackgroundResource(R.drawable.dvd_05_grn);
							Drawable btn_dvd_05 = mMain.getResources()
									.getDrawable(R.drawable.btn_dvd_05);
							btnRemoteID2.setImageDrawable(btn_dvd_05);
						} else if (Configs.keyState.get(i) == 144) {
							btnRemoteID5
									.setBackgroundResource(R.drawable.topbox2_07_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_topbox2_07);
							btnRemoteID5.setImageDrawable(btn_sustombutton);
						} else if (Configs.keyState.get(i) == 145) {
							btnRemoteID8
									.setBackgroundResource(R.drawable.custom2_03_grn);
							Drawable btn_custom2_03 = mMain.getResources()
									.getDrawable(R.drawable.btn_custom2_03);
							btnRemoteID8.setImageDrawable(btn_custom2_03);
						} else if (Configs.keyState.get(i) == 146) {
							btnRemoteID9
									.setBackgroundResource(R.drawable.custom2_05_grn);
							Drawable btn_custom2_05 = mMain.getResources()
									.getDrawable(R.drawable.btn_custom2_05);
							btnRemoteID9.setImageDrawable(btn_custom2_05);
						} else if (Configs.keyState.get(i) == 147) {
							btnRemoteID10
									.setBackgroundResource(R.drawable.dvd_26_grn);
							Drawable btn_dvd_26 = mMain.getResources()
									.getDrawable(R.drawable.btn_dvd_26);
							btnRemoteID10.setImageDrawable(btn_dvd_26);
						} else if (Configs.keyState.get(i) == 148) {
							btnRemoteID11
									.setBackgroundResource(R.drawable.custom2_07_grn);
							Drawable btn_custom2_07 = mMain.getResources()
									.getDrawable(R.drawable.btn_custom2_07);
							btnRemoteID11.setImageDrawable(btn_custom2_07);
						} else if (Configs.keyState.get(i) == 149) {
							btnRemoteID12
									.setBackgroundResource(R.drawable.custom2_09_grn);
							Drawable btn_custom2_09 = mMain.getResources()
									.getDrawable(R.drawable.btn_custom2_09);
							btnRemoteID12.setImageDrawable(btn_custom2_09);
						}else if (Configs.keyState.get(i) == 150) {

							// Custom buttons 13–24 only have their background changed, while fixed
							// buttons 1–12 also get an image drawable.
							btnRemoteID13.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID13.setBackgroundDrawable(btn_sustombutton);
						}else if (Configs.keyState.get(i) == 151) {

							btnRemoteID14.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID14.setBackgroundDrawable(btn_sustombutton);
						}else if (Configs.keyState.get(i) == 152) {

							btnRemoteID15.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID15.setBackgroundDrawable(btn_sustombutton);
						}else if (Configs.keyState.get(i) == 153) {

							btnRemoteID16.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID16.setBackgroundDrawable(btn_sustombutton);
						}else if (Configs.keyState.get(i) == 154) {

							btnRemoteID17.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID17.setBackgroundDrawable(btn_sustombutton);
						}else if (Configs.keyState.get(i) == 155) {

							btnRemoteID18.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID18.setBackgroundDrawable(btn_sustombutton);
						}else if (Configs.keyState.get(i) == 156) {

							btnRemoteID19.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID19.setBackgroundDrawable(btn_sustombutton);
						}else if (Configs.keyState.get(i) == 157) {

							btnRemoteID20.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID20.setBackgroundDrawable(btn_sustombutton);
						}else if (Configs.keyState.get(i) == 158) {

							btnRemoteID21.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID21.setBackgroundDrawable(btn_sustombutton);
						}else if (Configs.keyState.get(i) == 159) {

							btnRemoteID22.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID22.setBackgroundDrawable(btn_sustombutton);
						}else if (Configs.keyState.get(i) == 160) {

							btnRemoteID23.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID23.setBackgroundDrawable(btn_sustombutton);
						}else if (Configs.keyState.get(i) == 161) {

							btnRemoteID24.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID24.setBackgroundDrawable(btn_sustombutton);
						}



					}
				}
				}
				break;
			}

		}
	}

	/** 接受处理udp返回包 */
	public static void onRecord(ReceiveData recData) {
		// Replies that arrive while no screen is registered are dropped.
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}

	/**
	 * Parses one UDP reply. It checks the type field, then branches on the command: a control
	 * result, one packet of the infrared list, or the learned key list.
	 */
	public void _onRecord(ReceiveData recData) {
		// 远程遥控控制
		System.out
				.println("---------------ConditionControl-onRecord--------------------");
		// The buffer is read once here, and all offsets below are taken from this array or from
		// its stripped copy.
		final byte[] buff = recData.getData();
		// Mode 2 replies carry a 20-byte prefix before the same layout that mode 3 replies use
		// directly.
		if (Configs.controlMode == 2) {

			// Needs at least 40 bytes, which leaves 20 after stripping the prefix, enough for the
			// int fields at offsets 8, 12 and 16.
			if (buff.length < 40)
				return;
			// Copies everything after the 20-byte prefix, so the offsets below match mode 3. A
			// 60-byte reply, for example, yields a 40-byte copy.
			byte[] buffDDNS = new byte[buff.length - 20];
			System.arraycopy(buff, 20, buffDDNS, 0, buffDDNS.length);

			// The type is read at offset 8 and the command at offset 12, both through
			// ByteConvert.getInt.
			int type = ByteConvert.getInt(buffDDNS, 8);
			int cmd = ByteConvert.getInt(buffDDNS, 12);
			if (type == PackType.TP_ZNBOX.getValue()) {
				if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) { // 红外
					// The result code sits at offset 16, and any value other than 0 or 1 is
					// ignored without a prompt.
					state = ByteConvert.getInt(buffDDNS, 16);
					if (state == 0 || state == 1) {
						mHander.obtainMessage(MSG, state, 0).sendToTarget();
					}
				} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_REP.getValue()) {
					// The stripped copy is passed so that deal reads the same offsets in both
					// modes.
					deal(buffDDNS);

				} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
					// Both the read of the count and the update of Configs.keyState happen under
					// the lock that control and MSG3 also take.
					synchronized (KEY_STATE_LOCK) {
					// Key IDs are 4-byte ints starting at offset 20, so the announced count is
					// capped to what the buffer holds. With 28 bytes and a count of 3, only
					// (28−20)/4 = 2 keys are read.
					int keyCnt = boundedCount(buffDDNS,
							ByteConvert.getInt(buffDDNS, 16), 20, 4);
					// The raw count, not the capped one, decides between merging and clearing, so
					// a positive count with no key bytes leaves an existing list unchanged.
					if (ByteConvert.getInt(buffDDNS, 16) > 0) {
						// A non-empty cache is merged: only IDs not already present are added, and
						// existing keys are never removed here.
						if (Configs.keyState != null && Configs.keyState.size() > 0) {
							for (int i = 0; i < keyCnt; i++) {
								if (!Configs.keyState
										.contains(ByteConvert.getInt(buffDDNS,
												i * 4 + 20))) // 当前无该键.则加入
								{
									Configs.keyState.add(ByteConvert.getInt(
											buffDDNS, i * 4 + 20));
									System.out.println("收到："
											+ ByteConvert.getInt(buffDDNS,
													i * 4 + 20));
								}
							}
						} else {
							// A null or empty cache is replaced with a new list, and every ID is
							// added without a duplicate check.
							Configs.keyState = new ArrayList<Integer>();
							for (int i = 0; i < keyCnt; i++) {
								Configs.keyState.add(ByteConvert.getInt(
										buffDDNS, i * 4 + 20));
								System.out.println("收到："
										+ ByteConvert.getInt(buffDDNS,
												i * 4 + 20));
							}
						}
					} else {

						// A count of zero or less empties the cache but leaves it non-null, so the
						// next init redraws from the cache instead of requesting the infrared
						// list.
						if (Configs.keyState != null && Configs.keyState.size() > 0) {
							Configs.keyState.clear();
						} else {
							Configs.keyState = new ArrayList<Integer>();
						}
					}
					}
					// Posted after every key-list reply, including an empty one, so the screen
					// always redraws.
					mHander.obtainMessage(MSG3).sendToTarget();
				}
			}
		} else if (Configs.controlMode == 3) {

			// Mode 3 has no prefix, and 20 bytes cover the int fields at offsets 8, 12 and 16.
			if (buff.length < 20)
				return;
			int type = ByteConvert.getInt(buff, 8);
			int cmd = ByteConvert.getInt(buff, 12);
			if (type == PackType.TP_ZNBOX.getValue()) {
				if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) { // 红外
					state = ByteConvert.getInt(buff, 16);
					if (state == 0 || state == 1) {
						mHander.obtainMessage(MSG, state, 0).sendToTarget();
					}
				} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_REP.getValue()) {
					deal(buff);

				} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
					// This branch does the same merge as mode 2 but on the unstripped buffer.
					synchronized (KEY_STATE_LOCK) {
					int keyCnt = boundedCount(buff,
							ByteConvert.getInt(buff, 16), 20, 4);
					if (ByteConvert.getInt(buff, 16) > 0) {
						if (Configs.keyState != null && Configs.keyState.size() > 0) {
							for (int i = 0; i < keyCnt; i++) {
								if (!Configs.keyState.contains(ByteConvert
										.getInt(buff, i * 4 + 20))) {
									Configs.keyState.add(ByteConvert.getInt(
											buff, i * 4 + 20));
									System.out.println("收到："
											+ ByteConvert
													.getInt(buff, i * 4 + 20));
								}
							}
						} else {
							Configs.keyState = new ArrayList<Integer>();
							for (int i = 0; i < keyCnt; i++) {
								Configs.keyState.add(ByteConvert.getInt(buff,
										i * 4 + 20));
								System.out.println("收到："
										+ ByteConvert.getInt(buff, i * 4 + 20));
							}
						}
					} else {

						if (Configs.keyState != null && Configs.keyState.size() > 0) {
							Configs.keyState.clear();
						} else {
							Configs.keyState = new ArrayList<Integer>();
						}
					}
					}
					mHander.obtainMessage(MSG3).sendToTarget();
				}
			}
		}

	}

	/**
	 * Limits a count from a packet to the number of whole records of the given size that fit after
	 * the offset.
	 */
	private static int boundedCount(byte[] data, int count, int offset,
			int size) {
		// A buffer no longer than the offset has room for no records. With a length of 100, offset
		// 20 and size 40, for example, (100−20)/40 = 2.
		int available = data.length > offset ? (data.length - offset) / size
				: 0;
		// Negative counts become 0. A count of 5 against 2 available records becomes 2.
		return Math.max(0, Math.min(count, available));
	}

	/** 处理红外进度 */

	private synchronized void deal(byte[] receiveData) {
		// Runs under this object's monitor, so two calls cannot interleave their updates to the
		// packet flags or the list.
		System.out.println("收到红外按键回包");
		// The packet header needs 24 bytes: the packet count at 16, the packet index at 18 and the
		// entry count at 20.
		if (receiveData.length < 24)
			return;
		// Count and index are 16-bit values, and the index starts at 1.
		short packetCnt = ByteConvert.getShort(receiveData[16],
				receiveData[17]);
		short packetIdx = ByteConvert.getShort(receiveData[18],
				receiveData[19]);
		Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx "
				+ packetIdx);
		// Rejects an index of 0 or an index above the count, so every packet that gets past this
		// check has a count of at least 1.
		if (packetCnt < packetIdx || packetIdx < 1)
			return;
		// 第一次进来在分配空间
		if (receiveInfraredPacket == null) {
			// The flag array is sized from whichever packet arrives first. Later packets are
			// checked against that size, not against their own count.
			receiveInfraredPacket = new boolean[packetCnt];
		} else {
			// Drops an index beyond the array and any packet already marked, so a repeated packet
			// adds nothing.
			if (packetIdx > receiveInfraredPacket.length
					|| receiveInfraredPacket[packetIdx - 1])
				return;
		}
		// An entry count of −1 returns before the packet is marked, so that packet keeps the
		// transfer incomplete.
		int infraredCnt = ByteConvert.getInt(receiveData, 20);
		if (infraredCnt == -1)
			return;
		// Entries are 40 bytes each, starting at offset 24, and the cap measures from offset 20.
		// Record i therefore ends at 60 + 40·i, the last byte that the remote-ID read touches.
		infraredCnt = boundedCount(receiveData, infraredCnt, 20, 40);
		for (int i = 0; i < infraredCnt; i++) {
			try {
				IrRedInfo info = new IrRedInfo();
				// Within each 40-byte record, the ID is at +0, a 16-byte GBK name at +4, the type
				// at +20 and the remote ID at +32.
				info.setIrID(ByteConvert.getInt(receiveData, 24 + i * 40));
				// trim removes surrounding spaces and control characters, including zero padding,
				// so an all-padding name becomes empty.
				info.setIrName(new String(receiveData, 28 + i * 40, 16, "GBK")
						.trim());
				info.setIrType(ByteConvert.getInt(receiveData, 44 + i * 40));
				info.setRemoteID(ByteConvert.getInt(receiveData, 56 + i * 40));
				// The duplicate check relies on IrRedInfo's equals, and entries with empty names
				// are never added.
				if (!irRedInfos.contains(info)) // 当前无该键.则加入
				{
					if (!info.getIrName().equals("")) {
						irRedInfos.add(info);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Marks this packet only after its records are processed. For example, with a count of 3
		// and packets 1 and 3 received, slot 1 is still false and the transfer is not finished.
		receiveInfraredPacket[packetIdx - 1] = true;
		// Scans for any unmarked slot, so the transfer counts as finished only when all slots are
		// true.
		boolean finish = true;
		for (boolean flag : receiveInfraredPacket) {
			if (!flag) {
				finish = flag;
				break;
			}
		}
		finishRecInfrared = finish;
		// The names are applied on the handler's thread through MSG2 and not from this thread.
		if (finishRecInfrared) {
			// 全部包收到后，更新自定义按键名称
			mHander.obtainMessage(MSG2).sendToTarget();
		}
	}

	/** 点击控制红外按键 */

	private void control(int operate, int irID, String irName, int irType,
			int remoteID) {
		// Becomes true when irID appears in the cached key list; otherwise the key is reported as
		// not learned.
		boolean isTrue = false;
		// The cached list is read under the lock because the reply handler may change it
		// concurrently.
		synchronized (KEY_STATE_LOCK) {
		if (Configs.controlMode == 2) {
			if (Configs.keyState != null) {
				// A packet is sent for every element equal to irID, so a duplicated ID in the
				// cache causes repeated sends.
				for (int id : Configs.keyState) {
					if (id == irID) {
						isTrue = true;
						// The prompt shown here is removed 3 seconds later by hidePrompt below,
						// whatever reply comes back.
						mMain.showPrompt();
						UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888,
								udpProtocol.setInfrared(Configs.targetIP,
										Configs.targetPort, Configs.gPassword,
										operate, irID, irName, remoteID,
										Configs.devID, irType));
					}
				}
				// A cache that is non-null but lacks the ID shows the same prompt as a null cache.
				if (!isTrue) {
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(
							R.string.hai_mei_xue_xi));
				}
			} else {
				mMain.sendHandlerPrompt(Main.instance.getResources().getString(
						R.string.hai_mei_xue_xi));
			}
		} else if (Configs.controlMode == 3) {

			// Mode 3 sends to the gateway address directly and uses the setInfrared form without
			// the target IP and port.
			if (Configs.keyState != null) {
				for (int id : Configs.keyState) {
					if (id == irID) {
						isTrue = true;
						mMain.showPrompt();
						UHomeServiceImpl.sendUDPData(Configs.gAddress,
								Configs.gPort, udpProtocol.setInfrared(
										Configs.gPassword, operate, irID,
										irName, remoteID, Configs.devID, irType));

					}
				}
				if (!isTrue) {
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(
							R.string.hai_mei_xue_xi));
				}
			} else {
				mMain.sendHandlerPrompt(Main.instance.getResources().getString(
						R.string.hai_mei_xue_xi));
			}
		}
		}
		// Runs in every case, including when nothing was sent or the mode matched neither branch.
		hidePrompt();
	}

	/**
	 * Hides the prompt on a background thread after a fixed delay instead of blocking the caller.
	 */
	public void hidePrompt() {
		new Thread() {
			@Override
			public void run() {

				try {
					// The 3-second delay is fixed; an earlier reply does not shorten it, and MSG
					// and MSG3 post their own prompt changes.
					sleep(3000);
					mMain.hidePrompt();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}.start();

	}

}
