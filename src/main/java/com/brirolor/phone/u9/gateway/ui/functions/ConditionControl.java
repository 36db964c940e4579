/*
 * Drives an air-conditioner screen with an on/off button, fifteen buttons labelled 16℃ to 30℃ and
 * a cooling/heating toggle. Building it inflates the layout, wires the buttons and sends a getir
 * UDP request whose reply lists the entry IDs the buttons are coloured by. Tapping a button sends
 * a setInfrared packet and opens a 60-second countdown dialog. Replies reach the live instance
 * through the static onRecord hook: a result reply closes the dialog and shows a prompt, and a
 * list reply fills irState. Widget changes go through MyHandler, which shares the tag, dialog and
 * time fields with the countdown and close threads.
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

/**
 * 红外学习控制主界面
 */
public class ConditionControl implements IFunction, View.OnClickListener {

	/**
	 * The one instance that receives packets through the static onRecord; the constructor sets it
	 * and release clears it.
	 */
	private static ConditionControl mInstance;
	/**自动挂断时间*/
	private int time = 60;
	/**学习框文本控件*/
	private TextView txtTime;
	/**
	 * Button N stands for ID N in cooling mode and ID N+15 in heating mode, except btnRemoteID1,
	 * whose ID is 1 in both modes.
	 */
	private Button btnRemoteID1, btnSwitch, btnRemoteID2, btnRemoteID3, btnRemoteID4, btnRemoteID5, 
				   btnRemoteID6, btnRemoteID7, btnRemoteID8, btnRemoteID9, btnRemoteID10, btnRemoteID11,
				   btnRemoteID12, btnRemoteID13, btnRemoteID14, btnRemoteID15, btnRemoteID16;
	/**
	 * Builds every outgoing packet: the constructor's request, setInfra's command and the
	 * handler's refresh after a success.
	 */
	private UDPProtocol udpProtocol = new UDPProtocol();
	/**相对应红外项的信息*/
	private int[] irState;
	/**红外学习状态*/
	private int state = 0;
	/*红外学习返回计数器的值*/
	public static final int MSG = 0;
	public static final int MSG_ALTER = 10;
	/*当前状态*/
	private static final int MSG2 = 20;
	/*改变显示红外设备*/
	private static final int MSG3 = 30;
	
	/**
	 * The dialog currently on screen; countdown threads compare it with their own copy to tell
	 * when a newer dialog has replaced theirs.
	 */
	private Dialog dialog;
	/**
	 * Root view inflated from conditioning_control; getView returns it and init looks up every
	 * button in it.
	 */
	private View CurLayout;
	/** 模式    1：制冷，2：制热*/
	private int model = 1;
	/**
	 * Sent as the remote-control number for buttons 2 to 16; nothing here changes it from 1, and
	 * button 1 passes 1 directly.
	 */
	private int telecontrollerNO = 1;

	private Main mMain;
	/**主线程处理类*/
	private Handler mHander = new MyHandler();
	/**倒计时是否继续*/
	private boolean tag = false;
	
	
	/**
	 * Registers itself before init so that the reply to the getir request sent there is not
	 * dropped by onRecord.
	 */
	public ConditionControl(Main main) {
		mInstance = this;
		this.mMain = main;
		CurLayout = mMain.inflate(R.layout.conditioning_control);
		init();
	}

	/**
	 * Looks up every button, sends the getir request, then makes this class the click listener for
	 * all seventeen buttons.
	 */
	private void init() {
		btnRemoteID2 = (Button) CurLayout.findViewById(R.id.btnRemoteID2);
		btnRemoteID3 = (Button) CurLayout.findViewById(R.id.btnRemoteID3);
		btnRemoteID4 = (Button) CurLayout.findViewById(R.id.btnRemoteID4);
		btnRemoteID5 = (Button) CurLayout.findViewById(R.id.btnRemoteID5);
		btnRemoteID6 = (Button) CurLayout.findViewById(R.id.btnRemoteID6);
		btnRemoteID7 = (Button) CurLayout.findViewById(R.id.btnRemoteID7);
		btnRemoteID8 = (Button) CurLayout.findViewById(R.id.btnRemoteID8);
		btnRemoteID9 = (Button) CurLayout.findViewById(R.id.btnRemoteID9);
		btnRemoteID10 = (Button) CurLayout.findViewById(R.id.btnRemoteID10);
		btnRemoteID11 = (Button) CurLayout.findViewById(R.id.btnRemoteID11);
		btnRemoteID12 = (Button) CurLayout.findViewById(R.id.btnRemoteID12);
		btnRemoteID13 = (Button) CurLayout.findViewById(R.id.btnRemoteID13);
		btnRemoteID14 = (Button) CurLayout.findViewById(R.id.btnRemoteID14);
		btnRemoteID15 = (Button) CurLayout.findViewById(R.id.btnRemoteID15);
		btnRemoteID16 = (Button) CurLayout.findViewById(R.id.btnRemoteID16);
		btnSwitch = (Button) CurLayout.findViewById(R.id.btnSwitch);
		btnRemoteID1 = (Button) CurLayout.findViewById(R.id.btnRemoteID1);
		
		/*更新信息*/
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getir(Configs.devID, Configs.gPassword));
		
