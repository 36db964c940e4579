/*
 * Shows an on-screen infrared remote for a set-top box, where each of its 29 buttons sends one IR
 * code from 62 to 90 to the gateway over UDP. The constructor asks the gateway which codes have
 * been learned, unless Configs.keyState already holds them. The reply reaches the static onRecord,
 * which forwards it to the live instance; _onRecord stores the codes in the shared
 * Configs.keyState under KEY_STATE_LOCK. UI work is posted to the handler: MSG3 recolors the
 * buttons of learned codes, and MSG2 shows whether a sent command succeeded. A press goes through
 * control, which sends a code only if keyState holds it.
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

/**
 * 红外遥控机顶盒控制
 * */
public class InfraredTopBoxControl implements IFunction,View.OnClickListener{
	public static final int MSG = 0;
	public static final int MSG_ALTER = 10;
	private static final int MSG2 = 20;
	private static final int MSG3 = 30;
	/**
	 * Root view inflated in the constructor. init looks up every button inside it, and getView
	 * hands it to the host.
	 */
	private View CurLayout;
	
	/**
	 * Builds the learned-key query (getir) and the send packet (setInfrared). The mode 2 overloads
	 * also take the target IP and port, because the packet goes through a relay.
	 */
	private UDPProtocol udpProtocol = new UDPProtocol();
	private Main mMain;
	/**记录此功能实例*/
	private static InfraredTopBoxControl mInstance;
	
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
	
	/**
	 * Last status read from a CMD_ZNBOX_IR_REP reply. Only 0 and 1 are forwarded to the handler as
	 * MSG2.
	 */
	private int state = 0;
	/**
	 * Remote number passed as remoteID with every code this screen sends.
	 */
	private int telecontrollerNO = 3;
	/**
	 * Passed as the first argument to control on every press; nothing in this class assigns it
	 * after its initializer.
	 */
	private int operate = 0;
	/**
	 * Bound to the looper of the thread that constructs this object. _onRecord posts MSG2 and MSG3
	 * here, so view changes run on that thread instead of the receiving thread.
	 */
	private Handler mHander = new MyHandler();
	
