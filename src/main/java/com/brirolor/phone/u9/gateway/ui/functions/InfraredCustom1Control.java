/*
 * Drives a screen of 24 remote-control buttons that send learned infrared codes to a gateway over
 * UDP, in one of two addressing modes picked by Configs.controlMode. In mode 2, packets go to
 * Configs.ddnsIp on port 9888 and carry the target IP and port. In mode 3, they go straight to
 * Configs.gAddress and Configs.gPort. On creation, and again on callBack, a background thread asks
 * for the learned key list and, if no key set is cached yet, for the infrared names. Replies
 * arrive on another thread through the static onRecord, which updates the shared Configs.keyState
 * or collects name records, then posts messages to MyHandler so that button looks and labels
 * change on the handler's thread. Clicks go through control, which sends a code only when its ID
 * is present in Configs.keyState.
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

public class InfraredCustom1Control implements IFunction, View.OnClickListener {

	/**
	 * 接收到红外控制是否成功消息
	 */
	public static final int MSG = 0x000;
	/**
	 * Posted by deal once every packet of the multi-packet name list has arrived; its handler
	 * copies learned names onto buttons 13 to 24.
	 */
	private static final int MSG2 = 0x014;
	/**
	 * Posted after Configs.keyState has been rebuilt from a reply, or by init when a key set is
	 * already cached; its handler restyles the buttons whose IDs are learned.
	 */
	private static final int MSG3 = 0x01e;
	public static final int MSG_ALTER = 0x00a;

	private static final String TAG = "InfraredCustom1Learn";

	/**
	 * Inflated once in the constructor; every button lookup goes through it, and getView hands it
	 * to the host.
	 */
	private View CurLayout;

	private Main mMain;
	private ImageButton btnRemoteID1;
	private ImageButton btnRemoteID2;
	private ImageButton btnRemoteID3;
	private ImageButton btnRemoteID4;
	private ImageButton btnRemoteID5;
	private ImageButton btnRemoteID6;
	private ImageButton btnRemoteID7;
	private ImageButton btnRemoteID8;
	private ImageButton btnRemoteID9;
	private ImageButton btnRemoteID10;
	private ImageButton btnRemoteID11;
	private ImageButton btnRemoteID12;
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
	 * Builds the request payloads; mode 2 uses overloads that also take the target IP and port,
	 * mode 3 the shorter ones.
	 */
	private UDPProtocol udpProtocol = new UDPProtocol();

	/**
	 * Last status read from a CMD_ZNBOX_IR_REP reply; only values 0 and 1 are forwarded to the
	 * handler.
	 */
	private int state = 0;
	/**
	 * Passed as the first argument of setInfrared on every click; it starts at 0 and nothing in
	 * this class reassigns it.
	 */
	private int operate = 0;
	/**
	 * Remote ID sent both with the key-list query in init and with every control command.
	 */
	private int telecontrollerNO = 5;

	/**
	 * Filled by deal on the receiving thread and read by the MSG2 handler; each init run clears it
	 * before new requests go out.
	 */
	private List<IrRedInfo> irRedInfos = new ArrayList<IrRedInfo>();

	// 是否接受到红外学习包
	private boolean finishRecInfrared;
	/**
	 * One flag per packet index, with index 1 in slot 0; null until the first valid name packet
	 * arrives, and that packet's count fixes its length.
	 */
	private boolean[] receiveInfraredPacket;

	/**
	 * Most recently constructed screen; the static onRecord forwards replies to it, and release
	 * clears it.
	 */
	private static InfraredCustom1Control mInstance;

	/**
	 * Guards Configs.keyState between the network thread and the UI thread.
	 */
	private static final Object KEY_STATE_LOCK = new Object();

	/**
	 * Created in the constructor, so it is bound to the looper of the thread that builds this
	 * screen; every view change from replies goes through it.
	 */
	private Handler mHander;

	/**
	 * The handler and mInstance are set before init runs, because init's thread and any early
	 * reply may post to the handler at once.
	 */
	public InfraredCustom1Control(Main main) {
		this.mMain = main;
		mHander = new MyHandler();
		mInstance = this;
		CurLayout = mMain.inflate(R.layout.infrared_custom_control);
		init();
	}

	private void init() {
		// init can run a second time through callBack; the lookups then repeat against the same
		// inflated layout.
		btnRemoteID1 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID1);
		btnRemoteID2 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID2);
		btnRemoteID3 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID3);
		btnRemoteID4 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID4);
		btnRemoteID5 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID5);
		btnRemoteID6 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID6);
		btnRemoteID7 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID7);
		btnRemoteID8 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID8);
		btnRemoteID9 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID9);
		btnRemoteID10 = (ImageButton) CurLayout
				.findViewById(R.id.btnRemoteID10);
		btnRemoteID11 = (ImageButton) CurLayout
				.findViewById(R.id.btnRemoteID11);
		btnRemoteID12 = (ImageButton) CurLayout
				.findViewById(R.id.btnRemoteID12);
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

		// Network sends and sleeps run on this thread so that the caller of init is not held up.
		new Thread() {
			public void run() {
				try {
					// Resets the name-reassembly state so a new request starts fresh; otherwise
					// deal would drop the new packets as already received from an earlier,
					// finished set.
					irRedInfos.clear();
					receiveInfraredPacket = null;
					finishRecInfrared = false;
					sleep(300);

					mMain.showPrompt();

					// Only modes 2 and 3 send anything; any other value of Configs.controlMode
					// skips both requests.
					if (Configs.controlMode == 2) {
						// The key-list query comes first; its CMD_ZNBOX_GET_IR_OK_REP reply
						// rebuilds Configs.keyState in _onRecord.
						UHomeServiceImpl
								.sendUDPData(
										Configs.ddnsIp,
										9888,
										udpProtocol
												.getKeyInformationByRemoteID(
														Configs.targetIP,
														Configs.targetPort,
														Configs.gPassword,
														telecontrollerNO, 0,
														Configs.devID));

						// With no cached key set, the names are requested too and the prompt is
						// scheduled to close after 3 s; with a cached set, MSG3 repaints the
						// buttons at once from it.
						if (Configs.keyState == null) {
							// The cancel listener is empty, so cancelling the dialog only
							// dismisses it.
							mMain.showPrompt(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {

								}
							});
							UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888,
									udpProtocol.getir(Configs.targetIP,
											Configs.targetPort, Configs.devID,
											Configs.gPassword));
							// Returns at once; the prompt closes 3 s later, or earlier if MSG2 or
							// MSG3 is handled first.
							hidePrompt();
						} else {
							mHander.obtainMessage(MSG3).sendToTarget();
						}
					} else if (Configs.controlMode == 3) {
						// Mode 3 form of the same query, sent to the gateway address and port
						// without the target IP and port.
						UHomeServiceImpl.sendUDPData(
								Configs.gAddress,
								Configs.gPort,
								udpProtocol
										.getKeyInformationByRemoteID(
												Configs.gPassword,
												telecontrollerNO, 0,
												Configs.devID));

						// Same choice as in mode 2: a null key set triggers the name request, and
						// a cached one repaints right away.
						if (Configs.keyState == null) {
							mMain.showPrompt(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {

								}
							});
							UHomeServiceImpl.sendUDPData(Configs.gAddress,
									Configs.gPort, udpProtocol.getir(
											Configs.devID, Configs.gPassword));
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

		// Listeners are set after the thread starts; when callBack reruns init, setOnClickListener
		// replaces the earlier listener rather than adding a second one.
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
		// Buttons 1 to 12 send fixed IDs 114 to 125, and buttons 13 to 24 send custom IDs 126 to
		// 137. In the arrow block the IDs do not follow button order: button 3 sends 116, 4 sends
		// 118, 5 sends 120, 6 sends 119 and 7 sends 117.
		switch (v.getId()) {
		case R.id.btnRemoteID1:
			control(operate, 114, Main.instance.getResources().getString(
					R.string.close), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID2:
			control(operate, 115, Main.instance.getResources().getString(
					R.string.jin_yin), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID3:
			control(operate, 116, Main.instance.getResources().getString(
					R.string.up), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID4:
			control(operate, 118, Main.instance.getResources().getString(
					R.string.left), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID5:
			control(operate, 120, Main.instance.getResources().getString(
					R.string.que_ding), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID6:
			control(operate, 119, Main.instance.getResources().getString(
					R.string.right), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID7:
			control(operate, 117, Main.instance.getResources().getString(
					R.string.down), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID8:
			control(operate, 121, Main.instance.getResources().getString(
					R.string.jian), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID9:
			control(operate, 122, Main.instance.getResources().getString(
					R.string.jia), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID10:
			control(operate, 123, Main.instance.getResources().getString(
					R.string.back), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID11:
			control(operate, 124, Main.instance.getResources().getString(
					R.string.xiao_yu), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID12:
			control(operate, 125, Main.instance.getResources().getString(
					R.string.da_yu), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID13:
			// A custom key's label is sent as its name, and labels are filled in by MSG2 from the
			// gateway's records. A button whose label is still empty shows a toast and sends
			// nothing.
			if (btnRemoteID13.getText() == null
					|| "".equals(btnRemoteID13.getText().toString())) {
				Toast.makeText(
						mMain,
						Main.instance.getResources().getString(
								R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			} else {
				// The current label text becomes irName, irType is 0, and the remote ID is
				// telecontrollerNO.
				control(operate, 126, btnRemoteID13.getText().toString(), 0,
						telecontrollerNO);
			}
			break;
		case R.id.btnRemoteID14:
			if (btnRemoteID14.getText() == null
					|| "".equals(btnRemoteID14.getText().toString())) {
				Toast.makeText(
						mMain,
						Main.instance.getResources().getString(
								R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			} else {
				control(operate, 127, btnRemoteID14.getText().toString(), 0,
						telecontrollerNO);
			}
			break;
		case R.id.btnRemoteID15:
			if (btnRemoteID15.getText() == null
					|| "".equals(btnRemoteID15.getText().toString())) {
				Toast.makeText(
						mMain,
						Main.instance.getResources().getString(
								R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			} else {
				control(operate, 128, btnRemoteID15.getText().toString(), 0,
						telecontrollerNO);
			}
			break;
		case R.id.btnRemoteID16:
			if (btnRemoteID16.getText() == null
					|| "".equals(btnRemoteID16.getText().toString())) {
				Toast.makeText(
						mMain,
						Main.instance.getResources().getString(
								R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			} else {
				control(operate, 129, btnRemoteID16.getText().toString(), 0,
						telecontrollerNO);
			}
			break;
		case R.id.btnRemoteID17:
			if (btnRemoteID17.getText() == null
					|| "".equals(btnRemoteID17.getText().toString())) {
				Toast.makeText(
						mMain,
						Main.instance.getResources().getString(
								R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			} else {
				control(operate, 130, btnRemoteID17.getText().toString(), 0,
						telecontrollerNO);
			}
			break;
		case R.id.btnRemoteID18:
			if (btnRemoteID18.getText() == null
					|| "".equals(btnRemoteID18.getText().toString())) {
				Toast.makeText(
						mMain,
						Main.instance.getResources().getString(
								R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			} else {
				control(operate, 131, btnRemoteID18.getText().toString(), 0,
						telecontrollerNO);
			}
			break;
		case R.id.btnRemoteID19:
			if (btnRemoteID19.getText() == null
					|| "".equals(btnRemoteID19.getText().toString())) {
				Toast.makeText(
						mMain,
						Main.instance.getResources().getString(
								R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			} else {
				control(operate, 132, btnRemoteID19.getText().toString(), 0,
						telecontrollerNO);
			}
			break;
		case R.id.btnRemoteID20:
			if (btnRemoteID20.getText() == null
					|| "".equals(btnRemoteID20.getText().toString())) {
				Toast.makeText(
						mMain,
						Main.instance.getResources().getString(
								R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			} else {
				control(operate, 133, btnRemoteID20.getText().toString(), 0,
						telecontrollerNO);
			}
			break;
		case R.id.btnRemoteID21:
			if (btnRemoteID21.getText() == null
					|| "".equals(btnRemoteID21.getText().toString())) {
				Toast.makeText(
						mMain,
						Main.instance.getResources().getString(
								R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			} else {
				control(operate, 134, btnRemoteID21.getText().toString(), 0,
						telecontrollerNO);
			}
			break;
		case R.id.btnRemoteID22:
			if (btnRemoteID22.getText() == null
					|| "".equals(btnRemoteID22.getText().toString())) {
				Toast.makeText(
						mMain,
						Main.instance.getResources().getString(
								R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			} else {
				control(operate, 135, btnRemoteID22.getText().toString(), 0,
						telecontrollerNO);
			}
			break;
		case R.id.btnRemoteID23:
			if (btnRemoteID23.getText() == null
					|| "".equals(btnRemoteID23.getText().toString())) {
				Toast.makeText(
						mMain,
						Main.instance.getResources().getString(
								R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			} else {
				control(operate, 136, btnRemoteID23.getText().toString(), 0,
						telecontrollerNO);
			}
			break;
		case R.id.btnRemoteID24:
			if (btnRemoteID24.getText() == null
					|| "".equals(btnRemoteID24.getText().toString())) {
				Toast.makeText(
						mMain,
						Main.instance.getResources().getString(
								R.string.zi_ding_yi_ming_cheng_bu_neng_kong),
						Toast.LENGTH_LONG).show();
			} else {
				control(operate, 137, btnRemoteID24.getText().toString(), 0,
						telecontrollerNO);
			}
			break;
		}
	}

	@Override
	public View getView() {
		return CurLayout;
	}

	@Override
	public int getParentType() {
		// A fixed code that the IFunction host reads for this screen's parent.
		return 110;
	}

	@Override
	public int getFunctionType() {
		// A fixed code that the IFunction host reads for this screen.
		return 932;
	}

	@Override
	public void release() {
		// The identity check stops an older screen's release from clearing a newer screen's
		// registration.
		if (mInstance == this) {
			mInstance = null;
		}
	}

	@Override
	public void callBack(Bundle data) {
		// Reruns the whole of init, which repeats the key and name queries and resets the
		// collected names.
		init();
	}

	@Override
	public boolean hasCallback() {
		// Returning true tells the host that this screen takes callBack calls.
		return true;
	}

	@Override
	public String getTitle() {
		// Appends the gateway name from Configs.gName in parentheses to the localized title.
		return Main.instance.getResources().getString(R.string.hong_wai_zi_ding_yi_1)
				+ "(" + Configs.gName + ")";
	}

	/**
	 * Static entry point for received packets; a reply is dropped when no screen is registered.
	 */
	public static void onRecord(ReceiveData recData) {
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}

	public void _onRecord(ReceiveData recData) {
		System.out
				.println("---------------ConditionControl-onRecord--------------------");

		byte[] buff = recData.getData();
		// In mode 2, replies carry a 20-byte prefix before the gateway payload, and it is stripped
		// here. A length of at least 40 leaves a payload of at least 20 bytes, enough for the
		// fields at offsets 8, 12 and 16. For example, a 52-byte packet yields a 32-byte payload.
		if (Configs.controlMode == 2) {
			if (buff.length < 40)
				return;
			byte[] buffDDNS = new byte[buff.length - 20];
			System.arraycopy(buff, 20, buffDDNS, 0, buffDDNS.length);

			int type = ByteConvert.getInt(buffDDNS, 8);
			int cmd = ByteConvert.getInt(buffDDNS, 12);

			if (type == PackType.TP_ZNBOX.getValue()) {
				if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) {
					// A status other than 0 or 1 is stored but produces no prompt.
					state = ByteConvert.getInt(buffDDNS, 16);
					if (state == 0 || state == 1)
						mHander.obtainMessage(MSG, state, 0).sendToTarget();
				} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_REP.getValue()) {
					deal(buffDDNS);
				} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
					// The lock keeps the list from changing while the MSG3 handler or control is
					// iterating it on the UI thread.
					synchronized (KEY_STATE_LOCK) {
					// The count at offset 16 is clamped to the IDs that fit after offset 20. With
					// a count of 5 and a 32-byte payload, (32 - 20) / 4 = 3, so only the IDs at
					// 20, 24 and 28 are read.
					int keyCnt = Math.min(ByteConvert.getInt(buffDDNS, 16),
							(buffDDNS.length - 20) / 4);
					// The sign test uses the raw count, not the clamped one; a positive count with
					// no room for IDs gives keyCnt 0 but still takes this branch.
					if (ByteConvert.getInt(buffDDNS, 16) > 0) {
						// A non-empty cached set is merged: new IDs are appended if absent, and
						// existing ones stay, so a positive-count reply never removes a learned
						// key.
						if (Configs.keyState != null
								&& Configs.keyState.size() > 0) {
							for (int i = 0; i < keyCnt; i++) {
								if (!Configs.keyState.contains(ByteConvert
										.getInt(buffDDNS, 20 + i * 4))) {
									Configs.keyState
											.add(ByteConvert.getInt(buffDDNS,
													20 + i * 4));
									System.out
											.println("收到："
													+ ByteConvert.getInt(
															buffDDNS,
															20 + i * 4));
								}
							}
						} else {
							// A null or empty set is replaced with the reply's IDs in order,
							// without a duplicate check.
							Configs.keyState = new ArrayList<Integer>();
							for (int i = 0; i < keyCnt; i++) {
								Configs.keyState.add(ByteConvert.getInt(
										buffDDNS, 20 + i * 4));
								System.out.println("收到：" + ByteConvert.getInt(buffDDNS, 20 + i * 4));
							}
						}
					} else {
						// A zero or negative count leaves an empty, non-null list, which init
						// afterwards treats as cached and so skips the name request.
						if (Configs.keyState != null && Configs.keyState.size() > 0) {
							Configs.keyState.clear();
						} else {
							Configs.keyState = new ArrayList<Integer>();
						}
					}
					
					}
					// Posted after the lock is released, on every such reply, even when the set
					// did not change.
					mHander.obtainMessage(MSG3).sendToTarget();
				}
			}
		} else if (Configs.controlMode == 3) {
			// In mode 3 there is no prefix; 20 bytes cover the type, command and first field at
			// offsets 8, 12 and 16.
			if (buff.length < 20)
				return;

			int type = ByteConvert.getInt(buff, 8);
			int cmd = ByteConvert.getInt(buff, 12);

			if (type == PackType.TP_ZNBOX.getValue()) {
				if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) {
					state = ByteConvert.getInt(buff, 16);
					if (state == 0 || state == 1)
						mHander.obtainMessage(MSG, state, 0).sendToTarget();
				} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_REP.getValue()) {
					deal(buff);
				} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
					synchronized (KEY_STATE_LOCK) {
					// Same clamping, merge and clear rules as the mode 2 branch, with offsets
					// taken from the raw packet.
					int keyCnt = Math.min(ByteConvert.getInt(buff, 16),
							(buff.length - 20) / 4);
					if (ByteConvert.getInt(buff, 16) > 0) {
						if (Configs.keyState != null
								&& Configs.keyState.size() > 0) {
							for (int i = 0; i < keyCnt; i++) {
								if (!Configs.keyState.contains(ByteConvert
										.getInt(buff, 20 + i * 4))) {
									Configs.keyState.add(ByteConvert.getInt(
											buff, 20 + i * 4));
									System.out.println("收到："
											+ ByteConvert.getInt(buff,
													20 + i * 4));
								}
							}
						} else {
							Configs.keyState = new ArrayList<Integer>();
							for (int i = 0; i < keyCnt; i++) {
								Configs.keyState.add(ByteConvert.getInt(buff,
										20 + i * 4));
								System.out.println("收到："
										+ ByteConvert
												.getInt(buff, 20 + i * 4));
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
	 * 红外接收包处理
	 */

	private synchronized void deal(byte[] receiveData) {
		System.out.println("收到红外按键回包");
		// The 24-byte minimum covers the packet count, packet index and record count at offsets 16
		// to 23.
		if (receiveData.length < 24)
			return;
		short packetCnt = ByteConvert.getShort(receiveData[16],
				receiveData[17]);// 总共包数
		short packetIdx = ByteConvert.getShort(receiveData[18],
				receiveData[19]);// 第几包

		Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx "
				+ packetIdx);

		// Indexes are 1-based and must lie in 1..packetCnt; for example, a count of 3 with index
		// 4, or any index of 0, is dropped.
		if (packetCnt < packetIdx || packetIdx < 1)
			// 包序号无效
			return;

		// Only the first valid packet sizes the array; later packets are checked against that
		// length, not against their own count field.
		if (receiveInfraredPacket == null) {
			receiveInfraredPacket = new boolean[packetCnt];
		} else if (packetIdx > receiveInfraredPacket.length) {
			// 包序号无效
			return;
		} else if (receiveInfraredPacket[packetIdx - 1]) {
			// 已经收过了
			return;
		}

		// Number of 40-byte records in this packet; the literal 0xffffffff is the int -1, which
		// marks a packet to ignore.
		int infraredCnt = ByteConvert.getInt(receiveData, 20);

		if (infraredCnt == 0xffffffff)
			return;

		// Records start at offset 24. Each holds the ID at +0, a 16-byte GBK name at +4, the type
		// at +20 and the remote ID at +32. The check stops once the remote ID field would pass the
		// end. With 104 bytes, records 0 and 1 are read (they need 60 and 100 bytes), and record 2
		// would need 140, so the loop stops.
		for (int i = 0; i < infraredCnt; i++) {
			if (i * 40 + 60 > receiveData.length)
				break;
			// Each record is guarded on its own, so one failing record is skipped and the loop
			// goes on.
			try {
				IrRedInfo info = new IrRedInfo();
				info.setIrID(ByteConvert.getInt(receiveData, i * 40 + 24));// 红外ID
				info.setIrName(new String(receiveData, i * 40 + 28, 16, "GBK")
						.trim());// 红外代码名称
				info.setIrType(ByteConvert.getInt(receiveData, i * 40 + 44));// 红外类型
				info.setRemoteID(ByteConvert.getInt(receiveData, i * 40 + 56));// 遥控器ID
				// 保存红外学习数据 过滤重复和名称为空的红外
				if (!irRedInfos.contains(info)
						&& !info.getIrName().equals("")) {
					irRedInfos.add(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The packet is marked as received even when it held no usable records.
		receiveInfraredPacket[packetIdx - 1] = true;// 第packetIdx-1包收过
		// The set is complete only when every slot is true; a reply whose count is 1 completes on
		// its first packet.
		finishRecInfrared = true;
		for (boolean flag : receiveInfraredPacket) {
			if (!flag) {
				finishRecInfrared = flag;
				break;
			}
		}

		if (finishRecInfrared) {
			// Posted once per completed set; later packets then all count as duplicates until init
			// clears the array.
			mHander.obtainMessage(MSG2).sendToTarget();
		}
	}

	/**
	 * Overrides dispatchMessage and calls super first, so any Runnable or handleMessage logic
	 * still runs before the switch.
	 */
	private class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG:
				// Only 0 (success) and 1 (failure) are ever posted with MSG, so no other branch is
				// needed.
				switch (msg.arg1) {
				case 0:
					mMain.sendHandlerPrompt(Main.instance.getResources()
							.getString(R.string.kong_zhi_cheng_gong));
					break;
				case 1:
					mMain.sendHandlerPrompt(Main.instance.getResources()
							.getString(R.string.kong_zhi_shi_bai));
					break;
				}
				break;
			case MSG2:
				// Hides the prompt at once; a pending 3 s hide thread from hidePrompt may still
				// fire later.
				mMain.hidePrompt();
				if (irRedInfos.size() > 0) {
					for (IrRedInfo irRedInfo : irRedInfos) {
						// IDs 126 to 137 map in order to buttons 13 to 24, and other IDs are
						// ignored. A later record with the same ID overwrites an earlier label.
						if (irRedInfo.getIrID() == 126) {
							btnRemoteID13.setText(irRedInfo.getIrName());
						}
						if (irRedInfo.getIrID() == 127) {
							btnRemoteID14.setText(irRedInfo.getIrName());
						}
						if (irRedInfo.getIrID() == 128) {
							btnRemoteID15.setText(irRedInfo.getIrName());
						}
						if (irRedInfo.getIrID() == 129) {
							btnRemoteID16.setText(irRedInfo.getIrName());
						}
						if (irRedInfo.getIrID() == 130) {
							btnRemoteID17.setText(irRedInfo.getIrName());
						}
						if (irRedInfo.getIrID() == 131) {
							btnRemoteID18.setText(irRedInfo.getIrName());
						}
						if (irRedInfo.getIrID() == 132) {
							btnRemoteID19.setText(irRedInfo.getIrName());
						}
						if (irRedInfo.getIrID() == 133) {
							btnRemoteID20.setText(irRedInfo.getIrName());
						}
						if (irRedInfo.getIrID() == 134) {
							btnRemoteID21.setText(irRedInfo.getIrName());
						}
						if (irRedInfo.getIrID() == 135) {
							btnRemoteID22.setText(irRedInfo.getIrName());
						}
						if (irRedInfo.getIrID() == 136) {
							btnRemoteID23.setText(irRedInfo.getIrName());
						}
						if (irRedInfo.getIrID() == 137) {
							btnRemoteID24.setText(irRedInfo.getIrName());
						}
					}
				} else {
					// An empty list after a completed set means every record was a duplicate or
					// unnamed, so the user sees a failure toast.
					Toast.makeText(
							mMain,
							Main.instance.getResources().getString(
									R.string.huo_qu_hong_wai_jian_shi_bai),
							Toast.LENGTH_LONG).show();
				}
				break;

			case MSG3:
				mMain.hidePrompt();
				// Takes the same lock as the receiving thread, so the list cannot change while it
				// is being iterated.
				synchronized (KEY_STATE_LOCK) {
				if (Configs.keyState != null && Configs.keyState.size() > 0) {
					for (int i = 0; i < Configs.keyState.size(); i++) {
						// Each learned ID switches its button to the highlighted background and
						// icon. IDs 116 to 119 (buttons 3, 4, 6 and 7) and unknown IDs have no
						// branch, so those buttons keep their default look.
						if (Configs.keyState.get(i) == 114) {
							btnRemoteID1.setBackgroundResource(R.drawable.on_off_grn);
							Drawable btn_on_off = mMain.getResources()
									.getDrawable(R.drawable.btn_on_off);
							btnRemoteID1.setImageDrawable(btn_on_off);
						} else if (Configs.keyState.get(i) == 115) {
							btnRemoteID2
									.setBackgroundResource(R.drawable.dvd_05_grn);
							Drawable btn_dvd_05 = mMain.getResources()
									.getDrawable(R.drawable.btn_dvd_05);
							btnRemoteID2.setImageDrawable(btn_dvd_05);
						} else if (Configs.keyState.get(i) == 120) {
							btnRemoteID5
									.setBackgroundResource(R.drawable.topbox2_07_grn);
							Drawable btn_topbox2_07 = mMain.getResources()
									.getDrawable(R.drawable.btn_topbox2_07);
							btnRemoteID5.setImageDrawable(btn_topbox2_07);
						} else if (Configs.keyState.get(i) == 121) {
							btnRemoteID8
									.setBackgroundResource(R.drawable.custom2_03_grn);
							Drawable btn_custom2_03 = mMain.getResources()
									.getDrawable(R.drawable.btn_custom2_03);
							btnRemoteID8.setImageDrawable(btn_custom2_03);
						} else if (Configs.keyState.get(i) == 122) {
							btnRemoteID9
									.setBackgroundResource(R.drawable.custom2_05_grn);
							Drawable btn_custom2_05 = mMain.getResources()
									.getDrawable(R.drawable.btn_custom2_05);
							btnRemoteID9.setImageDrawable(btn_custom2_05);
						} else if (Configs.keyState.get(i) == 123) {
							btnRemoteID10
									.setBackgroundResource(R.drawable.dvd_26_grn);
							Drawable btn_dvd_26 = mMain.getResources()
									.getDrawable(R.drawable.btn_dvd_26);
							btnRemoteID10.setImageDrawable(btn_dvd_26);
						} else if (Configs.keyState.get(i) == 124) {
							btnRemoteID11
									.setBackgroundResource(R.drawable.custom2_07_grn);
							Drawable btn_custom2_07 = mMain.getResources()
									.getDrawable(R.drawable.btn_custom2_07);
							btnRemoteID11.setImageDrawable(btn_custom2_07);
						} else if (Configs.keyState.get(i) == 125) {
							btnRemoteID12
									.setBackgroundResource(R.drawable.custom2_09_grn);
							Drawable btn_custom2_09 = mMain.getResources()
									.getDrawable(R.drawable.btn_custom2_09);
							btnRemoteID12.setImageDrawable(btn_custom2_09);
						} else if (Configs.keyState.get(i) == 126) {
							// The custom buttons 13 to 24 are Buttons, not ImageButtons, so they
							// change only their background and have no icon.
							btnRemoteID13
									.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID13.setBackgroundDrawable(btn_sustombutton);
						} else if (Configs.keyState.get(i) == 127) {
							btnRemoteID14
									.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID14.setBackgroundDrawable(btn_sustombutton);
						} else if (Configs.keyState.get(i) == 128) {
							btnRemoteID15
									.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID15.setBackgroundDrawable(btn_sustombutton);
						} else if (Configs.keyState.get(i) == 129) {
							btnRemoteID16
									.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID16.setBackgroundDrawable(btn_sustombutton);
						} else if (Configs.keyState.get(i) == 130) {
							btnRemoteID17
									.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID17.setBackgroundDrawable(btn_sustombutton);
						} else if (Configs.keyState.get(i) == 131) {
							btnRemoteID18
									.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID18.setBackgroundDrawable(btn_sustombutton);
						} else if (Configs.keyState.get(i) == 132) {
							btnRemoteID19
									.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID19.setBackgroundDrawable(btn_sustombutton);
						} else if (Configs.keyState.get(i) == 133) {
							btnRemoteID20
									.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID20.setBackgroundDrawable(btn_sustombutton);
						} else if (Configs.keyState.get(i) == 134) {
							btnRemoteID21
									.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID21.setBackgroundDrawable(btn_sustombutton);
						} else if (Configs.keyState.get(i) == 135) {
							btnRemoteID22
									.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID22.setBackgroundDrawable(btn_sustombutton);
						} else if (Configs.keyState.get(i) == 136) {
							btnRemoteID23
									.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID23.setBackgroundDrawable(btn_sustombutton);
						} else if (Configs.keyState.get(i) == 137) {
							btnRemoteID24
									.setBackgroundResource(R.drawable.custombutton_grn);
							Drawable btn_sustombutton = mMain.getResources()
									.getDrawable(R.drawable.btn_sustombutton);
							btnRemoteID24.setBackgroundDrawable(btn_sustombutton);
						}
					}
				}

				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 红外控制
	 */

	private void control(int operate, int irID, String irName, int irType,
			int remoteID) {
		// Records whether irID was found in the learned set, to choose between sending and the
		// not-learned prompt.
		boolean isTrue = false;
		// The lock is held while the set is scanned and the commands are sent, so a key-list reply
		// arriving mid-click waits until the scan ends.
		synchronized (KEY_STATE_LOCK) {
		if (Configs.controlMode == 2) {
			if (Configs.keyState != null) {
				// Sends one command per matching entry; a set built by the merge path has no
				// duplicate IDs.
				for (int id : Configs.keyState) {
					if (id == irID) {
						isTrue = true;

						mMain.showPrompt();

						UHomeServiceImpl.sendUDPData(
								Configs.ddnsIp,
								9888,
								udpProtocol.setInfrared(Configs.targetIP,
										Configs.targetPort, Configs.gPassword,
										operate, irID, irName, remoteID,
										Configs.devID, irType));
					}
				}
				// The not-learned prompt appears when the set is non-null but lacks irID; a null
				// set gives the same prompt below.
				if (!isTrue)
					mMain.sendHandlerPrompt(Main.instance.getResources()
							.getString(R.string.hai_mei_xue_xi));
			} else {
				mMain.sendHandlerPrompt(Main.instance.getResources().getString(
						R.string.hai_mei_xue_xi));
			}
		} else if (Configs.controlMode == 3) {
			if (Configs.keyState != null) {
				for (int id : Configs.keyState) {
					if (id == irID) {
						isTrue = true;

						mMain.showPrompt();

						UHomeServiceImpl
								.sendUDPData(Configs.gAddress, Configs.gPort,
										udpProtocol.setInfrared(
												Configs.gPassword, operate,
												irID, irName, remoteID,
												Configs.devID, irType));
					}
				}

				if (!isTrue)
					mMain.sendHandlerPrompt(Main.instance.getResources()
							.getString(R.string.hai_mei_xue_xi));
			} else {
				mMain.sendHandlerPrompt(Main.instance.getResources().getString(
						R.string.hai_mei_xue_xi));
			}
		}
		}
		// Runs in every case, even when nothing was sent, so the progress prompt shown for a send
		// closes 3 s later.
		hidePrompt();
	}

	/**
	 * Each call starts its own thread, so several quick calls each hide the prompt once after
	 * their own 3 s delay.
	 */
	public void hidePrompt() {
		new Thread() {
			public void run() {
				try {
					sleep(3000);
					// Called from the background thread after the delay, not from the handler.
					mMain.hidePrompt();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
