/*
 * Screen for teaching a set-top-box remote's keys to a gateway over UDP and showing which keys are
 * already learned. Pressing a key button stores that key's number and name, sends a learn request
 * and opens a 60-second countdown dialog. The gateway's replies come in through the static
 * onRecord, which parses the packet and posts a message to MyHandler; the handler closes the
 * dialog, shows a prompt and asks for the learned-key list again. That list lives in the shared
 * Configs.keyState and decides which buttons get the learned icons. The clear-all button sends a
 * clear request, and its reply makes the handler restore the unlearned icons and rerun init().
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

/**
 * Serves as both the view provider for Main and the click listener for all 30 of its buttons.
 * Gateway replies reach only the instance held in mInstance.
 */
public class InfraredTopBoxLearn implements IFunction, View.OnClickListener {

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
	private ImageButton btnRemoteID13;
	private ImageButton btnRemoteID14;
	private ImageButton btnRemoteID15;
	private ImageButton btnRemoteID16;
	private ImageButton btnRemoteID17;
	private ImageButton btnRemoteID18;
	private ImageButton btnRemoteID19;
	private ImageButton btnRemoteID20;
	private ImageButton btnRemoteID21;
	private ImageButton btnRemoteID22;
	private ImageButton btnRemoteID23;
	private ImageButton btnRemoteID24;
	private ImageButton btnRemoteID25;
	private ImageButton btnRemoteID26;
	private ImageButton btnRemoteID27;
	private ImageButton btnRemoteID28;
	private ImageButton btnRemoteID29;
	private Button btnClearnAll;
	/**
	 * Builds every request packet sent from this screen, including those sent from the background
	 * threads started by the dialog.
	 */
	private UDPProtocol udpProtocol = new UDPProtocol();
	/**
	 * Last status code read at byte offset 16 of a learn or clear reply. It is written on the
	 * receive path and read by MyHandler when the posted message runs, so the handler sees
	 * whatever value is current at that moment.
	 */
	private int state = 0;
	/**
	 * Set again by each showDialog call; cleared by the long press, by MSG2 and by MSG5.
	 */
	private boolean tag = false;// 倒计时线程是否继续
	private TextView txtTime;
	private Dialog dialog;
	/**
	 * Reset to 60 by showDialog, decreased once a second by the countdown thread, and displayed by
	 * the MSG case of the handler.
	 */
	private int time = 60;// 对话框显示秒数
	/**
	 * Passed as the remoteID of every learn request and of the clear request, so all keys on this
	 * screen are sent with category 3.
	 */
	private int telecontrollerNO = 3;// 控制类别
	/**
	 * remoteID, irName, irID and irType hold the key pressed last, so the dialog's Cancel button
	 * can repeat the same request with a different second argument.
	 */
	private int remoteID;
	private String irName;
	private int irID;
	private int irType;
	
	 private View         CurLayout; // 当前界面布局 >>
     private Main         mMain;
     private Handler      mHander;
     /**
      * The most recently constructed screen; the static onRecord forwards replies only to it.
      */
     private static InfraredTopBoxLearn mInstance;
	/**
	 * 首次执行
	 */
     public InfraredTopBoxLearn(Main main) {
         mMain = main;
         // new Handler() binds to the Looper of the thread running this constructor, so the UI
         // updates in MyHandler run there no matter which thread delivered the reply.
         mHander = new MyHandler();
         // Set before init() runs, so a reply to the list request that init() sends can already
         // reach this instance.
         mInstance = this;
         // The inflated layout is kept as the view that getView returns to Main.
         CurLayout = mMain.inflate(R.layout.infrared_topbox_learn);
         init();
     }
     
