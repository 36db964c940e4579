/*
 * Drives an infrared remote-control screen for a gateway. Each of its 26 image buttons maps to one
 * IR key code, and a tap sends that code over UDP only if the gateway has reported the key as
 * learned. The learned codes live in the shared static list Configs.keyState. Construction either
 * asks the gateway for that list or, if the list is already loaded, posts MSG3 to highlight the
 * learned buttons. Incoming packets reach the current instance through the static onRecord, which
 * parses them, updates Configs.keyState or the last control status, and posts MSG2 or MSG3 to the
 * handler. Configs.controlMode picks the route: 2 goes through Configs.ddnsIp on port 9888 and its
 * replies carry a 20-byte prefix, while 3 talks to Configs.gAddress and Configs.gPort directly.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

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

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements IFunction so Main can host the screen through getView, getTitle and release, and
 * handles its own button clicks.
 */
public class InfraredTVControl implements IFunction, View.OnClickListener {
	private View CurLayout;
	public static final int MSG = 0;
	public static final int MSG_ALTER = 10;
	/**
	 * Message code posted by _onRecord with the gateway's control status in arg1; the handler then
	 * hides the prompt after 500 ms and shows a success or failure notice.
	 */
	private static final int MSG2 = 20;

	/**
	 * Message code that hides the prompt and redraws each button whose IR code is in
	 * Configs.keyState with its highlighted drawables.
	 */
	private static final int MSG3 = 30;

	private Main mMain;

	private ImageButton btnRemoteID1, btnRemoteID2, btnRemoteID3, btnRemoteID4, // 红外遥控界面
			btnRemoteID5, btnRemoteID6, btnRemoteID7, btnRemoteID8, btnRemoteID9, btnRemoteID10, btnRemoteID11, btnRemoteID12,
			btnRemoteID13, btnRemoteID14, btnRemoteID15, btnRemoteID16, btnRemoteID17, btnRemoteID18, btnRemoteID19, btnRemoteID20, btnRemoteID21,
			btnRemoteID22, btnRemoteID23, btnRemoteID24, btnRemoteID25, btnRemoteID26;

	/**
	 * Builds the UDP payloads for both the learned-key query (getir) and a key send (setInfrared);
	 * the controlMode 2 calls also carry Configs.targetIP and Configs.targetPort.
	 */
	private UDPProtocol udpProtocol = new UDPProtocol();

	/**
	 * Last status read from a control reply; only 0 (success) and 1 (failure) are forwarded to the
	 * handler, and other values are stored but not acted on.
	 */
	private int state = 0; // 红外控制 网关响应数据

	/**
	 * Passed as rcID with every key send; nothing in this class changes it from 2.
	 */
	private int telecontrollerNO = 2; // 红外遥控器序号

	/**
	 * Passed as the first argument of control for every button; nothing in this class assigns it
	 * after its 0 initialiser.
	 */
	private int operate = 0; // 红外操作

	/**
	 * The instance that the static onRecord forwards to; each constructor overwrites it, so only
	 * the latest screen receives packets.
	 */
	private static InfraredTVControl mInstance;

