/*
 * Runs a screen that teaches an infrared air-conditioner remote to a device over UDP and shows
 * which keys it has already learned. The constructor registers the instance for the static
 * onRecord entry, binds 22 buttons and sends a query for the learned keys. Pressing a key button
 * sends a learn request with that key's ID and opens a 60-second countdown dialog. Replies reach
 * onRecord, which stores them in the state field and the shared Configs.keyState list and hands
 * them to MyHandler. MyHandler repaints learned keys orange, closes the dialog and shows prompts.
 * The cooling/heating switch selects which ID range, 2–16 or 17–31, the 15 temperature buttons
 * send and show.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.app.AlertDialog;
import android.app.Dialog;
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

import java.util.ArrayList;

public class InfraredAIRLearn  implements IFunction, View.OnClickListener {
	
	/**
	 * 定时，更新Dialog上的数值
	 */
	public static final int MSG = 0;
	public static final int MSG_ALTER = 10;
	/**
	 * Message codes for MyHandler: MSG2 carries a learn result, MSG3 repaints from
	 * Configs.keyState, and MSG4 carries a clear result. The exit-learning reply is posted and
	 * matched as the literal 50, which equals MSG5.
	 */
	private static final int MSG2 = 20;
	private static final int MSG3 = 30;
	private static final int MSG4 = 40;
	private static final int MSG5 = 50;
	
	/**
	 * Latest screen built. The static onRecord passes packets only to this instance, and release
	 * clears it.
	 */
	private static InfraredAIRLearn mInstance;
	
	private Main mMain;
	private View CurLayout;
	/**
	 * Seconds left on the countdown. showDialog sets it to 60, the countdown thread decrements it
	 * and MSG handling displays it.
	 */
	private int time=60;
	private TextView txtTime;
	private Dialog dialog;
	private Button btnRemoteID1;
	private Button btnSwitch;
	private Button btnRemoteID2;
	private Button btnRemoteID3;
	private Button btnRemoteID4;
	private Button btnRemoteID5;
	private Button btnRemoteID6;
	private Button btnRemoteID7;
	private Button btnRemoteID8;
	private Button btnRemoteID9;
	private Button btnRemoteID10;
	private Button btnRemoteID11;
	private Button btnRemoteID12;
	private Button btnRemoteID13;
	private Button btnRemoteID14;
	private Button btnRemoteID15;
	private Button btnRemoteID16;
	private Button btnRemoteID17;
	private Button btnRemoteID18;
	private Button btnRemoteID19;
	private Button btnRemoteID20;
	private Button btnClearnAll;
	
	/**
	 * Builds every request packet this screen sends: the key query, learn and exit requests, and
	 * the clear request.
	 */
	private UDPProtocol udpProtocol=new UDPProtocol();
	
	private int remoteID;//遥控器编号
	private int telecontrollerNO=1;//默认的遥控器编号
	private String irName;//按键名称
	private int irID;//按键值
	private int irType;//空调类型
	
	private int outTime;
	
	/**
	 * Receives work posted from the packet-receiving path and from helper threads so that button
	 * and dialog changes run on the handler's own thread.
	 */
	private Handler mHander=new MyHandler();
	/**
	 * Holds the most recently started helper thread. showDialog and MSG2 reassign it, and nothing
	 * waits on it.
	 */
	private Thread mThread;
	/**
	 * Last status from a learn or clear reply. onRecord's caller writes it, and it is read later
	 * when MSG2 or MSG4 is handled.
	 */
	private int state=0;//成功还是失败
	/**
	 * True while a countdown dialog is live. Clearing it stops the countdown loop at its next
	 * one-second tick.
	 */
	private boolean tag=false;
	private int model=1;//"制冷"或"制热"，默认制冷模式
	
	/**
	 * mInstance is set before init runs because init sends the key query, and the reply can only
	 * reach a registered instance.
	 */
	public InfraredAIRLearn(Main mMain) {
		mInstance = this;
		this.mMain = mMain;
		CurLayout = mMain.inflate(R.layout.infrared_air_learn);
		init();
	}
	
	/**
	 * Binds the buttons, empties the cached key list and asks the device for its learned keys.
	 * MSG4 also calls it after a successful clear, which fetches the keys again and reattaches the
	 * listeners.
	 */
	private void init() {
		btnRemoteID1=(Button)CurLayout.findViewById(R.id.btnRemoteID1);
		btnSwitch=(Button)CurLayout.findViewById(R.id.btnSwitch);
		btnRemoteID2=(Button)CurLayout.findViewById(R.id.btnRemoteID2);
		btnRemoteID3=(Button)CurLayout.findViewById(R.id.btnRemoteID3);
		btnRemoteID4=(Button)CurLayout.findViewById(R.id.btnRemoteID4);
		btnRemoteID5=(Button)CurLayout.findViewById(R.id.btnRemoteID5);
		btnRemoteID6=(Button)CurLayout.findViewById(R.id.btnRemoteID6);
		btnRemoteID7=(Button)CurLayout.findViewById(R.id.btnRemoteID7);
		btnRemoteID8=(Button)CurLayout.findViewById(R.id.btnRemoteID8);
		btnRemoteID9=(Button)CurLayout.findViewById(R.id.btnRemoteID9);
		btnRemoteID10=(Button)CurLayout.findViewById(R.id.btnRemoteID10);
		btnRemoteID11=(Button)CurLayout.findViewById(R.id.btnRemoteID11);
		btnRemoteID12=(Button)CurLayout.findViewById(R.id.btnRemoteID12);
		btnRemoteID13=(Button)CurLayout.findViewById(R.id.btnRemoteID13);
		btnRemoteID14=(Button)CurLayout.findViewById(R.id.btnRemoteID14);
		btnRemoteID15=(Button)CurLayout.findViewById(R.id.btnRemoteID15);
		btnRemoteID16=(Button)CurLayout.findViewById(R.id.btnRemoteID16);
		btnRemoteID17=(Button)CurLayout.findViewById(R.id.btnRemoteID17);
		btnRemoteID18=(Button)CurLayout.findViewById(R.id.btnRemoteID18);
		btnRemoteID19=(Button)CurLayout.findViewById(R.id.btnRemoteID19);
		btnRemoteID20=(Button)CurLayout.findViewById(R.id.btnRemoteID20);
		
		btnClearnAll=(Button)CurLayout.findViewById(R.id.btnClearnAll);
		//获取当前的遥控器按键状态,存储在Configs.keyState中
		if(Configs.keyState!=null&&Configs.keyState.size()>0){
			Configs.keyState.clear();
		}else{
			Configs.keyState=new ArrayList<Integer>();
		}
		// The reply comes back as CMD_ZNBOX_GET_IR_OK_REP in _onRecord and ends in a MSG3 repaint.
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,udpProtocol.getir(Configs.devID, Configs.gPassword));
		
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
		btnRemoteID17.setOnClickListener(this);
		btnRemoteID18.setOnClickListener(this);
		btnRemoteID19.setOnClickListener(this);
		btnRemoteID20.setOnClickListener(this);
		btnClearnAll.setOnClickListener(this);
	}

	/**
	 * 按钮状态转换
	 */
	@Override
	public void onClick(View v) {
		// Each key button first sends a learn request through setInfra and then opens the
		// countdown. The device answers with a status in a CMD_ZNBOX_IR_REP reply.
		switch (v.getId()) {
		case R.id.btnClearnAll:
			// Asks for confirmation before clearing. On confirm it sends clearnInfraredBtn for
			// telecontrollerNO, and the reply is handled as MSG4.
			new AlertDialog.Builder(mMain)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(R.string.ti_shi)
			.setMessage(mMain.getString(R.string.shi_fou_yao_qing_chu))
			.setNegativeButton(R.string.qu_xiao, null)
			.setPositiveButton(R.string.que_ding,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mMain.showPrompt(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
						}});
					//清除该遥控器的按键状况
					UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,udpProtocol.clearnInfraredBtn(Configs.devID, Configs.gPassword, telecontrollerNO));
				}}).show();
			break;
		case R.id.btnRemoteID1:
			// The power key always sends remote number 1 and ID 1, whatever the mode, and MSG3
			// paints it for ID 1 in both modes.
			setInfra(1, Main.instance.getResources().getString(R.string.close), 1,0);
			showDialog();
			break;
		case R.id.btnSwitch:
			// The mode is read back from the switch's label, so the label text and model must be
			// kept in step.
			if(btnSwitch.getText().equals(Main.instance.getResources().getString(R.string.zhi_len))){
				btnSwitch.setBackgroundResource(R.drawable.bt_bg);
				btnSwitch.setText(Main.instance.getResources().getString(R.string.zhi_re));
				model=2;//制热模式
			}else{
				btnSwitch.setBackgroundResource(R.drawable.bt_greenbg);
				btnSwitch.setText(Main.instance.getResources().getString(R.string.zhi_len));
				model=1;//制冷模式
			}
			// Grays all 20 keys and repaints from the cached list with the new mode's ID range,
			// without a new query. For example, a learned ID 17 stays gray in cooling but paints
			// btnRemoteID2 in heating.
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
			btnRemoteID17.setBackgroundResource(R.drawable.gray);
			btnRemoteID18.setBackgroundResource(R.drawable.gray);
			btnRemoteID19.setBackgroundResource(R.drawable.gray);
			btnRemoteID20.setBackgroundResource(R.drawable.gray);
			//回调，刷新按钮状态
			mHander.obtainMessage(MSG3).sendToTarget();
			break;
		case R.id.btnRemoteID2:
			// Temperature buttons send their index in cooling and their index plus 15 in heating.
			// For example, btnRemoteID2 (16℃) sends 2 or 17, and btnRemoteID16 (30℃) sends 16 or
			// 31.
			if(model==1){
				setInfra(telecontrollerNO, "16℃", 2,0);
			}else if(model==2){
				setInfra(telecontrollerNO, "16℃", 17,0);
			}
			showDialog();
			break;
		case R.id.btnRemoteID3:
			if(model==1){
				setInfra(telecontrollerNO, "17℃", 3,0);
			}else if(model==2){
				setInfra(telecontrollerNO, "17℃", 18,0);
			}
			showDialog();
			break;
		case R.id.btnRemoteID4:
			if(model==1){
				setInfra(telecontrollerNO, "18℃", 4,0);
			}else if(model==2){
				setInfra(telecontrollerNO, "18℃", 19,0);
			}
			showDialog();
			break;
		case R.id.btnRemoteID5:
			if(model==1){
				setInfra(telecontrollerNO, "19℃", 5,0);
			}else if(model==2){
				setInfra(telecontrollerNO, "19℃", 20,0);
			}
			showDialog();
			break;
		case R.id.btnRemoteID6:
			if(model==1){
				setInfra(telecontrollerNO, "20℃", 6,0);
			}else if(model==2){
				setInfra(telecontrollerNO, "20℃", 21,0);
			}
			showDialog();
			break;
		case R.id.btnRemoteID7:
			if(model==1){
				setInfra(telecontrollerNO, "21℃", 7,0);
			}else if(model==2){
				setInfra(telecontrollerNO, "21℃", 22,0);
			}
			showDialog();
			break;
		case R.id.btnRemoteID8:
			if(model==1){
				setInfra(telecontrollerNO, "22℃", 8,0);
			}else if(model==2){
				setInfra(telecontrollerNO, "22℃", 23,0);
			}
			showDialog();
			break;
		case R.id.btnRemoteID9:
			if(model==1){
				setInfra(telecontrollerNO, "23℃", 9,0);
			}else if(model==2){
				setInfra(telecontrollerNO, "23℃", 24,0);
			}
			showDialog();
			break;
		case R.id.btnRemoteID10:
			if(model==1){
				setInfra(telecontrollerNO, "24℃", 10,0);
			}else if(model==2){
				setInfra(telecontrollerNO, "24℃", 25,0);
			}
			showDialog();
			break;
		case R.id.btnRemoteID11:
			if(model==1){
				setInfra(telecontrollerNO, "25℃", 11,0);
			}else if(model==2){
				setInfra(telecontrollerNO, "25℃", 26,0);
			}
			showDialog();
			break;
		case R.id.btnRemoteID12:
			if(model==1){
				setInfra(telecontrollerNO, "26℃", 12,0);
			}else if(model==2){
				setInfra(telecontrollerNO, "26℃", 27,0);
			}
			showDialog();
			break;
		case R.id.btnRemoteID13:
			if(model==1){
				setInfra(telecontrollerNO, "27℃", 13,0);
			}else if(model==2){
				setInfra(telecontrollerNO, "27℃", 28,0);
			}
			showDialog();
			break;
		case R.id.btnRemoteID14:
			if(model==1){
				setInfra(telecontrollerNO, "28℃", 14,0);
			}else if(model==2){
				setInfra(telecontrollerNO, "28℃", 29,0);
			}
			showDialog();
			break;
		case R.id.btnRemoteID15:
			if(model==1){
				setInfra(telecontrollerNO, "29℃", 15,0);
			}else if(model==2){
				setInfra(telecontrollerNO, "29℃", 30,0);
			}
			showDialog();
			break;
		case R.id.btnRemoteID16:
			if(model==1){
				setInfra(telecontrollerNO, "30℃", 16,0);
			}else if(model==2){
				setInfra(telecontrollerNO, "30℃", 31,0);
			}
			showDialog();
			break;
		case R.id.btnRemoteID17:
			// The four keys from btnRemoteID17 to btnRemoteID20 send IDs 32–35 in both modes.
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.sao_feng), 32,0);
			showDialog();
			break;
		case R.id.btnRemoteID18:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.feng_su), 33,0);
			showDialog();
			break;
		case R.id.btnRemoteID19:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.a), 34,0);
			showDialog();
			break;
		case R.id.btnRemoteID20:
			setInfra(telecontrollerNO, Main.instance.getResources().getString(R.string.b), 35,0);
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
		return 925;
	}

	@Override
	public void release() {
		// Clears the static reference only when it still points here, so releasing an older screen
		// cannot unhook a newer one. After this, onRecord drops every packet.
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
		// The title is the learning string followed by Configs.gName in parentheses.
		return new StringBuilder().append(
				Main.instance.getResources().getString(R.string.hong_wai_xue_xi))
				.append("(").append(Configs.gName).append(")").toString();
	}

	/**
	 * Static entry for incoming packets. It runs only while a screen is registered.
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
		// The parser reads ints at offsets 8 (type), 12 (command) and 16 (status or count), with
		// key entries from offset 20. Shorter packets are ignored.
		if (buff == null || buff.length < 20) {
			return;
		}
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);
		if (type == PackType.TP_ZNBOX.getValue()) {
			if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) {//闲置，进入学习状态等的回调
				state = ByteConvert.getInt(buff, 16);
				// States 2 and 3 both go to MSG2, which closes the dialog and picks the prompt by
				// state. State 8 goes to message 50, and any other state is ignored.
				if (state == 2 || state == 3) {//学习成功、失败
					mHander.obtainMessage(MSG2).sendToTarget();
				}else if(state == 8){//退出学习模式
					mHander.obtainMessage(50).sendToTarget();
				}
			}else if(cmd==Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()){//返回获取当前遥控器的按键信息
				// Uses the same class lock as the MSG3 repaint, so the list is not repainted
				// halfway through a merge.
				synchronized(InfraredAIRLearn.class){
				// The count is capped by the bytes actually present. For example, a 32-byte packet
				// claiming 5 keys reads only (32-20)/4 = 3 IDs, at offsets 20, 24 and 28.
				int keyCount = Math.min(ByteConvert.getInt(buff, 16), (buff.length - 20) / 4);
				if(keyCount>0){//按键数量>0
					// Merges into an existing list and skips IDs already present. contains
					// autoboxes the int, so the comparison is by value.
					if(Configs.keyState!=null&&Configs.keyState.size()>0){
						for(int i=0;i<keyCount;i++){
							if(!Configs.keyState.contains(ByteConvert.getInt(buff, 4*i+20))){
								Configs.keyState.add(ByteConvert.getInt(buff, 4*i+20));
								System.out.println("收到："+ByteConvert.getInt(buff, 4*i+20));
							}
						}
					}else{
						Configs.keyState=new ArrayList<Integer>();
						for(int i=0;i<keyCount;i++){
							Configs.keyState.add(ByteConvert.getInt(buff, 4*i+20));
							System.out.println("收到："+ByteConvert.getInt(buff, 4*i+20));
						}
					}
				}else{//当前无按键
					// A reply with zero keys leaves the list null. MSG3 treats null as nothing
					// learned, and init, MSG2 and MSG4 replace null with a new list.
					Configs.keyState=null;
				}
				}
				// Posted after the lock is released, since the handler takes the same lock when it
				// repaints.
				mHander.obtainMessage(MSG3).sendToTarget();
			}else if(cmd==Gateway.CMD_ZNBOX_CLR_IR_DATA_REP.getValue()){//返回清空遥控器，按键信息结果
				// Clear status: MSG4 prompts for -2, -1 and 0, and any other value gives no
				// prompt.
				state = ByteConvert.getInt(buff, 16);
				mHander.obtainMessage(MSG4).sendToTarget();
			}
		}
	}
	
	/**
	 * 设置当前按键状态
	 * @param remoteID 遥控器ID，作为空调的时候填1
	 * @param irName 按键名称
	 * @param irID 按键ID
	 * @param irType 空调类型
	 */
	private void setInfra(int remoteID,String irName,int irID,int irType){
		this.remoteID=remoteID;
		this.irName=irName;
		this.irID=irID;
		this.irType=irType;
		System.out.println(model+Main.instance.getResources().getString(R.string.moshi)+irName+Main.instance.getResources().getString(R.string.ming_cheng)+irID);
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,udpProtocol.setInfrared(Configs.gPassword, 2, irID, irName, remoteID, Configs.devID, irType) );
	}
	
	/**
	 * 显示倒计时学习Dialog
	 */
	private void showDialog(){
		//学习模式
		tag=true;
		dialog=new Dialog(mMain,R.style.MyDialog);
		// The dialog is not cancelable, so the back key cannot close it. Only the countdown end, a
		// learn or exit reply, or a long press on Cancel close it.
		dialog.setCancelable(false);
		View view=View.inflate(mMain, R.layout.countdown, null);
		txtTime=(TextView)view.findViewById(R.id.txtTime);
		Button btnCancel=(Button)view.findViewById(R.id.btnCancel);
		time=60;
		txtTime.setText(new StringBuilder().append(time).toString());
		// The thread captures its own dialog, so it cancels only that one. It also stops early if
		// a later showDialog has replaced the dialog field.
		final Dialog curDialog=dialog;
		mThread=new Thread(){
			@Override
			public void run() {
				try {
					// Runs up to 60 one-second ticks and posts MSG after each one to redraw. After
					// 3 ticks the display shows 57.
					for(int i=0;i<60&&tag;i++){
						this.sleep(1000);
						if(!tag||dialog!=curDialog)break;
						time--;
						mHander.obtainMessage(MSG).sendToTarget();
					}
					// Also reached on timeout, so the dialog closes after 60 seconds even if no
					// reply arrives.
					curDialog.cancel();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		mThread.start();
		//学习倒计时Dialog取消按键，退出学习状态
		btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new Thread(){
					public void run() {
						try {
							this.sleep(100);
							UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,udpProtocol.setInfrared(Configs.gPassword, 8, irID, irName, remoteID, Configs.devID, irType) );
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
					}.start();
			}
		});
		//强制取消倒计时
		btnCancel.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				if(dialog!=null){
					tag=false;
					dialog.cancel();
				}
				// Returning true consumes the long press, so the plain click listener does not
				// also fire.
				return true;
			}

		});
		dialog.setContentView(view);
		dialog.show();
	}
	
	//处理回调接收的数据
	private class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// The default dispatch runs first, then this switch handles the message code.
			super.dispatchMessage(msg);
			switch(msg.what){
			case MSG:
				txtTime.setText(new StringBuilder().append(time).toString());
				break;
			case MSG2://进入学习状态等的回调
				//进入学习状态，学名成功或失败
				mThread=new Thread(){
					@Override
					public void run() {
						try {
							tag=false;
							this.sleep(500);
							dialog.cancel();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				mThread.start();
				switch(state){
				case 2://学习成功，重新查看当前设备的按键状态
					// After a successful learn, the list is reset and the keys are queried again,
					// and that reply triggers the repaint.
					if(Configs.keyState!=null&&Configs.keyState.size()>0){
						Configs.keyState.clear();
					}else{
						Configs.keyState=new ArrayList<Integer>();
					}
					UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,udpProtocol.getir(Configs.devID, Configs.gPassword));
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.xue_xi_cheng_gong));
					break;
				case 3://学习失败
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.xue_xi_shi_bai));
					break;
				}
				break;
			case MSG3://查询当前设备的按键状态后的回调函数，成功/失败，刷新按钮状态
				// Same class lock as the merge in _onRecord. Painting only turns keys orange, so
				// callers gray the buttons first when IDs may have gone.
				synchronized(InfraredAIRLearn.class){
				if(Configs.keyState!=null&&Configs.keyState.size()!=0){
					for(int i=0;i<Configs.keyState.size();i++){
						//打开、关闭作为固定按钮（所有遥控器的此两个键状态一样）
						if(Configs.keyState.get(i) == 1){
							btnRemoteID1.setBackgroundResource(R.drawable.orange);
						}
						// Cooling maps IDs 2–16 to btnRemoteID2–16. Heating, below, maps IDs 17–31
						// to the same buttons.
						if(model==1){//如果在制冷模式，且学过按键，改变按键背景
							if(Configs.keyState.get(i) == 2){
								btnRemoteID2.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 3){
								btnRemoteID3.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 4){
								btnRemoteID4.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 5){
								btnRemoteID5.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 6){
								btnRemoteID6.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 7){
								btnRemoteID7.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 8){
								btnRemoteID8.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 9){
								btnRemoteID9.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 10){
								btnRemoteID10.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 11){
								btnRemoteID11.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 12){
								btnRemoteID12.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 13){
								btnRemoteID13.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 14){
								btnRemoteID14.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 15){
								btnRemoteID15.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 16){
								btnRemoteID16.setBackgroundResource(R.drawable.orange);
							}
						}else if(model==2){//如果在制热模式，且学过按键，改变按键背景
							if(Configs.keyState.get(i) == 17){
								btnRemoteID2.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 18){
								btnRemoteID3.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 19){
								btnRemoteID4.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 20){
								btnRemoteID5.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 21){
								btnRemoteID6.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 22){
								btnRemoteID7.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 23){
								btnRemoteID8.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 24){
								btnRemoteID9.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 25){
								btnRemoteID10.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 26){
								btnRemoteID11.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 27){
								btnRemoteID12.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 28){
								btnRemoteID13.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 29){
								btnRemoteID14.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 30){
								btnRemoteID15.setBackgroundResource(R.drawable.orange);
							}
							if(Configs.keyState.get(i) == 31){
								btnRemoteID16.setBackgroundResource(R.drawable.orange);
							}
						}
						//扫风、风速、A、B同一个键状态是一样的，故不论制冷还是制热都会变化，作为固定按钮（改变背景）
						if(Configs.keyState.get(i) == 32){
							btnRemoteID17.setBackgroundResource(R.drawable.orange);
						}
						if(Configs.keyState.get(i) == 33){
							btnRemoteID18.setBackgroundResource(R.drawable.orange);
						}
						if(Configs.keyState.get(i) == 34){
							btnRemoteID19.setBackgroundResource(R.drawable.orange);
						}
						if(Configs.keyState.get(i) == 35){
							btnRemoteID20.setBackgroundResource(R.drawable.orange);
						}
					}
				}
				}
				break;
			case MSG4://清空遥控器信息后的回调
				switch(state){
				// -2 and -1 each show an error prompt. Only 0 resets the list and grays every key.
				case -2:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.dev_wrong));
					break;
				case -1:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.mi_ma_cuo_wu));
					break;
				case 0:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.clearn_ok));
					//清除界面所有按键矢量
					if(Configs.keyState!=null&&Configs.keyState.size()>0){
						Configs.keyState.clear();
					}else{
						Configs.keyState=new ArrayList<Integer>();
					}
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
					btnRemoteID17.setBackgroundResource(R.drawable.gray);
					btnRemoteID18.setBackgroundResource(R.drawable.gray);
					btnRemoteID19.setBackgroundResource(R.drawable.gray);
					btnRemoteID20.setBackgroundResource(R.drawable.gray);
					// Queries the device again after the clear and rebinds the listeners. It also
					// resets the list a second time.
					init();
					break;
				}
				break;
			// Posted when the device reports state 8. It does nothing until some dialog has been
			// created.
			case 50://强制退出学习模式
				if(dialog!=null){
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.quit_learning));
					tag=false;
					dialog.cancel();
				}
				break;
			}
		}
	}
}
