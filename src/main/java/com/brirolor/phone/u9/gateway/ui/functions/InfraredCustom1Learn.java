/*
 * Runs a screen that teaches a gateway infrared codes for twelve fixed remote keys (IDs 114 to
 * 125) and twelve nameable custom keys (IDs 126 to 137). A key tap sends a setInfrared UDP request
 * and opens a countdown dialog of up to 60 one-second ticks. The gateway's replies enter through
 * the static onRecord, which forwards them to the most recently constructed instance; that
 * instance parses the byte buffer and posts message codes to MyHandler, which repaints buttons,
 * writes key names and closes the dialog on the handler's thread. Learned key IDs live in the
 * shared Configs.keyState list and key names in irRedInfos, and both are rebuilt from fresh
 * queries after a successful learn or a clear. A long press on a custom key swaps it for an
 * EditText, and losing focus commits the new name with a separate request.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.Systemadapter;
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
import com.brirolor.protocol.util.MaxLengthWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 红外学习(自定义Ⅰ)
 * 
 */
public class InfraredCustom1Learn implements IFunction, OnClickListener{
	/**
	 * Message codes posted to mHander: MSG refreshes the countdown text, MSG2 reacts to a learn or
	 * rename status, MSG3 repaints learned keys from Configs.keyState, MSG4 writes key names from
	 * irRedInfos, MSG5 reports the result of a clear, and MSG6 closes the countdown dialog.
	 */
	public static final int MSG = 0;
	private static final int MSG2 = 20;
	private static final int MSG3 = 30;
	private static final int MSG4 = 40;
	private static final int MSG5 = 50;
	private static final int MSG6 = 60;
	public static final int MSG_ALTER = 10 ;
	
	private static final String TAG = "InfraredCustom1Learn";
	
	private LinearLayout ll_main;
	/**
	 * The fixed-function keys; onClick sends each one with a fixed ID from 114 to 125 and a name
	 * taken from a string resource, and MSG3 turns some of them green once their ID appears in
	 * Configs.keyState.
	 */
	private ImageButton  btnRemoteID1,btnRemoteID2,
						 btnRemoteID3,btnRemoteID4,
						 btnRemoteID5,btnRemoteID6,
						 btnRemoteID7,btnRemoteID8,
						 btnRemoteID9,btnRemoteID10,
						 btnRemoteID11,btnRemoteID12;
	
	/**
	 * The custom keys; btnRemoteID13 to btnRemoteID24 map in order to IDs 126 to 137, and the
	 * label on each button is the name sent to the gateway when that key is learned.
	 */
	private Button btnRemoteID13,btnRemoteID14,
	 			   btnRemoteID15,btnRemoteID16,
	 			   btnRemoteID17,btnRemoteID18,
	 			   btnRemoteID19,btnRemoteID20,
	 			   btnRemoteID21,btnRemoteID22,
	 			   btnRemoteID23,btnRemoteID24;
	
	/**
	 * Asks for confirmation and then sends clearnInfraredBtn for telecontrollerNO; the reply is
	 * handled under MSG5.
	 */
	private Button btnClearnAll;
	
	/**
	 * Belongs to the layout of the newest countdown dialog and is replaced on every showDialog
	 * call, so MSG always writes into the dialog that is currently shown.
	 */
	private TextView txtTime;
	/**
	 * Each EditText pairs with the custom button of the same number; only one of the pair is
	 * visible at a time, swapped by checkOnLongClick and swapped back by
	 * checkOnFocusChangeListener.
	 */
	private EditText etRemoteID13,etRemoteID14,
	 			     etRemoteID15,etRemoteID16,
	 			     etRemoteID17,etRemoteID18,
	 			     etRemoteID19,etRemoteID20,
	 			     etRemoteID21,etRemoteID22,
	 			     etRemoteID23,etRemoteID24;
	/**
	 * The newest countdown dialog; a countdown thread compares this field with the dialog it
	 * created to tell whether a newer dialog has replaced its own.
	 */
	private Dialog dialog;
	private UDPProtocol udpProtocol = new UDPProtocol();
	/**
	 * Last status int read from offset 16 of an IR or clear reply; it is written on the receive
	 * path and only read later, when MyHandler handles MSG2 or MSG5, so a second reply that lands
	 * before that handling overwrites the first status.
	 */
	private int state = 0;
	/**
	 * While true, the countdown loop in showDialog keeps ticking; showDialog sets it, and each
	 * path that closes the dialog clears it before cancelling.
	 */
	private boolean tag = false;
	/**
	 * Seconds left on the current countdown: reset to 60 by showDialog and lowered by one per
	 * tick, so after 15 ticks MSG shows 45.
	 */
	private int time = 60;
	/**
	 * Values passed as the operate argument of setInfrared: 2 for a tap that starts learning a
	 * key, 5 when a renamed custom key is committed; the cancel button of the dialog passes 8
	 * directly.
	 */
	private int operate2 = 2;
	private int operate5 = 5;
	/**
	 * Remote number sent with every learn, rename, key query and clear request on this screen.
	 */
	private int telecontrollerNO = 5;
	/**
	 * False while a custom key is in name-editing mode; onClick ignores taps on custom keys until
	 * the edited field loses focus and sets it back to true.
	 */
	private boolean isShow = true;
	/**
	 * remoteID, irID, irType and irName hold the arguments of the last setInfra call so the
	 * dialog's cancel button can resend the same key with operate 8.
	 */
	private int remoteID;
	private int irID;
	private int irType;
	private String irName;
	/**
	 * Key names parsed from CMD_ZNBOX_GET_IR_REP packets by deal, without duplicates or blank
	 * names; cleared before each new name query so MSG4 only shows fresh data.
	 */
	private List<IrRedInfo> irRedInfos = new ArrayList<IrRedInfo>();
	private Main mMain;
	private View CurLayout;
	/**
	 * Created in the constructor without a Looper argument, so it is bound to the looper of the
	 * thread that runs the constructor; every view change triggered by a reply goes through it.
	 */
	private Handler mHander;
	
	/**
	 * One flag per packet of a multi-packet name reply, sized from the first packet's count; null
	 * means no reply is in progress and the next packet starts a new set.
	 */
	private boolean[] receiveInfraredPacket;
	/**
	 * Set by deal to true once every flag in receiveInfraredPacket is set, which is also when MSG4
	 * is posted.
	 */
	private boolean finishRecInfrared;
	
	/**
	 * Registers itself in mInstance before the layout is inflated and the query thread starts, so
	 * the replies to those queries are routed to this instance.
	 */
	public InfraredCustom1Learn(Main main)
	{
		mMain = main;
		mHander = new MyHandler();
		mInstance = this;
		CurLayout = mMain.inflate(R.layout.infrared_custom_learn);
		init();
	}
	