     /**
      * Description: 初始化
      */
     private void init() {
    	 // MyHandler also runs this after a successful clear, so it must stay repeatable. Each run
    	 // looks up the same views again, empties the key list, requests the list again and
    	 // re-registers the listeners.
    	 this.btnRemoteID1 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID1)));
 		this.btnRemoteID2 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID2)));
 		this.btnRemoteID3 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID3)));  
 		this.btnRemoteID4 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID4)));
 		this.btnRemoteID5 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID5)));
 		this.btnRemoteID6 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID6)));  
 		this.btnRemoteID7 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID7)));
 		this.btnRemoteID8 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID8)));
 		this.btnRemoteID9 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID9)));  
 		this.btnRemoteID10 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID10)));
 		this.btnRemoteID11 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID11)));    
 		this.btnRemoteID12 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID12)));
 		this.btnRemoteID13 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID13)));
 		this.btnRemoteID14 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID14)));  
 		this.btnRemoteID15 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID15)));
 		this.btnRemoteID16 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID16)));
 		this.btnRemoteID17 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID17)));  
 		this.btnRemoteID18 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID18)));
 		this.btnRemoteID19 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID19)));
 		this.btnRemoteID20 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID20)));  
 		this.btnRemoteID21 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID21)));
 		this.btnRemoteID22 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID22)));
 		this.btnRemoteID23 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID23)));  
 		this.btnRemoteID24 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID24)));
 		this.btnRemoteID25 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID25)));
 		this.btnRemoteID26 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID26)));  
 		this.btnRemoteID27 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID27)));
 		this.btnRemoteID28 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID28)));
 		this.btnRemoteID29 = ((ImageButton) (CurLayout.findViewById(R.id.btnRemoteID29)));  
 		this.btnClearnAll = ((Button) (CurLayout.findViewById(R.id.btnClearnAll)));
 		// Leaves Configs.keyState non-null and empty: a non-empty list is cleared in place, and a
 		// null or empty one is replaced with a new list. The same idiom appears several times
 		// below.
 		if (Configs.keyState != null && Configs.keyState.size() > 0) {
 			Configs.keyState.clear();
 		} else {
 			Configs.keyState = new ArrayList<Integer>();
 		}
 		// Asks the gateway for the keys already learned. The reply is handled as
 		// CMD_ZNBOX_GET_IR_OK_REP in _onRecord and recolours the buttons through MSG3.
 		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
						udpProtocol.getir(Configs.devID, Configs.gPassword));
 		// All 30 buttons share this object as their listener, and onClick tells them apart by view
 		// id.
 		this.btnRemoteID1.setOnClickListener(this);
 		this.btnRemoteID2.setOnClickListener(this);
 		this.btnRemoteID3.setOnClickListener(this);
 		this.btnRemoteID4.setOnClickListener(this);
 		this.btnRemoteID5.setOnClickListener(this);
 		this.btnRemoteID6.setOnClickListener(this);
 		this.btnRemoteID7.setOnClickListener(this);
 		this.btnRemoteID8.setOnClickListener(this);
 		this.btnRemoteID9.setOnClickListener(this);
 		this.btnRemoteID10.setOnClickListener(this);
 		this.btnRemoteID11.setOnClickListener(this);   
 		this.btnRemoteID12.setOnClickListener(this);
 		this.btnRemoteID13.setOnClickListener(this);
 		this.btnRemoteID14.setOnClickListener(this);
 		this.btnRemoteID15.setOnClickListener(this);
 		this.btnRemoteID16.setOnClickListener(this);
 		this.btnRemoteID17.setOnClickListener(this);  
 		this.btnRemoteID18.setOnClickListener(this);
 		this.btnRemoteID19.setOnClickListener(this);
 		this.btnRemoteID20.setOnClickListener(this);
 		this.btnRemoteID21.setOnClickListener(this);
 		this.btnRemoteID22.setOnClickListener(this);
 		this.btnRemoteID23.setOnClickListener(this);
 		this.btnRemoteID24.setOnClickListener(this);
 		this.btnRemoteID25.setOnClickListener(this);
 		this.btnRemoteID26.setOnClickListener(this);
 		this.btnRemoteID27.setOnClickListener(this);
 		this.btnRemoteID28.setOnClickListener(this);
 		this.btnRemoteID29.setOnClickListener(this);
 		this.btnClearnAll.setOnClickListener(this);
     }
     
	@Override
	public void onClick(View v) {
		// Each key button stores its key number and name through setInfra, which also sends the
		// learn request, and then opens the countdown dialog. The numbers run from 62 to 90 but
		// not in button order: buttons 4, 6 and 7 use 66, 67 and 65, and button 5 uses 68. These
		// numbers must match the ones MSG3 tests, or a learned icon would land on the wrong
		// button.
		switch (v.getId()) {
		case R.id.btnRemoteID1:
			// The category is always telecontrollerNO, and the last argument, irType, is 0 for
			// every key on this screen.
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.close), 62, 0);
			showDialog();
			break;
		case R.id.btnRemoteID2:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.jin_yin), 63, 0);
			showDialog();
			break;
		case R.id.btnRemoteID3:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.up), 64, 0);
			showDialog();
			break;
		case R.id.btnRemoteID4:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.left), 66, 0);
			showDialog();
			break;
		case R.id.btnRemoteID5:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.que_ding), 68, 0);
			showDialog();
			break;
		case R.id.btnRemoteID6:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.right), 67, 0);
			showDialog();
			break;
		case R.id.btnRemoteID7:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.down), 65, 0);
			showDialog();
			break;
		case R.id.btnRemoteID8:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.ch_jian), 69, 0);
			showDialog();
			break;
		case R.id.btnRemoteID9:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.ch_jia), 70, 0);
			showDialog();
			break;
		case R.id.btnRemoteID10:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.vol_jian), 71, 0);
			showDialog();
			break;
		case R.id.btnRemoteID11:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.vol_jia), 72, 0);
			showDialog();
			break;
		case R.id.btnRemoteID12:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.shang_ye), 73, 0);
			showDialog();
			break;
		case R.id.btnRemoteID13:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.xia_ye), 74, 0);
			showDialog();
			break;
		case R.id.btnRemoteID14:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.zhu_ye), 75, 0);
			showDialog();
			break;
		case R.id.btnRemoteID15:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.back), 76, 0);
			showDialog();
			break;
		case R.id.btnRemoteID16:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.one), 77, 0);
			showDialog();
			break;
		case R.id.btnRemoteID17:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.two), 78, 0);
			showDialog();
			break;
		case R.id.btnRemoteID18:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.three), 79, 0);
			showDialog();
			break;
		case R.id.btnRemoteID19:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.four), 80, 0);
			showDialog();
			break;
		case R.id.btnRemoteID20:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.five), 81, 0);
			showDialog();
			break;
		case R.id.btnClearnAll:
			// Clear-all asks for confirmation first. Choosing the negative button passes null as
			// its listener, so nothing is sent.
			new AlertDialog.Builder(mMain).setIcon(android.R.drawable.ic_dialog_info)
			   .setTitle(R.string.ti_shi)
			   .setMessage(mMain.getString(R.string.shi_fou_yao_qing_chu))
			   .setNegativeButton(R.string.qu_xiao,null)
			   .setPositiveButton(R.string.que_ding, new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int whichButton) {
		        	     // Shows Main's prompt before sending. Its cancel listener does nothing,
		        	     // so cancelling the prompt does not stop the request.
		        	     mMain.showPrompt(new DialogInterface.OnCancelListener() {
		        				@Override
		        				public void onCancel(DialogInterface arg0) {
		        				}
		        			});
		        	     
		        	     // The reply comes back as CMD_ZNBOX_CLR_IR_DATA_REP, and MSG4 handles its
		        	     // status.
		        	     UHomeServiceImpl.sendUDPData(Configs.gAddress,
		        				Configs.gPort, udpProtocol.clearnInfraredBtn(Configs.devID,
		        						Configs.gPassword, telecontrollerNO));
		          }
		      }).show();
			break;

		// Buttons 21 to 29 follow the same pattern, with key numbers 82 to 90.
		case R.id.btnRemoteID21:
			setInfra(telecontrollerNO, Main.instance.getResources()
					.getString(R.string.six), 82, 0);
			showDialog();
			break;
		case R.id.btnRemoteID22:
			setInfra(telecontrollerNO, Main.instance.getResources()
					.getString(R.string.seven), 83, 0);
			showDialog();
			break;
		case R.id.btnRemoteID23:
			setInfra(telecontrollerNO, Main.instance.getResources()
					.getString(R.string.eight), 84, 0);
			showDialog();
			break;
		case R.id.btnRemoteID24:
			setInfra(telecontrollerNO, Main.instance.getResources()
					.getString(R.string.nine), 85, 0);
			showDialog();
			break;
		case R.id.btnRemoteID25:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.zero), 86, 0);
			showDialog();
			break;
		case R.id.btnRemoteID26:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.a), 87, 0);
			showDialog();
			break;
		case R.id.btnRemoteID27:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.b), 88, 0);
			showDialog();
			break;
		case R.id.btnRemoteID28:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.c), 89, 0);
			showDialog();
			break;
		case R.id.btnRemoteID29:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.d), 90, 0);
			showDialog();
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
		// Fixed codes that the IFunction host receives for this screen; nothing in this class
		// reads them.
		return 921;
	}
	@Override
	public int getFunctionType() {
		return 923;
	}
	@Override
	public String getTitle() {
		// Joins the localized title with the current gateway name. For example, a gName of A gives
		// the title followed by (A).
		return String.valueOf(mMain.getResources().getString(R.string.hong_wai_kong_zhi_top_box))+"("+Configs.gName+")";
	}
	 @Override
     public boolean hasCallback() {
         // Returns false, and callBack ignores its Bundle, so this screen takes no result data
         // through the IFunction callback path.
         return false;
     }
   @Override
     public void callBack(Bundle data) {
     }
	 
	  @Override
	    public void release() {
	    	// Clears the static reference only while it still points here. Releasing an older
	    	// screen after a newer one was built therefore does not cut off replies to the newer
	    	// one.
	    	if (mInstance == this) {
	    		mInstance = null;
	    	}
	    }
	 /**
	 * 接收网关回调函数
	 * 
	 * @param recData
	 *            包含所有回应包信息
	 */
	public static void onRecord(ReceiveData recData) {
		// Null until the first screen is constructed, so earlier replies are dropped. Afterwards
		// it points at the last instance until release() clears it.
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}

	/**
	 * Reads the packet type at byte 8, the command at byte 12 and a status or count at byte 16.
	 * All UI work is handed to mHander so that it runs on the handler's thread instead of the
	 * caller's.
	 */
	public void _onRecord(ReceiveData recData) {
		System.out
				.println("---------------ConditionControl-onRecord--------------------");
		byte[] buff = recData.getData();
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);

		// Packets of any other type are ignored, and so are commands other than the three checked
		// below.
		if (type == PackType.TP_ZNBOX.getValue()) {
			if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) {
				// Learn status: 2 and 3 go to MSG2, which reports success or failure. 8, the same
				// value the Cancel button sends, goes to MSG5, which closes the dialog. Any other
				// value posts nothing.
				state = ByteConvert.getInt(buff, 16);
				if (state == 2 || state == 3) {
					mHander.obtainMessage(MSG2).sendToTarget();
				}else if(state==8){
					mHander.obtainMessage(MSG5).sendToTarget();
				}
			} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
				// The value at byte 16 is the number of learned keys, and the key numbers follow
				// as 4-byte ints starting at byte 20. For a count of 2, the keys are read at bytes
				// 20 and 24.
				if (ByteConvert.getInt(buff, 16) > 0) {
					// When the list already holds keys, only numbers not yet in it are added.
					// Otherwise a new list is built from every entry, without a duplicate check.
					if (Configs.keyState != null && Configs.keyState.size() > 0) {
						for (int i = 0; i < ByteConvert.getInt(buff, 16); i++) {
							if (!Configs.keyState.contains(ByteConvert.getInt(
									buff, i * 4 + 20))) {
								Configs.keyState.add(ByteConvert.getInt(buff,
										i * 4 + 20));
								System.out
										.println("收到："
												+ ByteConvert.getInt(buff,
														i * 4 + 20));
							}
						}
					} else {
						Configs.keyState = new ArrayList<Integer>();
						for (int i = 0; i < ByteConvert.getInt(buff, 16); i++) {
							Configs.keyState.add(ByteConvert
									.getInt(buff, i * 4 + 20));
							System.out.println("收到："
									+ ByteConvert.getInt(buff, i * 4 + 20));
						}
					}
				} else {
					// A count of zero or less leaves an empty, non-null list.
					if (Configs.keyState != null && Configs.keyState.size() > 0) {
						Configs.keyState.clear();
					} else {
						Configs.keyState = new ArrayList<Integer>();
					}
				}
				// MSG3 is posted in every branch, but it recolours buttons only when the list is
				// non-empty. It never turns an icon back to the unlearned look.
				mHander.obtainMessage(MSG3).sendToTarget();
			} else if (cmd == Gateway.CMD_ZNBOX_CLR_IR_DATA_REP.getValue()) {
				// Clear status: MSG4 shows prompts for 0, -1 and -2. Any other value still posts
				// MSG4 but has no visible effect.
				state = ByteConvert.getInt(buff, 16);
				mHander.obtainMessage(MSG4).sendToTarget();
			}
		}
	}

	/**
	 * Saves the key so the dialog's Cancel button can send it again, then sends the learn request
	 * with 2 as the second argument. The Cancel button sends the same fields with 8.
	 */
	private void setInfra(final int remoteID, final String irName,final int irID,final int irType) {
		 this.remoteID=remoteID;
		 this.irName=irName;
		 this.irID=irID;
		 this.irType=irType;
		UHomeServiceImpl.sendUDPData(Configs.gAddress,
				Configs.gPort, udpProtocol.setInfrared(Configs.gPassword, 2, irID,
						irName, remoteID, Configs.devID, irType));
	}

	/**
	 * 显示对话框
	 */
	private void showDialog() {
		// Each call builds a new Dialog and starts its own countdown thread. tag is set before the
		// thread starts, so the thread's first check passes.
		tag = true;
		dialog = new Dialog(mMain, R.style.MyDialog);
		// Because the dialog cannot be cancelled, it closes only through the long press, the end
		// of the countdown, MSG2 or MSG5.
		dialog.setCancelable(false);
		View view = View.inflate(mMain, R.layout.countdown, null);
		txtTime = ((TextView) view.findViewById(R.id.txtTime));
		Button btnCancel = ((Button) view.findViewById(R.id.btnCancel));
		time = 60;
		txtTime.setText(String.valueOf(time));
		// The thread compares the dialog field with this captured dialog. If another key press
		// puts a new dialog in the field, the old thread stops at its next check and cancels only
		// its own dialog.
		final Dialog curDialog = dialog;
		new Thread() {
			public void run() {
				try {
					// At most 60 one-second ticks. Starting from 60, time reaches 0 on the last
					// tick, and then the dialog is cancelled. The flags are checked again after
					// each sleep, so a stop that happens during the sleep skips the decrement and
					// the UI update.
					for (int i = 0; i < 60; i++) {
						if (tag && dialog == curDialog) {
							// 休眠
							sleep(1000);
							if (!tag || dialog != curDialog) {
								break;
							}
							time--;
							// 更新UI
							mHander.obtainMessage(MSG).sendToTarget();
						} else {
							break;
						}
					}
					// Reached after a normal finish or any break, so this thread's dialog is
					// always cancelled unless the sleep is interrupted.
					curDialog.cancel();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
		// A short press asks the gateway to stop learning instead of closing the dialog locally.
		// The dialog then closes through MSG5 when a learn reply with status 8 arrives, or when
		// the countdown ends.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(){
					public void run(){
						try {
							// The stop request is sent from a new thread after a 100 ms pause, not
							// from the click callback itself.
							sleep(100);
							UHomeServiceImpl.sendUDPData(Configs.gAddress,
									Configs.gPort, udpProtocol.setInfrared(Configs.gPassword, 8,irID,
											irName, remoteID, Configs.devID, irType));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
				
			}
		});

		// A long press closes the dialog at once without telling the gateway. Returning true
		// consumes the event, so no short click follows it.
		btnCancel.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (dialog != null) {
					tag = false; // 停止循环线程
					dialog.cancel();
				}
				return true;
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * what codes posted to mHander: MSG for a countdown tick, MSG2 for a learn result, MSG3 for a
	 * learned-key list, MSG4 for a clear result and MSG5 for a stop of learning.
	 */
	public static final int MSG = 0;
	public static final int MSG_ALTER = 10;
	private static final int MSG2 = 20;
	private static final int MSG3 = 30;
	private static final int MSG4 = 40;
	private static final int MSG5 = 50;

	/**
	 * No message carries data. Each case reads state, time or Configs.keyState as they are when
	 * the message runs.
	 */
	private class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG:
				// Shows the value that the countdown thread decreased last.
				txtTime.setText(String.valueOf(time));
				break;
			case MSG2:
				// Clearing tag first makes the countdown thread exit at its next check rather than
				// cancel the dialog on its own. The dialog itself is cancelled after 500 ms on a
				// separate thread.
				new Thread() {
					public void run() {
						try {
							tag = false; // 停止循环线程
							sleep(500);
							dialog.cancel();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
				switch (state) {
				case 2:// 学习成功
					// Empties the list and asks for it again, so the reply through MSG3 recolours
					// the newly learned key along with the earlier ones.
					if (Configs.keyState != null && Configs.keyState.size() > 0) {
						Configs.keyState.clear();
					} else {
						Configs.keyState = new ArrayList<Integer>();
					}
					UHomeServiceImpl.sendUDPData(Configs.gAddress,
							Configs.gPort,
							udpProtocol.getir(Configs.devID, Configs.gPassword));
					mMain.sendHandlerPrompt(Main.instance.getResources()
							.getString(R.string.xue_xi_cheng_gong));
					break;
				case 3:// 学习失败
					mMain.sendHandlerPrompt(Main.instance.getResources()
							.getString(R.string.xue_xi_shi_bai));
					break;
				default:
					break;
				}
				break;
			case MSG3:
				// Every entry is tested against each key number. Numbers with no test here change
				// no button, and a button already showing the learned look stays that way.
				if (Configs.keyState != null && Configs.keyState.size() > 0) {
					// 已学习的按键换成已学习的图标
					for (int i = 0; i < Configs.keyState.size(); i++) {
						// 62 is the number that button 1 sends through setInfra. Each test below
						// likewise pairs a number with the button that sends it in onClick, and
						// sets the background and the image together.
						if (Configs.keyState.get(i) == 62) {
							btnRemoteID1
									.setBackgroundResource(R.drawable.on_off_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_on_off);
							btnRemoteID1
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 63) {
							btnRemoteID2
									.setBackgroundResource(R.drawable.dvd_05_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_dvd_05);
							btnRemoteID2
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 68) {
							btnRemoteID5
									.setBackgroundResource(R.drawable.topbox2_07_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_topbox2_07);
							btnRemoteID5
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 69) {
							btnRemoteID8
									.setBackgroundResource(R.drawable.topbox2_23_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_topbox2_23);
							btnRemoteID8
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 70) {
							btnRemoteID9
									.setBackgroundResource(R.drawable.topbox2_25_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_topbox2_25);
							btnRemoteID9
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 71) {
							btnRemoteID10
									.setBackgroundResource(R.drawable.topbox2_28_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_topbox2_28);
							btnRemoteID10
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 72) {
							btnRemoteID11
									.setBackgroundResource(R.drawable.topbox2_30_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_topbox2_30);
							btnRemoteID11
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 73) {
							btnRemoteID12
									.setBackgroundResource(R.drawable.topbox2_37_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_topbox2_37);
							btnRemoteID12
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 74) {
							btnRemoteID13
									.setBackgroundResource(R.drawable.topbox2_39_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_topbox2_39);
							btnRemoteID13
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 75) {
							btnRemoteID14
									.setBackgroundResource(R.drawable.topbox2_41_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_topbox2_41);
							btnRemoteID14
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 76) {
							btnRemoteID15
									.setBackgroundResource(R.drawable.topbox2_43_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_topbox2_43);
							btnRemoteID15
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 77) {
							btnRemoteID16
									.setBackgroundResource(R.drawable.tv_03_02_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_tv_03_02);
							btnRemoteID16
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 78) {
							btnRemoteID17
									.setBackgroundResource(R.drawable.tv_05_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_tv_05);
							btnRemoteID17
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 79) {
							btnRemoteID18
									.setBackgroundResource(R.drawable.tv_07_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_tv_07);
							btnRemoteID18
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 80) {
							btnRemoteID19
									.setBackgroundResource(R.drawable.tv_12_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_tv_12);
							btnRemoteID19
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 81) {
							btnRemoteID20
									.setBackgroundResource(R.drawable.tv_17_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_tv_17);
							btnRemoteID20
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 82) {
							btnRemoteID21
									.setBackgroundResource(R.drawable.tv_18_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_tv_18);
							btnRemoteID21
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 83) {
							btnRemoteID22
									.setBackgroundResource(R.drawable.tv_18_08_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_tv_18_08);
							btnRemoteID22
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 84) {
							btnRemoteID23
									.setBackgroundResource(R.drawable.tv_23_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_tv_23);
							btnRemoteID23
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 85) {
							btnRemoteID24
									.setBackgroundResource(R.drawable.tv_24_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_tv_24);
							btnRemoteID24
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 86) {
							btnRemoteID25
									.setBackgroundResource(R.drawable.tv_24_11_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_tv_24_11);
							btnRemoteID25
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 87) {
							btnRemoteID26
									.setBackgroundResource(R.drawable.dvd_53_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_dvd_53);
							btnRemoteID26
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 88) {
							btnRemoteID27
									.setBackgroundResource(R.drawable.dvd_55_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_dvd_55);
							btnRemoteID27
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 89) {
							btnRemoteID28
									.setBackgroundResource(R.drawable.dvd_57_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_dvd_57);
							btnRemoteID28
									.setImageDrawable(drawable);
						}
						if (Configs.keyState.get(i) == 90) {
							btnRemoteID29
									.setBackgroundResource(R.drawable.dvd_59_grn);
							Drawable drawable = mMain.getResources()
									.getDrawable(R.drawable.btn_dvd_59);
							btnRemoteID29
									.setImageDrawable(drawable);
						}
					}
				}
				break;
			case MSG4:
				// state here comes from the clear reply. 0 is the case that shows the clear-ok
				// prompt and resets the screen.
				switch (state) {
				case 0:
					mMain.sendHandlerPrompt(Main.instance
							.getResources().getString(R.string.clearn_ok));
					// Empties the local list before the icons are reset, so the list matches the
					// cleared gateway.
					if (Configs.keyState != null && Configs.keyState.size() > 0) {
						Configs.keyState.clear();
					} else {
						Configs.keyState = new ArrayList<Integer>();
					}
					// 定义按钮背景 
					btnRemoteID1
							.setBackgroundResource(R.drawable.on_off_no);
					Drawable drawable = mMain.getResources()
							.getDrawable(R.drawable.btn_on_off_no);
					btnRemoteID1.setImageDrawable(drawable);
					
					btnRemoteID2
					.setBackgroundResource(R.drawable.dvd_05_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_dvd_05_no);
					btnRemoteID2.setImageDrawable(drawable);
					
					btnRemoteID5
							.setBackgroundResource(R.drawable.topbox2_07_no);
					drawable = mMain.getResources()
							.getDrawable(R.drawable.btn_topbox2_07_no);
					btnRemoteID5.setImageDrawable(drawable);
					
					btnRemoteID8
							.setBackgroundResource(R.drawable.topbox2_23_no);
					drawable = mMain.getResources()
							.getDrawable(R.drawable.btn_topbox2_23_no);
					btnRemoteID8.setImageDrawable(drawable);
					
					btnRemoteID9
					.setBackgroundResource(R.drawable.topbox2_25_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_topbox2_25_no);
					btnRemoteID9.setImageDrawable(drawable);
					
					btnRemoteID10
					.setBackgroundResource(R.drawable.topbox2_28_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_topbox2_28_no);
					btnRemoteID10.setImageDrawable(drawable);
					
					btnRemoteID11
					.setBackgroundResource(R.drawable.topbox2_30_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_topbox2_30_no);
					btnRemoteID11.setImageDrawable(drawable);
					
					btnRemoteID12
					.setBackgroundResource(R.drawable.topbox2_37_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_topbox2_37_no);
					btnRemoteID12.setImageDrawable(drawable);
					
					btnRemoteID13
					.setBackgroundResource(R.drawable.topbox2_39_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_topbox2_39_no);
					btnRemoteID13.setImageDrawable(drawable);
					
					btnRemoteID14
					.setBackgroundResource(R.drawable.topbox2_41_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_topbox2_41_no);
					btnRemoteID14.setImageDrawable(drawable);
					
					btnRemoteID15
					.setBackgroundResource(R.drawable.topbox2_43_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_topbox2_43_no);
					btnRemoteID15.setImageDrawable(drawable);
					
					btnRemoteID16
					.setBackgroundResource(R.drawable.tv_03_02_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_tv_03_02_no);
					btnRemoteID16.setImageDrawable(drawable);
					
					btnRemoteID17
					.setBackgroundResource(R.drawable.tv_05_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_tv_05_no);
					btnRemoteID17.setImageDrawable(drawable);
					
					btnRemoteID18
					.setBackgroundResource(R.drawable.tv_07_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_tv_07_no);
					btnRemoteID18.setImageDrawable(drawable);
					
					btnRemoteID19
					.setBackgroundResource(R.drawable.tv_12_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_tv_12_no);
					btnRemoteID19.setImageDrawable(drawable);
					
					btnRemoteID20
					.setBackgroundResource(R.drawable.tv_17_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_tv_17_no);
					btnRemoteID20.setImageDrawable(drawable);
					
					btnRemoteID21
					.setBackgroundResource(R.drawable.tv_18_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_tv_18_no);
					btnRemoteID21.setImageDrawable(drawable);
					
					btnRemoteID22
					.setBackgroundResource(R.drawable.tv_18_08_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_tv_18_08_no);
					btnRemoteID22.setImageDrawable(drawable);
					
					btnRemoteID23
					.setBackgroundResource(R.drawable.tv_23_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_tv_23_no);
					btnRemoteID23.setImageDrawable(drawable);
					
					btnRemoteID24
					.setBackgroundResource(R.drawable.tv_24_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_tv_24_no);
					btnRemoteID24.setImageDrawable(drawable);
					
					btnRemoteID25
					.setBackgroundResource(R.drawable.tv_24_11_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_tv_24_11_no);
					btnRemoteID25.setImageDrawable(drawable);
					
					btnRemoteID26
					.setBackgroundResource(R.drawable.dvd_53_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_dvd_53_no);
					btnRemoteID26.setImageDrawable(drawable);
					
					btnRemoteID27
					.setBackgroundResource(R.drawable.dvd_55_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_dvd_55_no);
					btnRemoteID27.setImageDrawable(drawable);
					
					btnRemoteID28
					.setBackgroundResource(R.drawable.dvd_57_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_dvd_57_no);
					btnRemoteID28.setImageDrawable(drawable);
					
					btnRemoteID29
					.setBackgroundResource(R.drawable.dvd_59_no);
					drawable = mMain.getResources()
					.getDrawable(R.drawable.btn_dvd_59_no);
					btnRemoteID29.setImageDrawable(drawable);
					
					// Rerunning init() requests the learned-key list again and re-registers the
					// same listeners. The reply then goes through MSG3, just as on first display.
					InfraredTopBoxLearn.this.init();
					break;
				case -2:// 设备错误
					mMain.sendHandlerPrompt(Main.instance.getResources()
							.getString(R.string.dev_wrong));
					break;
				case -1:// 密码错误
					mMain.sendHandlerPrompt(Main.instance.getResources()
							.getString(R.string.mi_ma_cuo_wu));
					break;
				default:
					break;
				}
				break;
			case MSG5:
				// No dialog exists before the first key press, so a status-8 reply is ignored
				// until then. After that, the field keeps the last dialog even once it has closed,
				// so later status-8 replies still show the prompt.
				if(dialog!=null){
					mMain.sendHandlerPrompt(Main.instance.getResources()
							.getString(R.string.quit_learning));
					tag=false;
					dialog.cancel();
				}
				break;
			default:
				break;
			}
		}
	}

}
