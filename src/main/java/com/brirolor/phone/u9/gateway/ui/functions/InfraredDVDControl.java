/*
 * Shows a 23-key infrared DVD remote and sends a gateway command only for keys that the gateway
 * reports as already learned. On construction it inflates the layout and wires every button. If
 * the learned-key list in Configs.keyState is still null, it asks the gateway for it, through the
 * DDNS relay in control mode 2 or directly in mode 3; otherwise it posts MSG3 to highlight the
 * known keys. Gateway replies enter through the static onRecord, which forwards them to the latest
 * instance: command results post MSG2, and learned-key lists are merged into Configs.keyState
 * before MSG3 is posted. Configs.keyState is static, shared by the network and UI threads, and
 * every read or write here holds KEY_STATE_LOCK.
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
 * Acts as its own click listener for all 23 buttons, and supplies the view, title and type numbers
 * that the IFunction contract asks for.
 */
public class InfraredDVDControl implements IFunction, View.OnClickListener {
	public static final int MSG = 0;
	/**
	 * Posted for each command-result reply; arg1 carries that reply's status code.
	 */
	private static final int MSG2 = 20;
	/**
	 * Posted to repaint learned keys once Configs.keyState is known or has changed.
	 */
	private static final int MSG3 = 30;
	public static final int  MSG_ALTER = 10;
	
	/**
	 * Last constructed instance; the static onRecord routes replies through it, so only the newest
	 * screen receives them.
	 */
	private static InfraredDVDControl mInstance;
	/**
	 * Guards Configs.keyState between the network thread and the UI thread.
	 */
	private static final Object KEY_STATE_LOCK = new Object();
	/**
	 * Root of the inflated layout; every button lookup and getView use it.
	 */
	private View CurLayout;
	private Main mMain;
	/**
	 * Builds the request packets: the learned-key query and the infrared send command.
	 */
	private UDPProtocol udpProtocol = new UDPProtocol();
	/**
	 * Field N holds the button with id btnRemoteIDN, assigned in init and matched in onClick and
	 * in the MSG3 branch.
	 */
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
	
