/*
 * Lets the user pick a room address inside one community and hands it back to the calling
 * activity. onCreate reads the community key, and getData calls the GetAllRoomByCommunityID web
 * service. Its callback fills two cached lists: building nodes that form a tree through parent
 * IDs, and room addresses that point at a node. MyHandler drives the single ListView: GET_DONG
 * shows the current node level and GET_ROOM shows the rooms of a leaf node, and each installs its
 * own item-click listener. Tapping a room sets roomAddress, which the confirm button returns; the
 * back key returns a "back" result instead.
 */
package com.brirolor.phone.u9.gateway.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.RoomAddressAdapter;
import com.brirolor.phone.u9.gateway.adapter.RoomByCommunityAdapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.RoomAddress;
import com.brirolor.phone.u9.gateway.entity.RoomByCommunity;
import com.brirolor.util.PromptTool;
import com.brirolor.ws.WSHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 选择地址
 */
public class AddressView extends Activity {
	private Context context;
	private static final int HANDLER_MSG_SHOW_PROMPT = 1000;//展示提示信息
	/**
	 * Created in onCreate with no Looper, so it runs messages on the main thread; every list,
	 * dialog and toast update goes through it, including those requested from the web-service
	 * callback.
	 */
	private MyHandler handler;
	/**
	 * Node level currently shown by GET_DONG; replaced by the child nodes each time a non-leaf
	 * node is tapped.
	 */
	private List<RoomByCommunity> listRoomByCommunities = new ArrayList<RoomByCommunity>();
	/**
	 * Every node returned by the service, kept so roots and children can be filtered again without
	 * another request.
	 */
	private List<RoomByCommunity> temListRoomByCommunities = new ArrayList<RoomByCommunity>();
	private RoomByCommunityAdapter roomByCommunityAdapter;
	/**
	 * Scratch list for the children of the tapped node before they are copied into
	 * listRoomByCommunities.
	 */
	private List<RoomByCommunity> oldList = new ArrayList<RoomByCommunity>();
	private RoomAddressAdapter roomAddressAdapter;
	private List<RoomAddress> listRoomAddress = new ArrayList<RoomAddress>();
	/**
	 * Name of the last tapped room; stays null until a room is tapped, and is what the confirm
	 * button returns.
	 */
	private String roomAddress;//地址字段
	/**
	 * Every room address from the service, filtered per leaf node by its R_RBC_AutoID.
	 */
	private List<RoomAddress> temLiRoomAddresses = new ArrayList<RoomAddress>();
	private ListView lv_address;
	private Button bt_queding;
	private TextView tv_address;
	private ImageView iv_address;
	private ProgressDialog progressDialog;
	private RelativeLayout rLayout;
	private static final int GET_DONG = 1;
	private static final int GET_ROOM = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.xuan_ze_address);
		Bundle extras = getIntent().getExtras();
		String commID = extras.getString("co_autoid");
		// Must exist before getData, because showPrompt and the service callback post to it.
		handler = new MyHandler();
		initSource();
		initListener();
		getData(commID);
	}

	/**
	 * 初始化控件
	 */
	private void initSource() {
		lv_address = (ListView) findViewById(R.id.lv_address);
		bt_queding = (Button) findViewById(R.id.bt_queding);
		tv_address = (TextView) findViewById(R.id.tv_address);
		iv_address = (ImageView) findViewById(R.id.iv_address);
		rLayout = (RelativeLayout) findViewById(R.id.rl_layout);

	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		iv_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the view to the top level: roots are the nodes with a null parent ID,
				// rebuilt from the full cache rather than by walking back up.
				listRoomByCommunities.clear();
				for (int i = 0; i < temListRoomByCommunities.size(); i++) {
					if (temListRoomByCommunities.get(i).getRBC_ParentID() == null) {
						listRoomByCommunities.add(temListRoomByCommunities.get(i));
					}
				}
				rLayout.setVisibility(View.GONE);
				handler.sendEmptyMessage(GET_DONG);
			}
		});
		bt_queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent address = new Intent(AddressView.this, Registration.class);
				// roomAddress is null here if no room was tapped; the "type" extra lets the caller
				// tell this result from the back-key result.
				address.putExtra("roomAddress", roomAddress);
				address.putExtra("type", "address");
				AddressView.this.setResult(RESULT_OK, address);
				AddressView.this.finish();
			}
		});
	}

	/**
	 * 从服务器获得该某小区下的所有房屋信息
	 */
	private void getData(String co_autoid) {
		// 开启自定义进度条对话框
		showPrompt();
		// webservice参数 URL Namespace MethodName 可以作为一个实体类
		// 获取该小区下所有房屋webservice名称
		String methodName = "GetAllRoomByCommunityID";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("co_autoid", co_autoid);// 小区key
		// 请求参数封装
		WSHelper.WSParams ps = new WSHelper.WSParams("http://www.service-host.example/", methodName, Configs.addressUrl, params);
		// 调用请求
		WSHelper.callWS(ps, new WSHelper.WSCallBack() {

			@Override
			public void callBack(Object obj) {
				// obj为返回数据
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					// 获取执行结果是否成功
					boolean isSuccess = Boolean
							.parseBoolean(soapObj.getPropertyAsString("isOk"));
					// 获取执行结果描述
					String msg = soapObj.getPropertyAsString("message");
					if (isSuccess) {
						// On success, tag holds the node list at index 0 and the room list at
						// index 1; other indexes are ignored.
						SoapObject tag = (SoapObject) soapObj.getProperty("tag");
						for (int i = 0; i < tag.getPropertyCount(); i++) {
							if (i == 0) {
								SoapObject sobj = (SoapObject) tag.getProperty(i);
								// The count check matters because getRoomByCommunity returns null
								// for zero children; with at least one child it returns a list,
								// minus any child that fails to parse.
								if (sobj.getPropertyCount() > 0) {
									temListRoomByCommunities = getRoomByCommunity(sobj);
									for (int j = 0; j < temListRoomByCommunities.size(); j++) {
										if (temListRoomByCommunities.get(j)
												.getRBC_ParentID() == null) {
											listRoomByCommunities.add(temListRoomByCommunities.get(j));
										}
									}
								}
							}
							if (i == 1) {
								SoapObject sobj = (SoapObject) tag.getProperty(i);
								if (sobj.getPropertyCount() > 0) {
									temLiRoomAddresses = getRoomAddress(sobj);
								}
							}
						}
						// Sent even when index 0 was empty, which shows an empty list.
						handler.sendEmptyMessage(GET_DONG);
					} else {
						sendHandlerPrompt(msg);
					}
				} else {// obj为空
					sendHandlerPrompt(R.string.cao_zuo_shi_bai);
				}
				// Runs on every path; the extra dismiss after sendHandlerPrompt is harmless
				// because message 260 only dismisses a showing dialog.
				hidePrompt();// 关闭进度条对话框
			}
		});
	}

	/**
	 * 获得所有栋号信息
	 * 
	 * @param roomByCommunitySoap
	 * @return
	 */
	public List<RoomByCommunity> getRoomByCommunity(SoapObject roomByCommunitySoap) {
		// Returns null for a null or childless SoapObject, otherwise one RoomByCommunity per
		// child; a child that throws while being cast or built is printed and skipped.
		List<RoomByCommunity> list = null;
		if (roomByCommunitySoap != null) {
			int count = roomByCommunitySoap.getPropertyCount();
			if (count > 0) {
				list = new ArrayList<RoomByCommunity>();
				for (int i = 0; i < count; i++) {
					try {
						SoapObject sobj = (SoapObject) roomByCommunitySoap
								.getProperty(i);
						list.add(new RoomByCommunity(sobj));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}

	/**
	 * 获得所有房间地址信息
	 * 
	 * @param roomAddressSoap
	 * @return
	 */
	public List<RoomAddress> getRoomAddress(SoapObject roomAddressSoap) {
		// Same rule as getRoomByCommunity: null when there are no children, and children that
		// throw while building a RoomAddress are skipped.
		List<RoomAddress> list = null;
		if (roomAddressSoap != null) {
			int count = roomAddressSoap.getPropertyCount();
			if (count > 0) {
				list = new ArrayList<RoomAddress>();
				for (int i = 0; i < count; i++) {
					try {
						SoapObject sobj = (SoapObject) roomAddressSoap.getProperty(i);
						list.add(new RoomAddress(sobj));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}

	/**
	 * Handler 实现类
	 * 
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DONG:
				// A new adapter is built on each GET_DONG for the current listRoomByCommunities;
				// the listener reads that field at click time, so it indexes the level on screen.
				roomByCommunityAdapter = new RoomByCommunityAdapter(context);
				roomByCommunityAdapter.setList(listRoomByCommunities);
				lv_address.setAdapter(roomByCommunityAdapter);
				lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						rLayout.setVisibility(View.VISIBLE);
						tv_address.setText(listRoomByCommunities.get(position).getRBC_Name());

						// getRBC_IsLast 1 lists the leaf's rooms and 0 lists the node's children;
						// any other value only updates the header text.
						if (listRoomByCommunities.get(position).getRBC_IsLast() == 1) {
							String rbcautoID = listRoomByCommunities.get(position)
									.getRBC_AutoID();
							listRoomAddress = new ArrayList<RoomAddress>();
							for (int i = 0; i < temLiRoomAddresses.size(); i++) {
								// The null check drops rooms with no node ID; for a tapped node
								// with AutoID "5", rooms with "5" are kept and those with "6" or
								// null are dropped.
								if (temLiRoomAddresses.get(i).getR_RBC_AutoID() != null) {
									if (temLiRoomAddresses.get(i).getR_RBC_AutoID()
											.equals(rbcautoID)) {
										listRoomAddress.add(temLiRoomAddresses.get(i));
									}
								}
							}
							handler.sendEmptyMessage(GET_ROOM);
						}
						if (listRoomByCommunities.get(position).getRBC_IsLast() == 0) {
							oldList.clear();
							String RBC_AutoID = listRoomByCommunities.get(position)
									.getRBC_AutoID();
							for (int i = 0; i < temListRoomByCommunities.size(); i++) {
								// Calling equals on the tapped ID tolerates a null parent ID,
								// which never matches, so roots are never listed as children.
								if (RBC_AutoID
										.equals(temListRoomByCommunities.get(i).getRBC_ParentID())) {
									oldList.add(temListRoomByCommunities.get(i));

								}
							}
							// The old list object is emptied and a fresh one filled from oldList,
							// then GET_DONG shows it; a node with no children yields an empty
							// list.
							listRoomByCommunities.clear();
							listRoomByCommunities = new ArrayList<RoomByCommunity>();
							for (int i = 0; i < oldList.size(); i++) {
								listRoomByCommunities.add(oldList.get(i));
							}
							handler.sendEmptyMessage(GET_DONG);
						}
					}
				});
				break;
			case GET_ROOM:
				// Rooms replace the node list in the same ListView, and the item listener is
				// swapped so taps now pick a room instead of descending.
				roomAddressAdapter = new RoomAddressAdapter(context);
				roomAddressAdapter.setList(listRoomAddress);
				lv_address.setAdapter(roomAddressAdapter);
				lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						rLayout.setVisibility(View.VISIBLE);
						tv_address
								.setText(listRoomAddress.get(position).getR_RBC_Name());
						// Tapping only records the choice; nothing is returned until the confirm
						// button is pressed.
						roomAddress = listRoomAddress.get(position).getR_RBC_Name();
					}
				});
				break;
			case HANDLER_MSG_SHOW_PROMPT: {// 自定义提示信息
				String msgStr;
				// A String obj is shown as is; otherwise arg1 is read as a string resource ID, as
				// sendHandlerPrompt(int) packs it.
				if (msg.obj != null) {
					msgStr = (String) msg.obj;
				} else {
					msgStr = getString(msg.arg1);
				}
				PromptTool.showToast(msgStr);
			}
				break;
			case 259:// 显示进度条对话框
				// The dialog is built once and reused, and later show requests only show it again;
				// showPrompt here sends no obj, so the cancel listener is null.
				if (progressDialog == null) {
					DialogInterface.OnCancelListener listener = (DialogInterface.OnCancelListener) msg.obj;
					progressDialog = new ProgressDialog(context);
					progressDialog.setIndeterminate(true);// 设置是否为不确定模式
					progressDialog.setCanceledOnTouchOutside(false); // 设置ProgressDialog
																		// 在点击Dialog外是否消失
					progressDialog.setOnCancelListener(listener);
					progressDialog.setMessage(getString(R.string.jia_zai_zhong));
					progressDialog.show();
				} else {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}
				break;
			case 260:// 隐藏进度条对话框
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
		}
	}

	/**
	 * 重写返回键事件
	 */
	@Override
	public void onBackPressed() {
		// RESULT_OK is used for the back key too; the "back" type extra is what distinguishes it.
		Intent back = new Intent();
		back.putExtra("type", "back");
		AddressView.this.setResult(RESULT_OK, back);
		finish();
	}

	/**
	 * 显示进度条
	 */
	public void showPrompt() {
		handler.obtainMessage(259).sendToTarget();
	}

	/**
	 * 隐藏进度条
	 */
	public void hidePrompt() {
		handler.obtainMessage(260).sendToTarget();
	}

	/**
	 * 展示提示信息
	 * 
	 * @param resId
	 *            String ID
	 */
	public void sendHandlerPrompt(int resId) {
		// arg1 carries the resource ID and arg2 is not read; the hide request that follows closes
		// the progress dialog along with the prompt.
		handler.obtainMessage(HANDLER_MSG_SHOW_PROMPT, resId, -1).sendToTarget();
		hidePrompt();
	}

	/**
	 * 展示提示信息
	 * 
	 * @param string
	 *            提示信息
	 */
	public void sendHandlerPrompt(String string) {
		handler.obtainMessage(HANDLER_MSG_SHOW_PROMPT, string).sendToTarget();
		hidePrompt();
	}
}
