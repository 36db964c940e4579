/*
 * Shows the gateway's scene list and lets the user add a scene, talking to the gateway over UDP.
 * Construction inflates the layout and calls getSceneList, which asks for the device version when
 * none is known and then requests the list with a fresh tag from getTag. Replies come in through
 * the static onRecord, which forwards to the live instance. _onRecord parses version and
 * scene-list packets in the caller's thread and posts messages to MyHandler, which updates the
 * views. The parsed scenes go into the shared scenes list, which is also published as
 * Configs.mScenes; the linkage button checks that list before opening its screen.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.SceneModeAdapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.ConditionInfo;
import com.brirolor.phone.u9.gateway.enums.Elec;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneMode implements IFunction
{
	private static final int MSG = 10;//隐藏加载提示
	private static final int MSG5 = 30;//刷新场景列表
	private static final int MSG_TITLE = 20;
	private static final int MSG_IFSHOW = 40;//根据版本号显示设备联动
	private static final String TAG = "SceneMode";
	/**
	 * The list the adapter displays; it is changed only in MyHandler on MSG5, while the reply
	 * parser appends to scenes instead.
	 */
	private List<ConditionInfo> mScenesInfo = new ArrayList<ConditionInfo>();
	private UDPProtocol udpProtocol = new UDPProtocol();
	/**
	 * Most recently constructed instance; the static onRecord and _getSceneList go through it, and
	 * release clears it only if it still refers to this object.
	 */
	private static SceneMode mInstance;
	private SceneModeAdapter adapter;
	private Handler mHandler;
	private Main mMain;
	private View CurLayout;
	private ListView lvScene;
	private Button btn_devLianDong;
	private List<ConditionInfo> mScenes;
	private int sceneCnt;
	/**
	 * One flag per packet of the current scene-list reply, sized from the first reply's packet
	 * count and reset to null by getSceneList, so a repeated packet index is parsed only once.
	 */
	private boolean[] receivePacket;
	/**
	 * 5000 ms, the time a TimeOutHandle thread sleeps unless a reply carrying its tag interrupts
	 * it.
	 */
	private final int RESPONSE_TIME = 50 * 100;
	private Dialog dialog;
	/**
	 * Static, so tags keep rising across instances until getTag wraps it back to 0.
	 */
	private static int lastTag;
	/**
	 * Maps each tag to its waiting thread; an entry is removed when a TP_ELECTRIC reply carries
	 * that tag.
	 */
	private Map<Integer, Thread> tags;
	private String Ver="";

	public SceneMode(Main main)
	{
		mInstance = this;
		mHandler = new MyHandler();
		this.mMain = main;
		CurLayout = mMain.inflate(R.layout.scenemode);
		lvScene = (ListView) CurLayout.findViewById(R.id.lvScene);
		ll_devLianDong=(LinearLayout) CurLayout.findViewById(R.id.ll_devLianDong);
		btnadd=(Button) CurLayout.findViewById(R.id.btnadd);
		btn_devLianDong = (Button) CurLayout.findViewById(R.id.btn_devLianDong);
		btn_devLianDong.setOnClickListener(mOnClickListener);
		mScenes = new ArrayList<ConditionInfo>();
		adapter = new SceneModeAdapter(mMain,mScenesInfo);
		lvScene.setAdapter(adapter);
		mMain.showPrompt(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{

			}
		});
		// After 2 s the prompt is hidden in every case, but the failure prompt is posted only if
		// this screen is still the current function and no reply has arrived yet, since mScenes
		// stays an empty list until a reply replaces it.
		new Thread()
		{
			public void run() {
				try {
					sleep(2000);
					mMain.hidePrompt();
					if (Main.instance.mCurentFunction.getFunctionType() == 906) {
						if(mScenes==null||mScenes.size()==0)
					mHandler.obtainMessage(MSG_TITLE).sendToTarget();//获取场景列表失败
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		getSceneList();
	}

	@Override
	public View getView()
	{
	// Forces the list to redraw from the adapter's current data each time the view is fetched.
	lvScene.invalidate();
	lvScene.invalidateViews();
	return CurLayout;
	}

	@Override
	public int getParentType()
	{
		return 921;
	}

	@Override
	public int getFunctionType()
	{
		return 906;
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
		return mMain.getString(R.string.qing_jing_mo_shi)+"("+Configs.gName+")";
		}
	/**
	 * Static entry that reloads the list of the live instance; mInstance must have been set by a
	 * constructor first.
	 */
	public static void _getSceneList(){
		mInstance.getSceneList();
	}
	/**
	 * Restarts a fetch: it empties the shared scenes list and the packet flags so a fresh reply is
	 * parsed from scratch, and asks for the version when it is unknown. With a known version it
	 * shows the linkage row right away under the same rule as MSG_IFSHOW. It then sends the list
	 * request with a new tag.
	 */
	public void getSceneList(){
		if (scenes == null) {
			// Synchronized because the reply parser appends to it while the UI thread copies it on
			// MSG5.
			scenes = Collections.synchronizedList(new ArrayList<ConditionInfo>());
		} else {
			scenes.clear();
		}
		receivePacket = null;
		if(("").equals(Configs.devVersion)){
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
				udpProtocol.getVer(Configs.devID));
		}else {
			if (Configs.isNew) {
				if(!Configs.devVersion.equals("TC-U9HW-A-V10")){
				ll_devLianDong.setVisibility(View.VISIBLE);}
		}
		}
		
		// Sent even while a version request is still outstanding; _onRecord handles the two
		// replies independently.
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getSceneList(Configs.gPassword,0,getTag()));
		
		// Setting the listeners again replaces the old ones rather than adding more. Positions
		// index mScenesInfo, the list the adapter shows.
		lvScene.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Bundle data = new Bundle();
				data.putInt("sceneID", mScenesInfo.get(position).getSceneId());
				data.putString("sceneName", mScenesInfo.get(position).getSceneName());
				if(Configs.isNew){
						mMain.skipTo(934, data);
				}else
				mMain.skipTo(907, data);
			}
		});
		btnadd.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				addscene();			
			}
		})	;
	}
	private class TimeOutHandle extends Thread{
		public void run() {
			try {
				sleep(RESPONSE_TIME);
				if(!this.isInterrupted()){
					
				}
			} catch (InterruptedException e) {
			}
		}	
	}
	
	/**
	 * Issues the next tag and starts a TimeOutHandle for it, keyed in tags so the matching reply
	 * can interrupt it. Example: lastTag 4 gives tag 5. Once lastTag reaches Integer.MAX_VALUE -
	 * 10 it is reset to 0, so the next tag is 1 and the increment never overflows.
	 */
	private int getTag(){
		if(tags==null){
			tags = Collections.synchronizedMap(new HashMap<Integer,Thread>());
		}
		int tag = ++lastTag;
		Thread thread = new TimeOutHandle();
		tags.put(tag, thread);
		thread.start();
		if(lastTag>=Integer.MAX_VALUE-10){
			lastTag = 0;
		}
		return tag;
	}

	private List<ConditionInfo> scenes;

	public static void onRecord(ReceiveData recData)
	{
		if(mInstance!=null){
			mInstance._onRecord(recData);
		}
	}
	
	public void _onRecord(ReceiveData recData) 
	{
		
		byte[] receiveData = recData.getData();
		// Header fields sit at fixed offsets: type at 8, tag at 12, command at 16. In TP_ZNBOX
		// packets, offset 12 holds the command instead.
		int type = ByteConvert.getInt(receiveData, 8);
		int cmd = ByteConvert.getInt(receiveData, 16);
		int tag = ByteConvert.getInt(receiveData, 12);// 用来确定返回的是哪一条命令
		if(type == PackType.TP_ZNBOX.getValue())
		{
			int verCmd=ByteConvert.getInt(receiveData, 12);
			if(verCmd==Gateway.CMD_ZNBOX_VER_REP.getValue()){
				System.out.println("收到版本号包");
				try {
					// The version text is 32 GBK bytes starting at offset 16, trimmed of padding.
					Ver = new String(receiveData, 16, 32, "GBK").trim();
					Configs.devVersion = Ver;
					// The listed B-series version strings set isNew to false; any other decoded
					// string sets it to true.
					if("TC-U9WG-B-G10-HW-V10".equals(Ver)||"TC-U9WG-B-V10".equals(Ver)||"TC-U9WG-B-CZ-G10-V10".equals(Ver)
							||"TC-U9WG-B-HW-V10".equals(Ver)||"TC-U9WG-B-G10-HW-V11".equals(Ver)||"TC-U9WG-B-V11".equals(Ver)
							||"TC-U9WG-B-CZ-G10-V11".equals(Ver)||"TC-U9WG-B-HW-V11".equals(Ver)||"TC-U9WG-B-CZ-V11".equals(Ver)){
						Configs.isNew = false;
						
					}else {
						Configs.isNew = true;
					}
					System.out.println("程序版本号:-->"+Ver);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				// Posted even when decoding threw, in which case isNew keeps its previous value.
				mHandler.obtainMessage(MSG_IFSHOW).sendToTarget();
			}
		}
		if (type == PackType.TP_ELECTRIC.getValue())
		{
			// A reply with a known tag stops that tag's timeout thread, whatever its TP_ELECTRIC
			// command.
			if(tags.containsKey(tag)){
				Thread thread = tags.remove(tag);
				if(thread!=null){
					thread.interrupt();
				}
			}
			
			if (Elec.ElEC_RETSCENCE.getValue() == cmd)// 反馈获取场景列表包
			{
				// The header up to and including the scene count ends at byte 28, so shorter
				// packets are dropped.
				if (receiveData.length < 28)
				{
					return;
				}
				short packetCnt = ByteConvert.getShort(receiveData[20],
						receiveData[21]);
				short packetIdx = ByteConvert.getShort(receiveData[22],
						receiveData[23]);

				sceneCnt = ByteConvert.getInt(receiveData, 24);
				Log.v(TAG, "packetCnt=" + packetCnt + " packetIdx=" + packetIdx
						+ " sceneCnt=" + sceneCnt);
				// Queued before validation, so the prompt is hidden even when the reply reports no
				// scenes.
				mHandler.obtainMessage(MSG).sendToTarget();
				
				if(sceneCnt<=0||packetCnt<=0){
					mMain.sendHandlerPrompt(R.string.jia_zai_shi_bai);
					return;
				}
				
				// The first accepted packet fixes the array size. Later packets with an index
				// outside 1..packetCnt, or with an index already seen, are ignored. Example: with
				// packetCnt 3, index 2 sets slot 1, and a second index-2 packet returns at the
				// check below.
				if (receivePacket == null)
				{
					receivePacket = new boolean[packetCnt];
				} 
				if (packetIdx < 1 || packetIdx > receivePacket.length)
				{
					return;
				}
				else 
				{
					if (receivePacket[packetIdx - 1])
					{
						return;
					}
				}

				receivePacket[packetIdx - 1] = true;

				// Records are 20 bytes each from offset 28: scene i has its id at 28 + 20i and a
				// 16-byte GBK name at 32 + 20i, ending at 48 + 20i. Example: i = 1 reads the id at
				// 48 and the name at 52..67, so the packet must be at least 68 bytes. The loop
				// stops at the first record that would run past the end.
				for (int i = 0; i < sceneCnt; i++)
				{					
					if (i * 20 + 48 > receiveData.length)
					{
						break;
					}
					// A record that fails to decode is skipped and the loop goes on to the next
					// one.
					try
					{
						ConditionInfo cond = new ConditionInfo();
						cond.setSceneId(ByteConvert.getInt(receiveData, 8
								+ (i * 20 + 20)));						
						cond.setSceneName(new String(receiveData, i * 20 + 32, 16,"GBK").trim());
						System.out.println("-----------情景模式---------------"+cond.getSceneName());
						scenes.add(cond);
					}
					catch (Exception e)
					{						
						e.printStackTrace();
					}
				}
				// MSG5 copies scenes on the UI thread. mScenes and Configs.mScenes refer to the
				// same list object, so later appends and the clear in getSceneList show through
				// both.
				mHandler.obtainMessage(MSG5).sendToTarget();
				mScenes = scenes;
				Configs.mScenes = scenes;
				mHandler.obtainMessage(MSG).sendToTarget();
			} 
		}
	}
	/**
	 * Created with the no-argument Handler constructor, so it runs on the constructor thread's
	 * looper and view changes happen there.
	 */
	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case MSG:
					// hidePrompt is called from a short-lived thread after 800 ms, so the
					// handler's thread is not blocked by the wait.
					new Thread()
					{
						public void run() {
							try {
								sleep(800);
								mMain.hidePrompt();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case MSG_TITLE:
					mMain.sendHandlerPrompt(R.string.huo_qu_shi_bai);
					break;
				case MSG5:
					mScenesInfo.clear();
					mScenesInfo.addAll(scenes);
					adapter.notifyDataSetChanged();//刷新数据 
				break;
				case MSG_IFSHOW:
					//版本判断
					if (Configs.isNew) {		
						if(!Configs.devVersion.equals("TC-U9HW-A-V10")){
						ll_devLianDong.setVisibility(View.VISIBLE);}
						
				}
				break;
			}
		}
	}
	private Button btnadd;
	private LinearLayout ll_devLianDong;
	/**
	 * Shows a dialog asking for a scene name; an empty name only shows a prompt and leaves the
	 * dialog open.
	 */
	private void addscene(){
		 dialog = new Dialog(mMain, R.style.MyDialog);
		 View view = View.inflate(mMain, R.layout.alterscene, null);				 
		 TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		 final EditText edtSceneName = (EditText) view
		 .findViewById(R.id.edtSceneName);
		 final Button btnConfirm = (Button) view
		 .findViewById(R.id.btnConfirm);
		 Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		 txtTitle.setText(R.string.tian_jia_qing_jing);
		 btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

				String sceneName = edtSceneName.getText().toString();
				
				if (sceneName.equals("")) {
					
					mMain.sendHandlerPrompt(Main.instance
							.getResources().getString(
									R.string.qing_jing_ming_zi_bu_neng_wei_kong));
				} else {

					mMain.showPrompt(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
					new Thread() {
						public void run() {
							try {
								sleep(3000);
								mMain.hidePrompt();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					
							// The new scene is numbered ++sceneCnt, one past the count in the last
							// list reply. getSceneList then requests the list again so the added
							// scene appears, and the 3 s thread hides the loading prompt.
							UHomeServiceImpl.sendUDPData(Configs.gAddress,
									Configs.gPort, udpProtocol.alterScene(Configs.gPassword,
											0, ++sceneCnt, sceneName,Configs.devID));
							
					getSceneList();
					 dialog.cancel();
				}

				
				
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
							dialog.cancel();
				}
			});		
		dialog.setContentView(view);
		dialog.show();
		
	}
	
	/**
	 * The linkage screen opens only after a scene list with at least one entry has been received;
	 * otherwise a long toast is shown.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
						case R.id.btn_devLianDong:
								if (Configs.mScenes != null
												&& Configs.mScenes.size() > 0) {
									  mMain.skipTo(935, null);
													
								} else {
										Toast.makeText(
												mMain,
												Main.instance.getResources()
														.getString(
																R.string.qing_jing_bu_neng_wei_kong),
												Toast.LENGTH_LONG).show();
								}
									break;

								default:
									break;
							}
		
		}
	};
}
