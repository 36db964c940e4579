/*
 * Drives an infrared air-conditioner remote screen: two buttons pick a cooling or heating mode,
 * two step a temperature between 16 and 30, and the rest send fixed IR codes. A command goes out
 * as a UDP packet, through a DDNS relay on port 9888 when Configs.controlMode is 2 or straight to
 * the gateway when it is 3. It is sent only when its IR id is in the shared Configs.keyState list
 * of learned codes. The static onRecord feeds gateway replies into that list and turns them into
 * Handler messages: MSG2 reports a command's success or failure, and MSG3 highlights buttons whose
 * codes are learned. The mode and the last confirmed temperature are kept in the "cfg"
 * preferences.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * One screen instance at a time receives network replies through the static mInstance, which the
 * constructor sets and release clears.
 */
public class InfraredAIRControl implements IFunction, View.OnClickListener {

	private View CurLayout;
	private Main mMain;

	/**
	 * Latest constructed screen; onRecord drops replies while this is null.
	 */
	private static InfraredAIRControl mInstance;

	/**
	 * Guards Configs.keyState between the network thread and the UI thread.
	 */
	private static final Object KEY_STATE_LOCK = new Object();

	private ImageButton btnRemoteID1;
	private ImageButton btnRemoteID2;
	private ImageButton btnRemoteID3;
	private ImageButton btnRemoteID4;
	private ImageButton btnRemoteID5;
	private ImageButton btnRemoteID6;
	private ImageButton btnRemoteID7;
	private ImageButton btnRemoteID8;
	private ImageButton btnRemoteID9;
	
	private TextView txt_air;

	private UDPProtocol udpProtocol = new UDPProtocol();

	/**
	 * Last state value read from a CMD_ZNBOX_IR_REP reply.
	 */
	private int state = 0;
	/**
	 * Time of the latest temperature click; the send thread waits until 500 ms have passed since
	 * this value.
	 */
	private Long sendTime = 0l;
	/**
	 * True while a temperature send thread is waiting, so repeated clicks reuse that thread
	 * instead of starting new ones.
	 */
	private boolean is = false;
	/**
	 * Passed as remoteID on every send; nothing in this class changes it from 1.
	 */
	private int telecontrollerNO = 1;
	/**
	 * Passed as the operate argument of every send; nothing in this class changes it from 0.
	 */
	private int operate = 0;
	public static final int MSG_ALTER = 10;
	private static final int MSG2 = 20;
	private static final int MSG3 = 30;
	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that constructs this screen.
	 */
	private Handler mHander = new MyHandler();
	private SharedPreferences sp;
	/**
	 * Displayed temperature, defaulting to 25 and rewritten to preferences only after a successful
	 * reply.
	 */
	private int air;
	/**
	 * 1 selects cooling and 2 heating; it picks the IR code formula in the temperature send
	 * thread.
	 */
	private int model;

