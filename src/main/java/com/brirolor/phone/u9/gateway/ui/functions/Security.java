/*
 * Sends one of three security remote commands to the gateway over UDP and reports the gateway's
 * reply as a prompt. Each button sends getSecurityRemote with its own final arguments. Replies
 * reach the static onRecord, which forwards them to the live instance. _onRecord passes the reply
 * state to MyHandler, which shows the matching prompt on the handler's thread.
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

public class Security implements IFunction
{
	public static final int MSG_ALTER = 10;
	private static final int MSG2 = 20;	
	/**
	 * Most recent instance; replies reach this screen only through it, and release clears it only
	 * if it still refers to this object.
	 */
	private static Security mInstance;	
	private Handler mHander;
	private Main mMain;
	private TextView txtTime;
	private View CurLayout;
	private int time = 60;
	private UDPProtocol udpProtocol = new UDPProtocol();	
	private int state = 0;
	public static final int MSG=0;
	private boolean tag=false;
	private Dialog dialog;

	public Security(Main main)
	{
		mInstance = this;
		mHander = new MyHandler();		
		this.mMain = main;
		CurLayout = mMain.inflate(R.layout.security);	
		init();
	}

	private void init()
	{
		Button btnRemoteID1 = (Button)CurLayout.findViewById(R.id.btnRemoteID1);
		Button btnRemoteID2 = (Button)CurLayout.findViewById(R.id.btnRemoteID2);
		Button btnRemoteID3 = (Button)CurLayout.findViewById(R.id.btnRemoteID3);		
		btnRemoteID1.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Button 1 sends 1, 0, 0 as its last three arguments; buttons 2 and 3 differ only
				// in the last two (1, 0 and 0, 2).
				UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getSecurityRemote(Configs.gPassword, Configs.devID, 1, 0, 0));
			}
		});
		btnRemoteID2.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getSecurityRemote(Configs.gPassword, Configs.devID, 1, 1, 0));
			}
		});
		btnRemoteID3.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getSecurityRemote(Configs.gPassword, Configs.devID, 1, 0, 2));
			}
		});
	}

	@Override
	public View getView()
	{
		return CurLayout;
	}

	@Override
	public int getParentType()
	{
		return 900;
	}

	@Override
	public int getFunctionType()
	{
		return 919;
	}

	@Override
	public void release()
	{
		if (mInstance == this)
		{
			mInstance = null;
		}
	}

	@Override
	public void callBack(Bundle data)
	{

	}

	@Override
	public boolean hasCallback()
	{
		
		return false;
	}

	@Override
	public String getTitle()
	{
		// The title is the resource string followed by the gateway name in parentheses.
		return Main.instance.getResources().getString(R.string.hong_wai_xue_xi)+"("+Configs.gName+")";
	}	

	public static void onRecord(ReceiveData recData)
	{
		if(mInstance!=null){
			mInstance._onRecord(recData);
		}
	}

	public void _onRecord(ReceiveData recData)
	{
		System.out.println("---------------ConditionControl-onRecord--------------------");
		byte[] buff = recData.getData();		
		// The packet type is read at offset 8 and the command at 12; the reply state read below is
		// at 16.
		int type = ByteConvert.getInt(buff,8);
		int cmd = ByteConvert.getInt(buff,12);
		if(type==PackType.TP_ZNBOX.getValue() && cmd==Gateway.CMD_ZNBOX_SECURITY_REMOTE_REP.getValue())
		{
			// Written on the receiving thread; the value is carried in the message so each reply
			// is shown with its own state.
			state = ByteConvert.getInt(buff,16);
			System.out.println("statestatestate "+state);
			mHander.obtainMessage(MSG2, state, 0).sendToTarget();
		}
	}	
	/**
	 * dispatchMessage is overridden and calls super first, so the default handleMessage runs
	 * before the switch below handles the message.
	 */
	private class MyHandler extends Handler
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			switch (msg.what)
			{
				case MSG:
					txtTime.setText(time+"");
					break;
				case MSG2:
					// State 0 shows the success prompt and state 1 the failure prompt; any other
					// value shows nothing.
					switch (msg.arg1)
					{
						case 0: 
							mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.she_zhi_cheng_gong));
							break;
						case 1:
							mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.she_zhi_shi_bai));
							break;
						default:
					}
					break;
			}
		}
	}
}
