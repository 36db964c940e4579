/*
 * Shows the list of scenes (ConditionInfo), each with a rename button and a delete button, and
 * sends the chosen change to the gateway as a UDP alterScene packet. The packet uses Configs'
 * address, port, password and devID. The gateway's reply comes back through the static onRecord.
 * That call forwards to the most recently constructed adapter, which reads the packet header and
 * passes the status to MyHandler. MyHandler hides the progress prompt, shows a success or failure
 * message and, on success, reloads the scene list. Both actions also reload the list right after
 * sending, without waiting for the reply.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.ConditionInfo;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.functions.SceneMode;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;

import java.util.List;

/**
 * 用于设定情境模式界面的适配器
 */
public class SceneModeAdapter extends BaseAdapter {
    /**
     * The message type that _onRecord posts and MyHandler switches on.
     */
    private static final int MSG = 10;   //状态码

	/**
	 * The last adapter constructed; onRecord drops replies until one exists.
	 */
	private static SceneModeAdapter mInstance;
	/**
	 * These are reassigned on every getView call, so they refer to the most recently built row;
	 * the click listeners use the captured position instead.
	 */
	private Button btnalter, btncancel;
	/**
	 * Holds the rename dialog from the latest alterRoom call, which its own confirm and cancel
	 * listeners close.
	 */
	private Dialog dialog;   //Dialog弹框窗口实例
	/**
	 * The status word from the latest scene reply, as read by _onRecord.
	 */
	private int state = 0;          //数据包中状态位的状态码
	private Handler mHander;
	private LayoutInflater inflater;
	private Main mMain;
	private List<ConditionInfo> mInfo;
	private TextView txtRoom;
	public int id;
	private UDPProtocol udpProtocol = new UDPProtocol();

	public SceneModeAdapter(Main main, List<ConditionInfo> info) {
		mInstance = this;
		// A Handler built without a Looper argument binds to the constructing thread's Looper, so
		// the adapter must be created on a thread that has one.
		this.mHander = new MyHandler();
		this.mInfo = info;
		this.mMain = main;
	}