	/**
	 * When keyState is null the learned codes are queried from the gateway, and the reply later
	 * posts MSG3; when it already exists, MSG3 is posted at once to repaint from the cached list.
	 */
	public InfraredAIRControl(Main main) {
		mInstance = this;
		this.mMain = main;
		this.CurLayout = mMain.inflate(R.layout.infrared_air_control);
		this.sp = main.getSharedPreferences("cfg", Context.MODE_PRIVATE);
		this.air = sp.getInt("air", 25);
		this.model = sp.getInt("model", 1);
		init();

		if (Configs.controlMode == 2) {
			if (Configs.keyState == null) {
				mMain.showPrompt(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						
					}
				});
				// 查询红外当前状态
				UHomeServiceImpl.sendUDPData(
						Configs.ddnsIp,
						9888,
						udpProtocol.getir(Configs.targetIP,
								Configs.targetPort, Configs.devID,
								Configs.gPassword));
				// The waiting prompt is hidden 3 seconds later whether or not a reply has arrived.
				hidePrompt();
			} else {
				mHander.obtainMessage(MSG3).sendToTarget();
			}
		} else if (Configs.controlMode == 3) {
			if (Configs.keyState == null) {
				mMain.showPrompt(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						
					}
				});
				// 查询红外当前状态
				UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
						udpProtocol.getir(Configs.devID, Configs.gPassword));
				hidePrompt();
			} else {
				mHander.obtainMessage(MSG3).sendToTarget();
			}
		}
		System.out.println("Configs.controlMode-->"+Configs.controlMode);
	}

	/**
	 * Must run before the constructor posts MSG3, because the handler paints these buttons.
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
		txt_air = (TextView) CurLayout.findViewById(R.id.txt_air);
		txt_air.setText(String.valueOf(air));
		// Any stored model other than 1 or 2 leaves both mode buttons with their layout images.
		if (model == 1) {
			btnRemoteID1.setBackgroundResource(R.drawable.air_03);
			Drawable btn_air_03 = mMain.getResources().getDrawable(
					R.drawable.btn_air_03);
			Drawable btn_air_05_no = mMain.getResources().getDrawable(
					R.drawable.btn_air_05_no);
			btnRemoteID1.setImageDrawable(btn_air_03);
			btnRemoteID2.setImageDrawable(btn_air_05_no);
		} else if (model == 2) {
			btnRemoteID2.setBackgroundResource(R.drawable.air_05);
			Drawable btn_air_03_no = mMain.getResources().getDrawable(
					R.drawable.btn_air_03_no);
			Drawable btn_air_05 = mMain.getResources().getDrawable(
					R.drawable.btn_air_05);
			btnRemoteID1.setImageDrawable(btn_air_03_no);
			btnRemoteID2.setImageDrawable(btn_air_05);
		}
		btnRemoteID1.setOnClickListener(this);
		btnRemoteID2.setOnClickListener(this);
		btnRemoteID3.setOnClickListener(this);
		btnRemoteID4.setOnClickListener(this);
		btnRemoteID5.setOnClickListener(this);
		btnRemoteID6.setOnClickListener(this);
		btnRemoteID7.setOnClickListener(this);
		btnRemoteID8.setOnClickListener(this);
		btnRemoteID9.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two mode cases write through this editor; the other buttons leave preferences
		// untouched.
		SharedPreferences.Editor editor = sp.edit();
		switch (v.getId()) {
		case R.id.btnRemoteID1:
			model = 1;
			btnRemoteID1.setBackgroundResource(R.drawable.air_03);
			btnRemoteID2.setBackgroundResource(R.drawable.air_05_no);
			Drawable btn_air_03 = mMain.getResources().getDrawable(
					R.drawable.btn_air_03);
			Drawable btn_air_05_no = mMain.getResources().getDrawable(
					R.drawable.btn_air_05_no);
			btnRemoteID1.setImageDrawable(btn_air_03);
			btnRemoteID2.setImageDrawable(btn_air_05_no);
			editor.putInt("model", model);
			editor.commit();
			break;
		case R.id.btnRemoteID2:
			model = 2;
			btnRemoteID1.setBackgroundResource(R.drawable.air_03_no);
			btnRemoteID2.setBackgroundResource(R.drawable.air_05);
			Drawable btn_air_03_no = mMain.getResources().getDrawable(
					R.drawable.btn_air_03_no);
			Drawable btn_air_05 = mMain.getResources().getDrawable(
					R.drawable.btn_air_05);
			btnRemoteID1.setImageDrawable(btn_air_03_no);
			btnRemoteID2.setImageDrawable(btn_air_05);
			editor.putInt("model", model);
			editor.commit();
			break;
		case R.id.btnRemoteID3:
			// The shown text, not the field, is the source of truth; at 16 a further press shows a
			// toast and leaves the value unchanged.
			air = Integer.valueOf(txt_air.getText().toString());
			if (air - 1 < 16) {
				Toast.makeText(mMain,
						mMain.getResources().getString(R.string.not_less_than_sixteen),
						Toast.LENGTH_LONG).show();
			} else {
				txt_air.setText(String.valueOf(air - 1));
			}
			// Updated even when the limit toast was shown, so the current temperature is still
			// sent after the pause.
			sendTime = System.currentTimeMillis();
			if (!is) {
				is = true;
				// Debounced send: the thread wakes every 500 ms and sends once no click has come
				// for over 500 ms, so five quick presses from 25 send a single command for 20.
				new Thread() {
					@Override
					public void run() {
						while (!Thread.currentThread().isInterrupted()) {
							try {
								Thread.sleep(500);
								if (System.currentTimeMillis() - sendTime > 500) {
									int air = 0;
									String airName = null;
									// Cooling maps the temperature to code t - 14, so 16 gives 2
									// and 30 gives 16; heating maps it to t + 1, so 16 gives 17
									// and 30 gives 31.
									if (model == 1) {
										air = Integer.valueOf(txt_air.getText()
												.toString()) - 15 + 1;
										airName = mMain.getResources().getString(R.string.cold) + txt_air.getText().toString() + "\u2103";
									} else if (model == 2) {
										air = Integer.valueOf(txt_air.getText()
												.toString()) + 1;
										airName = mMain.getResources().getString(R.string.hot) + txt_air.getText().toString() + "\u2103";
									}
									// The text is read again here, so the send uses whatever value
									// the last click left on screen.
									control(operate, air, airName,
											0, telecontrollerNO);
									is = false;
									// Setting the interrupt flag ends the while loop on its next
									// check, so each thread sends at most once per burst of
									// clicks.
									Thread.currentThread().interrupt();
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							System.out.println("--- : "
									+ Thread.currentThread().getId());
						}
					};
				}.start();
			}
			break;
		case R.id.btnRemoteID4:
			// Code 1 is also the one that MSG3 highlights on this button.
			control(operate, 1, Main.instance.getResources().getString(
					R.string.close), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID5:
			air = Integer.valueOf(txt_air.getText().toString());
			// Mirror of the decrease case with an upper limit of 30, sharing the same debounce
			// fields.
			if (air + 1 > 30) {
				Toast.makeText(mMain,
						mMain.getResources().getString(R.string.not_over_than_thirty),
						Toast.LENGTH_LONG).show();
			} else {
				txt_air.setText(String.valueOf(air + 1));
			}
			sendTime = System.currentTimeMillis();
			if (!is) {
				is = true;
				new Thread() {
					@Override
					public void run() {
						while (!Thread.currentThread().isInterrupted()) {
							try {
								Thread.sleep(500);
								if (System.currentTimeMillis() - sendTime > 500) {
									int air = 0;
									String airName = null;
									if (model == 1) {
										air = Integer.valueOf(txt_air.getText()
												.toString()) - 15 + 1;
										airName = mMain.getResources().getString(R.string.cold) + txt_air.getText().toString() + "\u2103";
									} else if (model == 2) {
										air = Integer.valueOf(txt_air.getText()
												.toString()) + 1;
										airName = mMain.getResources().getString(R.string.hot) + txt_air.getText().toString() + "\u2103";
									}
									control(operate, air, airName,
											0, telecontrollerNO);
									is = false;
									Thread.currentThread().interrupt();
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							System.out.println("--- : "
									+ Thread.currentThread().getId());
						}
					};
				}.start();
			}
			break;
		case R.id.btnRemoteID6:
			// Codes 32 to 35 for the four fixed buttons match the ids that MSG3 uses to highlight
			// them.
			control(operate, 32, mMain.getResources().getString(
					R.string.sao_feng), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID7:
			control(operate, 33, mMain.getResources().getString(
					R.string.feng_su), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID8:
			control(operate, 34, mMain.getResources().getString(R.string.a), 0,
					telecontrollerNO);
			break;
		case R.id.btnRemoteID9:
			control(operate, 35, mMain.getResources().getString(R.string.b), 0,
					telecontrollerNO);
			break;
		default:
			break;
		}
	}

	@Override
	public View getView() {
		return this.CurLayout;
	}

	@Override
	public int getParentType() {
		return 110;
	}

	@Override
	public int getFunctionType() {
		return 928;
	}

	@Override
	public void release() {
		// Compared with this so that releasing an older screen does not unregister a newer one.
		if (mInstance == this) {
			mInstance = null;
		}
	}

	@Override
	public void callBack(Bundle bd) {

	}

	@Override
	public boolean hasCallback() {
		return false;
	}

	@Override
	public String getTitle() {
		return Main.instance.getResources().getString(R.string.hong_wai_kong_zhi)+"("+Configs.gName+")";
	}

	/**
	 * Entry point for received UDP data; replies that arrive while no screen is open are dropped.
	 */
	public static void onRecord(ReceiveData recData) {
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}

	/**
	 * Reads type at offset 8, command at 12 and a value at 16 from the packet body as 4-byte ints.
	 * An IR_REP reply carries a send result, and a GET_IR_OK_REP reply carries a count at 16
	 * followed by that many learned ids from offset 20.
	 */
	public void _onRecord(ReceiveData recData) {
		System.out.println("---------------ConditionControl-onRecord--------------------");
		byte[] buff = recData.getData();
		if (Configs.controlMode == 2) {
			// 跳过 20 字节的 DDNS 包头
			if (buff == null || buff.length < 40) {
				return;
			}
			// The 40-byte minimum leaves at least the 20 header bytes the body fields need after
			// the DDNS prefix is removed.
			byte[] buffDDNS = new byte[buff.length - 20];
			System.arraycopy(buff, 20, buffDDNS, 0,
					buffDDNS.length);
			int type = ByteConvert.getInt(buffDDNS, 8);
			int cmd = ByteConvert.getInt(buffDDNS, 12);
			if (type == PackType.TP_ZNBOX.getValue()) {
				if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) {
					this.state = ByteConvert.getInt(buffDDNS, 16);
					// Only states 0 and 1 produce user feedback, and any other value is ignored.
					// state is also carried in the message, so the handler shows the result of this
					// reply.
					if (state == 0 || state == 1) {
						mHander.obtainMessage(MSG2, state, 0).sendToTarget();
					}
				} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
					// Holding the lock while the list is replaced or filled keeps control and MSG3
					// from walking it mid-update.
					synchronized (KEY_STATE_LOCK) {
					int count = getIrCount(buffDDNS);
					if (count > 0) {
						// Merge step: ids already present are skipped, so repeated queries do not
						// grow the list with duplicates.
						if (Configs.keyState != null
								&& Configs.keyState.size() > 0) {
							for (int i = 0; i < count; i++) {
								if (!Configs.keyState.contains(ByteConvert
										.getInt(buffDDNS, i * 4 + 20))) {
									Configs.keyState.add(ByteConvert.getInt(
											buffDDNS, i * 4 + 20));
									System.out.println("收到："
											+ ByteConvert.getInt(buffDDNS, i * 4
													+ 20));
								}
							}
						} else {
							Configs.keyState = new ArrayList<Integer>();
							for (int i = 0; i < count; i++) {
								Configs.keyState.add(ByteConvert.getInt(
										buffDDNS, i * 4 + 20));
								System.out.println("收到："
										+ ByteConvert.getInt(buffDDNS, i * 4 + 20));
							}
						}
					} else {
						// A count of zero or less leaves an empty but non-null list, which the
						// constructor treats as already queried.
						if (Configs.keyState != null
								&& Configs.keyState.size() > 0) {
							Configs.keyState.clear();
						} else {
							Configs.keyState = new ArrayList<Integer>();
						}
					}
					}
					// Posted after the lock is released so the UI thread repaints from the
					// finished list.
					mHander.obtainMessage(MSG3).sendToTarget();
				}
			}
		} else if (Configs.controlMode == 3) {
			// Mode 3 packets arrive without the DDNS prefix, so 20 bytes is enough for the fields
			// at offsets 8 to 16.
			if (buff == null || buff.length < 20) {
				return;
			}
			int type = ByteConvert.getInt(buff, 8);
			int cmd = ByteConvert.getInt(buff, 12);
			if (type == PackType.TP_ZNBOX.getValue()) {
				if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) {
					this.state = ByteConvert.getInt(buff, 16);
					if (state == 0 || state == 1) {
						mHander.obtainMessage(MSG2, state, 0).sendToTarget();
					}
				} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
					synchronized (KEY_STATE_LOCK) {
					int count = getIrCount(buff);
					if (count > 0) {
						if (Configs.keyState != null
								&& Configs.keyState.size() > 0) {
							for (int i = 0; i < count; i++) {
								if (!Configs.keyState.contains(ByteConvert
										.getInt(buff, i * 4 + 20))) {
									Configs.keyState.add(ByteConvert.getInt(
											buff, i * 4 + 20));
									System.out.println("收到："
											+ ByteConvert.getInt(buff, i * 4 + 20));
								}
							}
						} else {
							Configs.keyState = new ArrayList<Integer>();
							for (int i = 0; i < count; i++) {
								Configs.keyState.add(ByteConvert.getInt(buff, i
										* 4 + 20));
								System.out.println("收到："
										+ ByteConvert.getInt(buff, i * 4 + 20));
							}
						}
					} else {
						if (Configs.keyState != null
								&& Configs.keyState.size() > 0) {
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
	 * Clamps the announced count to the whole 4-byte ids present after offset 20; for a 32-byte
	 * body max is (32 - 20) / 4 = 3, so a count of 5 reads 3 ids. A negative count is returned as
	 * is and handled as empty.
	 */
	private static int getIrCount(byte[] data) {
		int count = ByteConvert.getInt(data, 16);
		int max = (data.length - 20) / 4;
		return count < max ? count : max;
	}

	/**
	 * Sends irID only when it appears in the learned list; otherwise the R.string.hai_mei_xue_xi
	 * prompt is shown, also when the list is null.
	 */
	private void control(int operate, int irID, String irName, int irType,
			int remoteID) {
		boolean isTrue = false;
		// Holding the lock during the loop keeps a network reply from changing keyState while it
		// is iterated.
		synchronized (KEY_STATE_LOCK) {
		if (Configs.controlMode == 2) {
			if (Configs.keyState != null) {
				// The loop does not stop at a match, so each occurrence of irID in the list
				// triggers its own send.
				for (int id : Configs.keyState) {
					if (id == irID) {
						isTrue = true;
						mMain.showPrompt();
						UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888,
								udpProtocol.setInfrared(Configs.targetIP,
										Configs.targetPort, Configs.gPassword,
										operate, irID, irName, remoteID,
										Configs.devID, irType));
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
		} else if (Configs.controlMode == 3) {
			if (Configs.keyState != null) {
				for (int id : Configs.keyState) {
					if (id == irID) {
						isTrue = true;
						mMain.showPrompt();
						UHomeServiceImpl.sendUDPData(Configs.gAddress,
								Configs.gPort,
								udpProtocol.setInfrared(Configs.gPassword,
										operate, irID, irName, remoteID,
										Configs.devID, irType));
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
		// Runs for every mode, including modes other than 2 and 3, so any shown prompt closes 3
		// seconds later.
		hidePrompt();
	}
	
	
	/**
	 * 延时隐藏等待框
	 */
	public void hidePrompt() {
		// The delay runs on a plain thread so the caller is not blocked for the 3 seconds.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(3000);
					mMain.hidePrompt();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Handles both message kinds on the screen's Looper, so the view and preference updates happen
	 * on one thread.
	 */
	private class MyHandler extends Handler {

		/**
		 * super is called first so the default handling still runs before the switch on msg.what.
		 */
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG2:
				// The prompt is hidden 500 ms after a result, sooner than the 3-second fallback
				// from hidePrompt.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(500);
							mMain.hidePrompt();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
				// State 0 is success and 1 failure; onRecord posts no other values.
				switch (msg.arg1) {
				case 0:
					// The temperature is saved only on success, so a failed send keeps the
					// previously stored value for the next start.
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("air", Integer.valueOf(txt_air.getText().toString()));
					editor.commit();
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(
							R.string.kong_zhi_cheng_gong));
					break;
				case 1:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(
							R.string.kong_zhi_shi_bai));
					break;
				}
				break;
			// Highlights only; a code that leaves the list never un-highlights its button, and
			// temperature codes have no button to highlight.
			case MSG3:
				mMain.hidePrompt();
				synchronized (KEY_STATE_LOCK) {
				// Ids 1 and 32 to 35 are the codes the buttons above send; any other id in the
				// list is skipped.
				if (Configs.keyState != null && Configs.keyState.size() > 0) {
					for (int i = 0; i < Configs.keyState.size(); i++) {
						if (Configs.keyState.get(i) == 1) {
							btnRemoteID4.setBackgroundResource(R.drawable.air_13_grn);
							Drawable btn_air_13 = mMain.getResources().getDrawable(
									R.drawable.btn_air_13);
							btnRemoteID4.setImageDrawable(btn_air_13);
						} else if (Configs.keyState.get(i) == 32) {
							btnRemoteID6.setBackgroundResource(R.drawable.air_14_16_grn);
							Drawable btn_air_14_16 = mMain.getResources().getDrawable(
									R.drawable.btn_air_14_16);
							btnRemoteID6.setImageDrawable(btn_air_14_16);
						} else if (Configs.keyState.get(i) == 33) {
							btnRemoteID7.setBackgroundResource(R.drawable.air_16_grn);
							Drawable btn_air_16 = mMain.getResources().getDrawable(
									R.drawable.btn_air_16);
							btnRemoteID7.setImageDrawable(btn_air_16);
						} else if (Configs.keyState.get(i) == 34) {
							btnRemoteID8.setBackgroundResource(R.drawable.dvd_53_grn);
							Drawable btn_dvd_53 = mMain.getResources().getDrawable(
									R.drawable.btn_dvd_53);
							btnRemoteID8.setImageDrawable(btn_dvd_53);
						} else if (Configs.keyState.get(i) == 35) {
							btnRemoteID9.setBackgroundResource(R.drawable.dvd_55_grn);
							Drawable btn_dvd_55 = mMain.getResources().getDrawable(
									R.drawable.btn_dvd_55);
							btnRemoteID9.setImageDrawable(btn_dvd_55);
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
}
