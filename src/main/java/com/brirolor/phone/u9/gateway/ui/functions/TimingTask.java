/*
 * Lists the gateway's timed tasks and opens function 909 to add a task or edit one. Building the
 * screen shows a prompt and sends a scene-list request and a task request. Replies reach the live
 * instance through the static onRecord. Scene packets build up in scenes, one per packet index,
 * and are published through Configs.mScenes. Task records are posted to mHander, which adds the
 * new ones to timeTaskInfos, the list the adapter displays, and refreshes the view. Prompts are
 * hidden by delayed threads, one 8 seconds after construction and one 800 ms after each task
 * message.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.TimeTaskAdapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.ConditionInfo;
import com.brirolor.phone.u9.gateway.entity.TimeTaskInfo;
import com.brirolor.phone.u9.gateway.enums.Elec;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimingTask  implements IFunction {

	
	private static TimingTask mInstance;
	public static final int MSG = 0;
	public static final int MSG_ALTER = 10;
	private static final String TAG = "TimingTask";
	private static final int MSG_TITLE = 20;
	
	private Handler mHander = new MyHandler();  
	private Main mMain;
	
	private View CurLayout;
	
	private Button btnadd;
	private ListView lvtask;
	
	private TimeTaskAdapter adapter;
	
	private Map<Integer,Thread> tags;
	private List<ConditionInfo> scenes;
	/**
	 * One flag per packet of the scene reply, at index packetIdx - 1. It is sized from the first
	 * packet's count and reset to null by init.
	 */
	private boolean[] receivePacket;
	/**
	 * This is the same list the adapter displays, so an add followed by notifyDataSetChanged shows
	 * the new row. Only the handler adds to it.
	 */
	private List<TimeTaskInfo> timeTaskInfos;
	/**
	 * @param main
	 */
	public TimingTask(Main main) {
		mInstance = this ;
		mMain = main ;
		
		CurLayout = mMain.inflate(R.layout.tasklist);
		lvtask=(ListView) CurLayout.findViewById(R.id.lvtask);
		btnadd=(Button) CurLayout.findViewById(R.id.btnadd);
		timeTaskInfos=new ArrayList<TimeTaskInfo>();
		adapter=new TimeTaskAdapter(main, timeTaskInfos);
		lvtask.setAdapter(adapter);
		
		mMain.showPrompt(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}

		});
		
		//启动超时线程
		new Thread(){
			// After 8 seconds the prompt is hidden whether or not any replies came in.
			public void run() {
				try {
					sleep(8000);
					mMain.hidePrompt();
					if (Main.instance.mCurentFunction.getFunctionType() == 908){
						if (timeTaskInfos == null||timeTaskInfos.size() == 0){
							// 0 条任务
						}
					}
				}
				
				catch (InterruptedException e){
					e.printStackTrace();
				}
			}
		}.start();
		init();
	}
	

	@Override
	public View getView() {
		// Forces the list to redraw each time the screen is shown again.
		lvtask.invalidate();
		lvtask.invalidateViews();
		return CurLayout;
	}

	@Override
	public int getParentType() {
		return 921;
	}

	@Override
	public int getFunctionType() {
		return 908;
	}

	@Override
	public void release() {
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
		return mMain.getString(R.string.ding_shi_ren_wu)+ "(" + Configs.gName + ")" ;
	}
	
	/**
	 * 接收数据
	 *  
	 * @param recData
	 */
	public static void onRecord(ReceiveData recData){
		if (mInstance != null)
			mInstance._onRecord(recData);
	}
	
	public void _onRecord(ReceiveData recData){
		
		System.out.println("---------------TimingTask-onRecord--------------------");
		byte[] buff =recData.getData();
		int type =ByteConvert.getInt(buff, 8);
		if (type == PackType.TP_ELECTRIC.getValue()){
			int cmd2 = ByteConvert.getInt(buff, 16);
			if (Elec.ElEC_RETSCENCE.getValue() == cmd2){
				// The packet count and the 1-based packet index are 2-byte shorts at offsets 20 to
				// 23. The scene count is an int at offset 24.
				short packetCnt = ByteConvert.getShort(buff[20], buff[21]); //包总数
        		
		        short packetIdx = ByteConvert.getShort(buff[22], buff[23]); //第几包
		        
		        int sceneCnt = ByteConvert.getInt(buff, 24);
		        
				   Log.v(TAG, "packetCnt=" + packetCnt + " packetIdx="
		 		           + packetIdx + " sceneCnt=" + sceneCnt);
				   
				// All three values must be positive, because packetIdx - 1 indexes receivePacket.
				if (sceneCnt > 0 && packetCnt > 0 && packetIdx > 0){
					 if (receivePacket == null) receivePacket = new boolean[packetCnt];
	            // A packet index beyond the first packet's count, or one already seen, drops the
	            // whole packet.
	            if (packetIdx > receivePacket.length || receivePacket[packetIdx -1]) return;
					receivePacket[packetIdx -1] = true;
					// Each scene is 20 bytes from offset 28: an int id, then a 16-byte GBK name
					// that is trimmed. For example, a count of 5 in an 88-byte buffer gives (88 -
					// 28) / 20 = 3 scenes.
					int sceneLimit = Math.min(sceneCnt, (buff.length - 28) / 20);
					for (int i = 0; i < sceneLimit; i++){
						try
						{
							ConditionInfo cond = new ConditionInfo();
							cond.setSceneId(ByteConvert.getInt(buff, 28 + i * 20));
							// A decoding error skips only that scene, since the exception comes
							// before the add.
							cond.setSceneName((new String(buff, 32 + i * 20, 16,"GBK")).trim());
							System.out.println("-----------情景模式---------------" + cond.getSceneName());
							scenes.add(cond);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					// Configs.mScenes refers to the same list, so it also sees scenes added from
					// later packets.
					Configs.mScenes = scenes;
					return;
				}
			}
		}
		
		
		else if(type == PackType.TP_ZNBOX.getValue())
		{
			int cmd =ByteConvert.getInt(buff, 12);
			if(cmd == Gateway.CMD_ZNBOX_GET_TIMING_REP.getValue())
			{
				// The task count is stored in Configs.taskCnt. An MSG with no object is posted
				// first, which only refreshes the list and hides the prompt.
				int TaskCnt = ByteConvert.getInt(buff, 16);
				Configs.taskCnt=TaskCnt;
				mHander.obtainMessage(MSG).sendToTarget();
				System.out.println( "TaskCnt---------------- "+ TaskCnt);
				// Each task is 28 bytes from offset 20: ints for id, status, hour, minute and
				// second, a cycle byte at +20 turned into a bit string, and a scene id at +24. For
				// example, task 1 starts at 48, so its hour is at 56.
				int taskLimit = Math.min(TaskCnt, (buff.length - 20) / 28);
				for(int i=0;i<taskLimit;i++){
					TimeTaskInfo timeTaskInfo=new TimeTaskInfo();
					int taskID=ByteConvert.getInt(buff, 20+i*28);
					int taskStatus=ByteConvert.getInt(buff, 24+i*28);
					int time_H=ByteConvert.getInt(buff, 28+i*28);
					// A slot whose hour is 0xFFFFFFFF is skipped and posts nothing.
					if(time_H==0xFFFFFFFF){
						continue;
					}
					int time_M=ByteConvert.getInt(buff, 32+i*28);
					int time_S=ByteConvert.getInt(buff, 36+i*28);
					String cyclic=ByteConvert.byteToBit(buff[40+i*28]);
					int sceneID=ByteConvert.getInt(buff, 44+i*28);
					timeTaskInfo.setTaskID(taskID);
					timeTaskInfo.setTaskStatus(taskStatus);
					timeTaskInfo.setTime_H(time_H);
					timeTaskInfo.setTime_M(time_M);
					timeTaskInfo.setTime_S(time_S);
					timeTaskInfo.setCyclic(cyclic);
					timeTaskInfo.setSceneID(sceneID);
					// Added on mHander's thread, which skips tasks already in the list.
					mHander.obtainMessage(MSG, timeTaskInfo).sendToTarget();
				}
				
			}
		}
		
		
	}
	
	
	private void init() {
		// init clears the scene state from any earlier request, so a new reply starts over.
		if (scenes == null)	scenes = new ArrayList<ConditionInfo>();
		else scenes.clear();
		receivePacket = null;
		
		UDPProtocol udpProtocol = new UDPProtocol(); 
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
				                     udpProtocol.getSceneList(Configs.gPassword, 0 ,getTag()));

		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
	                     udpProtocol.getTask(Configs.gPassword, Configs.devID));
		
		btnadd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMain.skipTo(909,null);
			}
		});
		
		lvtask.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle data=new Bundle();
				// position indexes timeTaskInfos directly, which works because the adapter shows
				// that same list in order.
				data.putSerializable("scene", (Serializable) timeTaskInfos.get(position));
				mMain.skipTo(909,data);
				
				
			}
		});
	}
	
	private static int lastTag;
	/**
	 * lastTag is static and so shared by every instance. For example, the call that reaches
	 * Integer.MAX_VALUE - 10 still returns that value, and the next call returns 1.
	 */
	private int getTag() {
		if (tags == null) tags = new HashMap<Integer, Thread>();
		int tag = ++lastTag;
		if (lastTag >= (Integer.MAX_VALUE - 10)) lastTag = 0;
		return tag;
	}
	
	private class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG:{
				// Tasks already in the list, by TimeTaskInfo equality, are not added again and
				// change nothing.
				if (msg.obj != null) {
					if (timeTaskInfos.contains(msg.obj)) break;
					timeTaskInfos.add((TimeTaskInfo) msg.obj);
				}
				// Each MSG that isn't a duplicate hides the prompt again 800 ms later, on its own
				// thread.
				new Thread(){
					public void run() {
						try {
							sleep(800);
							mMain.hidePrompt();
						}
						
						catch (InterruptedException e){
							e.printStackTrace();
						}
					}
				}.start();
				adapter.notifyDataSetChanged();
				break;
			}
				case MSG_TITLE:{
					mMain.sendHandlerPrompt(R.string.huo_qu_bu_dao_ding_shi_ren_wu); //获取不到定时任务
					break;
				}
			}
		}
	}
}