	/**
	 * Last status read from a command-result reply; the handler shows 0 as success and 1 as
	 * failure.
	 */
	private int state = 0;
	/**
	 * Sent as the remoteID of every command from this screen.
	 */
	private int telecontrollerNO = 4;
	private int operate = 0;

	
	/**
	 * Must run on a thread with a Looper, because the mHander field initializer creates its
	 * Handler on the constructing thread.
	 */
	public InfraredDVDControl(Main main)
	{
		// Set before any request goes out, so the reply to the learned-key query can be routed
		// here.
		mInstance = this;		
		mMain=main;
		// Inflated before init, which looks every button up inside CurLayout.
		CurLayout = mMain.inflate(R.layout.infrared_dvd_control);
		init();
		// controlMode 2: via DDNS server, 3: directly over LAN
		if (Configs.controlMode == 2){
			// Null means the list was never fetched; an empty list means it was fetched with
			// nothing learned, so no new request goes out and MSG3 just leaves every key
			// unhighlighted.
			if(Configs.keyState==null){
				// The cancel listener does nothing, so cancelling only closes the prompt and a
				// late reply is still processed.
				mMain.showPrompt(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
					}
				});
				// Goes to the DDNS relay on port 9888, with the gateway's target IP and port
				// carried inside the packet.
				UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888,
						udpProtocol.getir(Configs.targetIP,Configs.targetPort,Configs.devID,Configs.gPassword));
				// Closes the prompt 3 seconds later whether or not the reply has arrived.
				hidePrompt();
			}else{
				// The list is already cached, so the keys are highlighted without a network round
				// trip; mHander is non-null here because field initializers run before the
				// constructor body.
				mHander.obtainMessage(MSG3).sendToTarget();
			}	
		}else if (Configs.controlMode == 3){	
			if(Configs.keyState==null){
				mMain.showPrompt(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
					}
				});
				// Sent straight to the gateway address and port, so no relay target fields are
				// needed.
				UHomeServiceImpl.sendUDPData(Configs.gAddress,Configs.gPort,
						udpProtocol.getir(Configs.devID,Configs.gPassword));
				hidePrompt();
			}else{
				mHander.obtainMessage(MSG3).sendToTarget();
			}
		}	
	}
	
	/**
	 * A layout without one of these ids gives null here and fails at the following
	 * setOnClickListener call.
	 */
	private void init()
	{
		
		btnRemoteID1 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID1);
		btnRemoteID2 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID2);
		btnRemoteID3 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID3);
		btnRemoteID4 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID4);
		btnRemoteID5 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID5);
		btnRemoteID6 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID6);
		btnRemoteID7 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID7);
		btnRemoteID8 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID8);
		btnRemoteID9 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID9);
		btnRemoteID10 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID10);
		btnRemoteID11 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID11);
		btnRemoteID12 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID12);
		btnRemoteID13 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID13);
		btnRemoteID14 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID14);
		btnRemoteID15 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID15);
		btnRemoteID16 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID16);
		btnRemoteID17 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID17);
		btnRemoteID18 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID18);
		btnRemoteID19 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID19);
		btnRemoteID20 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID20);
		btnRemoteID21 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID21);
		btnRemoteID22 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID22);
		btnRemoteID23 = (ImageButton)CurLayout.findViewById(R.id.btnRemoteID23);
		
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
	}

	
	/**
	 * Maps each button to a fixed key ID from 91 to 113 and a display name, with irType 0 and
	 * remoteID telecontrollerNO; for example btnRemoteID5 sends key 97 with the que_ding string.
	 * The arrow keys are not in button order: up 93, down 94, left 95, right 96.
	 */
	@Override
	public void onClick(View v) {		
		switch ((v.getId()))
		{
		case R.id.btnRemoteID1:
	        control(operate,91,Main.instance.getResources().getString(R.string.close),0,telecontrollerNO);	       
	        break;
	    case R.id.btnRemoteID2:
	    	control(operate,92,mMain.getResources().getString(R.string.jin_yin),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID3:
	    	control(operate,93,mMain.getResources().getString(R.string.up),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID4:
	    	control(operate,95,mMain.getResources().getString(R.string.left),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID5:
	    	control(operate,97,mMain.getResources().getString(R.string.que_ding),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID6:
	    	control(operate,96,mMain.getResources().getString(R.string.right),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID7:
	    	control(operate,94,mMain.getResources().getString(R.string.down),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID8:
	    	control(operate,98,Main.instance.getResources().getString(R.string.chu_cang),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID9:
	    	control(operate,99,mMain.getResources().getString(R.string.vol_jian),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID10:
	    	control(operate,100,mMain.getResources().getString(R.string.vol_jia),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID11:
	    	control(operate,101,Main.instance.getResources().getString(R.string.sheng_dao),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID12:
	    	control(operate,102,Main.instance.getResources().getString(R.string.zan_ting),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID13:
	    	control(operate,103,Main.instance.getResources().getString(R.string.bo_fang),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID14:
	    	control(operate,104,Main.instance.getResources().getString(R.string.ting_zhi),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID15:
	    	control(operate,105,Main.instance.getResources().getString(R.string.back),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID16:
	    	control(operate,106,Main.instance.getResources().getString(R.string.shang_yi_shou),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID17:
	    	control(operate,107,Main.instance.getResources().getString(R.string.kuai_tui),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID18:
	    	control(operate,108,Main.instance.getResources().getString(R.string.kuai_jin),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID19:
	    	control(operate,109,Main.instance.getResources().getString(R.string.xia_yi_shou),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID20:
	    	control(operate,110,Main.instance.getResources().getString(R.string.a),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID21:
	    	control(operate,111,Main.instance.getResources().getString(R.string.b),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID22:
	    	control(operate,112,Main.instance.getResources().getString(R.string.c),0,telecontrollerNO);		       
	        break;
	    case R.id.btnRemoteID23:
	    	control(operate,113,Main.instance.getResources().getString(R.string.d),0,telecontrollerNO);
	        break;
	    // Clicks from any other view are ignored.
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
		return 931;
	}
	
	/**
	 * Clears routing only if no newer instance has replaced this one, so releasing an old screen
	 * does not cut off replies to the current one.
	 */
	@Override
	public void release() {
		if (mInstance == this) {
			mInstance = null;
		}
	}

	/**
	 * Empty, in line with hasCallback returning false; replies for this screen come in through
	 * onRecord instead.
	 */
	@Override
	public void callBack(Bundle data) {
	}

	@Override
	public boolean hasCallback() {
		return false;
	}

	/**
	 * Shows the infrared-control string followed by the gateway name in parentheses.
	 */
	@Override
	public String getTitle() {
		return Main.instance.getResources().getString(R.string.hong_wai_kong_zhi) + "(" + Configs.gName
				+ ")";
	}
	
	/**
	 * Replies are routed to the last constructed instance. Before any instance exists they are
	 * ignored, and so are replies after release() clears mInstance.
	 */
	public static void onRecord(ReceiveData recData){
		// Runs on whatever thread delivers the packet; all view changes are left to mHander
		// messages.
		if(mInstance != null){
			mInstance._onRecord(recData);
		}
	}

	/**
	 * In the gateway packet, offset 8 holds the type, 12 the command, 16 the status or key count,
	 * and from offset 20 on, one 4-byte key ID per entry. Configs.controlMode is read again here
	 * when the reply arrives, not taken from the time of sending.
	 */
	public void _onRecord(ReceiveData recData) {
		System.out.println("---------------ConditionControl-onRecord--------------------");
		byte[] buff = recData.getData();
		if(Configs.controlMode == 2){
			// 40 covers the 20-byte relay header plus a 20-byte gateway header, so the reads at
			// offsets 8 to 16 stay in bounds.
			if (buff.length < 40){
				return;
			}
			// DDNS replies carry a 20-byte header in front of the gateway packet
			byte[] buffDDNS = new byte[buff.length - 20];
			// Example: a 48-byte reply gives a 28-byte buffDDNS, with room for one key ID at
			// offsets 20 to 23.
			System.arraycopy(buff, 20, buffDDNS, 0, buffDDNS.length);
			int type = ByteConvert.getInt(buffDDNS, 8);
			int cmd = ByteConvert.getInt(buffDDNS, 12);
			if(type == PackType.TP_ZNBOX.getValue()){
				if(cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()){
					// State is kept in a field and also passed with MSG2, so the handler shows the
					// result of this reply even if a later reply arrives first.
					state = ByteConvert.getInt(buffDDNS, 16);
					// Other status values are stored but post nothing, so the prompt stays until
					// the 3-second hidePrompt timer closes it.
					if (state==0 ||state==1){
						mHander.obtainMessage(MSG2, state, 0).sendToTarget();
					}
				}else if(cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()){		
					// The lock keeps the MSG3 loop and control() from seeing a list that is only
					// partly merged or replaced.
					synchronized (KEY_STATE_LOCK) {
					int count = irCount(buffDDNS);
					// A positive count merges the reported IDs; zero or a negative count leaves an
					// empty list.
					if (ByteConvert.getInt(buffDDNS,16)>0){
						// An existing list only gains IDs it lacks, so repeated replies add no
						// duplicates, and IDs missing from this reply are kept.
						if (Configs.keyState!=null&&Configs.keyState.size()>0){
							for (int i=0;i<count;i++){
								if (!Configs.keyState.contains(ByteConvert.getInt(buffDDNS,i*4+20))){
									Configs.keyState.add(ByteConvert.getInt(buffDDNS,i*4+20));
									System.out.println("收到："+ByteConvert.getInt(buffDDNS,i*4+20));
								}
							}
						}else{
							// A null or empty list is replaced by a new one, filled in reply order
							// without a duplicate check.
							Configs.keyState=new ArrayList<Integer>();
							for (int i=0;i<count;i++){
								Configs.keyState.add(ByteConvert.getInt(buffDDNS,i*4+20));
								System.out.println("收到："+ByteConvert.getInt(buffDDNS,i*4+20));
							}
						}
					}else{
						// Either branch leaves a non-null empty list, so a later screen skips the
						// query and goes straight to MSG3.
						if (Configs.keyState!=null&&Configs.keyState.size()>0){
							Configs.keyState.clear();
						}else{
							Configs.keyState=new ArrayList<Integer>();
						}
					}
					}
					// Posted after the lock is released; the handler takes the lock again when it
					// repaints.
					mHander.obtainMessage(MSG3).sendToTarget();
				}
			}
			
		}else if(Configs.controlMode == 3){
			// Direct replies have no relay header, so 20 bytes is enough to read the type, command
			// and count.
			if (buff.length < 20){
				return;
			}
			int type = ByteConvert.getInt(buff, 8);
			int cmd = ByteConvert.getInt(buff, 12);
			if(type == PackType.TP_ZNBOX.getValue()){
				if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()){
            		// Same handling as in mode 2, at offsets without the relay header.
            		state=ByteConvert.getInt(buff, 16);
            		if (state==0 ||state==1){
            			mHander.obtainMessage(MSG2, state, 0).sendToTarget();
            		}
				}else if(cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()){
					// Same merge rules as in mode 2, applied to the unstripped buffer.
					synchronized (KEY_STATE_LOCK) {
					int count = irCount(buff);
					if (ByteConvert.getInt(buff,16)>0){
						if (Configs.keyState!=null&&Configs.keyState.size()>0){
							for (int i=0;i<count;i++){
								if (!Configs.keyState.contains(ByteConvert.getInt(buff,i*4+20))){
									Configs.keyState.add(ByteConvert.getInt(buff,i*4+20));
									System.out.println("收到："+ByteConvert.getInt(buff,i*4+20));
								}
							}
						}else{
							Configs.keyState=new ArrayList<Integer>();
							for (int i=0;i<count;i++){
								Configs.keyState.add(ByteConvert.getInt(buff,i*4+20));
								System.out.println("收到："+ByteConvert.getInt(buff,i*4+20));
							}
						}
					}else{
						if (Configs.keyState!=null&&Configs.keyState.size()>0){
							Configs.keyState.clear();
						}else{
							Configs.keyState=new ArrayList<Integer>();
						}
						
					}
					}
					mHander.obtainMessage(MSG3).sendToTarget();
				}
			}
		}
	}
	
	
	
	/**
	 * Caps the declared count at the number of whole 4-byte IDs after the 20-byte header; for
	 * example, a 32-byte buffer gives max 3, so a declared count of 5 reads only 3 IDs. A negative
	 * count is returned as is, and the loops then run zero times.
	 */
	private static int irCount(byte[] data){
		int count = ByteConvert.getInt(data, 16);
		int max = (data.length - 20) / 4;
		return count > max ? max : count;
	}
	
	/**
	 * Scans Configs.keyState under the lock and, for each entry equal to irID, shows the prompt
	 * and sends a set-infrared packet in the current control mode. Without a match, or with a null
	 * list, it shows the hai_mei_xue_xi prompt and sends nothing.
	 */
	private void control(int operate,int irID,String irName,int irType,int remoteID){
		boolean isTrue=false;
    	synchronized (KEY_STATE_LOCK) {
    	// Any control mode other than 2 or 3 sends nothing and shows no prompt.
    	if (Configs.controlMode == 2){
    		if (Configs.keyState!=null){
    			for (int id: Configs.keyState){
    				if (id == irID){
    					isTrue=true;
    					mMain.showPrompt();
    					UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888,
    							udpProtocol.setInfrared(Configs.targetIP,Configs.targetPort,Configs.gPassword,0,irID,
    									irName,remoteID,Configs.devID,irType));
    				}
    			}
    			// Reached when the list exists but lacks this key ID.
    			if (!isTrue){
    				mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.hai_mei_xue_xi));
    			}
    		}else{
    			mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.hai_mei_xue_xi));
    		}		
    	}else if (Configs.controlMode == 3){
    		if (Configs.keyState!=null){
    			for (int id: Configs.keyState){
    				if (id == irID){
    					isTrue=true;
    					mMain.showPrompt();
    					UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
    							udpProtocol.setInfrared(Configs.gPassword,0,irID,
    									irName,remoteID,Configs.devID,irType));
    				}
    			}
    			if (!isTrue){
    				mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.hai_mei_xue_xi));
    			}
    		}else{
    			mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.hai_mei_xue_xi));
    		}
    	}
    	}
    	// Scheduled for every click, so a prompt still open is closed after 3 seconds even without
    	// a reply; MSG2 normally closes it sooner.
    	hidePrompt();
	}
	
	/**
	 * Starts a new thread that sleeps 3000 ms and then calls mMain.hidePrompt from that thread; an
	 * interrupt skips the hide and only prints the stack trace.
	 */
	public void hidePrompt(){
		new Thread(){

			@Override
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
	
	
/**
 * Uses the no-argument Handler constructor, so it binds to the Looper of the thread running the
 * constructor.
 */
private  Handler  mHander=new MyHandler();
	
	private class MyHandler extends Handler{
		
			/**
			 * Calls super first and then handles the message by its what code; what values other
			 * than MSG2 and MSG3 fall through untouched.
			 */
			public void dispatchMessage (android.os.Message msg){
				
				super.dispatchMessage(msg);
				
				Drawable drawable; 
				
				switch(msg.what){
				// Hides the prompt after 500 ms on a separate thread, while the result text below
				// is posted at once.
				case MSG2:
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
					// Uses arg1 and not the state field, so each reply's own status is the one
					// shown.
					switch(msg.arg1){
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
					// highlight the keys that have already been learned
					mMain.hidePrompt();
					// Held so the list cannot change size or be replaced while it is indexed
					// below.
					synchronized (KEY_STATE_LOCK) {
					// Nothing learned leaves the buttons as they are; this branch never resets a
					// button that is already highlighted.
					if (Configs.keyState!=null&&Configs.keyState.size()!=0){
						for (int i=0;i<Configs.keyState.size();i++){
							// Each learned ID swaps its button to the green background and the
							// matching image. IDs 93 to 96 have no branch, so buttons 3, 4, 6 and
							// 7 never change look, and an ID above 113 matches nothing.
							if (Configs.keyState.get(i)==91){
								btnRemoteID1.setBackgroundResource(R.drawable.on_off_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_on_off);
								btnRemoteID1.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==92){
								btnRemoteID2.setBackgroundResource(R.drawable.dvd_05_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_dvd_05);
								btnRemoteID2.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==97){
								btnRemoteID5.setBackgroundResource(R.drawable.topbox2_07_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_topbox2_07);
								btnRemoteID5.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==98){
								btnRemoteID8.setBackgroundResource(R.drawable.dvd_13_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_dvd_13);
								btnRemoteID8.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==99){
								btnRemoteID9.setBackgroundResource(R.drawable.topbox2_28_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_topbox2_28);
								btnRemoteID9.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==100){
								btnRemoteID10.setBackgroundResource(R.drawable.topbox2_30_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_topbox2_30);
								btnRemoteID10.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==101){
								btnRemoteID11.setBackgroundResource(R.drawable.soundtrack_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_soundtrack);
								btnRemoteID11.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==102){
								btnRemoteID12.setBackgroundResource(R.drawable.suspend_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_suspend);
								btnRemoteID12.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==103){
								btnRemoteID13.setBackgroundResource(R.drawable.play_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_play);
								btnRemoteID13.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==104){
								btnRemoteID14.setBackgroundResource(R.drawable.stop_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_stop);
								btnRemoteID14.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==105){
								btnRemoteID15.setBackgroundResource(R.drawable.dvd_26_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_dvd_26);
								btnRemoteID15.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==106){
								btnRemoteID16.setBackgroundResource(R.drawable.dvd_34_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_dvd_34);
								btnRemoteID16.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==107){
								btnRemoteID17.setBackgroundResource(R.drawable.dvd_40_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_dvd_40);
								btnRemoteID17.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==108){
								btnRemoteID18.setBackgroundResource(R.drawable.dvd_42_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_dvd_42);
								btnRemoteID18.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==109){
								btnRemoteID19.setBackgroundResource(R.drawable.dvd_37_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_dvd_37);
								btnRemoteID19.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==110){
								btnRemoteID20.setBackgroundResource(R.drawable.dvd_53_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_dvd_53);
								btnRemoteID20.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==111){
								btnRemoteID21.setBackgroundResource(R.drawable.dvd_55_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_dvd_55);
								btnRemoteID21.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==112){
								btnRemoteID22.setBackgroundResource(R.drawable.dvd_57_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_dvd_57);
								btnRemoteID22.setImageDrawable(drawable);
							}else if (Configs.keyState.get(i)==113){
								btnRemoteID23.setBackgroundResource(R.drawable.dvd_59_grn);
								drawable=mMain.getResources().getDrawable(R.drawable.btn_dvd_59);
								btnRemoteID23.setImageDrawable(drawable);
							}		
						}
					}
					}
					break;
				}
			}
		}
}