	/**
	 * Binds all views, starts the initial background query and wires the listeners; the views must
	 * exist before the query thread's replies reach MyHandler, which the thread's 300 ms delay
	 * allows for.
	 */
	private void init()
	{
		ll_main = (LinearLayout) CurLayout.findViewById(R.id.ll_main);
		
		btnRemoteID1 = ((ImageButton) CurLayout.findViewById(R.id.btnRemoteID1));
		btnRemoteID2 = ((ImageButton) CurLayout.findViewById(R.id.btnRemoteID2));
		btnRemoteID3 = ((ImageButton) CurLayout.findViewById(R.id.btnRemoteID3));
		btnRemoteID4 = ((ImageButton) CurLayout.findViewById(R.id.btnRemoteID4));
		btnRemoteID5 = ((ImageButton) CurLayout.findViewById(R.id.btnRemoteID5));
		btnRemoteID6 = ((ImageButton) CurLayout.findViewById(R.id.btnRemoteID6));
		btnRemoteID7 = ((ImageButton) CurLayout.findViewById(R.id.btnRemoteID7));
		btnRemoteID8 = ((ImageButton) CurLayout.findViewById(R.id.btnRemoteID8));
		btnRemoteID9 = ((ImageButton) CurLayout.findViewById(R.id.btnRemoteID9));
		btnRemoteID10 = ((ImageButton) CurLayout.findViewById(R.id.btnRemoteID10));
		btnRemoteID11 = ((ImageButton) CurLayout.findViewById(R.id.btnRemoteID11));
		btnRemoteID12 = ((ImageButton) CurLayout.findViewById(R.id.btnRemoteID12));
		btnRemoteID13 = ((Button) CurLayout.findViewById(R.id.btnRemoteID13));
		btnRemoteID14 = ((Button) CurLayout.findViewById(R.id.btnRemoteID14));
		btnRemoteID15 = ((Button) CurLayout.findViewById(R.id.btnRemoteID15));
		btnRemoteID16 = ((Button) CurLayout.findViewById(R.id.btnRemoteID16));
		btnRemoteID17 = ((Button) CurLayout.findViewById(R.id.btnRemoteID17));
		btnRemoteID18 = ((Button) CurLayout.findViewById(R.id.btnRemoteID18));
		btnRemoteID19 = ((Button) CurLayout.findViewById(R.id.btnRemoteID19));
		btnRemoteID20 = ((Button) CurLayout.findViewById(R.id.btnRemoteID20));
		btnRemoteID21 = ((Button) CurLayout.findViewById(R.id.btnRemoteID21));
		btnRemoteID22 = ((Button) CurLayout.findViewById(R.id.btnRemoteID22));
		btnRemoteID23 = ((Button) CurLayout.findViewById(R.id.btnRemoteID23));
		btnRemoteID24 = ((Button) CurLayout.findViewById(R.id.btnRemoteID24));
		
		btnClearnAll = ((Button) CurLayout.findViewById(R.id.btnClearnAll));
		
		etRemoteID13 = ((EditText) CurLayout.findViewById(R.id.etRemoteID13));
		etRemoteID14 = ((EditText) CurLayout.findViewById(R.id.etRemoteID14));
		etRemoteID15 = ((EditText) CurLayout.findViewById(R.id.etRemoteID15));
		etRemoteID16 = ((EditText) CurLayout.findViewById(R.id.etRemoteID16));
		etRemoteID17 = ((EditText) CurLayout.findViewById(R.id.etRemoteID17));
		etRemoteID18 = ((EditText) CurLayout.findViewById(R.id.etRemoteID18));
		etRemoteID19 = ((EditText) CurLayout.findViewById(R.id.etRemoteID19));
		etRemoteID20 = ((EditText) CurLayout.findViewById(R.id.etRemoteID20));
		etRemoteID21 = ((EditText) CurLayout.findViewById(R.id.etRemoteID21));
		etRemoteID22 = ((EditText) CurLayout.findViewById(R.id.etRemoteID22));
		etRemoteID23 = ((EditText) CurLayout.findViewById(R.id.etRemoteID23));
		etRemoteID24 = ((EditText) CurLayout.findViewById(R.id.etRemoteID24));
		// Each name field gets its own MaxLengthWatcher built with the value 4 and the field it
		// watches.
		etRemoteID13.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID13));
		etRemoteID14.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID14));
		etRemoteID15.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID15));
		etRemoteID16.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID16));
		etRemoteID17.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID17));
		etRemoteID18.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID18));
		etRemoteID19.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID19));
		etRemoteID20.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID20));
		etRemoteID21.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID21));
		etRemoteID22.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID22));
		etRemoteID23.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID23));
		etRemoteID24.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID24));
		
		// Waits 300 ms, resets the name list, the packet tracker and the shared key list, then
		// asks the gateway for the learned keys of telecontrollerNO and for the key name list; the
		// replies come back through onRecord.
		new Thread(){
			@Override
			public void run() {
				try {
					sleep(300);
					irRedInfos.clear();
					receiveInfraredPacket = null;
					// Reuses the list when it has entries and otherwise replaces it, so in both
					// cases Configs.keyState ends up non-null and empty before the queries go out.
					if(Configs.keyState != null && Configs.keyState.size() >0){
						Configs.keyState.clear();
					}else{
						Configs.keyState = new ArrayList<Integer>();
					}
					//查询对应遥控器的按键值
					UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getKeyInformationByRemoteID(Configs.gPassword, telecontrollerNO, 0, Configs.devID));
					//查询对象相应遥控的红外信息
					UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getir(Configs.devID, Configs.gPassword));
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
		
		// Tapping the background pulls focus onto ll_main (see onClick), which takes focus off any
		// open name field and so commits its edit.
		ll_main.setOnClickListener(this);
		
		// The 24 key buttons and the clear button share onClick, which dispatches on the view ID.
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
		btnClearnAll.setOnClickListener(this);
		
		// Only the custom keys get a long-press handler; it is the way into name-editing mode.
		btnRemoteID13.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID14.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID15.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID16.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID17.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID18.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID19.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID20.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID21.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID22.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID23.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID24.setOnLongClickListener(new checkOnLongClick());
		
		// Each name field commits or rejects its text when it loses focus.
		etRemoteID13.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID14.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID15.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID16.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID17.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID18.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID19.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID20.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID21.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID22.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID23.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID24.setOnFocusChangeListener(new checkOnFocusChangeListener());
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
		return 926;
	}

	@Override
	public void release() {
		// Clears the static reference only when it still points at this object, so releasing an
		// older screen after a newer one was constructed leaves the newer one receiving replies;
		// once cleared, onRecord drops incoming data.
		if(mInstance == this){
			mInstance = null;
		}
	}

	@Override
	public void callBack(Bundle bundle) {

	}

	@Override
	public boolean hasCallback() {
		return false;
	}

	@Override
	public String getTitle() {
		// Builds the title from names4[7] followed by the gateway name in parentheses; for example
		// "A" and "B" give "A(B)".
		return new StringBuilder(String.valueOf(Systemadapter.names4[7])).append("(").append(Configs.gName).append(")").toString();
	}
	
	/**
	 * Set by the constructor, cleared by release and read by onRecord; there is at most one
	 * receiver at a time.
	 */
	private static InfraredCustom1Learn mInstance;
	/**
	 * 接收终端消息通知
	 * @param recData
	 */
	public static void onRecord(ReceiveData recData){
		if(mInstance != null){
			mInstance._onRecord(recData);
		}
	}
	/**
	 * Reads the packet type at byte offset 8 and the command at offset 12, and handles only
	 * TP_ZNBOX packets; the int at offset 16 is a status or a count depending on the command.
	 * Parsing happens on the calling thread, and anything that touches views is posted to mHander.
	 */
	public void _onRecord(ReceiveData recData){
		System.out.println("---------------ConditionControl-onRecord--------------------");
		byte[] buff = recData.getData();
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);
		if(type == PackType.TP_ZNBOX.getValue()){
			if(cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()){
				// Statuses 2, 3, 5 and 6 go to MSG2 and status 8 goes to MSG6; any other status is
				// stored in state but posts nothing.
				state = ByteConvert.getInt(buff, 16);
				if(state == 2 || state == 3 ||state == 5|| state == 6){
					mHander.obtainMessage(MSG2).sendToTarget();
				}else if(state==8){
					mHander.obtainMessage(MSG6).sendToTarget();
				}
			}else if(cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()){
				// For this command the int at 16 is a count n followed by n key IDs at 20 + 4*i;
				// for n = 3 the IDs are read at offsets 20, 24 and 28.
				if(ByteConvert.getInt(buff, 16) > 0){
					// When the list already has entries, new IDs are appended and ones already
					// present are skipped; when it is empty or null, a fresh list is filled
					// without that check.
					if(Configs.keyState != null && Configs.keyState.size() >0){
						for(int i =0;i < ByteConvert.getInt(buff, 16);i++){
							if(!Configs.keyState.contains(ByteConvert.getInt(buff, 20+4*i))){
								Configs.keyState.add(ByteConvert.getInt(buff, 20+4*i));
								System.out.println("收到1："+ByteConvert.getInt(buff, 20+4*i));
							}
						}
					}else{
						Configs.keyState = new ArrayList<Integer>();
						for(int i =0;i < ByteConvert.getInt(buff, 16);i++){
							Configs.keyState.add(ByteConvert.getInt(buff,20+ 4*i));
							System.out.println("收到2："+ByteConvert.getInt(buff, 20+4*i));
						}
					}
				}else{
					// A zero or negative count leaves an empty list, so the MSG3 posted below
					// repaints nothing.
					if(Configs.keyState != null && Configs.keyState.size() >0){
		    			Configs.keyState.clear();
		    		}else{
		    			Configs.keyState = new ArrayList<Integer>();
		    		}
				}
				System.out.println("收到已学习红外按键回包");
				// MSG3 is posted for every reply to this command, including ones with no keys.
				mHander.obtainMessage(MSG3).sendToTarget();
			}else if(cmd == Gateway.CMD_ZNBOX_GET_IR_REP.getValue()){
				// Key names can span several packets, so deal collects them and posts MSG4 only
				// when the set is complete.
				deal(buff);
			}else if(cmd == Gateway.CMD_ZNBOX_CLR_IR_DATA_REP.getValue()){
				// The status is kept for MSG5, which reads it when the handler runs.
				state = ByteConvert.getInt(buff, 16);
				mHander.obtainMessage(MSG5).sendToTarget();
			}
		}
	}
	
	/**
	 * 处理数据包(红外学习)
	 * @param receiveData
	 */
	private synchronized void deal(byte[] receiveData){
		System.out.println("收到红外按键回包");
		if(receiveData == null || receiveData.length < 24){
			return;
		}
		short packetCnt = ByteConvert.getShort(receiveData[16],receiveData[17]);
		short packetIdx = ByteConvert.getShort(receiveData[18],receiveData[19]);
		Log.d(TAG, "room data packetCnt "+packetCnt + " packetIdx "+packetIdx);
		// Rejects an index of 0 or one larger than the count; for example, count 3 with index 4 is
		// dropped.
		if ((packetCnt < packetIdx) || (packetIdx < 1)){
			return;
		}
		// The first packet sizes the tracker from its own count, and later packets are checked
		// against that size; an index past the end, or one already marked, is dropped so a resent
		// packet does not add its names twice.
		if(receiveInfraredPacket == null){
			receiveInfraredPacket = new boolean[packetCnt];
		}else{
			if (packetIdx > receiveInfraredPacket.length){
				return;
			}
			if (receiveInfraredPacket[packetIdx -1]){
				return;
			}
		}

		// A record count of -1 ends processing before the packet is marked as received.
		int infraredCnt = ByteConvert.getInt(receiveData,20);
		if(infraredCnt == -1){
			return ;
		}
		// Records are 40 bytes each, starting at offset 24, and the last field of record i ends at
		// 60 + 40*i, so the loop stops at the stated count or when a record would overrun the
		// buffer; a 104-byte packet yields records 0 and 1 only, since record 2 would need 140
		// bytes.
		for(int i = 0;i < infraredCnt && 60 + i*40 <= receiveData.length;i++){
			try{
				IrRedInfo irRedInfo = new IrRedInfo();
				irRedInfo.setIrID(ByteConvert.getInt(receiveData, 24+i*40));//红外ID
				// The name is 16 bytes decoded as GBK; trim removes leading and trailing
				// characters up to U+0020, which includes NUL padding.
				irRedInfo.setIrName(new String(receiveData,28+i*40,16,"GBK").trim());//红外名字
				irRedInfo.setIrType(ByteConvert.getInt(receiveData, 44+i*40));//红外按键类型
				irRedInfo.setRemoteID(ByteConvert.getInt(receiveData, 56+i*40));//遥控ID

				// Skips names that contains() reports as already in the list, as well as names
				// that are blank after trimming.
				if(irRedInfos.contains(irRedInfo) || irRedInfo.getIrName().equals("")){
					continue;
				}
				irRedInfos.add(irRedInfo);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// The packet is marked only after its records are parsed, so a packet that returned early
		// is still accepted if it is sent again.
		receiveInfraredPacket[packetIdx -1] = true;
		/* finish check  */
		boolean finish = true;
		for(boolean b : receiveInfraredPacket){
			if(!b){
				finish = b;
				break;
			}
		}
		finishRecInfrared = finish;
		if(finishRecInfrared){
			mHander.obtainMessage(MSG4).sendToTarget();
		}
	}
	
	/**
	 * Overrides dispatchMessage and calls super first, which reaches the default handleMessage,
	 * then switches on msg.what; this all runs on the handler's looper thread, so view updates
	 * happen there.
	 */
	private class MyHandler extends Handler{
		
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case MSG:
					// Writes the shared time counter into the label of the newest dialog.
					txtTime.setText(String.valueOf(time));
					break;
				case MSG2:
					// Uses the state value as it stands when the message is handled, not when it
					// was posted.
					switch (state) {
					case 2:
						// Clears tag so the countdown loop stops at its next check, then cancels
						// the dialog from a background thread after 500 ms, so the dialog stays
						// visible for half a second after the reply.
						new Thread(){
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
						// After status 2, the caches are reset and both queries are sent again so
						// MSG3 and MSG4 repaint from the gateway's current data; this key query
						// uses getKeyInformation without the remote number, unlike the one in
						// init.
						irRedInfos.clear();
						receiveInfraredPacket = null;
						if(Configs.keyState != null && Configs.keyState.size() > 0){
			    			Configs.keyState.clear();
			    		}else{
			    			Configs.keyState = new ArrayList<Integer>();
			    		}
						UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getKeyInformation(Configs.gPassword, 0, Configs.devID));
						UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getir(Configs.devID, Configs.gPassword));
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.xue_xi_cheng_gong));
						break;
					case 3:
						// Status 3 closes the dialog and shows a prompt, leaving the cached keys
						// and names as they were.
						new Thread(){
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
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.xue_xi_shi_bai));
						break;
					// Statuses 5 and 6 only show a prompt and leave any open dialog running.
					case 5:
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.xiu_gai_cheng_gong));
						break;
		
					case 6:
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.xiu_gai_shi_bai));
						break;
					default:
						break;
					}
					break;
				case MSG3:
					// Paints each learned ID with its green drawables and leaves every other key
					// as it is, so nothing here clears a key's look; only MSG5 puts the grey icons
					// back.
					if(Configs.keyState != null && Configs.keyState.size() > 0){
						for(int i=0;i<Configs.keyState.size();i++){
							if(Configs.keyState.get(i) == 114){
								btnRemoteID1.setBackgroundResource(R.drawable.on_off_grn);
								Drawable btn_on_off =  mMain.getResources().getDrawable(R.drawable.btn_on_off);
								btnRemoteID1.setImageDrawable(btn_on_off);
							}
							if(Configs.keyState.get(i) == 115){
								btnRemoteID2.setBackgroundResource(R.drawable.dvd_05_grn);
								Drawable btn_dvd_05 =  mMain.getResources().getDrawable(R.drawable.btn_dvd_05);
								btnRemoteID2.setImageDrawable(btn_dvd_05);
							}
							if(Configs.keyState.get(i) == 116){
								
							}
							if(Configs.keyState.get(i) == 117){
								
							}
							if(Configs.keyState.get(i) == 118){
								
							}
							if(Configs.keyState.get(i) == 119){
								
							}
							if(Configs.keyState.get(i) == 120){
								btnRemoteID5.setBackgroundResource(R.drawable.topbox2_07_grn);
								Drawable btn_topbox2_07 =  mMain.getResources().getDrawable(R.drawable.btn_topbox2_07);
								btnRemoteID5.setImageDrawable(btn_topbox2_07);
							}
							if(Configs.keyState.get(i) == 121){
								btnRemoteID8.setBackgroundResource(R.drawable.custom2_03_grn);
								Drawable btn_custom2_03 =  mMain.getResources().getDrawable(R.drawable.btn_custom2_03);
								btnRemoteID8.setImageDrawable(btn_custom2_03);
							}
							if(Configs.keyState.get(i) == 122){
								btnRemoteID9.setBackgroundResource(R.drawable.custom2_05_grn);
								Drawable btn_custom2_05 =  mMain.getResources().getDrawable(R.drawable.btn_custom2_05);
								btnRemoteID9.setImageDrawable(btn_custom2_05);
								
							}
							if(Configs.keyState.get(i) == 123){
								btnRemoteID10.setBackgroundResource(R.drawable.dvd_26_grn);
								Drawable btn_dvd_26 =  mMain.getResources().getDrawable(R.drawable.btn_dvd_26);
								btnRemoteID10.setImageDrawable(btn_dvd_26);
							}
							if(Configs.keyState.get(i) == 124){
								btnRemoteID11.setBackgroundResource(R.drawable.custom2_07_grn);
								Drawable btn_custom2_07 =  mMain.getResources().getDrawable(R.drawable.btn_custom2_07);
								btnRemoteID11.setImageDrawable(btn_custom2_07);
							}
							if(Configs.keyState.get(i) == 125){
								btnRemoteID12.setBackgroundResource(R.drawable.custom2_09_grn);
								Drawable btn_custom2_09 =  mMain.getResources().getDrawable(R.drawable.btn_custom2_09);
								btnRemoteID12.setImageDrawable(btn_custom2_09);
							}
							// The green background is applied to both the button and its field,
							// then the button's background is replaced by btn_sustombutton, so the
							// later call decides how the button looks.
							if(Configs.keyState.get(i) == 126){
								btnRemoteID13.setBackgroundResource(R.drawable.custombutton_grn);
								 etRemoteID13.setBackgroundResource(R.drawable.custombutton_grn);
								 Drawable btn_sustombutton =  mMain.getResources().getDrawable(R.drawable.btn_sustombutton);
								btnRemoteID13.setBackgroundDrawable(btn_sustombutton);
							}
							if(Configs.keyState.get(i) == 127){
								btnRemoteID14.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID14.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton =  mMain.getResources().getDrawable(R.drawable.btn_sustombutton);
								btnRemoteID14.setBackgroundDrawable(btn_sustombutton);
							}
							if(Configs.keyState.get(i) == 128){
								btnRemoteID15.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID15.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton =  mMain.getResources().getDrawable(R.drawable.btn_sustombutton);
								btnRemoteID15.setBackgroundDrawable(btn_sustombutton);
							}
							if(Configs.keyState.get(i) == 129){
								btnRemoteID16.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID16.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton =  mMain.getResources().getDrawable(R.drawable.btn_sustombutton);
								btnRemoteID16.setBackgroundDrawable(btn_sustombutton);
							}
							if(Configs.keyState.get(i) == 130){
								btnRemoteID17.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID17.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton =  mMain.getResources().getDrawable(R.drawable.btn_sustombutton);
								btnRemoteID17.setBackgroundDrawable(btn_sustombutton);
							}
							if(Configs.keyState.get(i) == 131){
								btnRemoteID18.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID18.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton =  mMain.getResources().getDrawable(R.drawable.btn_sustombutton);
								btnRemoteID18.setBackgroundDrawable(btn_sustombutton);
							}
							if(Configs.keyState.get(i) == 132){
								btnRemoteID19.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID19.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton =  mMain.getResources().getDrawable(R.drawable.btn_sustombutton);
								btnRemoteID19.setBackgroundDrawable(btn_sustombutton);
							}
							if(Configs.keyState.get(i) == 133){
								btnRemoteID20.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID20.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton =  mMain.getResources().getDrawable(R.drawable.btn_sustombutton);
								btnRemoteID20.setBackgroundDrawable(btn_sustombutton);
							}
							if(Configs.keyState.get(i) == 134){
								btnRemoteID21.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID21.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton =  mMain.getResources().getDrawable(R.drawable.btn_sustombutton);
								btnRemoteID21.setBackgroundDrawable(btn_sustombutton);
							}
							if(Configs.keyState.get(i) == 135){
								btnRemoteID22.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID22.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton =  mMain.getResources().getDrawable(R.drawable.btn_sustombutton);
								btnRemoteID22.setBackgroundDrawable(btn_sustombutton);
							}
							if(Configs.keyState.get(i) == 136){
								btnRemoteID23.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID23.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton =  mMain.getResources().getDrawable(R.drawable.btn_sustombutton);
								btnRemoteID23.setBackgroundDrawable(btn_sustombutton);
							}
							if(Configs.keyState.get(i) == 137){
								btnRemoteID24.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID24.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton =  mMain.getResources().getDrawable(R.drawable.btn_sustombutton);
								btnRemoteID24.setBackgroundDrawable(btn_sustombutton);
							}
						}
					}
					break;
				case MSG4:
					// Writes each name with an ID from 126 to 137 onto both the custom button and
					// its field, so a later edit starts from the stored name; other IDs are
					// ignored. An empty list shows a long toast instead.
					if(irRedInfos.size() > 0){
						for(IrRedInfo irRedInfo:irRedInfos){
							if(irRedInfo.getIrID() == 126){
								btnRemoteID13.setText(irRedInfo.getIrName());
								etRemoteID13.setText(irRedInfo.getIrName());
							}
							if(irRedInfo.getIrID() == 127){
								btnRemoteID14.setText(irRedInfo.getIrName());
								etRemoteID14.setText(irRedInfo.getIrName());
							}
							if(irRedInfo.getIrID() == 128){
								btnRemoteID15.setText(irRedInfo.getIrName());
								etRemoteID15.setText(irRedInfo.getIrName());
							}
							if(irRedInfo.getIrID() == 129){
								btnRemoteID16.setText(irRedInfo.getIrName());
								etRemoteID16.setText(irRedInfo.getIrName());
							}
							if(irRedInfo.getIrID() == 130){
								btnRemoteID17.setText(irRedInfo.getIrName());
								etRemoteID17.setText(irRedInfo.getIrName());
							}
							if(irRedInfo.getIrID() == 131){
								btnRemoteID18.setText(irRedInfo.getIrName());
								etRemoteID18.setText(irRedInfo.getIrName());
							}
							if(irRedInfo.getIrID() == 132){
								btnRemoteID19.setText(irRedInfo.getIrName());
								etRemoteID19.setText(irRedInfo.getIrName());
							}
							if(irRedInfo.getIrID() == 133){
								btnRemoteID20.setText(irRedInfo.getIrName());
								etRemoteID20.setText(irRedInfo.getIrName());
							}
							if(irRedInfo.getIrID() == 134){
								btnRemoteID21.setText(irRedInfo.getIrName());
								etRemoteID21.setText(irRedInfo.getIrName());
							}
							if(irRedInfo.getIrID() == 135){
								btnRemoteID22.setText(irRedInfo.getIrName());
								etRemoteID22.setText(irRedInfo.getIrName());
							}
							if(irRedInfo.getIrID() == 136){
								btnRemoteID23.setText(irRedInfo.getIrName());
								etRemoteID23.setText(irRedInfo.getIrName());
							}
							if(irRedInfo.getIrID() == 137){
								btnRemoteID24.setText(irRedInfo.getIrName());
								etRemoteID24.setText(irRedInfo.getIrName());
							}
						}
					}else{
						Toast.makeText(mMain, mMain.getResources().getString(R.string.huo_qu_hong_wai_jian_shi_bai) , Toast.LENGTH_LONG).show();
					}
					break;
				case MSG5:
					/*
					 * 0:清除所有学习按键数据成功,-1：密码错误,-2:终端设备不对
					 */
					switch (state) {
					// On status 0, the shared key list is emptied and the keys that MSG3 can paint
					// get their grey drawables back, because MSG3 never removes green on its own.
					case 0:
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.clearn_ok));
						
						if(Configs.keyState != null && Configs.keyState.size() > 0){
			    			Configs.keyState.clear();
			    		}else{
			    			Configs.keyState = new ArrayList<Integer>();
			    		}
						btnRemoteID1.setBackgroundResource(R.drawable.on_off_no);
						Drawable btn_on_off_no =  mMain.getResources().getDrawable(R.drawable.btn_on_off_no);
						btnRemoteID1.setImageDrawable(btn_on_off_no);
						btnRemoteID2.setBackgroundResource(R.drawable.dvd_05_no);
						Drawable btn_dvd_05_no =  mMain.getResources().getDrawable(R.drawable.btn_dvd_05_no);
						btnRemoteID2.setImageDrawable(btn_dvd_05_no);
						btnRemoteID5.setBackgroundResource(R.drawable.topbox2_07_no);
						Drawable btn_topbox2_07_no =  mMain.getResources().getDrawable(R.drawable.btn_topbox2_07_no);
						btnRemoteID5.setImageDrawable(btn_topbox2_07_no);
						btnRemoteID8.setBackgroundResource(R.drawable.custom2_06_no);
						Drawable btn_custom2_03_no =  mMain.getResources().getDrawable(R.drawable.btn_custom2_03_no);
						btnRemoteID8.setImageDrawable(btn_custom2_03_no);
						btnRemoteID9.setBackgroundResource(R.drawable.custom2_08_no);
						Drawable btn_custom2_05_no =  mMain.getResources().getDrawable(R.drawable.btn_custom2_05_no);
						btnRemoteID9.setImageDrawable(btn_custom2_05_no);
						btnRemoteID10.setBackgroundResource(R.drawable.dvd_26_no);
						Drawable btn_dvd_26_no =  mMain.getResources().getDrawable(R.drawable.btn_dvd_26_no);
						btnRemoteID10.setImageDrawable(btn_dvd_26_no);
						btnRemoteID11.setBackgroundResource(R.drawable.custom2_10_no);
						Drawable btn_custom2_07_no =  mMain.getResources().getDrawable(R.drawable.btn_custom2_07_no);
						btnRemoteID11.setImageDrawable(btn_custom2_07_no);
						btnRemoteID12.setBackgroundResource(R.drawable.custom2_12_no);
						Drawable btn_custom2_09_no =  mMain.getResources().getDrawable(R.drawable.btn_custom2_09_no);
						btnRemoteID12.setImageDrawable(btn_custom2_09_no);

						Drawable btn_sustombutton_no =  mMain.getResources().getDrawable(R.drawable.btn_sustombutton_no);
						// Each custom button gets a background resource and is then given the
						// btn_sustombutton_no drawable, so the button ends on that drawable while
						// its field keeps the resource set just before.
						btnRemoteID13.setBackgroundResource(R.drawable.btn_sustombutton_no);
						etRemoteID13.setBackgroundResource(R.drawable.btn_sustombutton_no);
						btnRemoteID13.setBackgroundDrawable(btn_sustombutton_no);
						btnRemoteID14.setBackgroundResource(R.drawable.btn_sustombutton_no);
						etRemoteID14.setBackgroundResource(R.drawable.btn_sustombutton_no);
						btnRemoteID14.setBackgroundDrawable(btn_sustombutton_no);
						btnRemoteID15.setBackgroundResource(R.drawable.btn_sustombutton_no);
						etRemoteID15.setBackgroundResource(R.drawable.btn_sustombutton_no);
						btnRemoteID15.setBackgroundDrawable(btn_sustombutton_no);
						btnRemoteID16.setBackgroundResource(R.drawable.btn_sustombutton_no);
						etRemoteID16.setBackgroundResource(R.drawable.btn_sustombutton_no);
						btnRemoteID16.setBackgroundDrawable(btn_sustombutton_no);
						btnRemoteID17.setBackgroundResource(R.drawable.custombutton_no);
						etRemoteID17.setBackgroundResource(R.drawable.custombutton_no);
						btnRemoteID17.setBackgroundDrawable(btn_sustombutton_no);
						btnRemoteID18.setBackgroundResource(R.drawable.custombutton_no);
						etRemoteID18.setBackgroundResource(R.drawable.custombutton_no);
						btnRemoteID18.setBackgroundDrawable(btn_sustombutton_no);
						btnRemoteID19.setBackgroundResource(R.drawable.custombutton_no);
						etRemoteID19.setBackgroundResource(R.drawable.custombutton_no);
						btnRemoteID19.setBackgroundDrawable(btn_sustombutton_no);
						btnRemoteID20.setBackgroundResource(R.drawable.custombutton_no);
						etRemoteID20.setBackgroundResource(R.drawable.custombutton_no);
						btnRemoteID20.setBackgroundDrawable(btn_sustombutton_no);
						btnRemoteID21.setBackgroundResource(R.drawable.custombutton_no);
						etRemoteID21.setBackgroundResource(R.drawable.custombutton_no);
						btnRemoteID21.setBackgroundDrawable(btn_sustombutton_no);
						btnRemoteID22.setBackgroundResource(R.drawable.custombutton_no);
						etRemoteID22.setBackgroundResource(R.drawable.custombutton_no);
						btnRemoteID22.setBackgroundDrawable(btn_sustombutton_no);
						btnRemoteID23.setBackgroundResource(R.drawable.custombutton_no);
						etRemoteID23.setBackgroundResource(R.drawable.custombutton_no);
						btnRemoteID23.setBackgroundDrawable(btn_sustombutton_no);
						btnRemoteID24.setBackgroundResource(R.drawable.custombutton_no);
						etRemoteID24.setBackgroundResource(R.drawable.custombutton_no);
						btnRemoteID24.setBackgroundDrawable(btn_sustombutton_no);
						// The name list and packet tracker are reset and both queries are sent
						// again, so the following MSG3 and MSG4 show whatever the gateway still
						// reports after the clear.
						irRedInfos.clear();
						receiveInfraredPacket = null;
						UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getKeyInformationByRemoteID(Configs.gPassword, telecontrollerNO, 0, Configs.devID));
						UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getir(Configs.devID, Configs.gPassword));
						
						break;
					case -1:
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.mi_ma_cuo_wu));
						break;
					case -2:
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.dev_wrong));
						break;
					default:
						break;
					}
					break;
				case MSG6:
					// Acts only when a dialog has been shown at least once; clearing tag ends the
					// countdown loop, and the dialog is cancelled right away.
					if(dialog != null){
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.quit_learning));
						tag = false;
						dialog.cancel();
					}
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRemoteID1:
			//关闭
			setInfra(operate2,telecontrollerNO,Main.instance.getResources().getString(R.string.close),114 , 0);
			showDialog();
			break;
		case R.id.btnRemoteID2:
			//静音
			setInfra(operate2,telecontrollerNO,Main.instance.getResources().getString(R.string.jin_yin),115 , 0);
			showDialog();
			break;
		case R.id.btnRemoteID3:
			//向上
			setInfra(operate2,telecontrollerNO,Main.instance.getResources().getString(R.string.up),116 , 0);
			showDialog();
			break;
		case R.id.btnRemoteID4:
			//向左
			setInfra(operate2,telecontrollerNO,Main.instance.getResources().getString(R.string.left),118 , 0);
			showDialog();
			break;
		case R.id.btnRemoteID5:
			//确定
			setInfra(operate2,telecontrollerNO,Main.instance.getResources().getString(R.string.que_ding),120 , 0);
			showDialog();
			break;
		case R.id.btnRemoteID6:
			//向右
			setInfra(operate2,telecontrollerNO,Main.instance.getResources().getString(R.string.right),119 , 0);
			showDialog();
			break;
		case R.id.btnRemoteID7:
			//向下
			setInfra(operate2,telecontrollerNO,Main.instance.getResources().getString(R.string.down),117 , 0);
			showDialog();
			break;
		case R.id.btnRemoteID8:
			//减
			setInfra(operate2,telecontrollerNO,Main.instance.getResources().getString(R.string.jian),121 , 0);
			showDialog();
			break;
		case R.id.btnRemoteID9:
			//加
			setInfra(operate2,telecontrollerNO,Main.instance.getResources().getString(R.string.jia),122 , 0);
			showDialog();
			break;
		case R.id.btnRemoteID10:
			//返回
			setInfra(operate2,telecontrollerNO,Main.instance.getResources().getString(R.string.back),123 , 0);
			showDialog();
			break;
		case R.id.btnRemoteID11:
			//小于
			setInfra(operate2,telecontrollerNO,Main.instance.getResources().getString(R.string.xiao_yu),124 , 0);
			showDialog();
			break;
		case R.id.btnRemoteID12:
			//大于
			setInfra(operate2,telecontrollerNO,Main.instance.getResources().getString(R.string.da_yu),125 , 0);
			showDialog();
			break;

		case R.id.btnRemoteID13:
			// Custom keys do nothing while a name is being edited. A label equal to the
			// R.string.com text is refused with a toast; otherwise the label is sent as the name
			// with ID 126 and the countdown opens.
			if(isShow){
				if(btnRemoteID13.getText() == null || "".equals(btnRemoteID13.getText()) ||(Main.instance.getResources().getString(R.string.com).equals(btnRemoteID13.getText().toString()))){
					Toast.makeText(mMain, Main.instance.getResources().getString(R.string.bu_neng_wei_zi_ding_yi), Toast.LENGTH_LONG).show();
					break;
				}
				setInfra(operate2,telecontrollerNO,btnRemoteID13.getText().toString(),126 , 0);
				System.out.println("btnRemoteID13:_-->"+btnRemoteID13.getText().toString());
				showDialog();
			}
			
			break;
		// Same steps as btnRemoteID13, with ID 127.
		case R.id.btnRemoteID14:
			if(isShow){
				if(btnRemoteID14.getText() == null || "".equals(btnRemoteID14.getText()) || (Main.instance.getResources().getString(R.string.com).equals(btnRemoteID14.getText().toString()))){
					Toast.makeText(mMain, Main.instance.getResources().getString(R.string.bu_neng_wei_zi_ding_yi), Toast.LENGTH_LONG).show();
					break;
				}
				setInfra(operate2,telecontrollerNO,btnRemoteID14.getText().toString(),127 , 0);
				System.out.println("btnRemoteID14:_-->"+btnRemoteID14.getText().toString());
				showDialog();
			}
			break;
		
		case R.id.btnRemoteID15:
			if(isShow){
				if(btnRemoteID15.getText() == null || "".equals(btnRemoteID15.getText()) || (Main.instance.getResources().getString(R.string.com).equals(btnRemoteID15.getText().toString()))){
					Toast.makeText(mMain, Main.instance.getResources().getString(R.string.bu_neng_wei_zi_ding_yi), Toast.LENGTH_LONG).show();
					break;
				}
				setInfra(operate2,telecontrollerNO,btnRemoteID15.getText().toString(),128 , 0);
				System.out.println("btnRemoteID15:_-->"+btnRemoteID15.getText().toString());
				showDialog();
			}
			break;
		case R.id.btnRemoteID16:
			if(isShow){
				if(btnRemoteID16.getText() == null || "".equals(btnRemoteID16.getText()) || (Main.instance.getResources().getString(R.string.com).equals(btnRemoteID16.getText().toString()))){
					Toast.makeText(mMain, Main.instance.getResources().getString(R.string.bu_neng_wei_zi_ding_yi), Toast.LENGTH_LONG).show();
					break;
				}
				setInfra(operate2,telecontrollerNO,btnRemoteID16.getText().toString(),129 , 0);
				System.out.println("btnRemoteID16:_-->"+btnRemoteID16.getText().toString());
				showDialog();
			}
			break;
		case R.id.btnRemoteID17:
			if(isShow){
				if(btnRemoteID17.getText() == null || "".equals(btnRemoteID17.getText()) || (Main.instance.getResources().getString(R.string.com).equals(btnRemoteID17.getText().toString()))){
					Toast.makeText(mMain, Main.instance.getResources().getString(R.string.bu_neng_wei_zi_ding_yi), Toast.LENGTH_LONG).show();
					break;
				}
				setInfra(operate2,telecontrollerNO,btnRemoteID17.getText().toString(),130 , 0);
				System.out.println("btnRemoteID17:_-->"+btnRemoteID17.getText().toString());
				showDialog();
			}
			break;
		case R.id.btnRemoteID18:
			if(isShow){
				if(btnRemoteID18.getText() == null || "".equals(btnRemoteID18.getText()) || (Main.instance.getResources().getString(R.string.com).equals(btnRemoteID18.getText().toString()))){
					Toast.makeText(mMain, Main.instance.getResources().getString(R.string.bu_neng_wei_zi_ding_yi), Toast.LENGTH_LONG).show();
					break;
				}
				setInfra(operate2,telecontrollerNO,btnRemoteID18.getText().toString(),131 , 0);
				System.out.println("btnRemoteID18:_-->"+btnRemoteID18.getText().toString());
				showDialog();
			}
			break;
		case R.id.btnRemoteID19:
			if(isShow){
				if(btnRemoteID19.getText() == null || "".equals(btnRemoteID19.getText()) || (Main.instance.getResources().getString(R.string.com).equals(btnRemoteID19.getText().toString()))){
					Toast.makeText(mMain, Main.instance.getResources().getString(R.string.bu_neng_wei_zi_ding_yi), Toast.LENGTH_LONG).show();
					break;
				}
				setInfra(operate2,telecontrollerNO,btnRemoteID19.getText().toString(),132 , 0);
				System.out.println("btnRemoteID19:_-->"+btnRemoteID19.getText().toString());
				showDialog();
			}
			break;
		case R.id.btnRemoteID20:
			if(isShow){
				if(btnRemoteID20.getText() == null || "".equals(btnRemoteID20.getText()) || (Main.instance.getResources().getString(R.string.com).equals(btnRemoteID20.getText().toString()))){
					Toast.makeText(mMain, Main.instance.getResources().getString(R.string.bu_neng_wei_zi_ding_yi), Toast.LENGTH_LONG).show();
					break;
				}
				setInfra(operate2,telecontrollerNO,btnRemoteID20.getText().toString(),133 , 0);
				System.out.println("btnRemoteID20:_-->"+btnRemoteID20.getText().toString());
				showDialog();
			}
			break;
		case R.id.btnClearnAll:
			// The clear request is sent only after the positive button is pressed; it shows Main's
			// prompt with a cancel listener that does nothing and lets MSG5 report the result.
			new AlertDialog.Builder(mMain)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(R.string.ti_shi)
			.setMessage(mMain.getString(R.string.shi_fou_yao_qing_chu))
			.setNegativeButton(R.string.qu_xiao, null)
			.setPositiveButton(R.string.que_ding, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mMain.showPrompt(new OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {}
					});
					UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
							udpProtocol.clearnInfraredBtn(Configs.devID,Configs.gPassword,telecontrollerNO));
				}
			}).show();
			break;
		// Same steps as btnRemoteID13, with ID 134.
		case R.id.btnRemoteID21:
			if(isShow){
				if(btnRemoteID21.getText() == null || "".equals(btnRemoteID21.getText()) || (Main.instance.getResources().getString(R.string.com).equals(btnRemoteID21.getText().toString()))){
					Toast.makeText(mMain, Main.instance.getResources().getString(R.string.bu_neng_wei_zi_ding_yi), Toast.LENGTH_LONG).show();
					break;
				}
				setInfra(operate2,telecontrollerNO,btnRemoteID21.getText().toString(),134 , 0);
				System.out.println("btnRemoteID21:_-->"+btnRemoteID21.getText().toString());
				showDialog();
			}
			break;
		case R.id.btnRemoteID22:
			if(isShow){
				if(btnRemoteID22.getText() == null || "".equals(btnRemoteID22.getText()) || (Main.instance.getResources().getString(R.string.com).equals(btnRemoteID22.getText().toString()))){
					Toast.makeText(mMain, Main.instance.getResources().getString(R.string.bu_neng_wei_zi_ding_yi), Toast.LENGTH_LONG).show();
					break;
				}
				setInfra(operate2,telecontrollerNO,btnRemoteID22.getText().toString(),135 , 0);
				System.out.println("btnRemoteID22:_-->"+btnRemoteID22.getText().toString());
				showDialog();
			}
			break;
		case R.id.btnRemoteID23:
			if(isShow){
				if(btnRemoteID23.getText() == null || "".equals(btnRemoteID23.getText()) || (Main.instance.getResources().getString(R.string.com).equals(btnRemoteID23.getText().toString()))){
					Toast.makeText(mMain, Main.instance.getResources().getString(R.string.bu_neng_wei_zi_ding_yi), Toast.LENGTH_LONG).show();
					break;
				}
				setInfra(operate2,telecontrollerNO,btnRemoteID23.getText().toString(),136 , 0);
				System.out.println("btnRemoteID23:_-->"+btnRemoteID23.getText().toString());
				showDialog();
			}
			break;
		// Same steps as btnRemoteID13, with ID 137, the last custom key.
		case R.id.btnRemoteID24:
			if(isShow){
				if(btnRemoteID24.getText() == null || "".equals(btnRemoteID24.getText()) || (Main.instance.getResources().getString(R.string.com).equals(btnRemoteID24.getText().toString()))){
					Toast.makeText(mMain, Main.instance.getResources().getString(R.string.bu_neng_wei_zi_ding_yi), Toast.LENGTH_LONG).show();
					break;
				}
				setInfra(operate2,telecontrollerNO,btnRemoteID24.getText().toString(),137 , 0);
				System.out.println("btnRemoteID24:_-->"+btnRemoteID24.getText().toString());
				showDialog();
			}
			break;
			
		case R.id.ll_main:
			// Making the root focusable and giving it focus takes focus away from any open name
			// field, which fires checkOnFocusChangeListener and commits or restores that name.
			ll_main.setFocusable(true);
			ll_main.setFocusableInTouchMode(true);
			ll_main.requestFocus();
			break;
		default:
			break;
		}

	
	}
	
	/*
	 * 记录当前按键并发送红外设置请求
	 */
	private void setInfra(int operate,int remoteID,String irName,int irID,int irType){
		this.remoteID = remoteID;
		this.irName = irName;
		this.irID = irID;
		this.irType = irType;
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, 
				udpProtocol.setInfrared(Configs.gPassword, operate, irID, irName, remoteID, Configs.devID,irType));
	}
	
	/**
	 * Each call creates a new dialog and a new countdown thread and replaces the dialog field, so
	 * any older countdown thread stops touching the shared counter at its next tick.
	 */
	private void showDialog(){
		tag = true;
		dialog = new Dialog(mMain, R.style.MyDialog);
		// With setCancelable(false), the back key does not close the dialog; only the countdown
		// ending, a gateway status or a long press on the cancel button closes it.
		dialog.setCancelable(false);
		View view = View.inflate(mMain, R.layout.countdown, null);
		txtTime = (TextView) view.findViewById(R.id.txtTime);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		time = 60;
		txtTime.setText(String.valueOf(time));
		// Keeps this call's dialog so the thread below can tell whether showDialog has been called
		// again and can cancel its own dialog rather than a newer one.
		final Dialog countdownDialog = dialog;
		
		new Thread(){
			public void run() {
				try {
					// Ticks at most 60 times, once per second, stopping early when tag is cleared;
					// after a full run, time goes from 60 to 0 and the dialog is cancelled.
					for(int i=0;i < 60 && tag;i++){
						sleep(1000);
						// Without this check, an older thread would keep lowering the shared time
						// counter while a newer dialog counts down, making the newer countdown
						// drop by two per second.
						if(dialog != countdownDialog){
							break;
						}
						time = time - 1;
						mHander.obtainMessage(MSG).sendToTarget();
					}
					// Cancels this thread's own dialog however the loop ended, including when a
					// close path or a newer dialog stopped it.
					countdownDialog.cancel();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping cancel only sends the stored key again with operate 8 after 100 ms; the
				// dialog stays open until a reply with status 8 posts MSG6, or until the countdown
				// ends.
				new Thread(){
					public void run() {
						try {
							sleep(100);
							UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, 
									udpProtocol.setInfrared(Configs.gPassword, 8, irID, irName, remoteID, Configs.devID,irType));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		});
		
		btnCancel.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A long press closes the dialog at once on the phone without sending anything to
				// the gateway.
				if(dialog != null){
					tag = false;
					dialog.cancel();
				}
				return true;
			}
		});
		
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * One instance per custom button; it switches on the pressed view's ID to put the matching
	 * button into name-editing mode.
	 */
	class checkOnLongClick implements OnLongClickListener{
		
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.btnRemoteID13:
				// Setting isShow to false blocks onClick. Because this listener returns false, the
				// click that follows the long press still reaches onClick, where isShow being
				// false turns it into a no-op.
				isShow = false;
				btnRemoteID13.setVisibility(View.GONE);
				etRemoteID13.setVisibility(View.VISIBLE);
				// Focus has to be enabled again here, because the focus listener disables it when
				// editing ends.
				etRemoteID13.setFocusableInTouchMode(true);
				etRemoteID13.setFocusable(true);
				etRemoteID13.requestFocus();
				//获取输入法管理器，控制输入法的开启和关闭
				InputMethodManager imm = (InputMethodManager) etRemoteID13.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				//开启或关闭输入法
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.btnRemoteID14:
				// Same steps as btnRemoteID13, for field 14.
				isShow = false;
				btnRemoteID14.setVisibility(View.GONE);
				etRemoteID14.setVisibility(View.VISIBLE);
				etRemoteID14.setFocusableInTouchMode(true);
				etRemoteID14.setFocusable(true);
				etRemoteID14.requestFocus();
				InputMethodManager imm14 = (InputMethodManager) etRemoteID14.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				//开启或关闭输入法
				imm14.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.btnRemoteID15:
				isShow = false;
				btnRemoteID15.setVisibility(View.GONE);
				etRemoteID15.setVisibility(View.VISIBLE);
				etRemoteID15.setFocusableInTouchMode(true);
				etRemoteID15.setFocusable(true);
				etRemoteID15.requestFocus();
				InputMethodManager imm15 = (InputMethodManager) etRemoteID15.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				//开启或关闭输入法
				imm15.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.btnRemoteID16:
				isShow = false;
				btnRemoteID16.setVisibility(View.GONE);
				etRemoteID16.setVisibility(View.VISIBLE);
				etRemoteID16.setFocusableInTouchMode(true);
				etRemoteID16.setFocusable(true);
				etRemoteID16.requestFocus();
				InputMethodManager imm16 = (InputMethodManager) etRemoteID16.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				//开启或关闭输入法
				imm16.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.btnRemoteID17:
				isShow = false;
				btnRemoteID17.setVisibility(View.GONE);
				etRemoteID17.setVisibility(View.VISIBLE);
				etRemoteID17.setFocusableInTouchMode(true);
				etRemoteID17.setFocusable(true);
				etRemoteID17.requestFocus();
				InputMethodManager imm17 = (InputMethodManager) etRemoteID17.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				//开启或关闭输入法
				imm17.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.btnRemoteID18:
				isShow = false;
				btnRemoteID18.setVisibility(View.GONE);
				etRemoteID18.setVisibility(View.VISIBLE);
				etRemoteID18.setFocusableInTouchMode(true);
				etRemoteID18.setFocusable(true);
				etRemoteID18.requestFocus();
				InputMethodManager imm18 = (InputMethodManager) etRemoteID18.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				//开启或关闭输入法
				imm18.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.btnRemoteID19:
				isShow = false;
				btnRemoteID19.setVisibility(View.GONE);
				etRemoteID19.setVisibility(View.VISIBLE);
				etRemoteID19.setFocusableInTouchMode(true);
				etRemoteID19.setFocusable(true);
				etRemoteID19.requestFocus();
				InputMethodManager imm19 = (InputMethodManager) etRemoteID19.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				//开启或关闭输入法
				imm19.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.btnRemoteID20:
				isShow = false;
				btnRemoteID20.setVisibility(View.GONE);
				etRemoteID20.setVisibility(View.VISIBLE);
				etRemoteID20.setFocusableInTouchMode(true);
				etRemoteID20.setFocusable(true);
				etRemoteID20.requestFocus();
				InputMethodManager imm20 = (InputMethodManager) etRemoteID20.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				//开启或关闭输入法
				imm20.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.btnRemoteID21:
				isShow = false;
				btnRemoteID21.setVisibility(View.GONE);
				etRemoteID21.setVisibility(View.VISIBLE);
				etRemoteID21.setFocusableInTouchMode(true);
				etRemoteID21.setFocusable(true);
				etRemoteID21.requestFocus();
				InputMethodManager imm21 = (InputMethodManager) etRemoteID21.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				//开启或关闭输入法
				imm21.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.btnRemoteID22:
				isShow = false;
				btnRemoteID22.setVisibility(View.GONE);
				etRemoteID22.setVisibility(View.VISIBLE);
				etRemoteID22.setFocusableInTouchMode(true);
				etRemoteID22.setFocusable(true);
				etRemoteID22.requestFocus();
				InputMethodManager imm22 = (InputMethodManager) etRemoteID22.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				//开启或关闭输入法
				imm22.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.btnRemoteID23:
				isShow = false;
				btnRemoteID23.setVisibility(View.GONE);
				etRemoteID23.setVisibility(View.VISIBLE);
				etRemoteID23.setFocusableInTouchMode(true);
				etRemoteID23.setFocusable(true);
				etRemoteID23.requestFocus();
				InputMethodManager imm23 = (InputMethodManager) etRemoteID23.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				//开启或关闭输入法
				imm23.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.btnRemoteID24:
				// Same steps as btnRemoteID13, for the last field, 24.
				isShow = false;
				btnRemoteID24.setVisibility(View.GONE);
				etRemoteID24.setVisibility(View.VISIBLE);
				etRemoteID24.setFocusableInTouchMode(true);
				etRemoteID24.setFocusable(true);
				etRemoteID24.requestFocus();
				InputMethodManager imm24 = (InputMethodManager) etRemoteID24.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				//开启或关闭输入法
				imm24.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;

			default:
				break;
			}
			
			
			return false;
		}
		
	}
	
	/**
	 * One instance per name field; only a loss of focus does anything, and gaining focus is
	 * ignored.
	 */
	class checkOnFocusChangeListener implements OnFocusChangeListener{
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.etRemoteID13:
				if(!hasFocus){
					InputMethodManager imm13 = (InputMethodManager) etRemoteID13.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm13.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// Gives control back to onClick, shows the button again and hides the field,
					// then turns off the field's focus so it cannot be reached again until the
					// next long press.
					isShow = true;
					btnRemoteID13.setVisibility(View.VISIBLE);
					etRemoteID13.setVisibility(View.GONE);
					etRemoteID13.setFocusableInTouchMode(false);
					etRemoteID13.setFocusable(false);
					etRemoteID13.requestFocus();
					// An empty field shows a prompt and gets the button's previous label back, and
					// nothing is sent. Otherwise the text is copied to the button and sent with
					// operate5 and ID 126, and the reply status reaches MSG2.
					if(etRemoteID13.getText()==null || "".equals(etRemoteID13.getText().toString())){
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID13.setText(btnRemoteID13.getText());
					}else{
						btnRemoteID13.setText(etRemoteID13.getText());
						setInfra(operate5,telecontrollerNO,btnRemoteID13.getText().toString(),126 , 0);
					}
				}
				break;
			case R.id.etRemoteID14:
				// Same commit rules as etRemoteID13, with ID 127.
				if(!hasFocus){
					InputMethodManager imm14 = (InputMethodManager) etRemoteID14.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm14.hideSoftInputFromWindow(v.getWindowToken(), 0);
					isShow = true;
					btnRemoteID14.setVisibility(View.VISIBLE);
					etRemoteID14.setVisibility(View.GONE);
					etRemoteID14.setFocusableInTouchMode(false);
					etRemoteID14.setFocusable(false);
					etRemoteID14.requestFocus();

					if(etRemoteID14.getText()==null || "".equals(etRemoteID14.getText().toString())){
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID14.setText(btnRemoteID14.getText());
					}else{
						btnRemoteID14.setText(etRemoteID14.getText());
						setInfra(operate5,telecontrollerNO,btnRemoteID14.getText().toString(),127 , 0);
					}
				}
				break;
			case R.id.etRemoteID15:
				if(!hasFocus){
					InputMethodManager imm15 = (InputMethodManager) etRemoteID15.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm15.hideSoftInputFromWindow(v.getWindowToken(), 0);
					isShow = true;
					btnRemoteID15.setVisibility(View.VISIBLE);
					etRemoteID15.setVisibility(View.GONE);
					etRemoteID15.setFocusableInTouchMode(false);
					etRemoteID15.setFocusable(false);
					etRemoteID15.requestFocus();
					if(etRemoteID15.getText()==null || "".equals(etRemoteID15.getText().toString())){
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID15.setText(btnRemoteID15.getText());
					}else{
						btnRemoteID15.setText(etRemoteID15.getText());
						setInfra(operate5,telecontrollerNO,btnRemoteID15.getText().toString(),128 , 0);
					}
				}
				break;
			case R.id.etRemoteID16:
				// Same commit rules as etRemoteID13, with ID 129.
				if(!hasFocus){
					InputMethodManager imm16 = (InputMethodManager) etRemoteID16.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm16.hideSoftInputFromWindow(v.getWindowToken(), 0);
					isShow = true;
					btnRemoteID16.setVisibility(View.VISIBLE);
					etRemoteID16.setVisibility(View.GONE);
					etRemoteID16.setFocusableInTouchMode(false);
					etRemoteID16.setFocusable(false);
					etRemoteID16.requestFocus();
					if(etRemoteID16.getText()==null || "".equals(etRemoteID16.getText().toString())){
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID16.setText(btnRemoteID16.getText());
					}else{
						btnRemoteID16.setText(etRemoteID16.getText());
						setInfra(operate5,telecontrollerNO,btnRemoteID16.getText().toString(),129 , 0);
					}
				}
				break;
			case R.id.etRemoteID17:
				if(!hasFocus){
					InputMethodManager imm17 = (InputMethodManager) etRemoteID17.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm17.hideSoftInputFromWindow(v.getWindowToken(), 0);
					isShow = true;
					btnRemoteID17.setVisibility(View.VISIBLE);
					etRemoteID17.setVisibility(View.GONE);
					etRemoteID17.setFocusableInTouchMode(false);
					etRemoteID17.setFocusable(false);
					etRemoteID17.requestFocus();
					if(etRemoteID17.getText()==null || "".equals(etRemoteID17.getText().toString())){
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID17.setText(btnRemoteID17.getText());
					}else{
						btnRemoteID17.setText(etRemoteID17.getText());
						setInfra(operate5,telecontrollerNO,btnRemoteID17.getText().toString(),130 , 0);
					}
				}
				break;
			case R.id.etRemoteID18:
				// Same commit rules as etRemoteID13, with ID 131.
				if(!hasFocus){
					InputMethodManager imm18 = (InputMethodManager) etRemoteID18.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm18.hideSoftInputFromWindow(v.getWindowToken(), 0);
					isShow = true;
					btnRemoteID18.setVisibility(View.VISIBLE);
					etRemoteID18.setVisibility(View.GONE);
					etRemoteID18.setFocusableInTouchMode(false);
					etRemoteID18.setFocusable(false);
					etRemoteID18.requestFocus();
					if(etRemoteID18.getText()==null || "".equals(etRemoteID18.getText().toString())){
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID18.setText(btnRemoteID18.getText());
					}else{
						btnRemoteID18.setText(etRemoteID18.getText());
						setInfra(operate5,telecontrollerNO,btnRemoteID18.getText().toString(),131 , 0);
					}
				}
				break;
			case R.id.etRemoteID19:
				if(!hasFocus){
					InputMethodManager imm19 = (InputMethodManager) etRemoteID19.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm19.hideSoftInputFromWindow(v.getWindowToken(), 0);
					isShow = true;
					btnRemoteID19.setVisibility(View.VISIBLE);
					etRemoteID19.setVisibility(View.GONE);
					etRemoteID19.setFocusableInTouchMode(false);
					etRemoteID19.setFocusable(false);
					etRemoteID19.requestFocus();
					if(etRemoteID19.getText()==null || "".equals(etRemoteID19.getText().toString())){
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID19.setText(btnRemoteID19.getText());
					}else{
						btnRemoteID19.setText(etRemoteID19.getText());
						setInfra(operate5,telecontrollerNO,btnRemoteID19.getText().toString(),132 , 0);
					}
				}
				break;
			case R.id.etRemoteID20:
				if(!hasFocus){
					InputMethodManager imm20 = (InputMethodManager) etRemoteID20.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm20.hideSoftInputFromWindow(v.getWindowToken(), 0);
					isShow = true;
					btnRemoteID20.setVisibility(View.VISIBLE);
					etRemoteID20.setVisibility(View.GONE);
					etRemoteID20.setFocusableInTouchMode(false);
					etRemoteID20.setFocusable(false);
					etRemoteID20.requestFocus();
					if(etRemoteID20.getText()==null || "".equals(etRemoteID20.getText().toString())){
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID20.setText(btnRemoteID20.getText());
					}else{
						btnRemoteID20.setText(etRemoteID20.getText());
						setInfra(operate5,telecontrollerNO,btnRemoteID20.getText().toString(),133 , 0);
					}
				}
				break;
			case R.id.etRemoteID21:
				// Same commit rules as etRemoteID13, with ID 134.
				if(!hasFocus){
					InputMethodManager imm21 = (InputMethodManager) etRemoteID21.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm21.hideSoftInputFromWindow(v.getWindowToken(), 0);
					isShow = true;
					btnRemoteID21.setVisibility(View.VISIBLE);
					etRemoteID21.setVisibility(View.GONE);
					etRemoteID21.setFocusableInTouchMode(false);
					etRemoteID21.setFocusable(false);
					etRemoteID21.requestFocus();
					if(etRemoteID21.getText()==null || "".equals(etRemoteID21.getText().toString())){
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID21.setText(btnRemoteID21.getText());
					}else{
						btnRemoteID21.setText(etRemoteID21.getText());
						setInfra(operate5,telecontrollerNO,btnRemoteID21.getText().toString(),134 , 0);
					}
				}
				break;
			case R.id.etRemoteID22:
				if(!hasFocus){
					InputMethodManager imm22 = (InputMethodManager) etRemoteID22.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm22.hideSoftInputFromWindow(v.getWindowToken(), 0);
					isShow = true;
					btnRemoteID22.setVisibility(View.VISIBLE);
					etRemoteID22.setVisibility(View.GONE);
					etRemoteID22.setFocusableInTouchMode(false);
					etRemoteID22.setFocusable(false);
					etRemoteID22.requestFocus();
					if(etRemoteID22.getText()==null || "".equals(etRemoteID22.getText().toString())){
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID22.setText(btnRemoteID22.getText());
					}else{
						btnRemoteID22.setText(etRemoteID22.getText());
						setInfra(operate5,telecontrollerNO,btnRemoteID22.getText().toString(),135 , 0);
					}
				}
				break;
			case R.id.etRemoteID23:
				if(!hasFocus){
					InputMethodManager imm23 = (InputMethodManager) etRemoteID23.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm23.hideSoftInputFromWindow(v.getWindowToken(), 0);
					isShow = true;
					btnRemoteID23.setVisibility(View.VISIBLE);
					etRemoteID23.setVisibility(View.GONE);
					etRemoteID23.setFocusableInTouchMode(false);
					etRemoteID23.setFocusable(false);
					etRemoteID23.requestFocus();
					if(etRemoteID23.getText()==null || "".equals(etRemoteID23.getText().toString())){
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID23.setText(btnRemoteID23.getText());
					}else{
						btnRemoteID23.setText(etRemoteID23.getText());
						setInfra(operate5,telecontrollerNO,btnRemoteID23.getText().toString(),136 , 0);
					}
				}
				break;
			case R.id.etRemoteID24:
				// Same commit rules as etRemoteID13, with ID 137, the last custom key.
				if(!hasFocus){
					InputMethodManager imm24 = (InputMethodManager) etRemoteID24.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm24.hideSoftInputFromWindow(v.getWindowToken(), 0);
					isShow = true;
					btnRemoteID24.setVisibility(View.VISIBLE);
					etRemoteID24.setVisibility(View.GONE);
					etRemoteID24.setFocusableInTouchMode(false);
					etRemoteID24.setFocusable(false);
					etRemoteID24.requestFocus();
					if(etRemoteID24.getText()==null || "".equals(etRemoteID24.getText().toString())){
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID24.setText(btnRemoteID24.getText());
					}else{
						btnRemoteID24.setText(etRemoteID24.getText());
						setInfra(operate5,telecontrollerNO,btnRemoteID24.getText().toString(),137 , 0);
					}
				}
				break;
			
			default:
				break;
			}
			
		}
		
	}
	
}
