/*
 * Shows five buttons that teach the gateway infrared codes 32 to 36 for remote number 2, and marks
 * each code that is already learned. Building the screen asks the gateway for its learned codes. A
 * click sends a learn command and opens a 60-second countdown dialog. Gateway replies reach the
 * live instance through the static onRecord. _onRecord parses each reply and posts a message to
 * mHander, so the buttons and the dialog change only on the handler's thread. The countdown
 * thread, the cancel thread and the handler share tag, dialog and time.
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
 * 电视遥控器红外学习界面
 */
public class TVControl implements IFunction, View.OnClickListener {

	/**
	 * Set by the constructor and cleared by release only while it still points at this object.
	 * Static onRecord goes through it, so replies that arrive while it is null are dropped.
	 */
	private static TVControl mInstance;
	public static final int MSG = 0;
	public static final int MSG_ALTER = 10;
	private static final int MSG2 = 20;
	private static final int MSG3 = 30;

	private Main mMain;

	private View CurLayout;

	private Button btnRemoteID17;
	private Button btnRemoteID18;
	private Button btnRemoteID19;
	private Button btnRemoteID20;
	private Button btnRemoteID21;

	// 倒计时dialog
	private Dialog dialog;
	private TextView txtTime;
	/**
	 * Seconds left on the countdown. showDialog resets it to 60, the countdown thread decrements
	 * it, and the MSG handler displays it.
	 */
	private int time = 60;
	private UDPProtocol udpProtocol = new UDPProtocol();
	private int state = 0;
	/**
	 * True while the countdown should keep running. The cancel button or a learn result sets it
	 * false, and the countdown loop stops at its next check.
	 */
	private boolean tag = false;
	private int telecontrollerNO = 2; //遥控器编号
	/**
	 * Ids from the latest learned-codes reply. Each reply replaces it, and it is null when the
	 * reply reports no codes.
	 */
	private int[] irState;

	/**
	 * @param main
	 */
	public TVControl(Main main) {
		mInstance = this;
		mMain = main;

		CurLayout = mMain.inflate(R.layout.tv_control);
		// init needs CurLayout already inflated, because it looks the buttons up in it. It sends
		// the learned-codes request before it attaches the click listeners.
		init();
	}

	private void init() {
		btnRemoteID17 = (Button) CurLayout.findViewById(R.id.btnRemoteID17);
		btnRemoteID18 = (Button) CurLayout.findViewById(R.id.btnRemoteID18);
		btnRemoteID19 = (Button) CurLayout.findViewById(R.id.btnRemoteID19);
		btnRemoteID20 = (Button) CurLayout.findViewById(R.id.btnRemoteID20);
		btnRemoteID21 = (Button) CurLayout.findViewById(R.id.btnRemoteID21);
		
		
		//获取已经保存的数据
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
				udpProtocol.getir(Configs.devID, Configs.gPassword));
		