	/**
	 * 构造创建界面
	 * */
	public InfraredTopBoxControl(Main main) {
		// Registered before any request is sent, so onRecord can route even a quick reply. A newer
		// screen replaces an older one here.
		mInstance = this;

		mMain = main;
		CurLayout = mMain.inflate(R.layout.infrared_topbox_control);

		// init runs before any MSG3 is posted, so the handler's recoloring finds every button
		// field set.
		init();
		// Only modes 2 and 3 load learned keys. Any other mode leaves keyState untouched and the
		// buttons in their layout look.
		if (Configs.controlMode == 2) {
			// Null means the learned list has not been fetched yet. An empty list means it was
			// fetched and holds nothing, so no new query is sent.
			if (Configs.keyState == null) {
				// The cancel listener is empty, so cancelling the prompt triggers nothing in this
				// class; the request below is still sent.
				mMain.showPrompt(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					}
				});
				// Mode 2 goes through Configs.ddnsIp on port 9888. The packet carries the
				// gateway's targetIP and targetPort, plus devID and the password.
				UHomeServiceImpl
						.sendUDPData(
								Configs.ddnsIp,
								9888,
								udpProtocol.getir(Configs.targetIP,
										Configs.targetPort, Configs.devID,
										Configs.gPassword));
				// Schedules the prompt to close 3 seconds later whether or not a reply arrives. A
				// reply's MSG3 may close it sooner.
				hidePrompt();
			} else {
				// Learned codes are already cached, so the buttons are recolored without a network
				// round trip.
				mHander.obtainMessage(MSG3).sendToTarget();
			}
		} else if (Configs.controlMode == 3) {
			if (Configs.keyState == null) {
				mMain.showPrompt(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					}
				});
				// Mode 3 reaches the gateway directly at gAddress and gPort, so the packet needs
				// only devID and the password.
				UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
						udpProtocol.getir(Configs.devID, Configs.gPassword));
				hidePrompt();
			} else {
				mHander.obtainMessage(MSG3).sendToTarget();
			}
		}
	}
	/**
	 * Binds the 29 ImageButton fields by view id and makes this object each one's click listener,
	 * so onClick sees every press. Must run after CurLayout is inflated.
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
		btnRemoteID27 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID27);
		btnRemoteID28 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID28);
		btnRemoteID29 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID29);
		
		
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
		btnRemoteID27.setOnClickListener(this);
		btnRemoteID28.setOnClickListener(this);
		btnRemoteID29.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// Maps each button to one IR code and a localized label, which is sent as irName. The
		// arrows and OK are not in button order: button 3 sends 64, 4 sends 66, 5 sends 68, 6
		// sends 67 and 7 sends 65. Buttons 8 to 29 send 69 to 90 in order. Every case passes
		// irType 0 and the remote number in telecontrollerNO, which is 3.
		switch (v.getId()) {
		case R.id.btnRemoteID1:
			control(operate, 62, Main.instance.getResources().getString(R.string.close), 0, telecontrollerNO);// POWER
			break;
		case R.id.btnRemoteID2:
			control(operate, 63,mMain.getResources().getString(R.string.jin_yin), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID3:
			control(operate, 64,mMain.getResources().getString(R.string.up), 0, telecontrollerNO);// UP
			break;
		case R.id.btnRemoteID4:
			control(operate, 66, mMain.getResources().getString(R.string.left), 0, telecontrollerNO);// LEFT
			break;
		case R.id.btnRemoteID5:
			control(operate,  68,mMain.getResources().getString(R.string.que_ding), 0, telecontrollerNO);// OK
			break;

		case R.id.btnRemoteID6:
			control(operate, 67, mMain.getResources().getString(R.string.right), 0, telecontrollerNO);// RIGHT
			break;
		case R.id.btnRemoteID7:
			control(operate, 65,mMain.getResources().getString(R.string.down), 0, telecontrollerNO);// DOWN
			break;
		case R.id.btnRemoteID8:
			control(operate,  69,mMain.getResources().getString(R.string.ch_jian), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID9:
			control(operate,  70,mMain.getResources().getString(R.string.ch_jia), 0, telecontrollerNO);
			break;

		case R.id.btnRemoteID10:
			control(operate, 71, mMain.getResources().getString(R.string.vo_jian), 0, telecontrollerNO);// VOL-
			break;
		case R.id.btnRemoteID11:
			control(operate, 72, mMain.getResources().getString(R.string.vo_jia), 0, telecontrollerNO);// VOL+
			break;
		case R.id.btnRemoteID12:
			control(operate, 73, Main.instance.getResources().getString(R.string.shang_ye), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID13:
			control(operate, 74,Main.instance.getResources().getString(R.string.xia_ye), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID14:
			control(operate, 75,Main.instance.getResources().getString(R.string.zhu_ye), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID15:
			control(operate, 76,Main.instance.getResources().getString(R.string.back), 0, telecontrollerNO);
			break;
		case R.id.btnRemoteID16:
			control(operate, 77,Main.instance.getResources().getString(R.string.one), 0, telecontrollerNO);// 1
			break;
		case R.id.btnRemoteID17:
			control(operate, 78,Main.instance.getResources().getString(R.string.two), 0, telecontrollerNO);// 2
			break;
		case R.id.btnRemoteID18:
			control(operate, 79,Main.instance.getResources().getString(R.string.three), 0, telecontrollerNO);// 3
			break;
		case R.id.btnRemoteID19:
			control(operate, 80,Main.instance.getResources().getString(R.string.four), 0, telecontrollerNO);// 4
			break;
		case R.id.btnRemoteID20:
			control(operate, 81,Main.instance.getResources().getString(R.string.five), 0, telecontrollerNO);// 5
			break;
		case R.id.btnRemoteID21:
			control(operate, 82,Main.instance.getResources().getString(R.string.six), 0, telecontrollerNO);// 6
			break;
		case R.id.btnRemoteID22:
			control(operate, 83,Main.instance.getResources().getString(R.string.seven), 0, telecontrollerNO);// 7
			break;
		case R.id.btnRemoteID23:
			control(operate, 84,Main.instance.getResources().getString(R.string.eight), 0, telecontrollerNO);// 8
			break;
		case R.id.btnRemoteID24:
			control(operate, 85, Main.instance.getResources().getString(R.string.nine), 0, telecontrollerNO);// 9
			break;
		case R.id.btnRemoteID25:
			control(operate, 86, Main.instance.getResources().getString(R.string.zero), 0, telecontrollerNO);// 0
			break;
		case R.id.btnRemoteID26:
			control(operate, 87, Main.instance.getResources().getString(R.string.a), 0, telecontrollerNO);// a
			break;
		case R.id.btnRemoteID27:
			control(operate, 88, Main.instance.getResources().getString(R.string.b), 0, telecontrollerNO);// b
			break;
		case R.id.btnRemoteID28:
			control(operate, 89, Main.instance.getResources().getString(R.string.c), 0, telecontrollerNO);// c
			break;
		case R.id.btnRemoteID29:
			control(operate, 90, Main.instance.getResources().getString(R.string.d), 0, telecontrollerNO);// d
			break;
		default:
			break;
		}
	}
	
	

	@Override
	public View getView() {
		return CurLayout;
	}
	
	/**获取父类型*/
	public int getParentType() {
		// Constant parent type reported to the host. getFunctionType likewise returns the fixed
		// value 930, regardless of any state.
		return 110;		
	}
	/**获取功能类型*/
	public int getFunctionType() {
		return 930;
	};
	
	/**
	 * Clears the static registration only if it still points at this object. Releasing an older
	 * screen after a newer one was built therefore does not cut off the newer one's replies.
	 */
	public void release() {
		if (mInstance == this) {
			mInstance = null;
		}
	}

	/**
	 * Takes no callback data, and hasCallback reports false to match.
	 */
	@Override
	public void callBack(Bundle data) {
	}

	@Override
	public boolean hasCallback() {
		return false;
	}
	@Override
	public String getTitle() {
		// Localized infrared-control label followed by the gateway name in parentheses; a gName of
		// Hall ends the title with "(Hall)".
		return Main.instance.getResources().getString(R.string.hong_wai_kong_zhi)+"("+Configs.gName+")";
	}
	
	/**数据接收*/
	public static void onRecord(ReceiveData recData){
		// Static entry for received packets. Replies that arrive after release, when mInstance is
		// null, are dropped.
		if(mInstance != null){
			mInstance._onRecord(recData);
		}
	}
	
	/**接收数据处理*/
	public void _onRecord(ReceiveData recData) {
		System.out.println("---------------ConditionControl-onRecord--------------------");
		// The control mode decides the layout. Mode 2 replies carry 20 extra bytes before the
		// gateway payload; mode 3 replies are the payload itself. In the payload, offset 8 holds
		// the packet type, 12 the command, 16 a status or count, and four-byte key codes start at
		// 20.
		byte[]buff = recData.getData();
		int type;
		int cmd;
		if(Configs.controlMode == 2){
			// 36 bytes leaves at least 16 after the 20-byte prefix, enough to read the type at 8
			// and the command at 12 of the stripped buffer.
			if(buff == null || buff.length < 36){
				return;
			}
			// Copies everything after the first 20 bytes, so the offsets below match the mode 3
			// layout. A 44-byte reply becomes a 24-byte payload.
			byte buffDDNS[] = new byte[buff.length - 20];
			System.arraycopy(buff, 20, buffDDNS, 0, buffDDNS.length);
			type = ByteConvert.getInt(buffDDNS, 8);
			cmd = ByteConvert.getInt(buffDDNS, 12);
			// The length check makes sure the int at offset 16 can be read. A 36-byte reply leaves
			// only 16 payload bytes and is ignored here.
			if(type == PackType.TP_ZNBOX.getValue() && buffDDNS.length >= 20){
			    if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) {
				    // 0 and 1 select the success or failure text in MSG2. Any other value is
				    // stored in state but is not shown.
				    state = ByteConvert.getInt(buffDDNS, 16);
				    if( state == 0 || state == 1){
					   mHander.obtainMessage(MSG2, state, 0).sendToTarget();
				    }
			    } else if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
				    // Held while keyState is replaced or changed, because control and MSG3 walk
				    // the same list under this lock.
				    synchronized (KEY_STATE_LOCK) {
				    // The int at offset 16 is the number of learned codes. Zero or a negative
				    // value empties the list.
				    if(ByteConvert.getInt(buffDDNS, 16) >0){
					   // When codes are already cached, new ones are merged and codes already
					   // present are skipped. For example, cached [62, 63] and reply [63, 70] give
					   // [62, 63, 70]. Codes absent from the reply stay in the list.
					   if(Configs.keyState != null && Configs.keyState.size() > 0){
						  // entryCount limits the loop to the codes actually present, so a count
						  // larger than the packet never reads past its end.
						  for(int i = 0; i < entryCount(buffDDNS); i++){
							  if(!Configs.keyState.contains(ByteConvert.getInt(buffDDNS, i*4 + 20))){
								  Configs.keyState.add(ByteConvert.getInt(buffDDNS, i*4 + 20));
								  System.out.println("收到："+ByteConvert.getInt(buffDDNS, i*4 + 20));
							  }
				          }
					    }else{
					    	// A null or empty list is replaced by a fresh one, filled in reply
					    	// order without a duplicate check.
					    	Configs.keyState = new ArrayList<Integer>();
					    	for(int i = 0; i < entryCount(buffDDNS); i++){
					    		Configs.keyState.add(ByteConvert.getInt(buffDDNS, i*4 + 20));
					    		System.out.println("收到："+ByteConvert.getInt(buffDDNS, i*4 + 20));
					        }
					    }	
				    }else{
					  // Keeps the list non-null even when nothing is learned, so the constructor
					  // and control treat it as fetched but empty rather than not fetched.
					  if(Configs.keyState != null && Configs.keyState.size() > 0){
						  Configs.keyState.clear();
				      }else{
					      Configs.keyState = new ArrayList<Integer>();
				      }
				    }
				    }
	    		   // Posted after the lock is released, for every GET_IR_OK reply, so the handler
	    		   // hides the prompt and redraws on its own thread.
	    		   mHander.obtainMessage(MSG3).sendToTarget();
			    } 
		  }
		}else if(Configs.controlMode == 3){
			// Mode 3 replies have no prefix, so 16 bytes are enough for the type and command, read
			// straight from buff.
			if(buff == null || buff.length < 16){
				return;
			}
			type = ByteConvert.getInt(buff, 8);
			cmd = ByteConvert.getInt(buff, 12);
			// Same handling as the mode 2 branch, applied to the unstripped buffer.
			if(type == PackType.TP_ZNBOX.getValue() && buff.length >= 20){
			    if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) {
				    state = ByteConvert.getInt(buff, 16);
				    if( state == 0 || state == 1){
					   mHander.obtainMessage(MSG2, state, 0).sendToTarget();
				    }
			    } else if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
				    synchronized (KEY_STATE_LOCK) {
				    if(ByteConvert.getInt(buff, 16) >0){
					   if(Configs.keyState != null && Configs.keyState.size() > 0){
						  for(int i = 0; i < entryCount(buff); i++){
							  if(!Configs.keyState.contains(ByteConvert.getInt(buff, i*4 + 20))){
								  Configs.keyState.add(ByteConvert.getInt(buff, i*4 + 20));
								  System.out.println("收到："+ByteConvert.getInt(buff, i*4 + 20));
							  }
				          }
					    }else{
					    	Configs.keyState = new ArrayList<Integer>();
					    	for(int i = 0; i < entryCount(buff); i++){
					    		Configs.keyState.add(ByteConvert.getInt(buff, i*4 + 20));
					    		System.out.println("收到："+ByteConvert.getInt(buff, i*4 + 20));
					        }
					    }	
				    }else{
					  if(Configs.keyState != null && Configs.keyState.size() > 0){
						  Configs.keyState.clear();
				      }else{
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
	 * Number of four-byte codes to read: the count the packet states, capped by how many whole
	 * ints follow offset 20. A 32-byte buffer stating 5 codes has (32 - 20) / 4 = 3 available, so
	 * 3 are read. A buffer shorter than 20 bytes has 0 available. Callers use it only after the
	 * count at 16 has tested above zero.
	 */
	private static int entryCount(byte[] data) {
		int count = ByteConvert.getInt(data, 16);
		int available = Math.max((data.length - 20) / 4, 0);
		return Math.min(count, available);
	}
	
	/**
	 * Handles the UI updates posted by _onRecord. Calling super.dispatchMessage first keeps the
	 * normal handling of posted Runnables and handleMessage before the switch on msg.what.
	 */
	private class MyHandler extends Handler {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG2:
				// Hides the progress prompt half a second later on a background thread, while the
				// result text below is shown at once.
				new Thread(){
					public void run() {
						try {
							sleep(500);
							mMain.hidePrompt();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				// Reads the state carried in this message.
				switch (msg.arg1) {
				case 0:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.kong_zhi_cheng_gong));
					break;
				case 1:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.kong_zhi_shi_bai));
					break;
				default:
					break;
				}
				break;
			case MSG3:
				// Closes any prompt left open by the constructor's query before the buttons are
				// recolored.
				mMain.hidePrompt();
				synchronized (KEY_STATE_LOCK) {
				// Each cached code switches its button to a highlighted background and image.
				// Codes 64 to 67 have no branch, so the four arrow buttons keep their layout look,
				// and unknown codes are skipped. Nothing here resets a button whose code has left
				// the list.
				if(Configs.keyState != null && Configs.keyState.size() != 0){
					for(int i = 0; i < Configs.keyState.size(); i++){
						if(Configs.keyState.get(i) == 62){
							btnRemoteID1.setBackgroundResource(R.drawable.on_off_grn);
							Drawable btn_on_off = mMain.getResources().getDrawable(R.drawable.btn_on_off);
							btnRemoteID1.setImageDrawable(btn_on_off);
						} else if(Configs.keyState.get(i) == 63){
							btnRemoteID2.setBackgroundResource(R.drawable.dvd_05_grn);
							Drawable btn_dvd_05 = mMain.getResources().getDrawable(R.drawable.btn_dvd_05);
							btnRemoteID2.setImageDrawable(btn_dvd_05);
						} 
						else if(Configs.keyState.get(i) == 68){
							btnRemoteID5.setBackgroundResource(R.drawable.topbox2_07_grn);
							Drawable btn_topbox2_07 = mMain.getResources().getDrawable(R.drawable.btn_topbox2_07);
							btnRemoteID5.setImageDrawable(btn_topbox2_07);
						} 
						
						else if(Configs.keyState.get(i) == 69){
							btnRemoteID8.setBackgroundResource(R.drawable.topbox2_23_grn);
							Drawable btn_topbox2_23 = mMain.getResources().getDrawable(R.drawable.btn_topbox2_23);
							btnRemoteID8.setImageDrawable(btn_topbox2_23);
						} else if(Configs.keyState.get(i) == 70){
							btnRemoteID9.setBackgroundResource(R.drawable.topbox2_25_grn);
							Drawable btn_topbox2_25 = mMain.getResources().getDrawable(R.drawable.btn_topbox2_25);
							btnRemoteID9.setImageDrawable(btn_topbox2_25);
						} 
						
						else if(Configs.keyState.get(i) == 71){
							btnRemoteID10.setBackgroundResource(R.drawable.topbox2_28_grn);
							Drawable btn_topbox2_28 = mMain.getResources().getDrawable(R.drawable.btn_topbox2_28);
							btnRemoteID10.setImageDrawable(btn_topbox2_28);
						} else if(Configs.keyState.get(i) == 72){
							btnRemoteID11.setBackgroundResource(R.drawable.topbox2_30_grn);
							Drawable btn_topbox2_30 = mMain.getResources().getDrawable(R.drawable.btn_topbox2_30);
							btnRemoteID11.setImageDrawable(btn_topbox2_30);
						} 
						
						else if(Configs.keyState.get(i) == 73){
							btnRemoteID12.setBackgroundResource(R.drawable.topbox2_37_grn);
							Drawable btn_topbox2_37 = mMain.getResources().getDrawable(R.drawable.btn_topbox2_37);
							btnRemoteID12.setImageDrawable(btn_topbox2_37);
						} else if(Configs.keyState.get(i) == 74){
							btnRemoteID13.setBackgroundResource(R.drawable.topbox2_39_grn);
							Drawable btn_topbox2_39 = mMain.getResources().getDrawable(R.drawable.btn_topbox2_39);
							btnRemoteID13.setImageDrawable(btn_topbox2_39);
						} else if(Configs.keyState.get(i) == 75){
							btnRemoteID14.setBackgroundResource(R.drawable.topbox2_41_grn);
							Drawable btn_topbox2_41 = mMain.getResources().getDrawable(R.drawable.btn_topbox2_41);
							btnRemoteID14.setImageDrawable(btn_topbox2_41);
						} else if(Configs.keyState.get(i) == 76){
							btnRemoteID15.setBackgroundResource(R.drawable.topbox2_43_org);
							Drawable btn_topbox2_43 = mMain.getResources().getDrawable(R.drawable.btn_topbox2_43);
							btnRemoteID15.setImageDrawable(btn_topbox2_43);
						} 
						
						else if(Configs.keyState.get(i) == 77){
							btnRemoteID16.setBackgroundResource(R.drawable.tv_03_02_grn);
							Drawable btn_tv_03_02 = mMain.getResources().getDrawable(R.drawable.btn_tv_03_02);
							btnRemoteID16.setImageDrawable(btn_tv_03_02);
						} else if(Configs.keyState.get(i) == 78){
							btnRemoteID17.setBackgroundResource(R.drawable.tv_05_grn);
							Drawable btn_tv_05 = mMain.getResources().getDrawable(R.drawable.btn_tv_05);
							btnRemoteID17.setImageDrawable(btn_tv_05);
						} else if(Configs.keyState.get(i) == 79){
							btnRemoteID18.setBackgroundResource(R.drawable.tv_07_grn);
							Drawable btn_tv_07 = mMain.getResources().getDrawable(R.drawable.btn_tv_07);
							btnRemoteID18.setImageDrawable(btn_tv_07);
						} else if(Configs.keyState.get(i) == 80){
							btnRemoteID19.setBackgroundResource(R.drawable.tv_12_grn);
							Drawable btn_tv_12 = mMain.getResources().getDrawable(R.drawable.btn_tv_12);
							btnRemoteID19.setImageDrawable(btn_tv_12);
						} else if(Configs.keyState.get(i) == 81){
							btnRemoteID20.setBackgroundResource(R.drawable.tv_17_grn);
							Drawable btn_tv_17 = mMain.getResources().getDrawable(R.drawable.btn_tv_17);
							btnRemoteID20.setImageDrawable(btn_tv_17);
						} else if(Configs.keyState.get(i) == 82){
							btnRemoteID21.setBackgroundResource(R.drawable.tv_18_grn);
							Drawable btn_tv_18 = mMain.getResources().getDrawable(R.drawable.btn_tv_18);
							btnRemoteID21.setImageDrawable(btn_tv_18);
						} else if(Configs.keyState.get(i) == 83){
							btnRemoteID22.setBackgroundResource(R.drawable.tv_18_08_grn);
							Drawable btn_tv_18_08 = mMain.getResources().getDrawable(R.drawable.btn_tv_18_08);
							btnRemoteID22.setImageDrawable(btn_tv_18_08);
						} else if(Configs.keyState.get(i) == 84){
							btnRemoteID23.setBackgroundResource(R.drawable.tv_23_grn);
							Drawable btn_tv_23 = mMain.getResources().getDrawable(R.drawable.btn_tv_23);
							btnRemoteID23.setImageDrawable(btn_tv_23);
						} 
						
						else if(Configs.keyState.get(i) == 85){
							btnRemoteID24.setBackgroundResource(R.drawable.tv_24_grn);
							Drawable btn_tv_24 = mMain.getResources().getDrawable(R.drawable.btn_tv_24);
							btnRemoteID24.setImageDrawable(btn_tv_24);
						} else if(Configs.keyState.get(i) == 86){
							btnRemoteID25.setBackgroundResource(R.drawable.tv_24_11_grn);
							Drawable btn_tv_24_11 = mMain.getResources().getDrawable(R.drawable.btn_tv_24_11);
							btnRemoteID25.setImageDrawable(btn_tv_24_11);
						} else if(Configs.keyState.get(i) == 87){
							btnRemoteID26.setBackgroundResource(R.drawable.dvd_53_grn);
							Drawable btn_dvd_53 = mMain.getResources().getDrawable(R.drawable.btn_dvd_53);
							btnRemoteID26.setImageDrawable(btn_dvd_53);
						} else if(Configs.keyState.get(i) == 88){
							btnRemoteID27.setBackgroundResource(R.drawable.dvd_55_grn);
							Drawable btn_dvd_55 = mMain.getResources().getDrawable(R.drawable.btn_dvd_55);
							btnRemoteID27.setImageDrawable(btn_dvd_55);
						} else if(Configs.keyState.get(i) == 89){
							btnRemoteID28.setBackgroundResource(R.drawable.dvd_57_grn);
							Drawable btn_dvd_57 = mMain.getResources().getDrawable(R.drawable.btn_dvd_57);
							btnRemoteID28.setImageDrawable(btn_dvd_57);
						} else if(Configs.keyState.get(i) == 90){
							btnRemoteID29.setBackgroundResource(R.drawable.dvd_59_grn);
							Drawable btn_dvd_59 = mMain.getResources().getDrawable(R.drawable.btn_dvd_59);
							btnRemoteID29.setImageDrawable(btn_dvd_59);
						} 
					}
				}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sends one IR code only if the learned codes in keyState contain it; otherwise it shows the
	 * not-learned message. A null keyState counts as nothing learned.
	 */
	private void control(int operate, int irID, String irName, int irType, int remoteID) {
		boolean isTrue = false;
		// The lock stops _onRecord from changing keyState while the loop walks it. An ArrayList
		// iterator would otherwise throw ConcurrentModificationException.
		synchronized (KEY_STATE_LOCK) {
		if(Configs.controlMode == 2){
			if(Configs.keyState != null){
				// Shows the prompt and sends once for each entry that matches. Mode 2 sends
				// through the DDNS relay on port 9888; mode 3 sends straight to the gateway.
				for(int id: Configs.keyState){
					if(id == irID){
						isTrue = true;
						mMain.showPrompt();
						UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888, udpProtocol.setInfrared(Configs.targetIP, 
								Configs.targetPort, Configs.gPassword, 0, irID, irName, remoteID, Configs.devID, irType));
					}
				}
				if(!isTrue){
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.hai_mei_xue_xi));
				}
			}else{
				mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.hai_mei_xue_xi));
			}
		}else if(Configs.controlMode == 3){
			if(Configs.keyState != null){
				for(int id: Configs.keyState){
					if(id == irID){
						isTrue = true;
						mMain.showPrompt();
						UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.setInfrared(Configs.gPassword, 0, 
								irID, irName, remoteID, Configs.devID, irType));
					}
				}
				if(!isTrue){
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.hai_mei_xue_xi));
				}
			}else{
				mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.hai_mei_xue_xi));
			}
		}
		}
		// Runs after the lock on every press and in any mode, closing whatever prompt is showing
		// about 3 seconds later. A reply's MSG2 may close it sooner.
		hidePrompt();
	}
	/**
	 * Closes the host prompt after a 3-second sleep on a new thread. Each call starts its own
	 * thread, so quick presses queue several closes, and an interrupt skips the close.
	 */
	public void hidePrompt() {
		new Thread(){
			public void run() {
				try {
					sleep(3 * 1000);
					mMain.hidePrompt();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}
}
