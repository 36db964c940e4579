/*
 * Shows a form for creating, editing or deleting a timed scene task on the gateway, and sends each
 * change as a UDP packet built by taskSetting. The constructor inflates the layout and sets the
 * picker to the current time. It then wires the buttons through init for a new task, or init2 when
 * a Bundle holding an existing task is passed. The repeat-days dialog in getcyclic writes the
 * shared cyclic array and the mark flag, which both confirm handlers read. Gateway replies reach
 * the newest instance through the static onRecord; they are posted to MyHandler, which shows a
 * prompt for the reply status and navigates back.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.TimeTaskInfo;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class AddTimeTask implements IFunction {

	/**
	 * The most recently constructed screen; onRecord routes incoming packets to it, and release
	 * clears it.
	 */
	private static AddTimeTask mInstance;
	
	public static final int MSG = 0;
	public static final int MSG_ALTER = 10;
	/**
	 * Message code for a gateway timing reply; arg1 carries the reply status read from the packet.
	 */
	private static final int MSG2=20;
	private Bundle mdata;
	private Handler mHander;
	private Main mMain;
	private TimeTaskInfo timeTaskInfo;
	private View CurLayout;
	private Button btnConfirm, btnDelete, btnCancel, btnCyclic;
	private TimePicker timePicker;
	private CheckBox cbOpen;
	private Spinner spScene;
	private UDPProtocol udpProtocol;
	/**
	 * Repeat-days mask sent in every packet. Only byte 0 is ever filled, from an 8-character bit
	 * string; it stays all zero until the dialog or the edit path sets it.
	 */
	private byte[] cyclic = new byte[4];
	private Dialog dialog;
	private LinearLayout ll_time;
	private String strWeek = "";
	/**
	 * Stays 1 until the repeat dialog is confirmed, then becomes 2; the edit path rebuilds cyclic
	 * from the stored task only while it is 1.
	 */
	private int mark = 1;
	private  int state=0;
	public AddTimeTask(Main main, Bundle data) {
		mdata = data;
		mHander = new MyHandler();
		udpProtocol = new UDPProtocol();
		mInstance = this;
		mMain = main;
		CurLayout = mMain.inflate(R.layout.task);
		
		ll_time = (LinearLayout) CurLayout.findViewById(R.id.ll_time);
		ll_time.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timePicker.clearFocus();
			}
		});
		
		spScene = (Spinner) CurLayout.findViewById(R.id.spScene);
		cbOpen = (CheckBox) CurLayout.findViewById(R.id.cbOpen);
		btnCyclic = (Button) CurLayout.findViewById(R.id.btnCyclic);
		btnConfirm = (Button) CurLayout.findViewById(R.id.btnConfirm);
		btnDelete = (Button) CurLayout.findViewById(R.id.btnDelete);
		btnCancel = (Button) CurLayout.findViewById(R.id.btnCancel);
		timePicker = (TimePicker) CurLayout.findViewById(R.id.timePicker);

		timePicker.setIs24HourView(true);

		// The picker starts at the device's local current time; init2 then overwrites it with the
		// stored task's time when editing.
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);

		// A null Bundle means a new task, so there is nothing to delete and the delete button is
		// hidden.
		if (data == null) {
			System.out.println("data为空");
			init();
			btnDelete.setVisibility(View.GONE);
		} else {
			init2();
			btnDelete.setVisibility(View.VISIBLE);
		}
	}

	/** 新建定时 UDP发送 */
	private void init() {

		btnCyclic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getcyclic("");
			}
		});

		// Each confirm pre-increments this copy to form the task ID. For example, if
		// Configs.taskCnt is 5, the first confirm sends 6 and a second confirm on the same screen
		// sends 7; Configs itself is not updated here.
		taskCnt = Configs.taskCnt;

		final List<String> sceneName = new ArrayList<String>();
		final List<Integer> sceneIDs = new ArrayList<Integer>();

		// When there are no scenes, the spinner gets no adapter and sceneIDs stays empty, so the
		// range check in confirm returns without sending anything.
		if (Configs.mScenes != null) {
			for (int i = 0; i < Configs.mScenes.size(); i++) {
				sceneName.add(Configs.mScenes.get(i).getSceneName());
				sceneIDs.add(Configs.mScenes.get(i).getSceneId());
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMain,
					android.R.layout.simple_spinner_item, sceneName);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spScene.setAdapter(adapter);
		}

		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();

				// With an ArrayAdapter the selected item id is its position, so it indexes the
				// parallel sceneIDs list. When no scene is selected, nothing is sent.
				int id = (int) spScene.getSelectedItemId();
				if (id < 0 || id >= sceneIDs.size()) {
					return;
				}
				int sceneid = sceneIDs.get(id);
				int taskStatus = cbOpen.isChecked() ? 1 : 0;

				// Sends operation value 0 together with the next task ID and the cyclic mask as
				// last set by the dialog, which is all zero if the dialog was never confirmed.
				UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort,
						udpProtocol.taskSetting(Configs.gPassword, ++taskCnt,
								0, taskStatus, hour, minute, 0, cyclic,
								sceneid,Configs.devID));
			}
		});

		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMain.back();
			}
		});
	}

	/** 定时编辑UDP发送 */
	private void init2() {
		// Precondition: the Bundle must hold a TimeTaskInfo under the key "scene"; any other value
		// fails the cast.
		final TimeTaskInfo info = (TimeTaskInfo) mdata.getSerializable("scene");
		timePicker.setCurrentHour(info.getTime_H());
		timePicker.setCurrentMinute(info.getTime_M());

		// The stored repeat value is read as an 8-character bit string. Index 0 is unused, indexes
		// 1 to 6 are Saturday down to Monday, and index 7 is Sunday, the same layout getcyclic
		// builds. For example, "00000011" labels Monday and Sunday. Any other length leaves the
		// label empty.
		String cyc = info.getCyclic().toString();
		System.out.println("---------------" + cyc);
		String str = "";
		// 判断情景重复时间
		if (cyc != null && cyc.length() == 8) {
			if (cyc.substring(6, 7).equals("1")) {
				str += Main.instance.getResources().getString(
						R.string.Monday);
			}
			if (cyc.substring(5, 6).equals("1")) {
				str += Main.instance.getResources().getString(
						R.string.Tuesday);
			}
			if (cyc.substring(4, 5).equals("1")) {
				str += Main.instance.getResources().getString(
						R.string.Wednesday);
			}
			if (cyc.substring(3, 4).equals("1")) {
				str += Main.instance.getResources().getString(
						R.string.Thursday);
			}
			if (cyc.substring(2, 3).equals("1")) {
				str += Main.instance.getResources().getString(
						R.string.Friday);
			}
			if (cyc.substring(1, 2).equals("1")) {
				str += Main.instance.getResources().getString(
						R.string.Saturday);
			}
			if (cyc.substring(7, 8).equals("1")) {
				str += Main.instance.getResources().getString(
						R.string.Sunday);
			}
		}
		btnCyclic.setText(str);

		btnCyclic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getcyclic("");
			}
		});

		taskCnt = Configs.taskCnt;
		int position = 0;
		final List<String> sceneName = new ArrayList<String>();
		final List<Integer> sceneIDs = new ArrayList<Integer>();

		if (Configs.mScenes != null) {
			for (int i = 0; i < Configs.mScenes.size(); i++) {
				sceneName.add(Configs.mScenes.get(i).getSceneName());
				sceneIDs.add(Configs.mScenes.get(i).getSceneId());
			}
			// If several scenes share the ID, the last match wins; if none matches, position stays
			// 0 and the first scene is selected.
			for (int i = 0; i < Configs.mScenes.size(); i++) {
				if (info.getSceneID() == Configs.mScenes.get(i)
						.getSceneId()) {
					position = i;
				}
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMain,
					android.R.layout.simple_spinner_item, sceneName);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spScene.setAdapter(adapter);
			spScene.setSelection(position);
		}

		if (info.getTaskStatus() == 1) {
			cbOpen.setChecked(true);
		} else {
			cbOpen.setChecked(false);
		}

		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();

				int id = (int) spScene.getSelectedItemId();
				if (id < 0 || id >= sceneIDs.size()) {
					return;
				}
				int sceneid = sceneIDs.get(id);
				int taskStatus = cbOpen.isChecked() ? 1 : 0;
				// If the repeat dialog was not used, the mask is rebuilt from the stored bit
				// string, so the edit resends the task's existing days instead of an all-zero
				// mask.
				if (mark == 1) {
					byte[] week = new byte[4];
					week[0] = ByteConvert.BitToByte(info.getCyclic());
					cyclic = week;
				}
				UHomeServiceImpl.sendUDPData(
						Configs.gAddress,
						Configs.gPort,
						udpProtocol.taskSetting(Configs.gPassword,
								info.getTaskID(), 1, taskStatus, hour, minute,
								0, cyclic, sceneid,Configs.devID));
			}
		});

		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends operation value 2 with the task's stored time, status and scene rather
				// than the form's current values, along with the shared cyclic array as it
				// currently stands.
				UHomeServiceImpl.sendUDPData(
						Configs.gAddress,
						Configs.gPort,
						udpProtocol.taskSetting(Configs.gPassword,
								info.getTaskID(), 2, info.getTaskStatus(),
								info.getTime_H(), info.getTime_M(), 0, cyclic,
								info.getSceneID(),Configs.devID));
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMain.back();
			}
		});
	}

	private int taskCnt; // 定时任务个数

	@Override
	public View getView() {
		return CurLayout;
	}

	@Override
	public int getParentType() {
		return 908;
	}

	@Override
	public int getFunctionType() {
		return 909;
	}

	@Override
	public void release(){
		// The field is cleared only while it still points to this screen, so releasing an older
		// screen does not unregister a newer one.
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

		return mMain.getString(R.string.addtimetask);
	}

	/**
	 * Incoming packets are dropped when no screen is registered.
	 */
	public static void onRecord(ReceiveData recData) {
		if (mInstance != null)
			mInstance._onRecord(recData);
	}

	public void _onRecord(ReceiveData recData) {
		System.out.println("---------------TimingTask-onRecord--------------------");
		recData.getAddress().getHostAddress();
		byte[] buff = recData.getData();

		// Reads the packet type at byte offset 8, the command at 12 and, for timing replies from
		// the main box, the status at 16; all other packets are ignored.
		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);
		if (type == PackType.TP_ZNBOX.getValue()) {// 主机消息
			if (cmd == Gateway.CMD_ZNBOX_TIMING_REP.getValue()) {// 定时任务回复
				state=ByteConvert.getInt(buff, 16);
				// The status is posted through the handler, which was created on the constructing
				// thread's looper, so the prompt and navigation run on that thread rather than on
				// the receiver's.
				mHander.obtainMessage(MSG2, state, 0).sendToTarget();
			}
		}
	}

	private class MyHandler extends Handler {
		/**
		 * super.dispatchMessage runs first, then reply statuses 0 to 4 each show their own prompt.
		 * Any other status shows no prompt but still navigates back.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG2:
				switch(msg.arg1){
				case 0:
					mMain.sendHandlerPrompt(R.string.timetask1);
					break;
				case 1:
					mMain.sendHandlerPrompt(R.string.timetask2);
					break;
				case 2:
					mMain.sendHandlerPrompt(R.string.timetask3);
					break;
				case 3:
					mMain.sendHandlerPrompt(R.string.timetask4);
					break;
				case 4:
					mMain.sendHandlerPrompt(R.string.timetask5);
					break;
				}
				// The screen closes after every reply, whatever its status.
				mMain.back();
				break;
			}
		}
	}

	/** 设置定时周期 */
	private void getcyclic(String strcyclic) {
		// A new dialog is built on each call; it cannot be dismissed with the back key, only with
		// its own buttons.
		dialog = new Dialog(mMain, R.style.MyDialog);
		dialog.setCancelable(false);
		View llayout = View.inflate(mMain, R.layout.cyclic, null);
		// 周期显示
		final CheckBox checkBox1 = (CheckBox) llayout
				.findViewById(R.id.checkBox1);
		CheckBox checkBox2 = (CheckBox) llayout.findViewById(R.id.checkBox2);
		CheckBox checkBox3 = (CheckBox) llayout.findViewById(R.id.checkBox3);
		CheckBox checkBox4 = (CheckBox) llayout.findViewById(R.id.checkBox4);
		CheckBox checkBox5 = (CheckBox) llayout.findViewById(R.id.checkBox5);
		CheckBox checkBox6 = (CheckBox) llayout.findViewById(R.id.checkBox6);
		CheckBox checkBox7 = (CheckBox) llayout.findViewById(R.id.checkBox7);
		Button btnConfirm = (Button) llayout.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) llayout.findViewById(R.id.btnCancel);
		// 设置重复按钮 确定
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				strWeek = "";
				// Builds the 8-character bit string: a leading "0", then Saturday, Friday,
				// Thursday, Wednesday, Tuesday, Monday and Sunday. For example, checking Monday
				// and Friday gives "00100010", which init2 decodes back to the same two days.
				String strcyclic = "0";
				String[] str = new String[7];
				// 判断checkbox选择星期 并显示
				if (checkBox6.isChecked()) {
					strcyclic += "1";
					str[5] = Main.instance.getResources().getString(
							R.string.Saturday_);
				} else {
					strcyclic += "0";
					str[5] = "";
				}
				if (checkBox5.isChecked()) {
					strcyclic += "1";
					str[4] = Main.instance.getResources().getString(
							R.string.Friday_);
				} else {
					strcyclic += "0";
					str[4] = "";
				}
				if (checkBox4.isChecked()) {
					strcyclic += "1";
					str[3] = Main.instance.getResources().getString(
							R.string.Thursday_);
				} else {
					strcyclic += "0";
					str[3] = "";
				}
				if (checkBox3.isChecked()) {
					strcyclic += "1";
					str[2] = Main.instance.getResources().getString(
							R.string.Wednesday_);
				} else {
					strcyclic += "0";
					str[2] = "";
				}
				if (checkBox2.isChecked()) {
					strcyclic += "1";
					str[1] = Main.instance.getResources().getString(
							R.string.Tuesday_);
				} else {
					strcyclic += "0";
					str[1] = "";
				}

				if (checkBox1.isChecked()) {
					strcyclic += "1";
					str[0] = Main.instance.getResources().getString(
							R.string.Monday_);
				} else {
					strcyclic += "0";
					str[0] = "";
				}
				if (checkBox7.isChecked()) {
					strcyclic += "1";
					str[6] = Main.instance.getResources().getString(
							R.string.Sunday_);
				} else {
					strcyclic += "0";
					str[6] = "";
				}
				// Because str is indexed by weekday, the label lists the chosen days from Monday
				// to Sunday, each followed by "、" including the last. It is empty when no box is
				// checked.
				for (int i = 0; i < str.length; i++) {
					if (!str[i].equals("")) {
						strWeek += str[i] + "、";
					}
				}
				btnCyclic.setText(strWeek);
				byte[] week = new byte[4];
				// The bit string becomes a single byte in position 0; the other three bytes of the
				// new array stay zero.
				week[0] = ByteConvert.BitToByte(strcyclic);
				cyclic = week;
				// Setting mark to 2 makes the edit path's confirm send this chosen mask instead of
				// rebuilding it from the stored task.
				mark = 2;
				dialog.cancel();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.setContentView(llayout);
		dialog.show();
	}
}
