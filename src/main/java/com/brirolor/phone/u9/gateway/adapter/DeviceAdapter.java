/*
 * Lists device entries from a shared DevInfo list, one row per entry, each with a name plus edit
 * and delete buttons. Delete asks for confirmation, shows a prompt that a background thread hides
 * after two seconds, and sends a device-settings UDP packet with operation 2. Edit opens a dialog
 * that sends operation 1 with the new name; if the device's id appears in Configs.alarmDevInfos,
 * it also shows the alarm type and delay fields and sends a setalarm packet first. Each send reads
 * the gateway address, port, password and devID from Configs at that moment. The constructor
 * registers the adapter as the static instance, so that the static onRecord can pass received
 * packets to it.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.DevInfo;
import com.brirolor.phone.u9.gateway.entity.RoomInfo;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;
import com.brirolor.protocol.util.MaxLengthWatcher;

import java.util.List;

/** 适配器 */
public class DeviceAdapter extends BaseAdapter {
	/**
	 * Rows are read from this list by position on every getView call; a null list gives zero rows.
	 */
	private List<DevInfo> mInfo;

	private Main mMain;

	/**
	 * Holds the most recently constructed adapter; the static onRecord passes packets to it and
	 * drops them while it is null.
	 */
	static private DeviceAdapter mInstance = null;

	public int id;

	private List<RoomInfo> roomInfo;

	public DeviceAdapter(Main main, List<DevInfo> info) {

		mInstance = this;
		this.mInfo = info;
		this.mMain = main;
	}

