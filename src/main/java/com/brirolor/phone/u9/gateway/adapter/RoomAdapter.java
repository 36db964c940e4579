/*
 * Lists RoomInfo entries with rename and delete buttons, and sends each change to the gateway as a
 * UDP room-settings packet built by UDPProtocol. A rename sends operation 1 with the new name, and
 * a delete sends operation 2. The gateway's reply comes in through the static onRecord, which
 * forwards it to the most recently constructed adapter. _onRecord picks out the room-set reply and
 * posts its status to a Handler, which hides the progress prompt, shows a success or failure
 * message and asks RoomSetting to reload.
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
import com.brirolor.phone.u9.gateway.entity.RoomInfo;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.functions.RoomSetting;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;

import java.util.List;

public class RoomAdapter extends BaseAdapter {
	private List<RoomInfo> mInfo;
	private LayoutInflater inflater;

	private Main mMain;
	private TextView txtRoom;
	private Button btncancel;
	private Button btnalter;
	private Dialog dialog;

	public int id;

	private static final int MSG = 10;
	private Handler mHandler;

	public RoomAdapter(Main main, List<RoomInfo> info) {
		// The newest adapter replaces any earlier one as the target of onRecord.
		mInstance = this;
		// The no-argument Handler binds to the constructing thread's Looper, so handleMessage runs
		// on that thread.
		mHandler = new MyHandler();
		mInfo = info;
		mMain = main;
	}

	@Override
	public int getCount() {
		return mInfo != null ? mInfo.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		// A new row is inflated each call, so the hidden delete button below never has to be made
		// visible again for another room.
		convertView = mMain.inflate(R.layout.room_item);
		txtRoom = (TextView) convertView.findViewById(R.id.txtRoom);
		btncancel = (Button) convertView.findViewById(R.id.btncancel);
		btnalter = (Button) convertView.findViewById(R.id.btnalter);

		if (mInfo.get(index) != null) {
			txtRoom.setText(mInfo.get(index).getRoomName());
			// Room id 1 gets no delete button, so it can only be renamed.
			if (mInfo.get(index).getRoomId() == 1) {
				btncancel.setVisibility(Button.GONE);
			}
			btnalter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alterRoom(mInfo.get(index));
					RoomSetting._getData();
				}
			});

			btncancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AlertDialog.Builder alter = new AlertDialog.Builder(mMain);
					alter.setTitle(mMain.getString(R.string.ti_shi) + "-"
							+ mInfo.get(index).getRoomName());
					alter.setMessage(R.string.shi_fou_shan_chu_fang_jian);
					alter.setPositiveButton(mMain.getResources().getString(R.string.que_ding),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The empty cancel listener means dismissing the prompt has no
									// further effect.
									mMain.showPrompt(new DialogInterface.OnCancelListener(){
										@Override
										public void onCancel(DialogInterface dialog) {
											
										}
									});

									// Hides the prompt after 8 seconds even if no reply arrives; a
									// reply closes it sooner through the handler.
									new Thread(){
										@Override
										public void run() {
											try {
												sleep(8000);
												mMain.hidePrompt();
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}.start();
									// Sends operation 2 with the room's current id and name.
									roomSetting(mInfo.get(index).getRoomId(), 2, mInfo.get(index).getRoomName());
								}
							});
					alter.setNegativeButton(mMain.getResources().getString(R.string.qu_xiao),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alter.create().show();
				}
			});
		}
		return convertView;
	}
	/**
	 * Builds the packet from the global Configs password and device id together with the room id,
	 * name and operation, then sends it to Configs.gAddress and Configs.gPort without waiting for
	 * a reply.
	 */
	private void roomSetting(int id,int operate,String name){
		UDPProtocol udpProtocol = new UDPProtocol();
		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
				udpProtocol.roomSettings(Configs.gPassword,name, id,operate, Configs.devID));
	}

	private static RoomAdapter mInstance = null;

	/**
	 * Does nothing when no adapter has been constructed.
	 */
	public static void onRecord(ReceiveData recData) {
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}

	public void _onRecord(ReceiveData recData) {
		byte[] buff = recData.getData();

		// Reads the packet type at offset 8 and the command at offset 12. The status read below
		// comes from offset 16.
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);

		System.out.println("---------------房间修改---------");

		if (type == PackType.TP_ZNBOX.getValue()
				&& cmd == Gateway.CMD_ZNBOX_ROOM_SET_REP.getValue()) {
			// The status (成功0 失败1) travels in the message, so handleMessage reads the status of
			// this reply.
			int status = ByteConvert.getInt(buff, 16);

			// Status travels in arg1; for example, a reply with status 1 reaches handleMessage as
			// msg.arg1 == 1 and shows the failure prompt.
			mHandler.obtainMessage(MSG, status, 0).sendToTarget();
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG:
				
				// Hides the prompt after a 300 ms delay on a separate thread while this handler
				// carries on.
				new Thread(){
					@Override
					public void run() {
						try {
							sleep(300);
							mMain.hidePrompt();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				
				// A status other than 0 or 1 shows no message, but the reload below still runs.
				switch (msg.arg1) {
				case 0:
					mMain.sendHandlerPrompt(R.string.cao_zuo_cheng_gong);
					break;
				case 1:
					mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
					break;
				default:
					break;
				}
				RoomSetting._getData();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Opens a non-styled edit dialog prefilled with the room's name; confirming with a non-empty
	 * name sends operation 1.
	 */
	public void alterRoom(final RoomInfo info) {
		dialog = new Dialog(mMain, R.style.MyDialog);
		View view = View.inflate(mMain, R.layout.alterroom, null);
		final EditText edtRoomName = (EditText) view
				.findViewById(R.id.edtRoomName);
		Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		edtRoomName.setText(info.getRoomName());

		// 确定按钮响应事件
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = edtRoomName.getText().toString();

				// An empty name shows a prompt and leaves the dialog open; a name made only of
				// spaces is not empty and is sent.
				if (newName.equals("")) {
					mMain.sendHandlerPrompt(R.string.fang_jian_min_zi_bu_neng_wei_kong);
				} else {
					roomSetting(info.getRoomId(),1, newName);
					// 点中确定后对话框取消
					dialog.cancel();
				}
			}
		});
		// 取消按钮响应事件
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// 显示对话框
		dialog.setContentView(view);
		dialog.show();
	}
}