	public InfraredTVControl(Main main) {
		super();
		// Registered before any request is sent, so a reply arriving on another thread already
		// finds this instance through onRecord.
		mInstance = this;
		mMain = main;
		CurLayout = mMain.inflate(R.layout.infrared_tv_control);
		// init looks the buttons up in the layout just inflated, so inflation has to come first.
		init();
		// A null Configs.keyState means the learned keys were never fetched. Once any key-list
		// reply has been parsed the list is non-null, possibly empty, so later screens skip the
		// request and go straight to highlighting.
		if (Configs.controlMode == 2) {
			if (Configs.keyState == null) {
				mMain.showPrompt(new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
					}});
				// The mode 2 query goes to the DDNS host on fixed port 9888 and names the real
				// target by IP and port; the reply comes back through onRecord, which posts MSG3.
				UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888, udpProtocol
						.getir(Configs.targetIP, Configs.targetPort, Configs.devID, Configs.gPassword));
				// hidePrompt only schedules the prompt to close 3 seconds later on a background
				// thread, so the prompt stays up for that time whether or not a reply arrives.
				hidePrompt();
			} else {
				// The keys are already known, so no network request is made and the learned
				// buttons are only redrawn through the handler.
				mHander.obtainMessage(MSG3).sendToTarget();
			}
		} else if (Configs.controlMode == 3) {
			if (Configs.keyState == null) {
				mMain.showPrompt(new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
					}});
				// The mode 3 query goes straight to the gateway address and port, without the
				// target IP and port.
				UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getir(
						Configs.devID, Configs.gPassword));
				hidePrompt();
			} else {
				mHander.obtainMessage(MSG3).sendToTarget();
			}
		}
	}

	/**
	 * Looks up all 26 buttons in the inflated layout and routes their clicks to onClick.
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
		btnRemoteID13 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID13);
		btnRemoteID14 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID14);
		btnRemoteID15 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID15);
		btnRemoteID16 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID16);
		btnRemoteID17 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID17);
		btnRemoteID18 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID18);
		btnRemoteID19 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID19);
		btnRemoteID20 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID20);
		btnRemoteID21 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID21);
		btnRemoteID22 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID22);
		btnRemoteID23 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID23);
		btnRemoteID24 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID24);
		btnRemoteID25 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID25);
		btnRemoteID26 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID26);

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
		btnRemoteID25.setOnClickListener(this);
		btnRemoteID26.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each button maps to a fixed IR code and a label string sent along with it. The codes
		// cover 0x24 to 0x3D with no gaps, but button order and code order differ for the arrow
		// and OK keys; for example, button 4 sends 0x28 and button 7 sends 0x27.
		switch (v.getId()) {
		case R.id.btnRemoteID1:
			control(operate, 0x24, Main.instance.getResources().getString(R.string.close), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID2:
			control(operate, 0x25, mMain.getResources().getString(R.string.jin_yin), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID3:
			control(operate, 0x26, mMain.getResources().getString(R.string.up), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID4:
			control(operate, 0x28, mMain.getResources().getString(R.string.left), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID5:
			control(operate, 0x2A, mMain.getResources().getString(R.string.que_ding), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID6:
			control(operate, 0x29, mMain.getResources().getString(R.string.right), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID7:
			control(operate, 0x27, mMain.getResources().getString(R.string.down), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID8:
			control(operate, 0x2B, mMain.getResources().getString(R.string.ch_jian), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID9:
			control(operate, 0x2C, mMain.getResources().getString(R.string.ch_jia), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID10:
			control(operate, 0x2D, mMain.getResources().getString(R.string.vol_jian), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID11:
			control(operate, 0x2E, mMain.getResources().getString(R.string.vol_jia), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID12:
			control(operate, 0x2F, mMain.getResources().getString(R.string.one), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID13:
			control(operate, 0x30, mMain.getResources().getString(R.string.two), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID14:
			control(operate, 0x31, mMain.getResources().getString(R.string.three), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID15:
			control(operate, 0x32, mMain.getResources().getString(R.string.four), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID16:
			control(operate, 0x33, mMain.getResources().getString(R.string.five), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID17:
			control(operate, 0x34, mMain.getResources().getString(R.string.six), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID18:
			control(operate, 0x35, mMain.getResources().getString(R.string.seven), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID19:
			control(operate, 0x36, mMain.getResources().getString(R.string.eight), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID20:
			control(operate, 0x37, mMain.getResources().getString(R.string.nine), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID21:
			control(operate, 0x38, mMain.getResources().getString(R.string.zero), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID22:
			control(operate, 0x39, Main.instance.getResources().getString(R.string.back), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID23:
			control(operate, 0x3A, Main.instance.getResources().getString(R.string.a), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID24:
			control(operate, 0x3B, Main.instance.getResources().getString(R.string.b), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID25:
			control(operate, 0x3C, Main.instance.getResources().getString(R.string.c), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID26:
			control(operate, 0x3D, Main.instance.getResources().getString(R.string.d), 0, telecontrollerNO);
			break;

		default:
			break;
		}
	}

	@Override
	public View getView() {
		return CurLayout;
	}

	@Override
	public int getParentType() {
		return 110;
	}

	@Override
	public int getFunctionType() {
		return 929;
	}

	/**
	 * Clears the static link only when it still points here, so releasing an older screen after a
	 * newer one was built leaves the newer one receiving packets.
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
		// Example: with Configs.gName set to "Hall", the title is the localised label followed by
		// "(Hall)".
		return Main.instance.getResources().getString(R.string.hong_wai_kong_zhi) + "(" + Configs.gName + ")";
	}

	/**
	 * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
	 * this object; _onRecord can run on another thread and reaches the views only by posting
	 * messages here.
	 */
	private class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// super.dispatchMessage runs the normal handleMessage path first; the switch below
			// then acts on the message code.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG2:
				// The prompt is closed from a separate thread after 500 ms, while the success or
				// failure notice is queued right away.
				new Thread() {
					public void run() {
						try {
							sleep(500);
							mMain.hidePrompt();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				// arg1 carries the status copied from the reply: 0 shows the success text and 1
				// the failure text.
				switch (msg.arg1) {
				case 0:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.kong_zhi_cheng_gong));
					break;
				case 1:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.kong_zhi_shi_bai));
					break;
				}
				break;
			case MSG3:
				mMain.hidePrompt();
				// 已学习的按键换成高亮图标
				if (Configs.keyState != null && Configs.keyState.size() != 0) {
					for (int i = 0; i < Configs.keyState.size(); i++) {
						if (Configs.keyState.get(i) == 0x24)
						{
							btnRemoteID1.setBackgroundResource(R.drawable.on_off_grn);
							Drawable btn_on_off = (Drawable) mMain.getResources().getDrawable(R.drawable.btn_on_off);
							btnRemoteID1.setImageDrawable(btn_on_off);
						} else if (Configs.keyState.get(i) == 0x25)
						{
							btnRemoteID2.setBackgroundResource(R.drawable.dvd_05_grn);
							Drawable btn_dvd_05 = (Drawable) mMain.getResources().getDrawable(R.drawable.btn_dvd_05);
							btnRemoteID2.setImageDrawable(btn_dvd_05);
						} else if (Configs.keyState.get(i) == 0x2A) {
							btnRemoteID5.setBackgroundResource(R.drawable.topbox2_07_grn);
							Drawable btn_topbox2_07 = (Drawable) mMain.getResources().getDrawable(
									R.drawable.btn_topbox2_07);
							btnRemoteID5.setImageDrawable(btn_topbox2_07);
						} else if (Configs.keyState.get(i) == 0x2B) {
							btnRemoteID8.setBackgroundResource(R.drawable.topbox2_23_grn);
							Drawable btn_topbox2_23 = (Drawable) mMain.getResources().getDrawable(
									R.drawable.btn_topbox2_23);
							btnRemoteID8.setImageDrawable(btn_topbox2_23);
						} else if (Configs.keyState.get(i) == 0x2C) {
							btnRemoteID9.setBackgroundResource(R.drawable.topbox2_25_grn);
							Drawable btn_topbox2_25 = (Drawable) mMain.getResources().getDrawable(
									R.drawable.btn_topbox2_25);
							btnRemoteID9.setImageDrawable(btn_topbox2_25);
						} else if (Configs.keyState.get(i) == 0x2D) {
							btnRemoteID10.setBackgroundResource(R.drawable.topbox2_28_grn);
							Drawable btn_topbox2_28 = (Drawable) mMain.getResources().getDrawable(
									R.drawable.btn_topbox2_28);
							btnRemoteID10.setImageDrawable(btn_topbox2_28);
						} else if (Configs.keyState.get(i) == 0x2E) {
							btnRemoteID11.setBackgroundResource(R.drawable.topbox2_30_grn);
							Drawable btn_topbox2_30 = (Drawable) mMain.getResources().getDrawable(
									R.drawable.btn_topbox2_30);
							btnRemoteID11.setImageDrawable(btn_topbox2_30);
						} else if (Configs.keyState.get(i) == 0x2F) {
							btnRemoteID12.setBackgroundResource(R.drawable.tv_03_02_grn);
							Drawable btn_tv_03_02 = (Drawable) mMain.getResources().getDrawable(R.drawable.btn_tv_03_02);
							btnRemoteID12.setImageDrawable(btn_tv_03_02);
						} else if (Configs.keyState.get(i) == 0x30) {
							btnRemoteID13.setBackgroundResource(R.drawable.tv_05_grn);
							Drawable btn_tv_05 = (Drawable) mMain.getResources().getDrawable(R.drawable.btn_tv_05);
							btnRemoteID13.setImageDrawable(btn_tv_05);
						} else if (Configs.keyState.get(i) == 0x31) {
							btnRemoteID14.setBackgroundResource(R.drawable.tv_07_grn);
							Drawable btn_tv_07 = (Drawable) mMain.getResources().getDrawable(R.drawable.btn_tv_07);
							btnRemoteID14.setImageDrawable(btn_tv_07);
						} else if (Configs.keyState.get(i) == 0x32) {
							btnRemoteID15.setBackgroundResource(R.drawable.tv_12_grn);
							Drawable btn_tv_12 = (Drawable) mMain.getResources().getDrawable(R.drawable.btn_tv_12);
							btnRemoteID15.setImageDrawable(btn_tv_12);
						} else if (Configs.keyState.get(i) == 0x33) {
							btnRemoteID16.setBackgroundResource(R.drawable.tv_17_grn);
							Drawable btn_tv_17 = (Drawable) mMain.getResources().getDrawable(R.drawable.btn_tv_17);
							btnRemoteID16.setImageDrawable(btn_tv_17);
						} else if (Configs.keyState.get(i) == 0x34) {
							btnRemoteID17.setBackgroundResource(R.drawable.tv_18_grn);
							Drawable btn_tv_18 = (Drawable) mMain.getResources().getDrawable(R.drawable.btn_tv_18);
							btnRemoteID17.setImageDrawable(btn_tv_18);
						} else if (Configs.keyState.get(i) == 0x35) {
							btnRemoteID18.setBackgroundResource(R.drawable.tv_18_08_grn);
							Drawable btn_tv_18_08 = (Drawable) mMain.getResources().getDrawable(R.drawable.btn_tv_18_08);
							btnRemoteID18.setImageDrawable(btn_tv_18_08);
						} else if (Configs.keyState.get(i) == 0x36) {
							btnRemoteID19.setBackgroundResource(R.drawable.tv_23_grn);
							Drawable btn_tv_23 = (Drawable) mMain.getResources().getDrawable(R.drawable.btn_tv_23);
							btnRemoteID19.setImageDrawable(btn_tv_23);
						} else if (Configs.keyState.get(i) == 0x37) {
							btnRemoteID20.setBackgroundResource(R.drawable.tv_24_grn);
							Drawable btn_tv_24 = (Drawable) mMain.getResources().getDrawable(R.drawable.btn_tv_24);
							btnRemoteID20.setImageDrawable(btn_tv_24);
						} else if (Configs.keyState.get(i) == 0x38) {
							btnRemoteID21.setBackgroundResource(R.drawable.tv_24_11_grn);
							Drawable btn_tv_24_11 = (Drawable) mMain.getResources().getDrawable(R.drawable.btn_tv_24_11);
							btnRemoteID21.setImageDrawable(btn_tv_24_11);
						} else if (Configs.keyState.get(i) == 0x39) {
							btnRemoteID22.setBackgroundResource(R.drawable.tv_29_grn);
							Drawable btn_tv_29 = (Drawable) mMain.getResources().getDrawable(R.drawable.btn_tv_29);
							btnRemoteID22.setImageDrawable(btn_tv_29);
						} else if (Configs.keyState.get(i) == 0x3A) {
							btnRemoteID23.setBackgroundResource(R.drawable.dvd_53_grn);
							Drawable btn_dvd_53 = (Drawable) mMain.getResources().getDrawable(R.drawable.btn_dvd_53);
							btnRemoteID23.setImageDrawable(btn_dvd_53);
						} else if (Configs.keyState.get(i) == 0x3B) {
							btnRemoteID24.setBackgroundResource(R.drawable.dvd_55_grn);
							Drawable btn_dvd_55 = (Drawable) mMain.getResources().getDrawable(R.drawable.btn_dvd_55);
							btnRemoteID24.setImageDrawable(btn_dvd_55);
						} else if (Configs.keyState.get(i) == 0x3C) {
							btnRemoteID25.setBackgroundResource(R.drawable.dvd_57_grn);
							Drawable btn_dvd_57 = (Drawable) mMain.getResources().getDrawable(R.drawable.btn_dvd_57);
							btnRemoteID25.setImageDrawable(btn_dvd_57);
						} else if (Configs.keyState.get(i) == 0x3D) {
							btnRemoteID26.setBackgroundResource(R.drawable.dvd_59_grn);
							Drawable btn_dvd_59 = (Drawable) mMain.getResources().getDrawable(R.drawable.btn_dvd_59);
							btnRemoteID26.setImageDrawable(btn_dvd_59);
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Java runs field initialisers before the constructor body, so this handler is already set
	 * when the constructor posts MSG3 through it.
	 */
	private Handler mHander = new MyHandler();

	/**
	 * Forwards to the most recently constructed instance. mInstance is set in the constructor and
	 * cleared by release().
	 */
	public static void onRecord(ReceiveData recData) {
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}

	/**
	 * Parses one reply. Every field is a 4-byte int read with ByteConvert.getInt: type at offset
	 * 8, command at 12, status or key count at 16, and key codes from 20 on, one per 4 bytes.
	 */
	public void _onRecord(ReceiveData recData) {
		System.out.println("---------------ConditionControl-onRecord--------------------");
		byte[] buff = recData.getData();
		if (Configs.controlMode == 2)
		{
			// Mode 2 replies carry a 20-byte prefix before that layout, so 40 bytes is the
			// smallest reply that still holds the fields up to offset 20 once the prefix is
			// stripped.
			if (buff == null || buff.length < 40) {
				return;
			}
			// Example: a 48-byte reply yields a 28-byte buffDDNS, whose offsets 8, 12 and 16 then
			// line up with the mode 3 layout.
			byte[] buffDDNS = new byte[buff.length - 20];
			System.arraycopy(buff, 20, buffDDNS, 0, buffDDNS.length);
			int type = ByteConvert.getInt(buffDDNS, 8);
			int cmd = ByteConvert.getInt(buffDDNS, 12);
			if (type == PackType.TP_ZNBOX.getValue()) {
				if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) // 控制设备应答
				{
					// Stored in the field even when it is neither 0 nor 1; only those two values
					// reach the handler as MSG2.
					state = ByteConvert.getInt(buffDDNS, 16);
					if (state == 0 || state == 1) // 0 是成功 1
													// 是失败
					{
						mHander.obtainMessage(MSG2, state, 0).sendToTarget();
					}
				} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
					// A positive count at offset 16 means the gateway reports learned keys; zero
					// or a negative count leaves an empty but non-null list.
					if (ByteConvert.getInt(buffDDNS, 16) > 0) {
						// When the list already has entries, new codes are merged in and codes
						// already present are skipped; otherwise a fresh list takes the codes in
						// reply order without a duplicate check.
						if (Configs.keyState != null && Configs.keyState.size() > 0) {
							for (int i = 0; i < keyCount(buffDDNS); i++) {
								if (!Configs.keyState.contains(ByteConvert.getInt(buffDDNS, i * 4 + 20))) {
									Configs.keyState.add(ByteConvert.getInt(buffDDNS, i * 4 + 20));
									System.out.println("收到：" + ByteConvert.getInt(buffDDNS, i * 4 + 20));
								}
							}
						} else {
							Configs.keyState = new ArrayList<Integer>();
							for (int i = 0; i < keyCount(buffDDNS); i++) {
								Configs.keyState.add(ByteConvert.getInt(buffDDNS, i * 4 + 20));
								System.out.println("收到：" + ByteConvert.getInt(buffDDNS, i * 4 + 20));
							}
						}
					} else {
						// Either way, Configs.keyState ends up non-null and empty, so control
						// reports every key as not learned and the constructor will not query
						// again.
						if (Configs.keyState != null && Configs.keyState.size() > 0) {
							Configs.keyState.clear();
						} else {
							Configs.keyState = new ArrayList<Integer>();
						}
					}
					// Posted for every key-list reply, including an empty one, so the handler
					// hides the prompt whenever the list is refreshed.
					mHander.obtainMessage(MSG3).sendToTarget();
				}
			}
		} else if (Configs.controlMode == 3) {
			// Mode 3 replies have no prefix; 20 bytes covers the type, the command and the status
			// or count at offset 16.
			if (buff == null || buff.length < 20) {
				return;
			}
			// Same parsing as the mode 2 branch, applied to the raw buffer.
			int type = ByteConvert.getInt(buff, 8);
			int cmd = ByteConvert.getInt(buff, 12);
			if (type == PackType.TP_ZNBOX.getValue()) {
				if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) // 控制设备应答
				{
					state = ByteConvert.getInt(buff, 16);
					if (state == 0 || state == 1) // 0 是成功 1
													// 是失败
					{
						mHander.obtainMessage(MSG2, state, 0).sendToTarget();
					}
				} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
					if (ByteConvert.getInt(buff, 16) > 0) {
						if (Configs.keyState != null && Configs.keyState.size() > 0) {
							for (int i = 0; i < keyCount(buff); i++) {
								if (!Configs.keyState.contains(ByteConvert.getInt(buff, i * 4 + 20))) {
									Configs.keyState.add(ByteConvert.getInt(buff, i * 4 + 20));
									System.out.println("收到：" + ByteConvert.getInt(buff, i * 4 + 20));
								}
							}
						} else {
							Configs.keyState = new ArrayList<Integer>();
							for (int i = 0; i < keyCount(buff); i++) {
								Configs.keyState.add(ByteConvert.getInt(buff, i * 4 + 20));
								System.out.println("收到：" + ByteConvert.getInt(buff, i * 4 + 20));
							}
						}
					} else {
						if (Configs.keyState != null && Configs.keyState.size() > 0) {
							Configs.keyState.clear();
						} else {
							Configs.keyState = new ArrayList<Integer>();
						}
					}
					mHander.obtainMessage(MSG3).sendToTarget();
				}
			}
		}
	}

	/**
	 * Clamps the count declared at offset 16 to the number of whole 4-byte slots after offset 20,
	 * so key reads stay inside the buffer. Example: a count of 5 in a 32-byte buffer gives min(5,
	 * (32 - 20) / 4) = 3.
	 */
	private static int keyCount(byte[] data) {
		int count = ByteConvert.getInt(data, 16);
		return Math.min(count, (data.length - 20) / 4);
	}

	/**
	 * Sends one IR key if its code is in Configs.keyState, and otherwise shows the not-learned
	 * prompt; the gateway's answer comes back later through onRecord as MSG2.
	 */
	private void control(int opertate, int IR_ID, String IRname, int IRtype, int rcID) {
		boolean isTrue = false;
		if (Configs.controlMode == 2) {
			if (Configs.keyState == null) {
				mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.hai_mei_xue_xi));
			} else {
				// Scans the learned codes in order; isTrue records whether any entry matched
				// IR_ID.
				for (Iterator<Integer> iter = Configs.keyState.iterator(); iter.hasNext();) {
					int elem = iter.next();
					if (elem == IR_ID) {
						isTrue = true;
						mMain.showPrompt();
						// Passes the password, a literal 0, the key code and label, rcID, the
						// device id and IRtype; mode 2 adds the target IP and port and sends
						// through the DDNS host on port 9888.
						UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888, udpProtocol.setInfrared(Configs.targetIP,
								Configs.targetPort, Configs.gPassword, 0, IR_ID, IRname, rcID, Configs.devID,
								IRtype));
					}
				}
				if (!isTrue) {
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.hai_mei_xue_xi));
				}
			}
		} else if (Configs.controlMode == 3) {
			if (Configs.keyState == null) {
				mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.hai_mei_xue_xi));
			} else {
				for (Iterator<Integer> iter = Configs.keyState.iterator(); iter.hasNext();) {
					int elem = iter.next();
					if (elem == IR_ID) {
						isTrue = true;
						mMain.showPrompt();
						// Mode 3 sends the same key fields straight to the gateway address and
						// port.
						UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
								udpProtocol.setInfrared(Configs.gPassword, 0, IR_ID, IRname, rcID, Configs.devID,
										IRtype));
					}
				}
				if (!isTrue) {
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.hai_mei_xue_xi));
				}
			}
		}
		// Runs on every path, including the not-learned ones, and schedules the prompt to close
		// after 3 seconds.
		hidePrompt();
	}

	/**
	 * Sleeps 3000 ms on a new thread and then calls Main.hidePrompt from that thread, while the
	 * caller returns at once.
	 */
	public void hidePrompt() {
		new Thread() {
			public void run() {
				try {
					sleep(3000);
					mMain.hidePrompt();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