	@Override
	public int getCount() {
		return mInfo != null ? mInfo.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ConditionInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = mMain.inflate(R.layout.scene_item);
		txtRoom = (TextView) view.findViewById(R.id.txtRoom);
		btncancel = (Button) view.findViewById(R.id.btncancel);
		btnalter = (Button) view.findViewById(R.id.btnalter);
		if (mInfo.get(position) != null) {
			// The first four scenes get no delete button; INVISIBLE rather than GONE keeps the
			// button's space in the row.
			if (position < 4) {
				btncancel.setVisibility(View.INVISIBLE);
			} else {
				btncancel.setVisibility(View.VISIBLE);
			}
		}
		txtRoom.setText(mInfo.get(position).getSceneName());

		// 对修改情景按钮进行监听
		btnalter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scene is read from mInfo at click time, not when the row was built.
				alterRoom(mInfo.get(position));
			}
		});

		// 对删除情景按钮进行监听
		btncancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alter = new AlertDialog.Builder(mMain);
				alter.setTitle(mMain.getString(R.string.ti_shi) + "-" + mInfo.get(position).getSceneName());
				alter.setMessage(R.string.shi_fou_shang_chu_qing_jing);

				alter.setPositiveButton(
						mMain.getResources().getString(R.string.que_ding),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The prompt's cancel listener does nothing; the prompt is
								// dismissed later by the timers.
								mMain.showPrompt(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface arg0) {
									}
								});
								// This hides the prompt after two seconds whether or not a reply
								// arrives; a reply makes MyHandler hide it after 500 ms.
								new Thread() {
									@Override
									public void run() {
										try {
											sleep(2000);
											mMain.hidePrompt();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}.start();
								// Status 2 requests deletion. The scene's current name is sent
								// along with its id.
								UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
										udpProtocol.alterScene(Configs.gPassword, 2, mInfo.get(position).getSceneId(), mInfo.get(position).getSceneName(), Configs.devID));
								// The list is requested again right after sending, before any
								// reply. On success, MyHandler requests it once more.
								SceneMode._getSceneList();
							}
						});

				alter.setNegativeButton(
						mMain.getResources().getString(R.string.qu_xiao),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						});
				alter.create().show();
			}
		});

		return view;
	}


	/**
	 * Sends an alterScene request carrying the given status and name for the scene's id; alterRoom
	 * uses status 1 together with the new name.
	 */
	private void sceneSetting(ConditionInfo conditionInfo, int sceneStatus, String sceneNewName) {
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.alterScene(Configs.gPassword,
				sceneStatus, conditionInfo.getSceneId(), sceneNewName, Configs.devID));
	}

	/**
	 * Static entry point for incoming UDP data, forwarded to the latest instance.
	 */
	public static void onRecord(ReceiveData recData) {
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}

	/**
	 * 处理返回的数据包
	 * */
	public void _onRecord(ReceiveData recData) {
		// The header carries the packet type at byte offset 8 and the command at 12; for scene
		// replies, the result status is at 16.
		byte[] buff = recData.getData();
		int flag = ByteConvert.getInt(buff, 8);
		int command = ByteConvert.getInt(buff, 12);

		// Packets of any other type are ignored here.
		if (flag != PackType.TP_ZNBOX.getValue()) {
			return;
		}

		if (command == Gateway.CMD_ZNBOX_SCENE_REP.getValue()) {
			// state is written here and also carried in the message, so MyHandler shows the
			// result of this reply.
			state = ByteConvert.getInt(buff, 16);
			// The status travels in arg1, so MyHandler sees the value of this exact reply.
			mHander.obtainMessage(MSG, state, 0).sendToTarget();
		}
	}

	/**
	 * 修改情景名称的方法
	 *
	 * */
	public void alterRoom(final ConditionInfo conditioninfo) {
		// A new dialog is created on each call.
		dialog = new Dialog(mMain, R.style.MyDialog);
		View v = View.inflate(mMain, R.layout.alterscene, null);
		// 情境名称
		final EditText edtSceneName = (EditText) v
				.findViewById(R.id.edtSceneName);
		// 确定按钮
		Button btnConfirm = (Button) v.findViewById(R.id.btnConfirm);
		// 取消按钮
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		// 显示情景名称
		edtSceneName.setText(conditioninfo.getSceneName());
		// 对确定按钮进行监听
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String roomName = edtSceneName.getText().toString();
				// Only an exactly empty name is rejected; a name made only of spaces is sent.
				if (roomName.equals("")) {
					mMain.sendHandlerPrompt(R.string.qing_jing_ming_zi_bu_neng_wei_kong);
				} else {
					// The rename is sent with status 1, the list is refreshed and the dialog is
					// closed at once; the outcome is reported later through MyHandler.
					sceneSetting(conditioninfo, 1, roomName);
					SceneMode._getSceneList();
					dialog.cancel();
				}

			}
		});

		// 对取消按钮进行监听
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(v);
		dialog.show();
	}

	/**
	 * 根据返回的状态码提示情景操作结果
	 */
	private class MyHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			// super.dispatchMessage runs first; handleMessage is not overridden, so all work
			// happens in the switch that follows.
			super.dispatchMessage(msg);
			switch (msg.what) {

			case MSG:
				// This hides the progress prompt 500 ms after the reply arrives.
				new Thread() {
					@Override
					public void run() {
						try {
							sleep(500);
							mMain.hidePrompt();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				// Even codes report success and reload the list, odd codes only show a failure
				// prompt, and codes above 5 show nothing. For example, arg1 4 reloads the list and
				// shows the delete success text.
				switch (msg.arg1) {
					case 0:
						SceneMode._getSceneList();
						mMain.sendHandlerPrompt(R.string.tian_jia_qing_jing_cheng_gong);
						break;
					case 1:
						mMain.sendHandlerPrompt(R.string.tian_jia_qing_jing_shi_bai);
						break;
					case 2:
						SceneMode._getSceneList();
						mMain.sendHandlerPrompt(R.string.bian_ji_qing_jing_cheng_gong);
						break;
					case 3:
						mMain.sendHandlerPrompt(R.string.bian_ji_qing_jing_shi_bai);
						break;
					case 4:
						SceneMode._getSceneList();
						mMain.sendHandlerPrompt(R.string.shan_chu_qing_jing_cheng_gong);
						break;
					case 5:
						mMain.sendHandlerPrompt(R.string.shan_chu_qing_jing_shi_bai);
						break;
				}
				break;
			}
		}
	}
}