	@Override
	public int getCount() {
		return mInfo != null ? mInfo.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DevInfo, so callers that need the device must index
		// mInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call, so these refer only to the last row built; the click
	 * listeners capture position rather than these fields.
	 */
	private TextView txtRoom;
	private Button btncancel;
	private Button btnalter;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so a delete button
		// hidden for one position can never carry over to a recycled row.
		View view = mMain.inflate(R.layout.device_item);
		txtRoom = (TextView) view.findViewById(R.id.txtRoom);
		btncancel = (Button) view.findViewById(R.id.btncancel);
		btnalter = (Button) view.findViewById(R.id.btnalter);
		// A null entry yields a blank row with no listeners attached.
		if (mInfo.get(position) != null) {
			// 电键名称
			txtRoom.setText(mInfo.get(position).getDevName());

			if (mInfo.get(position).getDevId() == 1) {
				// 如果devid=1，电键删除按钮隐藏
				btncancel.setVisibility(View.GONE);
			}
			// 修改电键
			btnalter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Configs.isAdd = false;
					// The device is looked up by position when the button is clicked, not when the
					// row is built.
					alterDevice(mInfo.get(position));
				}
			});
			// 删除电键
			btncancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Configs.isAdd = false;
					AlertDialog.Builder alter = new AlertDialog.Builder(mMain);
					alter.setTitle(mMain.getResources().getString(
							R.string.ti_shi)
							+ "-" + mInfo.get(position).getDevName());
					alter.setMessage(mMain.getResources().getString(
							R.string.shi_fou_shan_chu));
					alter.setPositiveButton(mMain.getResources().getString(
							R.string.que_ding),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// 正在删除电键，请稍候
									mMain.showPrompt(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {

										}
									});
									// 两秒后隐藏提示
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
									// Sent right after the timer thread starts, without waiting
									// for it, using the device's own room id and current name.
									deviceSetting(mInfo.get(position)
											.getRoomId(), 2, mInfo
											.get(position).getDevName(),
											mInfo.get(position));
								}
							});
					alter.setNegativeButton(mMain.getResources().getString(
							R.string.qu_xiao),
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

		return view;
	}

	/**
	 * A single protocol instance builds every packet this adapter sends.
	 */
	private UDPProtocol udpProtocol = new UDPProtocol();

	/**
	 * Builds the packet from the gateway password, the operation, the name and room id,
	 * Configs.devID, and the device's id, unit and code, then sends it to Configs.gAddress:gPort.
	 * The code is read at send time, so a setDevCode call made before this call is included.
	 */
	private void deviceSetting(int roomid, int operating, String devName,
			DevInfo devInfo) {

		UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
				udpProtocol.deviceSettings(Configs.gPassword, operating,
						devName, roomid, Configs.devID, devInfo.getDevId(),
						devInfo.getDevUnit(), devInfo.getDevCode()));
	}

	public static void onRecord(ReceiveData recData) {
		if (mInstance != null)
			mInstance._onRecord(recData);
	}

	public void _onRecord(ReceiveData recData) {
		// The packet type, the command and, for a matching reply, a status are read as ints at
		// byte offsets 8, 12 and 16 of the received buffer.
		byte[] buff = recData.getData();
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);

		if (type == PackType.TP_ZNBOX.getValue()
				&& cmd == Gateway.CMD_ZNBOX_ROOM_SET_REP.getValue()) {

			// The status is only printed; neither the list nor any dialog changes in response.
			int Status = ByteConvert.getInt(buff, 16);
			System.out.println("------------------0代表成功----------------"
					+ Status);

		}
	}

	private Dialog dialog;
	// 如果电键在电键信息列表里就是true（该电键为报警电键），不在就是false
	private boolean tag = false;

	// 修改电键
	public void alterDevice(final DevInfo info) {

		// Reset on every call so that an alarm device opened earlier does not mark this one as an
		// alarm device.
		tag = false;
		dialog = new Dialog(mMain, R.style.MyDialog);
		View view = View.inflate(mMain, R.layout.alterdevice, null);

		final EditText edtDeviceName = (EditText) view.findViewById(R.id.edtDeviceName);
		final LinearLayout llalarm1 = (LinearLayout) view.findViewById(R.id.llalarm1);
		final LinearLayout llalarm2 = (LinearLayout) view.findViewById(R.id.llalarm2);
		final LinearLayout llScene = (LinearLayout) view.findViewById(R.id.llScene);
		final LinearLayout ll_devType = (LinearLayout) view.findViewById(R.id.ll_devType);
		final Spinner sp_devType = (Spinner) view.findViewById(R.id.sp_devType);

		// Entry order matches device codes 11 to 17 to spinner indexes 0 to 6, both when the
		// selection is loaded and when it is saved.
		String[] alarmDevType = new String[] {
				mMain.getResources().getString(R.string.jin_ji_an_niu),
				mMain.getResources().getString(R.string.hong_wai_bao_jing),
				mMain.getResources().getString(R.string.yan_wu_bao_jing),
				mMain.getResources().getString(R.string.wa_si_bao_jing),
				mMain.getResources().getString(R.string.men_ci_bao_jing),
				mMain.getResources().getString(R.string.chuang_ci_bao_jing),
				mMain.getResources().getString(R.string.tong_yong_bao_jing) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMain,
				android.R.layout.simple_spinner_item, alarmDevType);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_devType.setAdapter(adapter);

		final EditText edtIntoDly = (EditText) view.findViewById(R.id.edtIntoDly);
		final EditText edtAlarmDly = (EditText) view.findViewById(R.id.edtAlarmDly);
		final CheckBox cb_touchScene = (CheckBox) view.findViewById(R.id.cb_touchScene);

		// Matches by devId. If several entries match, later ones overwrite the views, so the last
		// match decides the delays and the checkbox. Codes 11, 13 and 14 show only the scene row;
		// other codes show both delay rows.
		if (Configs.alarmDevInfos != null) {
			for (int i = 0; i < Configs.alarmDevInfos.size(); i++) {
				if (info.getDevId() == Configs.alarmDevInfos.get(i).getDevId()) {
					tag = true;
					if (info.getDevCode() == 11
							|| info.getDevCode() == 13
							|| info.getDevCode() == 14) {
						llScene.setVisibility(View.VISIBLE);
					} else {
						llalarm1.setVisibility(View.VISIBLE);
						llalarm2.setVisibility(View.VISIBLE);
						llScene.setVisibility(View.GONE);
					}

					ll_devType.setVisibility(View.VISIBLE);
					if (ll_devType.getVisibility() == View.VISIBLE) {// 报警电键类型
						// Selects index code − 11, for example code 15 → index 4; any other code
						// leaves the spinner on its first entry.
						switch (info.getDevCode()) {
						case 11:// 紧急按钮
							sp_devType.setSelection(0);
							break;
						case 12:// 红外报警
							sp_devType.setSelection(1);
							break;
						case 13:// 烟雾报警
							sp_devType.setSelection(2);
							break;
						case 14:// 瓦斯报警
							sp_devType.setSelection(3);
							break;
						case 15:// 门磁报警
							sp_devType.setSelection(4);
							break;
						case 16:// 窗磁报警
							sp_devType.setSelection(5);
							break;
						case 17:// 通用报警
							sp_devType.setSelection(6);
							break;

						default:
							break;
						}
					}

					// Delays are stored in milliseconds and shown in whole seconds by integer
					// division, for example 5500 → "5".
					edtIntoDly.setText(Configs.alarmDevInfos.get(i)
							.getIntoDly()
							/ 1000 + "");// 进入延时
					edtAlarmDly.setText(Configs.alarmDevInfos.get(i)
							.getAlarmDly()
							/ 1000 + "");// 布防延时
					// An add value other than 0 or 1 leaves the checkbox in its layout default.
					if (Configs.alarmDevInfos.get(i).getAdd() == 0) {
						cb_touchScene.setChecked(false);
					} else if (Configs.alarmDevInfos.get(i).getAdd() == 1) {
						cb_touchScene.setChecked(true);
					}

				}
			}
		}
		Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		edtDeviceName.setText(info.getDevName());
		// 输入框只能输入3位数字
		edtIntoDly.addTextChangedListener(new MaxLengthWatcher(3, edtIntoDly));
		edtAlarmDly.addTextChangedListener(new MaxLengthWatcher(3, edtAlarmDly));

		// 选择报警电键类型
		sp_devType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long id) {
				// Positions 0, 2 and 3 (codes 11, 13 and 14) hide both delay rows and the scene
				// row; every other position shows all three.
				if (position == 0 || position == 2 || position == 3) {
					llalarm1.setVisibility(View.GONE);
					llalarm2.setVisibility(View.GONE);
					llScene.setVisibility(View.GONE);
				} else {
					llalarm1.setVisibility(View.VISIBLE);
					llalarm2.setVisibility(View.VISIBLE);
					llScene.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = edtDeviceName.getText().toString();

				// Only an empty name is rejected; a name of spaces passes.
				if (newName.equals("")) {
					mMain.sendHandlerPrompt(mMain.getResources().getString(
							R.string.she_bei_ming_zi_bu_neng_wei_kong));
				} else {
					int touchScene = 0;
					// 进入延时
					int IntoDly;
					// 布防延时
					int AlarmDly;

					if (cb_touchScene.isChecked()) {
						touchScene = 1;
					} else {
						touchScene = 0;
					}
					// 如果点击修改的电键是报警电键的话
					if (tag) {
						// Both delay fields are required only for alarm devices; for other devices
						// the delays are never read.
						if (edtIntoDly.getText().toString().equals("")
								|| edtAlarmDly.getText().toString().equals("")) {
							mMain.sendHandlerPrompt(R.string.qing_shu_ru_yan_shi_shi_jian);
							return;
						}
						// 即修改报警电键
						IntoDly = Integer
								.parseInt(edtIntoDly.getText().toString())
								* 1000;
						// Seconds become milliseconds, for example "300" → 300000, which fails the
						// 255000 limit below and keeps the dialog open.
						AlarmDly = Integer.parseInt(edtAlarmDly.getText()
								.toString()) * 1000;

						if (IntoDly < 0 || IntoDly > 255000 || AlarmDly < 0
								|| AlarmDly > 255000) {
							mMain.sendHandlerPrompt(R.string.bu_che_fang_yan_shi_bi_xu_zai_0_255);
							return;
						}

						if (ll_devType.getVisibility() == View.VISIBLE) {// 报警电键类型
							// ArrayAdapter item ids equal positions, so this is the spinner index.
							// Index i sets code 11 + i, and codes 11, 13 and 14 force touchScene
							// to 0 whatever the checkbox shows.
							int devType = (int) sp_devType.getSelectedItemId();
							switch (devType) {
							case 0:
								info.setDevCode(11);
								touchScene = 0;
								break;
							case 1:
								info.setDevCode(12);
								break;
							case 2:
								info.setDevCode(13);
								touchScene = 0;
								break;
							case 3:
								info.setDevCode(14);
								touchScene = 0;
								break;
							case 4:
								info.setDevCode(15);
								break;
							case 5:
								info.setDevCode(16);
								break;
							case 6:
								info.setDevCode(17);
								break;
							}
						}
						// The alarm settings go out before the device-settings packet and use the
						// delays in milliseconds.
						UHomeServiceImpl.sendUDPData(Configs.gAddress,
								Configs.gPort,
								udpProtocol.setalarm(Configs.devID,
										Configs.gPassword, info.getDevId(),
										IntoDly, AlarmDly, touchScene));
					}
					// Every edit, alarm key or not, sends operation 1 with the device's own room id.
					// The dialog closes without waiting for a reply.
					deviceSetting(info.getRoomId(), 1, newName, info);
					dialog.cancel();
				}

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without sending anything; setDevCode is only reached through confirm.
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

}