		// 设置监听回调
		btnRemoteID17.setOnClickListener(this);
		btnRemoteID18.setOnClickListener(this);
		btnRemoteID19.setOnClickListener(this);
		btnRemoteID20.setOnClickListener(this);
		btnRemoteID21.setOnClickListener(this);
		

	}

	private Handler mHander = new MyHandler();

	/**
	 * The handler is bound to the looper of the thread that built this object, so every case here
	 * runs on that thread.
	 */
	private class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG:
			{
				txtTime.setText(time + "");
				break ;
			}
			case MSG2: {
				// The dialog closes 500 ms after a learn result. Clearing tag also ends the
				// countdown loop.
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
				switch (msg.arg1) {
				case 2: // 学习成功
				{
					// On success the learned-codes list is requested again, and the MSG3 reply
					// then colours the new button.
					UHomeServiceImpl
					.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol
							.getir(Configs.devID, Configs.gPassword));

					mMain.sendHandlerPrompt(Main.instance.getResources().getString(
							R.string.xue_xi_cheng_gong));
					break;
				}
				case 3: // 学习失败
				{
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(
							R.string.xue_xi_shi_bai));
					break;
				}
				default:
					break;
				}
				break;
			}
			case MSG3:
				// A null or empty list leaves the buttons as they are. Buttons are only ever set
				// orange here and never reset.
				if(!(irState == null || irState.length == 0))
				{
					for(int i = 0 ; i < irState.length; i ++)
					{
						// Each id is checked against all five codes. For example, irState {32, 35}
						// turns btnRemoteID17 and btnRemoteID20 orange.
						if(irState[i] == 32)
						{
							btnRemoteID17.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 33)
						{
							btnRemoteID18.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 34)
						{
							btnRemoteID19.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 35)
						{
							btnRemoteID20.setBackgroundResource(R.drawable.orange);
						}
						if(irState[i] == 36)
						{
							btnRemoteID21.setBackgroundResource(R.drawable.orange);
						}
					}
					
				}
				break ;
			}
		}
	}

	/**
	 * 点击的时候学习
	 */
	@Override
	public void onClick(View view) {
		// Each button sends its own code id, 32 to 36, with a name string and irType 0, and then
		// opens the countdown.
		switch (view.getId()) {
		case R.id.btnRemoteID17:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(
					R.string.kai_guan),32 , 0);
			showDialog();
			break;
		case R.id.btnRemoteID18:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(
					R.string.ping_dao_jian), 33, 0);
			showDialog();
			break;
		case R.id.btnRemoteID19:
			setInfra(telecontrollerNO,  Main.instance.getResources().getString(
					R.string.ping_dao_jia),34 , 0);
			showDialog();
			break;
		case R.id.btnRemoteID20:
			setInfra(telecontrollerNO,Main.instance.getResources().getString(
					R.string.yin_linag_jian),35 , 0);
			showDialog();
			break;
		case R.id.btnRemoteID21:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(
					R.string.yin_liang_jia), 36, 0);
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
	public int getFunctionType() {
		return 912;
	}

	@Override
	public void release() {
		// The identity check means that releasing an older screen after a newer one was built does
		// not unhook the newer one.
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
		return Main.instance.getResources()
				.getString(R.string.hong_wai_xue_xi)
				+ "(" + Configs.gName + ")";
	}

	/**
	 * 接收数据
	 * 
	 * @param recData
	 */
	public static void onRecord(ReceiveData recData) {
		if (mInstance != null)
			mInstance._onRecord(recData);
	}

	public void _onRecord(ReceiveData recData) {
		System.out
				.println("---------------ConditionControl-onRecord--------------------");
		byte[] buff = recData.getData();
		// The type is an int at offset 8 and the command an int at offset 12. The payload starts
		// at offset 16.
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);
		if (type == PackType.TP_ZNBOX.getValue()) {
			if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) { // 遥控器学习返回
				// Only results 2 and 3 post MSG2. state is also carried in the message, so the
				// handler reads the result of this reply.
				state = ByteConvert.getInt(buff, 16);
				if (state == 2 || state == 3) {
					mHander.obtainMessage(MSG2, state, 0).sendToTarget();
				}
			}
			if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {// 返回已经学习的
				int irStateNumber = ByteConvert.getInt(buff, 16);
				// The count is capped by the 4-byte ids that fit after offset 20. For example, a
				// count of 10 in a 32-byte buffer gives (32 - 20) / 4 = 3 ids.
				irStateNumber = Math.min(irStateNumber, (buff.length - 20) / 4);
				if(irStateNumber > 0 )
				{
					irState = new int[irStateNumber];
					for(int i = 0 ; i < irState.length; i++)
					{
						irState[i] = ByteConvert.getInt(buff, i * 4 + 20);
						System.out.println("irState[i]" + irState[i]);
					}
				}
				else{
					irState = null;
				}
				// MSG3 is posted even when irState was set to null, and the handler then changes
				// nothing.
				mHander.obtainMessage(MSG3).sendToTarget();
			}
		}

	}

	/**
	 * 发送红外学习命令
	 */
	private void setInfra(int remoteID, String irName, int irID, int irType) {
		// Builds the learn packet from the password, the constant 2, the code id and name, the
		// remote number, the device id and the type. It sends the packet to the gateway address
		// and port in Configs.
		System.out.println(irID + "  ： " + irName);
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
				udpProtocol.setInfrared(Configs.gPassword, 2, irID, irName,
						remoteID, Configs.devID, irType));
	}

	/**
	 * 显示对话框
	 */
	private void showDialog() {
		// tag is set before the countdown thread starts, so the loop condition holds on its first
		// check.
		tag = true;
		dialog = new Dialog(mMain, R.style.MyDialog);
		// The dialog can't be dismissed by cancelling, so only the cancel button, a learn result
		// or the end of the countdown closes it.
		dialog.setCancelable(false);
		View view = View.inflate(mMain, R.layout.countdown, null);
		txtTime = (TextView) view.findViewById(R.id.txtTime);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		time = 60;
		txtTime.setText(time + "");
		
		//倒计时
		final Dialog myDialog = dialog;
		new Thread() {
			public void run() {
				try {
					// The loop runs at most 60 one-second ticks and ends early when tag clears or
					// the dialog is replaced. For example, a cancel after 20 ticks ends the loop
					// after the current sleep, with time at about 40.
					for (int i = 0; i < 60 && tag && dialog == myDialog; i++) {
						sleep(1000);
						if (dialog != myDialog) {
							break;
						}
						time--;
						mHander.obtainMessage(MSG).sendToTarget();
					}
					myDialog.cancel();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
			}
		});
		dialog.setContentView(view);
		dialog.show();

	}

}
