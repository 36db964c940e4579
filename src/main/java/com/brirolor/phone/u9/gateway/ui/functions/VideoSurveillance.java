/*
 * Shows the household's cameras in a grid and opens a viewer for the one tapped. Construction
 * inflates the layout, wires the grid and starts initData, which calls the SearchEquipment web
 * service with the house key. getequipmentInfo parses the reply into list_spjk, and a MSG_GRID
 * message makes the Handler fill the grid from that list; callBack reloads the same way. A tap
 * builds an EquipmentInfo from the chosen Equipment and picks the activity to start from its
 * plugin tag, or, failing that, from its identify code.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.VideoAdapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.brirolor.phone.u9.gateway.entity.EquipmentInfo;
import com.brirolor.phone.u9.gateway.ui.LocalShowVideo;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.phone.u9.gateway.video.easyn.EasynFVideoCamera;
import com.brirolor.phone.u9.gateway.video.easyn.EasynHVideoCamera;
import com.brirolor.phone.u9.gateway.video.easyn.OnvifVideo;
import com.brirolor.util.PromptTool;
import com.brirolor.ws.WSHelper;
import com.tutk.sample_iotcamera.LiveviewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class VideoSurveillance implements IFunction {
	private final String TAG = VideoSurveillance.class.getSimpleName();
	private static final int MSG_GRID = 10;
	private static final int MSG_TOAST = 20;
	/**
	 * Created with the no-argument constructor, so grid updates run on the Looper of the thread
	 * that builds this object.
	 */
	private Handler mHandler = new MyHandler();
	
	/**
	 * Stays null until a successful reply, and stays null when that reply has no entries. A failed
	 * reload keeps the previous value. Both the click listener and the Handler check for null.
	 */
	private List<Equipment> list_spjk;
	private VideoAdapter adapter;
	private Main mMain;
	private LinearLayout lloCurLayout;
	private GridView gv_video;

	public VideoSurveillance(Main main) {
		mMain = main;
		
		spjk_view();
	}
	
	
	

	@Override
	public View getView() {
		return lloCurLayout;
	}

	@Override
	public int getParentType() {
		return 101;
	}

	@Override
	public int getFunctionType() {
		return 112;
	}

	@Override
	public void release() {
		
	}

	@Override
	public void callBack(Bundle data) {
		initData();
	}

	@Override
	public boolean hasCallback() {
		return true;
	}

	@Override
	public String getTitle() {
		return mMain.getString(R.string.shi_ping_jian_kong);
	}
	
	// 视频监控
	public void spjk_view() {
		lloCurLayout = (LinearLayout)mMain.inflate(R.layout.video_info_grid);
		gv_video = (GridView)lloCurLayout.findViewById(R.id.gv_video);

		initData();
		
		gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (list_spjk != null) {
					// position indexes list_spjk directly, which relies on the adapter having been
					// given this same list.
					Equipment e = list_spjk.get(position);
					EquipmentInfo videoInfo = new EquipmentInfo();
					videoInfo.setHouseId(e.getEquipmentHouseID());
					videoInfo.setIp(e.getEquipmentIP());
					try {
						// A port or video port that is not a decimal int ends the tap silently,
						// with no prompt and no activity started.
						videoInfo.setPort(Integer.parseInt(e.getEquipmentPort()));
						videoInfo.setVideoPort(Integer.parseInt(e.getEquipmentPort1()));
					} catch (NumberFormatException ex) {
						return;
					}
					videoInfo.setUserName(e.getEquipmentName());
					videoInfo.setPwd(e.getEquipmentPWD());
					videoInfo.setType(e.getEquipmentPluginTag());

					System.out.println(videoInfo);
					Intent intent = new Intent();
					intent.putExtra("equipInfo", videoInfo);
					boolean flag = true;
					Toast promptToast = null;
					// Below API level 8 a prompt is shown and flag is false, which keeps the TC_F,
					// TC_H3 and identify-based branches from starting. The TCP branch does not
					// check flag.
					if (Build.VERSION.SDK_INT < 8) {
						flag = false;
						mMain.sendHandlerPrompt(R.string.ban_ben_guo_di);
					}
					// Plugin tags are compared case-insensitively, so for example "tcp" takes the
					// TCP branch.
					if ("UDP".equalsIgnoreCase(videoInfo.getType())) {
						// UDP cameras open no view
					} else if ("TCP".equalsIgnoreCase(videoInfo.getType())) {
						intent.setClass(mMain, LocalShowVideo.class);
						intent.putExtra("videoType", 121);
						mMain.startActivity(intent);
					} else if ("TC_F".equalsIgnoreCase(videoInfo.getType())) {
						if (flag) {
							intent.setClass(mMain, EasynFVideoCamera.class);
							mMain.startActivity(intent);
						} else {
							if (promptToast != null)
								promptToast.show();
						}
					} else if ("TC_H3".equalsIgnoreCase(videoInfo.getType())) {
						if (flag) {
							intent.setClass(mMain, EasynHVideoCamera.class);
							mMain.startActivity(intent);
						} else {
							if (promptToast != null)
								promptToast.show();
						}
					} else {
						// Only tags other than UDP, TCP, TC_F and TC_H3 reach the identify check.
						// Identify "34" also passes the whole Equipment under the key H3P2P, and
						// any other identify shows wu_fa_shi_bie.
						if (e.getEquipmentIdentify().equals("33")) {
							if (flag) {
								intent.setClass(mMain, OnvifVideo.class);
								mMain.startActivity(intent);
							} else {
								if (promptToast != null)
									promptToast.show();
							}
						} else if (e.getEquipmentIdentify().equals("34")) {
							if (flag) {
								intent.setClass(mMain, LiveviewActivity.class);
								intent.putExtra("H3P2P", e);
								mMain.startActivity(intent);
							} else {
								if (promptToast != null)
									promptToast.show();
							}
						} else {
							mMain.sendHandlerPrompt(R.string.wu_fa_shi_bie);
						}
					}
				}
			}
		});
		
	
	}
	
	
	private void initData() {
		// The prompt is shown before the call and hidden at the end of every branch of the
		// web-service callback.
		mMain.showPrompt(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				
			}
		});
		// 查询摄像头
		Map<String, Object> params_spjk;
		WSHelper.WSParams ps_spjk;
		params_spjk = new HashMap<String, Object>();
		params_spjk.put("houseKey", Configs.houseInfo.getHouseKey());
		ps_spjk = new WSHelper.WSParams("http://gateway.example/", "SearchEquipment", Configs.wsUrl, params_spjk);
		WSHelper.callWS(ps_spjk, new WSHelper.WSCallBack() {

			@Override
			public void callBack(Object obj) {
				// A null reply shows cao_zuo_shi_bai. When isOk parses as false (anything other
				// than "true", ignoring case), the service's own message is shown. Only a success
				// replaces list_spjk.
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");
					if (isSuccess) {
						SoapObject soapobj_spjk = (SoapObject) soapObj.getProperty("tag");

						list_spjk = getequipmentInfo(soapobj_spjk);
						// The grid is filled by the Handler rather than here, so gv_video is
						// changed only on the handler's thread.
						mHandler.obtainMessage(MSG_GRID).sendToTarget();
						
					} else {
						mMain.sendHandlerPrompt(msg);
					}
				} else {
					mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
				}
				mMain.hidePrompt();
			}
		});
	}
	
	/**
	 * Returns null when the SoapObject is null or has no properties, and a list otherwise. Entries
	 * with type ID 4 are left out, as are entries whose cast or Equipment construction throws
	 * (these are only printed). For example, a reply of three type-4 entries yields an empty list,
	 * not null.
	 */
	public List<Equipment> getequipmentInfo(SoapObject quipmentInfos) {
		List<Equipment> list = null;
		if (quipmentInfos != null) {
			int count = quipmentInfos.getPropertyCount();
			if (count > 0) {
				list = new ArrayList<Equipment>();
				Equipment e = null;
				for (int i = 0; i < count; i++) {
					try {
						SoapObject sobj = (SoapObject) quipmentInfos.getProperty(i);
						e = new Equipment(sobj);
						if (e.getEquipmentTypeID() == 4) {
							continue;
						}
						list.add(new Equipment(sobj));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return list;
	}
	
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GRID:
				// A null list leaves the grid as it was, while an empty list sets an empty
				// adapter. Both cases show wei_tian_jia_shi_pin.
				if (list_spjk != null) {
					adapter = new VideoAdapter(mMain);
					adapter.setList(list_spjk);
					gv_video.setAdapter(adapter);
				}
				if (list_spjk == null || list_spjk.size() == 0) {
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.wei_tian_jia_shi_pin));
				}
				
				break;
			
			case MSG_TOAST:
				// MSG_TOAST expects the text as a String in obj. Any other object type throws
				// ClassCastException here.
				String message = (String) msg.obj;
				PromptTool.showToast(message);
				break;
			}
		}
	}
}