		btnRemoteID1.setOnClickListener(this);
		btnSwitch.setOnClickListener(this);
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
		
	}
	@Override
	public void onClick(View v) {
		
		// Every button except the switch sends one setInfra packet and then opens the countdown
		// dialog.
		switch(v.getId()){
		// The on/off button always uses remote-control 1 and ID 1, and setInfra leaves ID 1
		// unshifted in heating mode.
		case R.id.btnRemoteID1:
			setInfra(1, Main.instance.getResources().getString(R.string.close), 1, 0);
			showDialog();
			break;
		case R.id.btnSwitch:	//制冷/制热切换
			// On a text match with zhi_len the button switches to zhi_re and model 2; any other
			// text switches it to zhi_len and model 1.
			if(btnSwitch.getText().equals(Main.instance.getResources().getString(R.string.zhi_len))){
				btnSwitch.setBackgroundResource(R.drawable.bt_bg);
				btnSwitch.setText(Main.instance.getResources().getString(R.string.zhi_re));
				
				model = 2;
			}else{
				btnSwitch.setBackgroundResource(R.drawable.bt_greenbg);
				btnSwitch.setText(Main.instance.getResources().getString(R.string.zhi_len));
				
				model = 1;
			}
			// Every button returns to gray first because MSG3 only ever paints orange, so
			// highlights from the previous mode would otherwise remain.
			btnRemoteID1.setBackgroundResource(R.drawable.gray);
			btnRemoteID2.setBackgroundResource(R.drawable.gray);
			btnRemoteID3.setBackgroundResource(R.drawable.gray);
			btnRemoteID4.setBackgroundResource(R.drawable.gray);
			btnRemoteID5.setBackgroundResource(R.drawable.gray);
			btnRemoteID6.setBackgroundResource(R.drawable.gray);
			btnRemoteID7.setBackgroundResource(R.drawable.gray);
			btnRemoteID8.setBackgroundResource(R.drawable.gray);
			btnRemoteID9.setBackgroundResource(R.drawable.gray);
			btnRemoteID10.setBackgroundResource(R.drawable.gray);
			btnRemoteID11.setBackgroundResource(R.drawable.gray);
			btnRemoteID12.setBackgroundResource(R.drawable.gray);
			btnRemoteID13.setBackgroundResource(R.drawable.gray);
			btnRemoteID14.setBackgroundResource(R.drawable.gray);
			btnRemoteID15.setBackgroundResource(R.drawable.gray);
			btnRemoteID16.setBackgroundResource(R.drawable.gray);
			
			// Repaints from the cached irState for the new model without asking the box again.
			mHander.obtainMessage(MSG3).sendToTarget();
			
			break;
		case R.id.btnRemoteID2:
			// In heating mode setInfra turns this ID 2 into 17, so btnRemoteID2 with model 2 sends
			// ID 17 with the label "16℃".
			setInfra(telecontrollerNO, "16℃", 2, 0);
			showDialog();
			
			break;
		case R.id.btnRemoteID3:
			setInfra(telecontrollerNO, "17℃", 3, 0);
			showDialog();
			
			break;
			
		case R.id.btnRemoteID4:
			setInfra(telecontrollerNO, "18℃", 4, 0);
			showDialog();
			
			break;
			
		case R.id.btnRemoteID5:
			setInfra(telecontrollerNO, "19℃", 5, 0);
			showDialog();
			
			break;
		case R.id.btnRemoteID6:
			setInfra(telecontrollerNO, "20℃", 6, 0);
			showDialog();
			
			break;
		case R.id.btnRemoteID7:
			setInfra(telecontrollerNO, "21℃", 7, 0);
			showDialog();
			
			break;
		case R.id.btnRemoteID8:
			setInfra(telecontrollerNO, "22℃", 8, 0);
			showDialog();
			
			break;
		case R.id.btnRemoteID9:
			setInfra(telecontrollerNO, "23℃", 9, 0);
			showDialog();
			
			break;
		case R.id.btnRemoteID10:
			setInfra(telecontrollerNO, "24℃", 10, 0);
			showDialog();
			
			break;
		case R.id.btnRemoteID11:
			setInfra(telecontrollerNO, "25℃", 11, 0);
			showDialog();
			
			break;
		case R.id.btnRemoteID12:
			setInfra(telecontrollerNO, "26℃", 12, 0);
			showDialog();
			
			break;
		case R.id.btnRemoteID13:
			setInfra(telecontrollerNO, "27℃", 13, 0);
			showDialog();
			
			break;
		case R.id.btnRemoteID14:
			setInfra(telecontrollerNO, "28℃", 14, 0);
			showDialog();
			
			break;
		case R.id.btnRemoteID15:
			setInfra(telecontrollerNO, "29℃", 15, 0);
			showDialog();
			
			break;
		case R.id.btnRemoteID16:
			setInfra(telecontrollerNO, "30℃", 16, 0);
			showDialog();
			
			break;
		}
		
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
	public void release() {
		// The identity check stops an older screen's release from unregistering a newer instance
		// that has already replaced mInstance.
		if (mInstance == this) {
			mInstance = null;
		}
	}
	
	@Override
	public int getFunctionType() {
		return 911;
	}

	@Override
	public boolean hasCallback() {
		return false;
	}
	
	@Override
	public void callBack(Bundle data) {}

	@Override
	public String getTitle() {
		// The title is the hong_wai_xue_xi string followed by Configs.gName in parentheses.
		return Main.instance.getResources().getString(R.string.hong_wai_xue_xi)+"("+Configs.gName+")";
	}
	
	/**
	 * Static entry for received packets; any packet that arrives while no instance is registered
	 * is dropped.
	 */
	public static void onRecord(ReceiveData recData) {
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}

	/**
	 * 回收整理报文
	 * @param recData
	 */
	public void _onRecord(ReceiveData recData) {
		System.out.println("---------------ConditionControl-onRecord--------------------");
		
		byte[] buff = recData.getData();
		
		// Packet type is read at byte offset 8 and the command at offset 12; the payload starts at
		// offset 16.
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);
		
		// A result reply has to match both the packet type and the command.
		if(type ==PackType.TP_ZNBOX.getValue() && cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()){
			
			state = ByteConvert.getInt(buff, 16);
			
			// Only states 2 and 3 close the dialog; any other value is stored in state but changes
			// nothing on screen.
			if(state == 2 || state == 3){
				mHander.obtainMessage(MSG2, state, 0).sendToTarget();
			}
		}
		
		// The list reply is matched on the command alone, whatever its type field holds.
		if(cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()){
			int count = ByteConvert.getInt(buff, 16);
			// The count is clamped to what the buffer holds: a 32-byte buffer has room for (32 -
			// 20) / 4 = 3 entries, so a claimed count of 5 reads only three and never runs past
			// the end.
			int available = (buff.length - 20) / 4;
			if(count > available){
				count = available;
			}
			// A zero or negative count clears irState, which MSG3 treats as nothing to paint.
			if(count>0){
				irState = new int[count];
				for(int i = 0;i<irState.length;i++){
					irState[i] = ByteConvert.getInt(buff, 20 + i * 4);
				}
			}else{
				irState = null;
			}
			// The array is built here and painted later, when MSG3 runs on the handler's thread.
			mHander.obtainMessage(MSG3).sendToTarget();
		}
	}
	
	/**
	 * 发送指令
	 * @param remoteControlID
	 * @param name
	 * @param ID
	 * @param type
	 */
	private void setInfra(int remoteControlID,String name,int ID,int type){
		// Heating shifts IDs by 15 so that 2 to 16 become 17 to 31, the values MSG3 checks in
		// model 2. For example, button 5 in heating sends ID 20 with the label "19℃".
		if(ID != 1  && model ==2 ){//制热
			ID += 15;
		}
		
		System.out.println(model+Main.instance.getResources().getString(R.string.moshi)+name+Main.instance.getResources().getString(R.string.ming_cheng)+ID);
		// The packet carries the password, the fixed value 2, the shifted ID, the label, the
		// remote-control number, the device ID and type, which every caller passes as 0.
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.setInfrared(Configs.gPassword,2, ID, name, remoteControlID, Configs.devID, type));
		
	}
	/**
	 * 小框提示
	 */
	private void showDialog(){
		// Setting tag lets the new countdown run; each close path clears it so that the thread
		// stops at its next check.
		tag = true;
		dialog = new Dialog(mMain, R.style.MyDialog);
		// Not cancelable, so the dialog closes only through the cancel button, the 60-second
		// timeout or a result reply.
		dialog.setCancelable(false);
		View view = View.inflate(mMain, R.layout.countdown, null);
		txtTime = (TextView) view.findViewById(R.id.txtTime);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		// The counter restarts at 60 for each dialog and drops by one each second, so the text
		// runs from 60 down to 0 over a minute.
		time = 60;
		txtTime.setText(new StringBuilder("").append(time).toString());
		// The thread and the cancel button hold this copy, so they act on their own dialog even
		// after a later showDialog replaces the field.
		final Dialog myDialog = dialog;
		
		new Thread(){
			public void run() {
				try {
					for(int i=0;i<60;i++){
						// Checking both before and after the sleep stops a replaced or cancelled
						// thread before it touches time, so a newer dialog's counter is never also
						// decremented by the old thread.
						if(!tag || dialog != myDialog){
							break;
						}
						sleep(1000);
						if(!tag || dialog != myDialog){
							break;
						}
						time -= 1;
						mHander.obtainMessage(MSG).sendToTarget();
					}
					// Reached on timeout or on an early break, and closes only this thread's own
					// dialog.
					myDialog.cancel();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new Thread(){
					public void run() {
						try {
							// Clearing tag first stops the countdown thread, and the dialog is
							// closed only after the 500 ms wait.
							tag = false;
							sleep(500);
							myDialog.cancel();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		});
		dialog.setContentView(view);
		dialog.show();
		
	}
	/**
	 * Created with no Looper argument, so it runs messages on the looper of the thread that built
	 * this screen; all button, text and prompt changes go through it.
	 */
	private class MyHandler extends Handler{

		@Override
		public void dispatchMessage(Message msg) {
			// The default dispatch runs first; the switch below then handles MSG, MSG2 and MSG3.
			super.dispatchMessage(msg);
			switch(msg.what){
			// Shows the time value that the countdown thread decrements.
			case MSG:
				txtTime.setText(new StringBuilder().append(time).toString());
				break;
			case MSG2:
				// Closes whichever dialog is in the field at that moment, clearing tag and waiting
				// 500 ms first, the same way the cancel button does.
				new Thread(){
					public void run() {
						try {
							tag = false;
							sleep(500);
							dialog.cancel();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
				
				// This reads the state carried in the message, so each reply runs its own branch.
				switch(msg.arg1){
				case 2:
					// After a success the list is requested again, so the new entry turns orange
					// once its reply reaches MSG3.
					UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getir(Configs.devID,Configs.gPassword));
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.xue_xi_cheng_gong));
					
					break;
				// A failure only shows a prompt; the list is not refreshed.
				case 3:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.xue_xi_shi_bai));
					
					break;
				}		
				break;	
	 			
			case MSG3:
				// Does nothing when no list has arrived yet or the last list was empty.
				if(irState == null ||irState.length == 0){}else{
				for(int i = 0;i<irState.length;i++){
					// ID 1 is painted in either mode, matching setInfra, which leaves ID 1
					// unshifted.
					if(irState[i] == 1){
						btnRemoteID1.setBackgroundResource(R.drawable.orange);
					}

					// In cooling mode, IDs 2 to 16 map straight to btnRemoteID2 to btnRemoteID16.
					if(model ==1){//制冷
						if(irState[i] == 2){
							btnRemoteID2.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 3){
							btnRemoteID3.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 4){
							btnRemoteID4.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 5){
							btnRemoteID5.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 6){
							btnRemoteID6.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 7){
							btnRemoteID7.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 8){
							btnRemoteID8.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 9){
							btnRemoteID9.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 10){
							btnRemoteID10.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 11){
							btnRemoteID11.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 12){
							btnRemoteID12.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 13){
							btnRemoteID13.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 14){
							btnRemoteID14.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 15){
							btnRemoteID15.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 16){
							btnRemoteID16.setBackgroundResource(R.drawable.orange);
						}
					}else if(model ==2){//制热
						if(irState[i] == 17){
							btnRemoteID2.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 18){
							btnRemoteID3.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 19){
							btnRemoteID4.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 20){
							btnRemoteID5.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 21){
							btnRemoteID6.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 22){
							btnRemoteID7.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 23){
							btnRemoteID8.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 24){
							btnRemoteID9.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 25){
							btnRemoteID10.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 26){
							btnRemoteID11.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 27){
							btnRemoteID12.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 28){
							btnRemoteID13.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 29){
							btnRemoteID14.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 30){
							btnRemoteID15.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 31){
							btnRemoteID16.setBackgroundResource(R.drawable.orange);
						}
					}
				 }
				}
				break;	
			}

		}
	}
	
}
