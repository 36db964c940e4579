/*
 * Lets the user teach a gateway the infrared codes of a TV remote one key at a time, and shows
 * which keys it already knows. The constructor inflates the layout, wires 26 image buttons and a
 * clear-all button, empties the shared Configs.keyState list and asks the gateway for its learned
 * keys. A key press sends a learn request with that key's code and opens a 60-second countdown
 * dialog driven by a worker thread. Gateway replies reach static onRecord on another thread, which
 * stores a status or key codes and posts a message code to MyHandler, which closes dialogs, shows
 * prompts and recolors buttons.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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

import java.util.ArrayList;

public class InfraredTVLearn implements IFunction, View.OnClickListener {
	/**
	 * Message codes for MyHandler: MSG redraws the countdown, MSG2 handles a learn result, MSG3
	 * recolors learned keys, MSG4 handles a clear reply and MSG5 a quit reported by the gateway.
	 */
	public static final int MSG = 0;
	private static final int MSG2 = 20;
	private static final int MSG3 = 30;
	private static final int MSG4 = 40;
	private static final int MSG5 = 50;
	public static final int MSG_ALTER = 10;

	/**
	 * The instance that static onRecord forwards replies to; each constructor call replaces it, so
	 * only the newest screen sees replies.
	 */
	private static InfraredTVLearn mInstance;
	/**
	 * Guards Configs.keyState, which the receive thread fills while the handler reads and clears it.
	 */
	private static final Object KEY_LOCK = new Object();
	/**
	 * Status read from offset 16 of the latest learn or clear reply; written on the receive thread
	 * and read later by MyHandler, which branches on it.
	 */
	private int state = 0;
	private ImageButton btnRemoteID1, btnRemoteID2, btnRemoteID3, btnRemoteID4, btnRemoteID5, btnRemoteID6, btnRemoteID7,
			btnRemoteID8, btnRemoteID9, btnRemoteID10, btnRemoteID11, btnRemoteID12, btnRemoteID13, btnRemoteID14, btnRemoteID15,
			btnRemoteID16, btnRemoteID17, btnRemoteID18, btnRemoteID19, btnRemoteID20, btnRemoteID21, btnRemoteID22, btnRemoteID23,
			btnRemoteID24, btnRemoteID25, btnRemoteID26;
	private Button btnClearnAll;
	private TextView txtTime;
	private Handler mHander;
	/**
	 * The countdown dialog shown last; the countdown thread compares it with its own dialog to
	 * tell when a newer one has replaced it.
	 */
	private Dialog dialog;
	/**
	 * Last key sent by setInfra, kept so the countdown's cancel button can resend the same key
	 * with mode 8.
	 */
	private int remoteID;
	private String irName;
	private int irID;
	private int irType;
	private View CurLayout;
	private UDPProtocol udpProtocol = new UDPProtocol();
	/**
	 * True while a countdown dialog is active; clearing it makes the countdown thread stop at its
	 * next check.
	 */
	private boolean tag = false;
	/**
	 * Seconds left on the countdown; reset to 60 for each dialog and lowered by the countdown
	 * thread, which posts MSG so the handler thread writes it into txtTime.
	 */
	private int time = 60;
	/**
	 * Remote number sent with every learn and clear request from this screen; nothing here changes
	 * it.
	 */
	private int telecontrollerNO = 2;
	private Main mMain;

	/**
	 * The handler is created here, so it runs on this constructing thread's looper; mInstance is
	 * set before init sends its first request, so the reply to that request already has a target.
	 */
	public InfraredTVLearn(Main main) {
		mMain = main;
		mHander = new MyHandler();
		mInstance = this;
		this.CurLayout = mMain.inflate(R.layout.infrared_tv_learn);
		init();

	}

	/**
	 * Looks up each button, resets the learned-key list and requests the gateway's learned keys;
	 * MSG4 calls it again after a successful clear, which repeats all of these steps on the same
	 * layout.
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
		btnClearnAll = (Button) CurLayout.findViewById(R.id.btnClearnAll);

		// Empties the list in place when it has entries, otherwise installs a fresh list, so
		// Configs.keyState is non-null afterwards; the same pattern recurs in MSG2, MSG4 and
		// _onRecord.
		synchronized (KEY_LOCK) {
			if (Configs.keyState != null && Configs.keyState.size() > 0)
				Configs.keyState.clear();
			else
				Configs.keyState = new ArrayList<Integer>();
		}

		// The learned-key list comes back through _onRecord as a CMD_ZNBOX_GET_IR_OK_REP packet,
		// which fills Configs.keyState and posts MSG3.
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
				udpProtocol.getir(Configs.devID, Configs.gPassword));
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
		btnClearnAll.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each key button sends its own fixed code, 36 through 61, then opens the countdown; codes
		// follow the layout rather than the button number, so button 4 sends 40, button 6 sends 41
		// and button 7 sends 39. MSG3 uses these codes to find the buttons again.
		switch (view.getId()) {
		case R.id.btnRemoteID1: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.close), 36, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID2: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.jin_yin), 37, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID3: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.up), 38, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID4: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.left), 40, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID5: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.que_ding), 42, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID6: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.right), 41, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID7: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.down), 39, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID8: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.ch_jian), 43, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID9: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.ch_jia), 44, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID10: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.vol_jian), 45, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID11: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.vol_jia), 46, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID12: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.one), 47, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID13: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.two), 48, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID14: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.three), 49, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID15: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.four), 50, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID16: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.five), 51, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID17: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.six), 52, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID18: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.seven), 53, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID19: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.eight), 54, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID20: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.nine), 55, 0);
			showDialog();
		}
			break;
		case R.id.btnClearnAll: {
			// Asks for confirmation first; only the positive button sends the clear request, whose
			// reply returns as CMD_ZNBOX_CLR_IR_DATA_REP and is handled under MSG4.
			new AlertDialog.Builder(mMain).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.ti_shi)
					.setMessage(mMain.getString(R.string.shi_fou_yao_qing_chu)).setNegativeButton(R.string.qu_xiao, null)
					.setPositiveButton(R.string.que_ding, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// The cancel listener passed here is empty, so cancelling the prompt
							// runs no code in this class.
							mMain.showPrompt(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {

								}
							});
							UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
									udpProtocol.clearnInfraredBtn(Configs.devID, Configs.gPassword, telecontrollerNO));

						}
					}).show();
		}
			break;
		case R.id.btnRemoteID21: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.zero), 56, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID22: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.back), 57, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID23: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.a), 58, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID24: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.b), 59, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID25: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.c), 60, 0);
			showDialog();
		}
			break;
		case R.id.btnRemoteID26: {
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.d), 61, 0);
			showDialog();
		}
			break;
		}
	}

	@Override
	public View getView() {
		return CurLayout;
	}

	@Override
	public void release() {
		// Detaches only while this is still the registered instance, so releasing an older screen
		// after a newer one was built leaves the newer one receiving replies.
		if (mInstance == this) {
			mInstance = null;
		}
	}

	@Override
	public int getParentType() {
		return 921;
	}

	@Override
	public int getFunctionType() {
		return 924;
	}

	@Override
	public void callBack(Bundle bundle) {

	}

	@Override
	public boolean hasCallback() {
		return false;
	}

	/**
	 * _onRecord and the worker threads only post message codes here; the data travels in fields
	 * (state, time, Configs.keyState) rather than in the Message.
	 */
	private class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// txtTime belongs to the most recently shown dialog, so a tick always redraws the
			// newest countdown.
			case MSG:
				txtTime.setText(String.valueOf(time));
				break;
			// Posted when a learn reply carries state 8; clears tag so the countdown thread ends,
			// then closes the dialog at once with a prompt. Does nothing if no dialog was ever
			// shown.
			case MSG5:
				if (dialog != null) {
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.quit_learning));
					tag = false;
					dialog.cancel();
				}
				break;
			case MSG2:// 学习结果
				// Clears tag right away so the countdown loop stops at its next check, then closes
				// the dialog half a second later off the handler thread while the prompts below
				// are shown.
				new Thread() {
					public void run() {
						try {
							tag = false;
							sleep(500);
							dialog.cancel();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				// Only states 2 and 3 post MSG2, matching these two cases; on success the list is
				// emptied and requested again, so MSG3 redraws with the newly learned key
				// included.
				switch (state) {
				case 2:// 学习成功

					synchronized (KEY_LOCK) {
						if (Configs.keyState != null && Configs.keyState.size() > 0)
							Configs.keyState.clear();
						else
							Configs.keyState = new ArrayList<Integer>();
					}

					UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
							udpProtocol.getir(Configs.devID, Configs.gPassword));
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.xue_xi_cheng_gong));
					break;

				case 3:// 学习失败
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.xue_xi_shi_bai));
					break;
				}

				break;
			case MSG3:
				synchronized (KEY_LOCK) {
				// Scans every received code and switches the matching button to its green
				// background and image; codes 36, 37 and 42 to 61 change a button here. Example: a
				// list [36, 45] recolors btnRemoteID1 and btnRemoteID10. Nothing here returns a
				// button to its unlearned look; only MSG4 does that.
				if (Configs.keyState != null && Configs.keyState.size() > 0) {
					for (int i = 0; i < Configs.keyState.size(); i++) {
						if (Configs.keyState.get(i) == 36) {
							btnRemoteID1.setBackgroundResource(R.drawable.on_off_grn);
							Drawable btn_on_off = mMain.getResources().getDrawable(R.drawable.btn_on_off);
							btnRemoteID1.setImageDrawable(btn_on_off);
						}
						if (Configs.keyState.get(i) == 37) {
							btnRemoteID2.setBackgroundResource(R.drawable.dvd_05_grn);
							Drawable btn_dvd_05 = mMain.getResources().getDrawable(R.drawable.btn_dvd_05);
							btnRemoteID2.setImageDrawable(btn_dvd_05);
						}
						if (Configs.keyState.get(i) == 38) {
							Configs.keyState.get(i);
						}

						if (Configs.keyState.get(i) == 40) {
							Configs.keyState.get(i);
						}
						if (Configs.keyState.get(i) == 42) {
							btnRemoteID5.setBackgroundResource(R.drawable.topbox2_07_grn);
							Drawable btn_topbox2_07 = mMain.getResources().getDrawable(R.drawable.btn_topbox2_07);
							btnRemoteID5.setImageDrawable(btn_topbox2_07);
						}
						if (Configs.keyState.get(i) == 43) {
							btnRemoteID8.setBackgroundResource(R.drawable.topbox2_23_grn);
							Drawable btn_topbox2_23 = mMain.getResources().getDrawable(R.drawable.btn_topbox2_23);
							btnRemoteID8.setImageDrawable(btn_topbox2_23);
						}
						if (Configs.keyState.get(i) == 44) {
							btnRemoteID9.setBackgroundResource(R.drawable.topbox2_25_grn);
							Drawable btn_topbox2_25 = mMain.getResources().getDrawable(R.drawable.btn_topbox2_25);
							btnRemoteID9.setImageDrawable(btn_topbox2_25);
						}
						if (Configs.keyState.get(i) == 45) {
							btnRemoteID10.setBackgroundResource(R.drawable.topbox2_28_grn);
							Drawable btn_topbox2_28 = mMain.getResources().getDrawable(R.drawable.btn_topbox2_28);
							btnRemoteID10.setImageDrawable(btn_topbox2_28);
						}
						if (Configs.keyState.get(i) == 46) {
							btnRemoteID11.setBackgroundResource(R.drawable.topbox2_30_grn);
							Drawable btn_topbox2_30 = mMain.getResources().getDrawable(R.drawable.btn_topbox2_30);
							btnRemoteID11.setImageDrawable(btn_topbox2_30);
						}
						if (Configs.keyState.get(i) == 47) {
							btnRemoteID12.setBackgroundResource(R.drawable.tv_03_02_grn);
							Drawable btn_tv_03_02 = mMain.getResources().getDrawable(R.drawable.btn_tv_03_02);
							btnRemoteID12.setImageDrawable(btn_tv_03_02);
						}
						if (Configs.keyState.get(i) == 48) {
							btnRemoteID13.setBackgroundResource(R.drawable.tv_05_grn);
							Drawable btn_tv_05 = mMain.getResources().getDrawable(R.drawable.btn_tv_05);
							btnRemoteID13.setImageDrawable(btn_tv_05);
						}
						if (Configs.keyState.get(i) == 49) {
							btnRemoteID14.setBackgroundResource(R.drawable.tv_07_grn);
							Drawable btn_tv_07 = mMain.getResources().getDrawable(R.drawable.btn_tv_07);
							btnRemoteID14.setImageDrawable(btn_tv_07);
						}
						if (Configs.keyState.get(i) == 50) {
							btnRemoteID15.setBackgroundResource(R.drawable.tv_12_grn);
							Drawable btn_tv_12 = mMain.getResources().getDrawable(R.drawable.btn_tv_12);
							btnRemoteID15.setImageDrawable(btn_tv_12);
						}
						if (Configs.keyState.get(i) == 51) {
							btnRemoteID16.setBackgroundResource(R.drawable.tv_17_grn);
							Drawable btn_tv_17 = mMain.getResources().getDrawable(R.drawable.btn_tv_17);
							btnRemoteID16.setImageDrawable(btn_tv_17);
						}
						if (Configs.keyState.get(i) == 52) {
							btnRemoteID17.setBackgroundResource(R.drawable.tv_18_grn);
							Drawable btn_tv_18 = mMain.getResources().getDrawable(R.drawable.btn_tv_18);
							btnRemoteID17.setImageDrawable(btn_tv_18);
						}
						if (Configs.keyState.get(i) == 53) {
							btnRemoteID18.setBackgroundResource(R.drawable.tv_18_08_grn);
							Drawable btn_tv_18_08 = mMain.getResources().getDrawable(R.drawable.btn_tv_18_08);
							btnRemoteID18.setImageDrawable(btn_tv_18_08);
						}
						if (Configs.keyState.get(i) == 54) {
							btnRemoteID19.setBackgroundResource(R.drawable.tv_23_grn);
							Drawable btn_tv_23 = mMain.getResources().getDrawable(R.drawable.btn_tv_23);
							btnRemoteID19.setImageDrawable(btn_tv_23);
						}
						if (Configs.keyState.get(i) == 55) {
							btnRemoteID20.setBackgroundResource(R.drawable.tv_24_grn);
							Drawable btn_tv_24 = mMain.getResources().getDrawable(R.drawable.btn_tv_24);
							btnRemoteID20.setImageDrawable(btn_tv_24);
						}
						if (Configs.keyState.get(i) == 56) {
							btnRemoteID21.setBackgroundResource(R.drawable.tv_24_11_grn);
							Drawable btn_tv_24_11 = mMain.getResources().getDrawable(R.drawable.btn_tv_24_11);
							btnRemoteID21.setImageDrawable(btn_tv_24_11);
						}
						if (Configs.keyState.get(i) == 57) {
							btnRemoteID22.setBackgroundResource(R.drawable.tv_29_grn);
							Drawable btn_tv_29 = mMain.getResources().getDrawable(R.drawable.btn_tv_29);
							btnRemoteID22.setImageDrawable(btn_tv_29);
						}
						if (Configs.keyState.get(i) == 58) {
							btnRemoteID23.setBackgroundResource(R.drawable.dvd_53_grn);
							Drawable btn_dvd_53 = mMain.getResources().getDrawable(R.drawable.btn_dvd_53);
							btnRemoteID23.setImageDrawable(btn_dvd_53);
						}
						if (Configs.keyState.get(i) == 59) {
							btnRemoteID24.setBackgroundResource(R.drawable.dvd_55_grn);
							Drawable btn_dvd_55 = mMain.getResources().getDrawable(R.drawable.btn_dvd_55);
							btnRemoteID24.setImageDrawable(btn_dvd_55);
						}
						if (Configs.keyState.get(i) == 60) {
							btnRemoteID25.setBackgroundResource(R.drawable.dvd_57_grn);
							Drawable btn_dvd_57 = mMain.getResources().getDrawable(R.drawable.btn_dvd_57);
							btnRemoteID25.setImageDrawable(btn_dvd_57);
						}
						if (Configs.keyState.get(i) == 61) {
							btnRemoteID26.setBackgroundResource(R.drawable.dvd_59_grn);
							Drawable btn_dvd_59 = mMain.getResources().getDrawable(R.drawable.btn_dvd_59);
							btnRemoteID26.setImageDrawable(btn_dvd_59);
						}
					}
				}
				}
				break;
			// Handles the reply to clear-all: state 0 resets the list and the buttons, -2 and -1
			// only show their prompts, and any other value does nothing.
			case MSG4: // 清除学习
				switch (state) {
				case 0:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.clearn_ok));

					synchronized (KEY_LOCK) {
						if (Configs.keyState != null && Configs.keyState.size() > 0)
							Configs.keyState.clear();
						else
							Configs.keyState = new ArrayList<Integer>();
					}

					// Resets exactly the buttons MSG3 can turn green, using their _no backgrounds
					// and images.
					btnRemoteID1.setBackgroundResource(R.drawable.on_off_no);
					Drawable btn_on_off_no = mMain.getResources().getDrawable(R.drawable.btn_on_off_no);
					btnRemoteID1.setImageDrawable(btn_on_off_no);

					btnRemoteID2.setBackgroundResource(R.drawable.dvd_05_no);
					Drawable btn_dvd_05_no = mMain.getResources().getDrawable(R.drawable.btn_dvd_05_no);
					btnRemoteID2.setImageDrawable(btn_dvd_05_no);
					btnRemoteID5.setBackgroundResource(R.drawable.topbox2_07_no);
					Drawable btn_topbox2_07_no = mMain.getResources().getDrawable(R.drawable.btn_topbox2_07_no);
					btnRemoteID5.setImageDrawable(btn_topbox2_07_no);
					btnRemoteID8.setBackgroundResource(R.drawable.topbox2_23_no);
					Drawable btn_topbox2_23_no = mMain.getResources().getDrawable(R.drawable.btn_topbox2_23_no);
					btnRemoteID8.setImageDrawable(btn_topbox2_23_no);
					btnRemoteID9.setBackgroundResource(R.drawable.topbox2_25_no);
					Drawable btn_topbox2_25_no = mMain.getResources().getDrawable(R.drawable.btn_topbox2_25_no);
					btnRemoteID9.setImageDrawable(btn_topbox2_25_no);
					btnRemoteID10.setBackgroundResource(R.drawable.topbox2_28_no);
					Drawable btn_topbox2_28_no = mMain.getResources().getDrawable(R.drawable.btn_topbox2_28_no);
					btnRemoteID10.setImageDrawable(btn_topbox2_28_no);
					btnRemoteID11.setBackgroundResource(R.drawable.topbox2_30_no);
					Drawable btn_topbox2_30_no = mMain.getResources().getDrawable(R.drawable.btn_topbox2_30_no);
					btnRemoteID11.setImageDrawable(btn_topbox2_30_no);
					btnRemoteID12.setBackgroundResource(R.drawable.tv_03_02_no);
					Drawable btn_tv_03_02_no = mMain.getResources().getDrawable(R.drawable.btn_tv_03_02_no);
					btnRemoteID12.setImageDrawable(btn_tv_03_02_no);
					btnRemoteID13.setBackgroundResource(R.drawable.tv_05_no);
					Drawable btn_tv_05_no = mMain.getResources().getDrawable(R.drawable.btn_tv_05_no);
					btnRemoteID13.setImageDrawable(btn_tv_05_no);
					btnRemoteID14.setBackgroundResource(R.drawable.tv_07_no);
					Drawable btn_tv_07_no = mMain.getResources().getDrawable(R.drawable.btn_tv_07_no);
					btnRemoteID14.setImageDrawable(btn_tv_07_no);
					btnRemoteID15.setBackgroundResource(R.drawable.tv_12_no);
					Drawable btn_tv_12_no = mMain.getResources().getDrawable(R.drawable.btn_tv_12_no);
					btnRemoteID15.setImageDrawable(btn_tv_12_no);
					btnRemoteID16.setBackgroundResource(R.drawable.tv_17_no);
					Drawable btn_tv_17_no = mMain.getResources().getDrawable(R.drawable.btn_tv_17_no);
					btnRemoteID16.setImageDrawable(btn_tv_17_no);
					btnRemoteID17.setBackgroundResource(R.drawable.tv_18_no);
					Drawable btn_tv_18_no = mMain.getResources().getDrawable(R.drawable.btn_tv_18_no);
					btnRemoteID17.setImageDrawable(btn_tv_18_no);
					btnRemoteID18.setBackgroundResource(R.drawable.tv_18_08_no);
					Drawable btn_tv_18_08_no = mMain.getResources().getDrawable(R.drawable.btn_tv_18_08_no);
					btnRemoteID18.setImageDrawable(btn_tv_18_08_no);
					btnRemoteID19.setBackgroundResource(R.drawable.tv_23_no);
					Drawable btn_tv_23_no = mMain.getResources().getDrawable(R.drawable.btn_tv_23_no);
					btnRemoteID19.setImageDrawable(btn_tv_23_no);
					btnRemoteID20.setBackgroundResource(R.drawable.tv_24_no);
					Drawable btn_tv_24_no = mMain.getResources().getDrawable(R.drawable.btn_tv_24_no);
					btnRemoteID20.setImageDrawable(btn_tv_24_no);
					btnRemoteID21.setBackgroundResource(R.drawable.tv_24_11_no);
					Drawable btn_tv_24_11_no = mMain.getResources().getDrawable(R.drawable.btn_tv_24_11_no);
					btnRemoteID21.setImageDrawable(btn_tv_24_11_no);
					btnRemoteID22.setBackgroundResource(R.drawable.tv_29_no);
					Drawable btn_tv_29_no = mMain.getResources().getDrawable(R.drawable.btn_tv_29_no);
					btnRemoteID22.setImageDrawable(btn_tv_29_no);
					btnRemoteID23.setBackgroundResource(R.drawable.dvd_53_no);
					Drawable btn_dvd_53_no = mMain.getResources().getDrawable(R.drawable.btn_dvd_53_no);
					btnRemoteID23.setImageDrawable(btn_dvd_53_no);
					btnRemoteID24.setBackgroundResource(R.drawable.dvd_55_no);
					Drawable btn_dvd_55_no = mMain.getResources().getDrawable(R.drawable.btn_dvd_55_no);
					btnRemoteID24.setImageDrawable(btn_dvd_55_no);
					btnRemoteID25.setBackgroundResource(R.drawable.dvd_57_no);
					Drawable btn_dvd_57_no = mMain.getResources().getDrawable(R.drawable.btn_dvd_57_no);
					btnRemoteID25.setImageDrawable(btn_dvd_57_no);
					btnRemoteID26.setBackgroundResource(R.drawable.dvd_59_no);
					Drawable btn_dvd_59_no = mMain.getResources().getDrawable(R.drawable.btn_dvd_59_no);
					btnRemoteID26.setImageDrawable(btn_dvd_59_no);
					// Re-running init also requests the learned keys again, so the screen redraws
					// from the gateway's list instead of assuming it is empty.
					init();
					break;
				case -2:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.dev_wrong));
					break;
				case -1:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.mi_ma_cuo_wu));
					break;
				}
				break;
			}
		}
	}

	/**
	 * 接收红外学习返回数据
	 * 
	 * @param recData 接收数据
	 * 
	 */
	public static void onRecord(ReceiveData recData) {
		// Drops the reply when no screen is registered, for example after release.
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}

	/**
	 * Parses a gateway packet: the int at offset 8 is the pack type, at 12 the command and at 16 a
	 * status or count, with key codes as four-byte ints from offset 20. It runs on the caller's
	 * thread, so it only writes fields and posts message codes for MyHandler.
	 */
	public void _onRecord(ReceiveData recData) {
		System.out.println("---------------ConditionControl-onRecord--------------------");
		byte[] buff = recData.getData();
		// Every branch reads at least the int at offset 16, so packets shorter than 20 bytes are
		// ignored.
		if (buff == null || buff.length < 20) {
			return;
		}
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);
		// Packets of any other type or command fall through without effect.
		if (type == PackType.TP_ZNBOX.getValue()) {
			if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) {
				state = ByteConvert.getInt(buff, 16);
				// States 2 and 3 are learn results handled by MSG2, state 8 is handled by MSG5,
				// and any other state is stored without posting anything.
				if (state == 2 || state == 3) {
					mHander.obtainMessage(MSG2).sendToTarget();
				} else if (state == 8) {
					mHander.obtainMessage(MSG5).sendToTarget();
				}
			} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
				int length = ByteConvert.getInt(buff, 16);
				// Caps the count at what the buffer holds. Example: a 32-byte packet holds (32 -
				// 20) / 4 = 3 codes, so a header count of 5 reads only offsets 20, 24 and 28.
				int available = (buff.length - 20) / 4;
				if (length > available) {
					length = available;
				}
				synchronized (KEY_LOCK) {
				// A count of zero or below clears the list instead of reading codes.
				if (length > 0) {
					// Appending to a non-empty list skips codes already present; filling an empty
					// or new list adds every code as received, duplicates included.
					if (Configs.keyState != null && Configs.keyState.size() > 0) {
						for (int i = 0; i < length; i++) {
							if (!Configs.keyState.contains(ByteConvert.getInt(buff, 20 + i * 4))) {
								Configs.keyState.add(ByteConvert.getInt(buff, 20 + i * 4));
								System.out.println("收到：" + ByteConvert.getInt(buff, 20 + i * 4));
							}
						}
					} else {
						Configs.keyState = new ArrayList<Integer>();
						for (int i = 0; i < length; i++) {
							Configs.keyState.add(ByteConvert.getInt(buff, 20 + i * 4));
							System.out.println("收到：" + ByteConvert.getInt(buff, 20 + i * 4));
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
				// Posted for every list reply, even an empty one, so the handler redraws after
				// each.
				mHander.obtainMessage(MSG3).sendToTarget();
			} else if (cmd == Gateway.CMD_ZNBOX_CLR_IR_DATA_REP.getValue()) {
				// The clear reply's status overwrites the same state field that learn results use;
				// MSG4 reads it.
				state = ByteConvert.getInt(buff, 16);
				mHander.obtainMessage(MSG4).sendToTarget();
			}
		}
	}

	@Override
	public String getTitle() {
		// The title is the TV-control string followed by the gateway name in parentheses.
		return mMain.getResources().getString(R.string.hong_wai_kong_zhi_tv) + "(" + Configs.gName + ")";
	}

	/**
	 * Stores the key so the countdown's cancel button can repeat it, then sends the learn request
	 * with mode 2.
	 */
	private void setInfra(int remoteID, String irName, int irID, int irType) {
		this.remoteID = remoteID;
		this.irName = irName;
		this.irID = irID;
		this.irType = irType;
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
				udpProtocol.setInfrared(Configs.gPassword, 2, irID, irName, remoteID, Configs.devID, irType));
	}

	/**
	 * Builds a countdown dialog for one learn attempt that the back key cannot close; it closes
	 * through MSG2, MSG5, a long press on its button, or the countdown thread after 60 ticks. Each
	 * call replaces dialog and txtTime, which the handler and any older countdown thread check
	 * against.
	 */
	private void showDialog() {
		tag = true;
		dialog = new Dialog(mMain, R.style.MyDialog);
		dialog.setCancelable(false);
		View view = View.inflate(mMain, R.layout.countdown, null);
		txtTime = (TextView) view.findViewById(R.id.txtTime);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		// Reset before the thread starts, so the first tick shows 59 and a full run ends at 0.
		time = 60;
		txtTime.setText(String.valueOf(time));
		// Ticks once a second for at most 60 ticks, then cancels its own dialog whether it stopped
		// early or timed out; a tick already asleep still lowers time once more unless a newer
		// dialog has replaced its own.
		final Dialog current = dialog;
		new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 60; i++) {
						if (!tag || dialog != current)
							break;
						sleep(1000);
						if (dialog != current)
							break;
						time--;
						mHander.obtainMessage(MSG).sendToTarget();
					}
					current.cancel();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		// A short press does not close the dialog; it sends the stored key again with mode 8 after
		// 100 ms on a worker thread, and the dialog closes when a reply with state 8 posts MSG5.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {
						try {
							sleep(100);
							UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
									udpProtocol.setInfrared(Configs.gPassword, 8, irID, irName, remoteID, Configs.devID,
											irType));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();

			}
		});
		// A long press closes the dialog locally without sending anything to the gateway;
		// returning true consumes the press so the short-press listener does not also fire.
		btnCancel.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (dialog != null) {
					tag = false;
					dialog.cancel();
				}
				return true;
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

}
