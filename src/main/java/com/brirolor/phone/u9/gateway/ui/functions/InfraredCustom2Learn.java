/*
 * Drives a screen for learning infrared remote keys on a gateway: twelve fixed command buttons and
 * twelve renamable custom buttons, all tied to remote number 6. Taps send a learn request over UDP
 * and open a 60-second countdown dialog. Long presses swap a custom button for a text field, and
 * losing focus sends the new name. Replies reach the static onRecord entry on the receiving thread
 * and are parsed by _onRecord and dealKey into Configs.keyState and irRedInfos. MyHandler then
 * repaints learned keys, fills in names, shows prompts and closes the dialog. The initial query, a
 * successful learn and a successful clear-all all reset both caches before they query again.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.Systemadapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.IrRedInfo;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;
import com.brirolor.protocol.util.MaxLengthWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as the screen, the click listener for every button and the container, and the
 * target for replies forwarded through the static mInstance.
 */
public class InfraredCustom2Learn implements IFunction,
		android.view.View.OnClickListener
{
	private static final String TAG = "InfraredCustom1Learn";
	private Main mMain;
	private View CurLayout;
	private LinearLayout ll_main;
	private ImageButton btnRemoteID1, btnRemoteID2, btnRemoteID3, btnRemoteID4,
			btnRemoteID5, btnRemoteID6, btnRemoteID7, btnRemoteID8,
			btnRemoteID9, btnRemoteID10, btnRemoteID11, btnRemoteID12;
	private Button btnRemoteID13, btnRemoteID14, btnRemoteID15, btnRemoteID16,
			btnRemoteID17, btnRemoteID18, btnRemoteID19, btnRemoteID20,
			btnRemoteID21, btnRemoteID22, btnRemoteID23, btnRemoteID24,
			btnClearnAll;
	private EditText etRemoteID13, etRemoteID14, etRemoteID15, etRemoteID16,
			etRemoteID17, etRemoteID18, etRemoteID19, etRemoteID20,
			etRemoteID21, etRemoteID22, etRemoteID23, etRemoteID24;
	/**
	 * One flag per reply packet of the multi-packet key list, indexed by packet number minus one;
	 * null means no packet of the current round has arrived, and dealKey sizes it from the first
	 * packet it sees.
	 */
	private boolean[] receiveInfraredPacket;
	/**
	 * Latest constructed screen; onRecord forwards replies only to it, and release clears it only
	 * when the released object is still the current one.
	 */
	private static InfraredCustom2Learn mInstance;
	/**
	 * Set by dealKey once every flag in receiveInfraredPacket is true; it is written and read only
	 * inside that method.
	 */
	private boolean finishRecInfrared;
	private UDPProtocol udpProtocol = new UDPProtocol();
	/**
	 * Created in the constructor with the no-argument Handler constructor, so it is bound to the
	 * constructing thread's Looper; the network and timer threads post to it so that widget
	 * updates run on that thread.
	 */
	private Handler mHander;
	/**
	 * Message codes handled in MyHandler.dispatchMessage: MSG refreshes the countdown text, MSG2
	 * and MSG5 act on the last reply state, MSG3 repaints learned keys, MSG4 fills custom names,
	 * MSG6 closes the learning dialog.
	 */
	public static final int MSG = 0;
	public static final int MSG_ALTER = 10;
	private static final int MSG2 = 20;
	private static final int MSG3 = 30;
	private static final int MSG4 = 40;
	private static final int MSG5 = 50;
	private static final int MSG6 = 60;// 同步状态
	private Dialog dialog;
	/**
	 * Status code from the last learn, rename or clear reply, read from offset 16 by _onRecord
	 * before it posts MSG2 or MSG5; the handler reads it later, so a newer reply can overwrite it
	 * first.
	 */
	private int state = 0;
	private String irName;
	private int irID;
	private int irType;
	/**
	 * True while a countdown dialog is active; the countdown thread stops ticking as soon as it
	 * turns false, and the success, failure, cancel and long-press paths clear it.
	 */
	private boolean tag = false;
	/**
	 * Seconds left in the countdown; showDialog sets it to 60 and the timer thread lowers it by
	 * one per tick before posting MSG.
	 */
	private int time = 60;
	private TextView txtTime;
	/**
	 * Operation code that every key tap passes to setInfra, and always together with the countdown
	 * dialog; renames use operate5 instead, and the dialog's cancel button sends 8.
	 */
	private int operate2 = 2;
	private int operate5 = 5;
	/**
	 * Remote number passed into every learn, rename, query and clear request this screen builds.
	 */
	private int telecontrollerNO = 6;
	/**
	 * Together with irName, irID and irType, a copy of the last setInfra arguments, kept so the
	 * cancel button can send the same key identity again with operation 8.
	 */
	private int remoteID;
	/**
	 * False while a custom button is swapped out for its text field; onClick checks it, so the tap
	 * that can follow an unconsumed long press sends nothing.
	 */
	private boolean isShow = true;
	/**
	 * Key records collected by dealKey from the reply packets; MSG4 reads it to label custom
	 * buttons, and it is cleared before each new query.
	 */
	private List<IrRedInfo> irRedInfos = new ArrayList<IrRedInfo>();

	/**
	 * The handler and mInstance are set before the layout is inflated and init runs, so replies to
	 * the queries that init starts always find a live handler.
	 */
	public InfraredCustom2Learn(Main main)
	{
		mMain = main;
		mHander = new MyHandler();
		mInstance = this;
		// init looks every view up in this inflated tree, so the layout must contain all the
		// listed ids.
		CurLayout = mMain.inflate(R.layout.infrared_custom2_learn);
		init();
	}

	/**
	 * Binds the widgets, starts the first background query and attaches every listener; the query
	 * thread sleeps first, so the listeners are normally in place before any reply arrives.
	 */
	private void init()
	{
		ll_main = (LinearLayout) CurLayout.findViewById(R.id.ll_main);
		/******************** 遥控命令 **********************************/
		// 遥控电源
		btnRemoteID1 = (ImageButton) CurLayout
				.findViewById(R.id.btnRemoteID1);
		// 静音
		btnRemoteID2 = (ImageButton) CurLayout
				.findViewById(R.id.btnRemoteID2);
		// 向上
		btnRemoteID3 = (ImageButton) CurLayout
				.findViewById(R.id.btnRemoteID3);
		// 向左
		btnRemoteID4 = (ImageButton) CurLayout
				.findViewById(R.id.btnRemoteID4);
		// 确定
		btnRemoteID5 = (ImageButton) CurLayout
				.findViewById(R.id.btnRemoteID5);
		// 向右
		btnRemoteID6 = (ImageButton) CurLayout
				.findViewById(R.id.btnRemoteID6);
		// 向下
		btnRemoteID7 = (ImageButton) CurLayout
				.findViewById(R.id.btnRemoteID7);
		// 减
		btnRemoteID8 = (ImageButton) CurLayout
				.findViewById(R.id.btnRemoteID8);
		// 加
		btnRemoteID9 = (ImageButton) CurLayout
				.findViewById(R.id.btnRemoteID9);
		// 返回
		btnRemoteID10 = (ImageButton) CurLayout
				.findViewById(R.id.btnRemoteID10);
		// 小于
		btnRemoteID11 = (ImageButton) CurLayout
				.findViewById(R.id.btnRemoteID11);
		// 大于
		btnRemoteID12 = (ImageButton) CurLayout
				.findViewById(R.id.btnRemoteID12);
		/******************** 自定义键值 **********************************/
		btnRemoteID13 = (Button) CurLayout.findViewById(R.id.btnRemoteID13);
		btnRemoteID14 = (Button) CurLayout.findViewById(R.id.btnRemoteID14);
		btnRemoteID15 = (Button) CurLayout.findViewById(R.id.btnRemoteID15);
		btnRemoteID16 = (Button) CurLayout.findViewById(R.id.btnRemoteID16);
		btnRemoteID17 = (Button) CurLayout.findViewById(R.id.btnRemoteID17);
		btnRemoteID18 = (Button) CurLayout.findViewById(R.id.btnRemoteID18);
		btnRemoteID19 = (Button) CurLayout.findViewById(R.id.btnRemoteID19);
		btnRemoteID20 = (Button) CurLayout.findViewById(R.id.btnRemoteID20);
		btnRemoteID21 = (Button) CurLayout.findViewById(R.id.btnRemoteID21);
		btnRemoteID22 = (Button) CurLayout.findViewById(R.id.btnRemoteID22);
		btnRemoteID23 = (Button) CurLayout.findViewById(R.id.btnRemoteID23);
		btnRemoteID24 = (Button) CurLayout.findViewById(R.id.btnRemoteID24);
		// 清空全部
		btnClearnAll = (Button) CurLayout.findViewById(R.id.btnClearnAll);
		// 自定义名称EditText
		etRemoteID13 = (EditText) CurLayout.findViewById(R.id.etRemoteID13);
		etRemoteID14 = (EditText) CurLayout.findViewById(R.id.etRemoteID14);
		etRemoteID15 = (EditText) CurLayout.findViewById(R.id.etRemoteID15);
		etRemoteID16 = (EditText) CurLayout.findViewById(R.id.etRemoteID16);
		etRemoteID17 = (EditText) CurLayout.findViewById(R.id.etRemoteID17);
		etRemoteID18 = (EditText) CurLayout.findViewById(R.id.etRemoteID18);
		etRemoteID19 = (EditText) CurLayout.findViewById(R.id.etRemoteID19);
		etRemoteID20 = (EditText) CurLayout.findViewById(R.id.etRemoteID20);
		etRemoteID21 = (EditText) CurLayout.findViewById(R.id.etRemoteID21);
		etRemoteID22 = (EditText) CurLayout.findViewById(R.id.etRemoteID22);
		etRemoteID23 = (EditText) CurLayout.findViewById(R.id.etRemoteID23);
		etRemoteID24 = (EditText) CurLayout.findViewById(R.id.etRemoteID24);
		// 限制输入字符长度
		etRemoteID13.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID13));
		etRemoteID14.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID14));
		etRemoteID15.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID15));
		etRemoteID16.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID16));
		etRemoteID17.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID17));
		etRemoteID18.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID18));
		etRemoteID19.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID19));
		etRemoteID20.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID20));
		etRemoteID21.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID21));
		etRemoteID22.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID22));
		etRemoteID23.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID23));
		etRemoteID24.addTextChangedListener(new MaxLengthWatcher(4, etRemoteID24));

		// 获取已学习好的红外命令和自定义键值
		new Thread()
		{
			// Runs off the UI thread because sendUDPData does network I/O, which Android does not
			// allow on the main thread.
			public void run()
			{
				try
				{
					sleep(300);
					// Both caches are reset before querying, so packets from an earlier round
					// cannot mix into this one; the same reset pattern comes back after a
					// successful learn and a successful clear-all.
					irRedInfos.clear();
					receiveInfraredPacket = null;
					// After this branch Configs.keyState is always a non-null empty list: a
					// non-empty list is cleared, while a null or already empty list is replaced.
					if (Configs.keyState != null && Configs.keyState.size() > 0)
					{
						Configs.keyState.clear();
					} else
					{
						Configs.keyState = new ArrayList<Integer>();
					}
					// The first query asks for the learned key IDs of remote 6; its
					// CMD_ZNBOX_GET_IR_OK_REP reply fills Configs.keyState and ends in MSG3.
					UHomeServiceImpl
							.sendUDPData(
									Configs.gAddress,
									Configs.gPort,
									udpProtocol
											.getKeyInformationByRemoteID(
													Configs.gPassword,
													telecontrollerNO,
													0,
													Configs.devID));
					// The second query asks for the stored key records; each CMD_ZNBOX_GET_IR_REP
					// packet goes to dealKey, and MSG4 follows once every packet of the round is
					// in.
					UHomeServiceImpl.sendUDPData(
							Configs.gAddress,
							Configs.gPort,
							udpProtocol.getir(Configs.devID, Configs.gPassword));

					sleep(3000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			};
		}.start();

		/*************************** 设置监听器 ***************************/
		ll_main.setOnClickListener(this);
		// 遥控用到的键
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
		// 自定义键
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
		btnRemoteID24.setOnClickListener(this);
		// 清空全部
		btnClearnAll.setOnClickListener(this);
		// 设置长按监听
		btnRemoteID13.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID14.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID15.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID16.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID17.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID18.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID19.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID20.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID21.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID22.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID23.setOnLongClickListener(new checkOnLongClick());
		btnRemoteID24.setOnLongClickListener(new checkOnLongClick());
		// 设置焦点监听
		etRemoteID13.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID14.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID15.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID16.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID17.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID18.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID19.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID20.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID21.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID22.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID23.setOnFocusChangeListener(new checkOnFocusChangeListener());
		etRemoteID24.setOnFocusChangeListener(new checkOnFocusChangeListener());
	}

	// 焦点监听Listener
	class checkOnFocusChangeListener implements View.OnFocusChangeListener
	{

		/**
		 * Every case repeats one pattern for a slot: custom button N (13 to 24) uses key ID 137 +
		 * N, for example etRemoteID13 uses 150 and etRemoteID24 uses 161. Gaining focus does
		 * nothing.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			switch (v.getId())
			{

			case R.id.etRemoteID13:
				// Focus is lost when the user taps the ll_main container, whose click handler
				// makes it focusable and requests focus.
				if (!hasFocus)
				{
					// 失去焦点
					InputMethodManager imm13 = (InputMethodManager) etRemoteID13
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// The keyboard opened by toggleSoftInput in the long-press handler is closed
					// here using the field's window token.
					imm13.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					// Showing the button again and setting isShow back to true makes later taps on
					// the button send learn requests again.
					isShow = true;
					btnRemoteID13.setVisibility(View.VISIBLE);
					etRemoteID13.setVisibility(View.GONE);
					// The field is made unfocusable before requestFocus, so the call cannot take
					// focus back, and the field can only be reached again by another long press.
					etRemoteID13.setFocusableInTouchMode(false);
					etRemoteID13.setFocusable(false);
					etRemoteID13.requestFocus();
					// Only a non-empty name is accepted: it becomes the button label and is sent
					// with operate5 and key ID 150; the reply's state 5 or 6 gives the success or
					// failure prompt through MSG2.
					if (etRemoteID13.getText() != null
							&& !"".equals(etRemoteID13.getText().toString()))
					{
						btnRemoteID13.setText(etRemoteID13.getText());
						setInfra(operate5, telecontrollerNO, btnRemoteID13
								.getText().toString(), 150, 0);
					} else
					{
						// On empty input nothing is sent, and the field is refilled from the
						// button label, so the next edit starts from the name in use.
						mMain.sendHandlerPrompt(Main.instance.getResources()
								.getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID13.setText(btnRemoteID13.getText());
					}
				}
				break;
			// The branches for etRemoteID14 through etRemoteID24 match the one above, each with
			// its own key ID from 151 to 161.
			case R.id.etRemoteID14:
				if (!hasFocus)
				{
					// 失去焦点
					InputMethodManager imm14 = (InputMethodManager) etRemoteID14
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm14.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					isShow = true;
					btnRemoteID14.setVisibility(View.VISIBLE);
					etRemoteID14.setVisibility(View.GONE);
					etRemoteID14.setFocusableInTouchMode(false);
					etRemoteID14.setFocusable(false);
					etRemoteID14.requestFocus();
					if (etRemoteID14.getText() != null
							&& !"".equals(etRemoteID14.getText().toString()))
					{
						btnRemoteID14.setText(etRemoteID14.getText());
						setInfra(operate5, telecontrollerNO, btnRemoteID14
								.getText().toString(), 151, 0);
					} else
					{
						mMain.sendHandlerPrompt(Main.instance.getResources()
								.getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID14.setText(btnRemoteID14.getText());
					}
				}
				break;
			case R.id.etRemoteID15:
				if (!hasFocus)
				{
					// 失去焦点
					InputMethodManager imm15 = (InputMethodManager) etRemoteID15
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm15.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					isShow = true;
					btnRemoteID15.setVisibility(View.VISIBLE);
					etRemoteID15.setVisibility(View.GONE);
					etRemoteID15.setFocusableInTouchMode(false);
					etRemoteID15.setFocusable(false);
					etRemoteID15.requestFocus();
					if (etRemoteID15.getText() != null
							&& !"".equals(etRemoteID15.getText().toString()))
					{
						btnRemoteID15.setText(etRemoteID15.getText());
						setInfra(operate5, telecontrollerNO, btnRemoteID15
								.getText().toString(), 152, 0);
					} else
					{
						mMain.sendHandlerPrompt(Main.instance.getResources()
								.getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID15.setText(btnRemoteID15.getText());
					}
				}
				break;
			case R.id.etRemoteID16:
				if (!hasFocus)
				{
					// 失去焦点
					InputMethodManager imm16 = (InputMethodManager) etRemoteID16
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm16.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					isShow = true;
					btnRemoteID16.setVisibility(View.VISIBLE);
					etRemoteID16.setVisibility(View.GONE);
					etRemoteID16.setFocusableInTouchMode(false);
					etRemoteID16.setFocusable(false);
					etRemoteID16.requestFocus();
					if (etRemoteID16.getText() != null
							&& !"".equals(etRemoteID16.getText().toString()))
					{
						btnRemoteID16.setText(etRemoteID16.getText());
						setInfra(operate5, telecontrollerNO, btnRemoteID16
								.getText().toString(), 153, 0);
					} else
					{
						mMain.sendHandlerPrompt(Main.instance.getResources()
								.getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID16.setText(btnRemoteID16.getText());
					}
				}
				break;
			case R.id.etRemoteID17:
				if (!hasFocus)
				{
					// 失去焦点
					InputMethodManager imm17 = (InputMethodManager) etRemoteID17
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm17.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					isShow = true;
					btnRemoteID17.setVisibility(View.VISIBLE);
					etRemoteID17.setVisibility(View.GONE);
					etRemoteID17.setFocusableInTouchMode(false);
					etRemoteID17.setFocusable(false);
					etRemoteID17.requestFocus();
					if (etRemoteID17.getText() != null
							&& !"".equals(etRemoteID17.getText().toString()))
					{
						btnRemoteID17.setText(etRemoteID17.getText());
						setInfra(operate5, telecontrollerNO, btnRemoteID17
								.getText().toString(), 154, 0);
					} else
					{
						mMain.sendHandlerPrompt(Main.instance.getResources()
								.getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID17.setText(btnRemoteID17.getText());
					}
				}
				break;
			case R.id.etRemoteID18:
				if (!hasFocus)
				{
					// 失去焦点
					InputMethodManager imm18 = (InputMethodManager) etRemoteID18
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm18.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					isShow = true;
					btnRemoteID18.setVisibility(View.VISIBLE);
					etRemoteID18.setVisibility(View.GONE);
					etRemoteID18.setFocusableInTouchMode(false);
					etRemoteID18.setFocusable(false);
					etRemoteID18.requestFocus();
					if (etRemoteID18.getText() != null
							&& !"".equals(etRemoteID18.getText().toString()))
					{
						btnRemoteID18.setText(etRemoteID18.getText());
						setInfra(operate5, telecontrollerNO, btnRemoteID18
								.getText().toString(), 155, 0);
					} else
					{
						mMain.sendHandlerPrompt(Main.instance.getResources()
								.getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID18.setText(btnRemoteID18.getText());
					}
				}
				break;
			case R.id.etRemoteID19:
				if (!hasFocus)
				{
					// 失去焦点
					InputMethodManager imm19 = (InputMethodManager) etRemoteID19
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm19.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					isShow = true;
					btnRemoteID19.setVisibility(View.VISIBLE);
					etRemoteID19.setVisibility(View.GONE);
					etRemoteID19.setFocusableInTouchMode(false);
					etRemoteID19.setFocusable(false);
					etRemoteID19.requestFocus();
					if (etRemoteID19.getText() != null
							&& !"".equals(etRemoteID19.getText().toString()))
					{
						btnRemoteID19.setText(etRemoteID19.getText());
						setInfra(operate5, telecontrollerNO, btnRemoteID19
								.getText().toString(), 156, 0);
					} else
					{
						mMain.sendHandlerPrompt(Main.instance.getResources()
								.getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID19.setText(btnRemoteID19.getText());
					}
				}
				break;
			case R.id.etRemoteID20:
				if (!hasFocus)
				{
					// 失去焦点
					InputMethodManager imm20 = (InputMethodManager) etRemoteID20
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm20.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					isShow = true;
					btnRemoteID20.setVisibility(View.VISIBLE);
					etRemoteID20.setVisibility(View.GONE);
					etRemoteID20.setFocusableInTouchMode(false);
					etRemoteID20.setFocusable(false);
					etRemoteID20.requestFocus();
					if (etRemoteID20.getText() != null
							&& !"".equals(etRemoteID20.getText().toString()))
					{
						btnRemoteID20.setText(etRemoteID20.getText());
						setInfra(operate5, telecontrollerNO, btnRemoteID20
								.getText().toString(), 157, 0);
					} else
					{
						mMain.sendHandlerPrompt(Main.instance.getResources()
								.getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID20.setText(btnRemoteID20.getText());
					}
				}
				break;
			case R.id.etRemoteID21:
				if (!hasFocus)
				{
					// 失去焦点
					InputMethodManager imm21 = (InputMethodManager) etRemoteID21
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm21.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					isShow = true;
					btnRemoteID21.setVisibility(View.VISIBLE);
					etRemoteID21.setVisibility(View.GONE);
					etRemoteID21.setFocusableInTouchMode(false);
					etRemoteID21.setFocusable(false);
					etRemoteID21.requestFocus();
					if (etRemoteID21.getText() != null
							&& !"".equals(etRemoteID21.getText().toString()))
					{
						btnRemoteID21.setText(etRemoteID21.getText());
						setInfra(operate5, telecontrollerNO, btnRemoteID21
								.getText().toString(), 158, 0);
					} else
					{
						mMain.sendHandlerPrompt(Main.instance.getResources()
								.getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID21.setText(btnRemoteID21.getText());
					}
				}
				break;
			case R.id.etRemoteID22:
				if (!hasFocus)
				{
					// 失去焦点
					InputMethodManager imm22 = (InputMethodManager) etRemoteID22
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm22.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					isShow = true;
					btnRemoteID22.setVisibility(View.VISIBLE);
					etRemoteID22.setVisibility(View.GONE);
					etRemoteID22.setFocusableInTouchMode(false);
					etRemoteID22.setFocusable(false);
					etRemoteID22.requestFocus();
					if (etRemoteID22.getText() != null
							&& !"".equals(etRemoteID22.getText().toString()))
					{
						btnRemoteID22.setText(etRemoteID22.getText());
						setInfra(operate5, telecontrollerNO, btnRemoteID22
								.getText().toString(), 159, 0);
					} else
					{
						mMain.sendHandlerPrompt(Main.instance.getResources()
								.getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID22.setText(btnRemoteID22.getText());
					}
				}
				break;
			case R.id.etRemoteID23:
				if (!hasFocus)
				{
					// 失去焦点
					InputMethodManager imm23 = (InputMethodManager) etRemoteID23
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm23.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					isShow = true;
					btnRemoteID23.setVisibility(View.VISIBLE);
					etRemoteID23.setVisibility(View.GONE);
					etRemoteID23.setFocusableInTouchMode(false);
					etRemoteID23.setFocusable(false);
					etRemoteID23.requestFocus();
					if (etRemoteID23.getText() != null
							&& !"".equals(etRemoteID23.getText().toString()))
					{
						btnRemoteID23.setText(etRemoteID23.getText());
						setInfra(operate5, telecontrollerNO, btnRemoteID23
								.getText().toString(), 160, 0);
					} else
					{
						mMain.sendHandlerPrompt(Main.instance.getResources()
								.getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID23.setText(btnRemoteID23.getText());
					}
				}
				break;
			case R.id.etRemoteID24:
				if (!hasFocus)
				{
					// 失去焦点
					InputMethodManager imm24 = (InputMethodManager) etRemoteID24
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm24.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					isShow = true;
					btnRemoteID24.setVisibility(View.VISIBLE);
					etRemoteID24.setVisibility(View.GONE);
					etRemoteID24.setFocusableInTouchMode(false);
					etRemoteID24.setFocusable(false);
					etRemoteID24.requestFocus();
					if (etRemoteID24.getText() != null
							&& !"".equals(etRemoteID24.getText().toString()))
					{
						btnRemoteID24.setText(etRemoteID24.getText());
						setInfra(operate5, telecontrollerNO, btnRemoteID24
								.getText().toString(), 161, 0);
					} else
					{
						mMain.sendHandlerPrompt(Main.instance.getResources()
								.getString(R.string.zi_ding_yi_bu_neng_wei_kong));
						etRemoteID24.setText(btnRemoteID24.getText());
					}
				}
				break;
			default:
				break;
			}
		}

	}

	// 长按监听Listener
	class checkOnLongClick implements View.OnLongClickListener
	{

		/**
		 * Swaps the long-pressed custom button for its text field and opens the keyboard; the
		 * branches differ only in which button and field pair they touch.
		 */
		@Override
		public boolean onLongClick(View v)
		{

			switch (v.getId())
			{
				case R.id.btnRemoteID13:
					// Cleared first, so a click that comes after this long press is ignored by
					// onClick.
					isShow = false;
					btnRemoteID13.setVisibility(View.GONE);
					etRemoteID13.setVisibility(View.VISIBLE);
					// Both focusable flags must be set again, because losing focus turned them
					// off; without them requestFocus would fail and the keyboard would have no
					// target.
					etRemoteID13.setFocusableInTouchMode(true);
					etRemoteID13.setFocusable(true);
					etRemoteID13.requestFocus();
					// 获取焦点后，弹出输入法键盘
					InputMethodManager imi13 = (InputMethodManager) etRemoteID13
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput flips the keyboard's visibility instead of forcing it open,
					// so it relies on the keyboard being hidden when the long press starts.
					imi13.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case R.id.btnRemoteID14:
					isShow = false;
					btnRemoteID14.setVisibility(View.GONE);
					etRemoteID14.setVisibility(View.VISIBLE);
					etRemoteID14.setFocusableInTouchMode(true);
					etRemoteID14.setFocusable(true);
					etRemoteID14.requestFocus();
					// 获取焦点后，弹出输入法键盘
					InputMethodManager imi14 = (InputMethodManager) etRemoteID14
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imi14.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case R.id.btnRemoteID15:
					isShow = false;
					btnRemoteID15.setVisibility(View.GONE);
					etRemoteID15.setVisibility(View.VISIBLE);
					etRemoteID15.setFocusableInTouchMode(true);
					etRemoteID15.setFocusable(true);
					etRemoteID15.requestFocus();
					// 获取焦点后，弹出输入法键盘
					InputMethodManager imi15 = (InputMethodManager) etRemoteID15
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imi15.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case R.id.btnRemoteID16:
					isShow = false;
					btnRemoteID16.setVisibility(View.GONE);
					etRemoteID16.setVisibility(View.VISIBLE);
					etRemoteID16.setFocusableInTouchMode(true);
					etRemoteID16.setFocusable(true);
					etRemoteID16.requestFocus();
					// 获取焦点后，弹出输入法键盘
					InputMethodManager imi16 = (InputMethodManager) etRemoteID16
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imi16.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case R.id.btnRemoteID17:
					isShow = false;
					btnRemoteID17.setVisibility(View.GONE);
					etRemoteID17.setVisibility(View.VISIBLE);
					etRemoteID17.setFocusableInTouchMode(true);
					etRemoteID17.setFocusable(true);
					etRemoteID17.requestFocus();
					// 获取焦点后，弹出输入法键盘
					InputMethodManager imi17 = (InputMethodManager) etRemoteID17
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imi17.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case R.id.btnRemoteID18:
					isShow = false;
					btnRemoteID18.setVisibility(View.GONE);
					etRemoteID18.setVisibility(View.VISIBLE);
					etRemoteID18.setFocusableInTouchMode(true);
					etRemoteID18.setFocusable(true);
					etRemoteID18.requestFocus();
					// 获取焦点后，弹出输入法键盘
					InputMethodManager imi18 = (InputMethodManager) etRemoteID18
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imi18.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case R.id.btnRemoteID19:
					isShow = false;
					btnRemoteID19.setVisibility(View.GONE);
					etRemoteID19.setVisibility(View.VISIBLE);
					etRemoteID19.setFocusableInTouchMode(true);
					etRemoteID19.setFocusable(true);
					etRemoteID19.requestFocus();
					// 获取焦点后，弹出输入法键盘
					InputMethodManager imi19 = (InputMethodManager) etRemoteID19
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imi19.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case R.id.btnRemoteID20:
					isShow = false;
					btnRemoteID20.setVisibility(View.GONE);
					etRemoteID20.setVisibility(View.VISIBLE);
					etRemoteID20.setFocusableInTouchMode(true);
					etRemoteID20.setFocusable(true);
					etRemoteID20.requestFocus();
					// 获取焦点后，弹出输入法键盘
					InputMethodManager imi20 = (InputMethodManager) etRemoteID20
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imi20.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case R.id.btnRemoteID21:
					isShow = false;
					btnRemoteID21.setVisibility(View.GONE);
					etRemoteID21.setVisibility(View.VISIBLE);
					etRemoteID21.setFocusableInTouchMode(true);
					etRemoteID21.setFocusable(true);
					etRemoteID21.requestFocus();
					// 获取焦点后，弹出输入法键盘
					InputMethodManager imi21 = (InputMethodManager) etRemoteID21
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imi21.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case R.id.btnRemoteID22:
					isShow = false;
					btnRemoteID22.setVisibility(View.GONE);
					etRemoteID22.setVisibility(View.VISIBLE);
					etRemoteID22.setFocusableInTouchMode(true);
					etRemoteID22.setFocusable(true);
					etRemoteID22.requestFocus();
					// 获取焦点后，弹出输入法键盘
					InputMethodManager imi22 = (InputMethodManager) etRemoteID22
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imi22.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case R.id.btnRemoteID23:
					isShow = false;
					btnRemoteID23.setVisibility(View.GONE);
					etRemoteID23.setVisibility(View.VISIBLE);
					etRemoteID23.setFocusableInTouchMode(true);
					etRemoteID23.setFocusable(true);
					etRemoteID23.requestFocus();
					// 获取焦点后，弹出输入法键盘
					InputMethodManager imi23 = (InputMethodManager) etRemoteID23
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imi23.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case R.id.btnRemoteID24:
					isShow = false;
					btnRemoteID24.setVisibility(View.GONE);
					etRemoteID24.setVisibility(View.VISIBLE);
					etRemoteID24.setFocusableInTouchMode(true);
					etRemoteID24.setFocusable(true);
					etRemoteID24.requestFocus();
					// 获取焦点后，弹出输入法键盘
					InputMethodManager imi24 = (InputMethodManager) etRemoteID24
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imi24.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				default:
					break;
			}

			// Returning false leaves the event unconsumed, so Android may still deliver a click
			// when the finger lifts; the isShow guard in onClick makes that click do nothing.
			return false;
		}

	}

	// 遥控命令和自定义按键单击Listener
	@Override
	public void onClick(View v)
	{

		// The twelve fixed buttons map to key IDs 138 to 149, with the pairs as the case bodies
		// show, for example btnRemoteID4 uses 142 and btnRemoteID6 uses 143. Custom button N uses
		// 137 + N.
		switch (v.getId())
		{
		// 遥控电源关闭
			case R.id.btnRemoteID1:
				// The request is sent before showDialog, so setInfra has already stored the key
				// identity that the dialog's cancel button sends again.
				setInfra(operate2, telecontrollerNO,
						Main.instance.getResources().getString(R.string.close),
						138, 0);
				// Opens the countdown; the dialog closes on a learn reply with state 2, 3 or 8, on
				// a long press of its cancel button, or after 60 seconds.
				showDialog();
				break;
			// 静音
			case R.id.btnRemoteID2:
				setInfra(operate2, telecontrollerNO,
						Main.instance.getResources().getString(R.string.jin_yin),
						139, 0);
				showDialog();
				break;
			// 向上
			case R.id.btnRemoteID3:
				setInfra(operate2, telecontrollerNO,
						Main.instance.getResources().getString(R.string.up),
						140, 0);
				showDialog();
				break;
			// 向左
			case R.id.btnRemoteID4:
				setInfra(operate2, telecontrollerNO,
						Main.instance.getResources().getString(R.string.left),
						142, 0);
				showDialog();
				break;
			// 确定
			case R.id.btnRemoteID5:
				setInfra(operate2, telecontrollerNO,
						Main.instance.getResources().getString(R.string.que_ding),
						144, 0);
				showDialog();
				break;
			// 向右
			case R.id.btnRemoteID6:
				setInfra(operate2, telecontrollerNO,
						Main.instance.getResources().getString(R.string.right),
						143,0);
				showDialog();
				break;
			// 向下
			case R.id.btnRemoteID7:
				setInfra(operate2, telecontrollerNO,
						Main.instance.getResources().getString(R.string.down),
						141, 0);
				showDialog();
				break;
			// 减
			case R.id.btnRemoteID8:
				setInfra(operate2, telecontrollerNO, Main.instance.getResources()
						.getString(R.string.jian), 145, 0);
				showDialog();
				break;
			// 加
			case R.id.btnRemoteID9:
				setInfra(operate2, telecontrollerNO, Main.instance.getResources()
						.getString(R.string.jia), 146, 0);
				showDialog();
				break;
			// 返回
			case R.id.btnRemoteID10:
				setInfra(operate2, telecontrollerNO,
						Main.instance.getResources().getString(R.string.back),
						147, 0);
				showDialog();
				break;
			// 小于
			case R.id.btnRemoteID11:
				setInfra(operate2, telecontrollerNO, Main.instance.getResources()
						.getString(R.string.xiao_yu), 148, 0);
				showDialog();
				break;
			// 大于
			case R.id.btnRemoteID12:
				setInfra(operate2, telecontrollerNO, Main.instance.getResources()
						.getString(R.string.da_yu), 149, 0);
				showDialog();
				break;
			case R.id.btnRemoteID13:
				// 显示Button
				if (isShow)
				{
					// A custom key may only be learned once it has a label that differs from the
					// R.string.com resource text; otherwise a toast asks for a custom name first
					// and nothing is sent.
					if (btnRemoteID13.getText() != null
							&& !"".equals(btnRemoteID13.getText())
							&& !Main.instance.getResources()
									.getString(R.string.com)
									.equals(btnRemoteID13.getText().toString()))
					{
						// The button's current label is sent as the key name, so learning a key
						// also stores the name under the slot's ID, here 150.
						setInfra(operate2, telecontrollerNO, btnRemoteID13
								.getText().toString(), 150, 0);
						// Writes the name being learned to standard output for tracing.
						System.out.println("btnRemoteID13:_-->"
								+ btnRemoteID13.getText().toString());
						showDialog();
					} else
					{
						Toast.makeText(
								mMain,
								Main.instance.getResources().getString(
										R.string.bu_neng_wei_zi_ding_yi),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.btnRemoteID14:
				// 显示Button
				if (isShow)
				{
					if (btnRemoteID14.getText() != null
							&& !"".equals(btnRemoteID14.getText())
							&& !Main.instance.getResources()
									.getString(R.string.com)
									.equals(btnRemoteID14.getText().toString()))
					{
						setInfra(operate2, telecontrollerNO, btnRemoteID14
								.getText().toString(), 151, 0);
						System.out.println("btnRemoteID14:_-->"
								+ btnRemoteID14.getText().toString());
						showDialog();
					} else
					{
						Toast.makeText(
								mMain,
								Main.instance.getResources().getString(
										R.string.bu_neng_wei_zi_ding_yi),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.btnRemoteID15:
				// 显示Button
				if (isShow)
				{
					if (btnRemoteID15.getText() != null
							&& !"".equals(btnRemoteID15.getText())
							&& !Main.instance.getResources()
									.getString(R.string.com)
									.equals(btnRemoteID15.getText().toString()))
					{
						setInfra(operate2, telecontrollerNO, btnRemoteID15
								.getText().toString(), 152, 0);
						System.out.println("btnRemoteID15:_-->"
								+ btnRemoteID15.getText().toString());
						showDialog();
					} else
					{
						Toast.makeText(
								mMain,
								Main.instance.getResources().getString(
										R.string.bu_neng_wei_zi_ding_yi),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.btnRemoteID16:
				// 显示Button
				if (isShow)
				{
					if (btnRemoteID16.getText() != null
							&& !"".equals(btnRemoteID16.getText())
							&& !Main.instance.getResources()
									.getString(R.string.com)
									.equals(btnRemoteID16.getText().toString()))
					{
						setInfra(operate2, telecontrollerNO, btnRemoteID16
								.getText().toString(), 153, 0);
						System.out.println("btnRemoteID16:_-->"
								+ btnRemoteID16.getText().toString());
						showDialog();
					} else
					{
						Toast.makeText(
								mMain,
								Main.instance.getResources().getString(
										R.string.bu_neng_wei_zi_ding_yi),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.btnRemoteID17:
				// 显示Button
				if (isShow)
				{
					if (btnRemoteID17.getText() != null
							&& !"".equals(btnRemoteID17.getText())
							&& !Main.instance.getResources()
									.getString(R.string.com)
									.equals(btnRemoteID17.getText().toString()))
					{
						setInfra(operate2, telecontrollerNO, btnRemoteID17
								.getText().toString(), 154, 0);
						System.out.println("btnRemoteID17:_-->"
								+ btnRemoteID17.getText().toString());
						showDialog();
					} else
					{
						Toast.makeText(
								mMain,
								Main.instance.getResources().getString(
										R.string.bu_neng_wei_zi_ding_yi),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.btnRemoteID18:
				// 显示Button
				if (isShow)
				{
					if (btnRemoteID18.getText() != null
							&& !"".equals(btnRemoteID18.getText())
							&& !Main.instance.getResources()
									.getString(R.string.com)
									.equals(btnRemoteID18.getText().toString()))
					{
						setInfra(operate2, telecontrollerNO, btnRemoteID18
								.getText().toString(), 155, 0);
						System.out.println("btnRemoteID18:_-->"
								+ btnRemoteID18.getText().toString());
						showDialog();
					} else
					{
						Toast.makeText(
								mMain,
								Main.instance.getResources().getString(
										R.string.bu_neng_wei_zi_ding_yi),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.btnRemoteID19:
				// 显示Button
				if (isShow)
				{
					if (btnRemoteID19.getText() != null
							&& !"".equals(btnRemoteID19.getText())
							&& !Main.instance.getResources()
									.getString(R.string.com)
									.equals(btnRemoteID19.getText().toString()))
					{
						setInfra(operate2, telecontrollerNO, btnRemoteID19
								.getText().toString(), 156, 0);
						System.out.println("btnRemoteID19:_-->"
								+ btnRemoteID19.getText().toString());
						showDialog();
					} else
					{
						Toast.makeText(
								mMain,
								Main.instance.getResources().getString(
										R.string.bu_neng_wei_zi_ding_yi),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.btnRemoteID20:
				// 显示Button
				if (isShow)
				{
					if (btnRemoteID20.getText() != null
							&& !"".equals(btnRemoteID20.getText())
							&& !Main.instance.getResources()
									.getString(R.string.com)
									.equals(btnRemoteID20.getText().toString()))
					{
						setInfra(operate2, telecontrollerNO, btnRemoteID20
								.getText().toString(), 157, 0);
						System.out.println("btnRemoteID20:_-->"
								+ btnRemoteID20.getText().toString());
						showDialog();
					} else
					{
						Toast.makeText(
								mMain,
								Main.instance.getResources().getString(
										R.string.bu_neng_wei_zi_ding_yi),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			// Asks for confirmation first; only the positive button sends the clear request, and
			// the CMD_ZNBOX_CLR_IR_DATA_REP reply resets the screen through MSG5.
			case R.id.btnClearnAll:
				// 弹出询问框，是否清空所有的学习红外按键命令
				new AlertDialog.Builder(mMain)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.ti_shi)
						.setMessage(mMain.getString(R.string.shi_fou_yao_qing_chu))
						.setNegativeButton(R.string.qu_xiao, null)
						.setPositiveButton(R.string.que_ding,
								new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialog,
											int whichButton)
									{
										// Shows the host's progress prompt while the clear request
										// is pending; its cancel listener does nothing.
										mMain.showPrompt(new DialogInterface.OnCancelListener()
										{
											@Override
											public void onCancel(
													DialogInterface arg0)
											{
											}
										});
										// Clears the keys of remote 6 only, because
										// telecontrollerNO is the remote argument.
										UHomeServiceImpl
												.sendUDPData(
														Configs.gAddress,
														Configs.gPort,
														udpProtocol.clearnInfraredBtn(
																Configs.devID,
																Configs.gPassword,
																telecontrollerNO));
									}
								}).show();
				break;
			case R.id.btnRemoteID21:
				// 显示Button
				if (isShow)
				{
					if (btnRemoteID21.getText() != null
							&& !"".equals(btnRemoteID21.getText())
							&& !Main.instance.getResources()
									.getString(R.string.com)
									.equals(btnRemoteID21.getText().toString()))
					{
						setInfra(operate2, telecontrollerNO, btnRemoteID21
								.getText().toString(), 158, 0);
						System.out.println("btnRemoteID21:_-->"
								+ btnRemoteID21.getText().toString());
						showDialog();
					} else
					{
						Toast.makeText(
								mMain,
								Main.instance.getResources().getString(
										R.string.bu_neng_wei_zi_ding_yi),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.btnRemoteID22:
				// 显示Button
				if (isShow)
				{
					if (btnRemoteID22.getText() != null
							&& !"".equals(btnRemoteID22.getText())
							&& !Main.instance.getResources()
									.getString(R.string.com)
									.equals(btnRemoteID22.getText().toString()))
					{
						setInfra(operate2, telecontrollerNO, btnRemoteID22
								.getText().toString(), 159, 0);
						System.out.println("btnRemoteID22:_-->"
								+ btnRemoteID22.getText().toString());
						showDialog();
					} else
					{
						Toast.makeText(
								mMain,
								Main.instance.getResources().getString(
										R.string.bu_neng_wei_zi_ding_yi),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.btnRemoteID23:
				// 显示Button
				if (isShow)
				{
					if (btnRemoteID23.getText() != null
							&& !"".equals(btnRemoteID23.getText())
							&& !Main.instance.getResources()
									.getString(R.string.com)
									.equals(btnRemoteID23.getText().toString()))
					{
						setInfra(operate2, telecontrollerNO, btnRemoteID23
								.getText().toString(), 160, 0);
						System.out.println("btnRemoteID23:_-->"
								+ btnRemoteID23.getText().toString());
						showDialog();
					} else
					{
						Toast.makeText(
								mMain,
								Main.instance.getResources().getString(
										R.string.bu_neng_wei_zi_ding_yi),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.btnRemoteID24:
				// 显示Button
				if (isShow)
				{
					if (btnRemoteID24.getText() != null
							&& !"".equals(btnRemoteID24.getText())
							&& !Main.instance.getResources()
									.getString(R.string.com)
									.equals(btnRemoteID24.getText().toString()))
					{
						setInfra(operate2, telecontrollerNO, btnRemoteID24
								.getText().toString(), 161, 0);
						System.out.println("btnRemoteID24:_-->"
								+ btnRemoteID24.getText().toString());
						showDialog();
					} else
					{
						Toast.makeText(
								mMain,
								Main.instance.getResources().getString(
										R.string.bu_neng_wei_zi_ding_yi),
								Toast.LENGTH_LONG).show();
					}
				}
				break;

			// Tapping empty space moves focus to the container, which takes it away from any open
			// name field and so fires that field's focus-lost handler to save or restore the name.
			case R.id.ll_main:
				ll_main.setFocusable(true);
				ll_main.setFocusableInTouchMode(true);
				ll_main.requestFocus();
				break;

			default:
				break;
		}
	}

	/**
	 * Only the current screen clears mInstance, so releasing a stale screen cannot cut off the
	 * replies of the one now showing.
	 */
	@Override
	public void release()
	{
		if (mInstance == this)
		{
			mInstance = null;
		}
	}

	/**
	 * Empty, in line with hasCallback returning false.
	 */
	@Override
	public void callBack(Bundle data)
	{
	}

	@Override
	public View getView()
	{
		return CurLayout;
	}

	/**
	 * Fixed codes handed to the IFunction host; this class does not otherwise use them.
	 */
	@Override
	public int getParentType()
	{
		return 921;
	}

	@Override
	public int getFunctionType()
	{
		return 927;
	}

	@Override
	public boolean hasCallback()
	{
		return false;
	}

	/**
	 * The title is entry 8 of Systemadapter.names4 followed by the current gateway name in
	 * parentheses, read on each call so a changed Configs.gName shows up.
	 */
	@Override
	public String getTitle()
	{
		return Systemadapter.names4[8] + "(" + Configs.gName + ")";
	}

	/**
	 * Runs every reply and timer effect on the Looper it was created on, so views are touched only
	 * there; each code reads shared fields such as state and the key caches when it runs.
	 */
	private class MyHandler extends Handler
	{
		/**
		 * dispatchMessage is overridden instead of handleMessage, and the super call runs first,
		 * so any callback attached to the message runs before the switch.
		 */
		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			switch (msg.what)
			{
				// A countdown tick: shows the seconds left, for example 57 after three ticks from
				// 60.
				case MSG:
					txtTime.setText(time + "");
					break;
				// Acts on the state that _onRecord stored for a CMD_ZNBOX_IR_REP reply; _onRecord
				// posts MSG2 only for states 2, 3, 5 and 6.
				case MSG2:
					switch (state)
					{
						case 2:// 学习成功
							// The dialog is closed from a short-lived thread after 500 ms; tag is
							// cleared at once so the countdown thread stops ticking.
							new Thread()
							{
								public void run()
								{
									try
									{
										tag = false;
										sleep(500);
										dialog.cancel();
									} catch (InterruptedException e)
									{
										e.printStackTrace();
									}
								};
							}.start();
							// After a successful learn both caches are reset and queried again, so
							// the new key shows up through MSG3 and MSG4.
							irRedInfos.clear();
							receiveInfraredPacket = null;
							if (Configs.keyState != null
									&& Configs.keyState.size() > 0)
							{
								Configs.keyState.clear();
							} else
							{
								Configs.keyState = new ArrayList<Integer>();
							}
							// This query does not pass the remote number, unlike the one in init
							// and the one after a clear.
							UHomeServiceImpl.sendUDPData(
									Configs.gAddress,
									Configs.gPort,
									udpProtocol.getKeyInformation(
											Configs.gPassword, 0, Configs.devID));
							UHomeServiceImpl.sendUDPData(
									Configs.gAddress,
									Configs.gPort,
									udpProtocol.getir(Configs.devID,
											Configs.gPassword));
							mMain.sendHandlerPrompt(Main.instance
									.getResources().getString(
											R.string.xue_xi_cheng_gong));
							break;
						// A failed learn only closes the dialog and prompts; the caches and button
						// looks stay as they are.
						case 3:// 学习失败
							new Thread()
							{
								public void run()
								{
									try
									{
										tag = false;
										sleep(500);
										dialog.cancel();
									} catch (InterruptedException e)
									{
										e.printStackTrace();
									}
								};
							}.start();
							mMain.sendHandlerPrompt(Main.instance
									.getResources().getString(
											R.string.xue_xi_shi_bai));
							break;
						// States 5 and 6 only show a prompt and do not touch the dialog.
						case 5:// 修改成功
							mMain.sendHandlerPrompt(Main.instance
									.getResources().getString(
											R.string.xiu_gai_cheng_gong));
							break;
						case 6:// 修改失败
							mMain.sendHandlerPrompt(Main.instance
									.getResources().getString(
											R.string.xiu_gai_shi_bai));
							break;
						default:
							break;
					}
					break;
				// Repaints every button whose key ID is in Configs.keyState with its learned look.
				// IDs without a branch here leave their button unchanged, and nothing here turns a
				// learned look back off; only the clear-all path in MSG5 does that.
				case MSG3:
					if (Configs.keyState != null && Configs.keyState.size() > 0)
					{
						// The tests are separate ifs, not else-ifs, so each ID is compared against
						// every branch, and a repeated ID only repaints the same button again.
						for (int i = 0; i < Configs.keyState.size(); i++)
						{
							// Integer elements are unboxed for each comparison with the int
							// literal, so the values are compared, not the references.
							if (Configs.keyState.get(i) == 138)
							{
								btnRemoteID1
										.setBackgroundResource(R.drawable.on_off_grn);
								// 得到资源图片
								Drawable btn_on_off = mMain.getResources()
										.getDrawable(R.drawable.btn_on_off);
								btnRemoteID1.setImageDrawable(btn_on_off);
							}
							if (Configs.keyState.get(i) == 139)
							{
								btnRemoteID2
										.setBackgroundResource(R.drawable.dvd_05_grn);
								// 得到资源图片
								Drawable btn_dvd_05 = mMain.getResources()
										.getDrawable(R.drawable.btn_dvd_05);
								btnRemoteID2.setImageDrawable(btn_dvd_05);
							}
							if (Configs.keyState.get(i) == 144)
							{
								btnRemoteID5
										.setBackgroundResource(R.drawable.topbox2_07_grn);
								// 得到资源图片
								Drawable btn_topbox2_07 = mMain.getResources()
										.getDrawable(R.drawable.btn_topbox2_07);
								btnRemoteID5.setImageDrawable(btn_topbox2_07);
							}
							if (Configs.keyState.get(i) == 147)
							{
								btnRemoteID10
										.setBackgroundResource(R.drawable.dvd_26_grn);
								// 得到资源图片
								Drawable btn_dvd_26 = mMain.getResources()
										.getDrawable(R.drawable.btn_dvd_26);
								btnRemoteID10.setImageDrawable(btn_dvd_26);
							}
							if (Configs.keyState.get(i) == 145)
							{
								btnRemoteID8
										.setBackgroundResource(R.drawable.custom2_03_grn);
								// 得到资源图片
								Drawable btn_custom2_03 = mMain.getResources()
										.getDrawable(R.drawable.btn_custom2_03);
								btnRemoteID8.setImageDrawable(btn_custom2_03);
							}
							if (Configs.keyState.get(i) == 146)
							{
								btnRemoteID9
										.setBackgroundResource(R.drawable.custom2_05_grn);
								// 得到资源图片
								Drawable btn_custom2_05 = mMain.getResources()
										.getDrawable(R.drawable.btn_custom2_05);
								btnRemoteID9.setImageDrawable(btn_custom2_05);
							}
							if (Configs.keyState.get(i) == 148)
							{
								btnRemoteID11
										.setBackgroundResource(R.drawable.custom2_07_grn);
								// 得到资源图片
								Drawable btn_custom2_07 = mMain.getResources()
										.getDrawable(R.drawable.btn_custom2_07);
								btnRemoteID11.setImageDrawable(btn_custom2_07);
							}
							if (Configs.keyState.get(i) == 149)
							{
								btnRemoteID12
										.setBackgroundResource(R.drawable.custom2_09_grn);
								// 得到资源图片
								Drawable btn_custom2_09 = mMain.getResources()
										.getDrawable(R.drawable.btn_custom2_09);
								btnRemoteID12.setImageDrawable(btn_custom2_09);
							}
							// The custom slots 150 to 161 repaint both the button and its hidden
							// name field, so a field still looks learned while it is being edited;
							// the last setBackgroundDrawable call decides the button's final
							// background.
							if (Configs.keyState.get(i) == 150)
							{
								btnRemoteID13
										.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID13
										.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton = mMain
										.getResources()
										.getDrawable(
												R.drawable.btn_sustombutton);
								btnRemoteID13
										.setBackgroundDrawable(btn_sustombutton);
							}
							if (Configs.keyState.get(i) == 151)
							{
								btnRemoteID14
										.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID14
										.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton = mMain
										.getResources()
										.getDrawable(
												R.drawable.btn_sustombutton);
								btnRemoteID14
										.setBackgroundDrawable(btn_sustombutton);
							}
							if (Configs.keyState.get(i) == 152)
							{
								btnRemoteID15
										.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID15
										.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton = mMain
										.getResources()
										.getDrawable(
												R.drawable.btn_sustombutton);
								btnRemoteID15
										.setBackgroundDrawable(btn_sustombutton);
							}
							if (Configs.keyState.get(i) == 153)
							{
								btnRemoteID16
										.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID16
										.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton = mMain
										.getResources()
										.getDrawable(
												R.drawable.btn_sustombutton);
								btnRemoteID16
										.setBackgroundDrawable(btn_sustombutton);
							}
							if (Configs.keyState.get(i) == 154)
							{
								btnRemoteID17
										.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID17
										.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton = mMain
										.getResources()
										.getDrawable(
												R.drawable.btn_sustombutton);
								btnRemoteID17
										.setBackgroundDrawable(btn_sustombutton);
							}
							if (Configs.keyState.get(i) == 155)
							{
								btnRemoteID18
										.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID18
										.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton = mMain
										.getResources()
										.getDrawable(
												R.drawable.btn_sustombutton);
								btnRemoteID18
										.setBackgroundDrawable(btn_sustombutton);
							}
							if (Configs.keyState.get(i) == 156)
							{
								btnRemoteID19
										.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID19
										.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton = mMain
										.getResources()
										.getDrawable(
												R.drawable.btn_sustombutton);
								btnRemoteID19
										.setBackgroundDrawable(btn_sustombutton);
							}
							if (Configs.keyState.get(i) == 157)
							{
								btnRemoteID20
										.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID20
										.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton = mMain
										.getResources()
										.getDrawable(
												R.drawable.btn_sustombutton);
								btnRemoteID20
										.setBackgroundDrawable(btn_sustombutton);
							}
							if (Configs.keyState.get(i) == 158)
							{
								btnRemoteID21
										.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID21
										.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton = mMain
										.getResources()
										.getDrawable(
												R.drawable.btn_sustombutton);
								btnRemoteID21
										.setBackgroundDrawable(btn_sustombutton);
							}
							if (Configs.keyState.get(i) == 159)
							{
								btnRemoteID22
										.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID22
										.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton = mMain
										.getResources()
										.getDrawable(
												R.drawable.btn_sustombutton);
								btnRemoteID22
										.setBackgroundDrawable(btn_sustombutton);
							}
							if (Configs.keyState.get(i) == 160)
							{
								btnRemoteID23
										.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID23
										.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton = mMain
										.getResources()
										.getDrawable(
												R.drawable.btn_sustombutton);
								btnRemoteID23
										.setBackgroundDrawable(btn_sustombutton);
							}
							if (Configs.keyState.get(i) == 161)
							{
								btnRemoteID24
										.setBackgroundResource(R.drawable.custombutton_grn);
								etRemoteID24
										.setBackgroundResource(R.drawable.custombutton_grn);
								Drawable btn_sustombutton = mMain
										.getResources()
										.getDrawable(
												R.drawable.btn_sustombutton);
								btnRemoteID24
										.setBackgroundDrawable(btn_sustombutton);
							}
						}
					}
					break;
				// Posted by dealKey once every reply packet of the round has arrived.
				case MSG4:// 查询自定义键值命令成功
					// An empty list after a full round is shown as a failure toast; records with
					// IDs outside 150 to 161 are ignored here.
					if (irRedInfos.size() > 0)
					{
						for (IrRedInfo irRedInfo : irRedInfos)
						{
							// Both the button label and the hidden field's text are set, so a
							// later rename starts from the stored name.
							if (irRedInfo.getIrID() == 150)
							{
								btnRemoteID13.setText(irRedInfo.getIrName());
								etRemoteID13.setText(irRedInfo.getIrName());
							}
							if (irRedInfo.getIrID() == 151)
							{
								btnRemoteID14.setText(irRedInfo.getIrName());
								etRemoteID14.setText(irRedInfo.getIrName());
							}
							if (irRedInfo.getIrID() == 152)
							{
								btnRemoteID15.setText(irRedInfo.getIrName());
								etRemoteID15.setText(irRedInfo.getIrName());
							}
							if (irRedInfo.getIrID() == 153)
							{
								btnRemoteID16.setText(irRedInfo.getIrName());
								etRemoteID16.setText(irRedInfo.getIrName());
							}
							if (irRedInfo.getIrID() == 154)
							{
								btnRemoteID17.setText(irRedInfo.getIrName());
								etRemoteID17.setText(irRedInfo.getIrName());
							}
							if (irRedInfo.getIrID() == 155)
							{
								btnRemoteID18.setText(irRedInfo.getIrName());
								etRemoteID18.setText(irRedInfo.getIrName());
							}
							if (irRedInfo.getIrID() == 156)
							{
								btnRemoteID19.setText(irRedInfo.getIrName());
								etRemoteID19.setText(irRedInfo.getIrName());
							}
							if (irRedInfo.getIrID() == 157)
							{
								btnRemoteID20.setText(irRedInfo.getIrName());
								etRemoteID20.setText(irRedInfo.getIrName());
							}
							if (irRedInfo.getIrID() == 158)
							{
								btnRemoteID21.setText(irRedInfo.getIrName());
								etRemoteID21.setText(irRedInfo.getIrName());
							}
							if (irRedInfo.getIrID() == 159)
							{
								btnRemoteID22.setText(irRedInfo.getIrName());
								etRemoteID22.setText(irRedInfo.getIrName());
							}
							if (irRedInfo.getIrID() == 160)
							{
								btnRemoteID23.setText(irRedInfo.getIrName());
								etRemoteID23.setText(irRedInfo.getIrName());
							}
							if (irRedInfo.getIrID() == 161)
							{
								btnRemoteID24.setText(irRedInfo.getIrName());
								etRemoteID24.setText(irRedInfo.getIrName());
							}
						}
					} else
					{
						Toast.makeText(
								mMain,
								mMain.getResources().getString(
										R.string.huo_qu_hong_wai_jian_shi_bai),
								Toast.LENGTH_LONG).show();
					}
					break;
				// Acts on the state from a CMD_ZNBOX_CLR_IR_DATA_REP reply; other states are
				// ignored.
				case MSG5:
					switch (state)
					{
						case -1:// 密码错误
							mMain.sendHandlerPrompt(Main.instance.getResources()
									.getString(R.string.mi_ma_cuo_wu));
							break;
						case -2:// 设备错误
							mMain.sendHandlerPrompt(Main.instance.getResources()
									.getString(R.string.dev_wrong));
							break;
						// A successful clear-all resets the key list, puts every button back to
						// its unlearned look, and then queries again so that keys the gateway
						// still holds show up again.
						case 0:// 清除红外键成功
							mMain.sendHandlerPrompt(Main.instance.getResources()
									.getString(R.string.clearn_ok));
							if (Configs.keyState != null && Configs.keyState.size() > 0)
							{
								Configs.keyState.clear();
							} else
							{
								Configs.keyState = new ArrayList<Integer>();
							}
							// The fixed buttons get their unlearned background and image; the
							// background resource names differ from the image names for several
							// buttons, as written.
							btnRemoteID1.setBackgroundResource(R.drawable.on_off_no);
							// 得到资源图片
							Drawable btn_on_off_no = mMain
									.getResources()
									.getDrawable(R.drawable.btn_on_off_no);
							btnRemoteID1.setImageDrawable(btn_on_off_no);

							btnRemoteID2.setBackgroundResource(R.drawable.dvd_05_no);
							// 得到资源图片
							Drawable btn_dvd_05_no = mMain.getResources()
									.getDrawable(R.drawable.btn_dvd_05_no);
							btnRemoteID2.setImageDrawable(btn_dvd_05_no);

							btnRemoteID5
									.setBackgroundResource(R.drawable.topbox2_07_no);
							// 得到资源图片
							Drawable btn_topbox2_07_no = mMain
									.getResources()
									.getDrawable(R.drawable.btn_topbox2_07_no);
							btnRemoteID5.setImageDrawable(btn_topbox2_07_no);
							btnRemoteID8
									.setBackgroundResource(R.drawable.custom2_06_no);
							// 得到资源图片
							Drawable btn_custom2_03_no = mMain
									.getResources()
									.getDrawable(R.drawable.btn_custom2_03_no);
							btnRemoteID8.setImageDrawable(btn_custom2_03_no);
							btnRemoteID9
									.setBackgroundResource(R.drawable.custom2_08_no);
							// 得到资源图片
							Drawable btn_custom2_05_no = mMain
									.getResources()
									.getDrawable(R.drawable.btn_custom2_05_no);
							btnRemoteID9.setImageDrawable(btn_custom2_05_no);
							btnRemoteID10
									.setBackgroundResource(R.drawable.dvd_26_no);
							// 得到资源图片
							Drawable btn_dvd_26_no = mMain.getResources()
									.getDrawable(R.drawable.btn_dvd_26_no);
							btnRemoteID10.setImageDrawable(btn_dvd_26_no);
							btnRemoteID11
									.setBackgroundResource(R.drawable.custom2_10_no);
							// 得到资源图片
							Drawable btn_custom2_07_no = mMain
									.getResources()
									.getDrawable(R.drawable.btn_custom2_07_no);
							btnRemoteID11.setImageDrawable(btn_custom2_07_no);
							btnRemoteID12
									.setBackgroundResource(R.drawable.custom2_12_no);
							// 得到资源图片
							Drawable btn_custom2_09_no = mMain
									.getResources()
									.getDrawable(R.drawable.btn_custom2_09_no);
							btnRemoteID12.setImageDrawable(btn_custom2_09_no);
							Drawable btn_sustombutton_no = mMain
									.getResources()
									.getDrawable(
											R.drawable.btn_sustombutton_no);
							btnRemoteID13
									.setBackgroundResource(R.drawable.btn_sustombutton_no);
							etRemoteID13
									.setBackgroundResource(R.drawable.btn_sustombutton_no);
							btnRemoteID13
									.setBackgroundDrawable(btn_sustombutton_no);
							btnRemoteID14
									.setBackgroundResource(R.drawable.btn_sustombutton_no);
							etRemoteID14
									.setBackgroundResource(R.drawable.btn_sustombutton_no);
							btnRemoteID14
									.setBackgroundDrawable(btn_sustombutton_no);
							btnRemoteID15
									.setBackgroundResource(R.drawable.btn_sustombutton_no);
							etRemoteID15
									.setBackgroundResource(R.drawable.btn_sustombutton_no);
							btnRemoteID15
									.setBackgroundDrawable(btn_sustombutton_no);
							btnRemoteID16
									.setBackgroundResource(R.drawable.btn_sustombutton_no);
							etRemoteID16
									.setBackgroundResource(R.drawable.btn_sustombutton_no);
							btnRemoteID16
									.setBackgroundDrawable(btn_sustombutton_no);
							btnRemoteID17
									.setBackgroundResource(R.drawable.custombutton_no);
							etRemoteID17
									.setBackgroundResource(R.drawable.custombutton_no);
							btnRemoteID17
									.setBackgroundDrawable(btn_sustombutton_no);
							btnRemoteID18
									.setBackgroundResource(R.drawable.custombutton_no);
							etRemoteID18
									.setBackgroundResource(R.drawable.custombutton_no);
							btnRemoteID18
									.setBackgroundDrawable(btn_sustombutton_no);
							btnRemoteID19
									.setBackgroundResource(R.drawable.custombutton_no);
							etRemoteID19
									.setBackgroundResource(R.drawable.custombutton_no);
							btnRemoteID19
									.setBackgroundDrawable(btn_sustombutton_no);
							btnRemoteID20
									.setBackgroundResource(R.drawable.custombutton_no);
							etRemoteID20
									.setBackgroundResource(R.drawable.custombutton_no);
							btnRemoteID20
									.setBackgroundDrawable(btn_sustombutton_no);
							btnRemoteID21
									.setBackgroundResource(R.drawable.custombutton_no);
							etRemoteID21
									.setBackgroundResource(R.drawable.custombutton_no);
							btnRemoteID21
									.setBackgroundDrawable(btn_sustombutton_no);
							btnRemoteID22
									.setBackgroundResource(R.drawable.custombutton_no);
							etRemoteID22
									.setBackgroundResource(R.drawable.custombutton_no);
							btnRemoteID22
									.setBackgroundDrawable(btn_sustombutton_no);
							btnRemoteID23
									.setBackgroundResource(R.drawable.custombutton_no);
							etRemoteID23
									.setBackgroundResource(R.drawable.custombutton_no);
							btnRemoteID23
									.setBackgroundDrawable(btn_sustombutton_no);
							btnRemoteID24
									.setBackgroundResource(R.drawable.custombutton_no);
							etRemoteID24
									.setBackgroundResource(R.drawable.custombutton_no);
							btnRemoteID24
									.setBackgroundDrawable(btn_sustombutton_no);
							// 重新刷新一下UI
							irRedInfos.clear();
							// Nulling the packet flags lets dealKey start a new round; without it,
							// a finished round would turn every new packet away as a duplicate.
							receiveInfraredPacket = null;
							// Sends the same two queries as init; the replies come back through
							// MSG3 and MSG4.
							UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getKeyInformationByRemoteID(Configs.gPassword, telecontrollerNO, 0, Configs.devID));
							UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getir(Configs.devID, Configs.gPassword));
							break;
						default:
							break;
					}
					break;
				// Posted when a learn reply carries state 8, the state the cancel button's
				// operation-8 request gets back.
				case MSG6:
					// 同步状态
					if (dialog != null)
					{
						mMain.sendHandlerPrompt(Main.instance.getResources()
								.getString(R.string.quit_learning));
						// Clearing tag stops the countdown thread; the dialog check keeps this
						// from failing when no dialog was opened yet.
						tag = false;
						dialog.cancel();
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 获取获取返回的红外的数据
	 * 
	 * @param recData
	 */

	public static void onRecord(ReceiveData recData)
	{
		// Called from the receiving thread; when no screen is current, replies are dropped.
		if (null != mInstance)
		{

			mInstance._onRecord(recData);
		}
	}

	/**
	 * Runs on the receiving thread, so it only parses and stores; every view change is posted to
	 * mHander. The packet type is a 4-byte int at offset 8 and the command at offset 12, both read
	 * through ByteConvert.getInt.
	 */
	public void _onRecord(ReceiveData recData)
	{

		System.out.println("---------------ConditionControl-onRecord--------------------");

		// The offsets below assume the buffer is long enough; apart from dealKey's minimum-length
		// check, lengths are not checked before reading.
		byte[] buff = recData.getData();

		int type = ByteConvert.getInt(buff, 8);
		int cmd = ByteConvert.getInt(buff, 12);

		// Only TP_ZNBOX packets are handled; any other type is ignored without a trace.
		if (type == PackType.TP_ZNBOX.getValue())
		{

			if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue())
			{

				// The reply status at offset 16 is stored in the shared field, for MSG2 to read
				// later.
				state = ByteConvert.getInt(buff, 16);
				// Any state other than 2, 3, 5, 6 and 8 posts nothing, so the dialog keeps
				// counting down.
				if (state == 2 || state == 3 || state == 5 || state == 6)
				{
					mHander.obtainMessage(MSG2).sendToTarget();
				} else if (state == 8)
				{
					mHander.obtainMessage(MSG6).sendToTarget();
				}
			} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue())
			{
				// The key count at offset 16 is followed by one 4-byte key ID per key, starting at
				// offset 20.
				if (ByteConvert.getInt(buff, 16) > 0)
				{
					// The count is capped by what the buffer can hold: a 32-byte buffer that
					// claims 5 keys gives min(5, (32 - 20) / 4) = 3 keys, read from offsets 20, 24
					// and 28.
					int keyCnt = Math.min(ByteConvert.getInt(buff, 16),
							(buff.length - 20) / 4);
					// With a non-empty list, only IDs not already present are added, so replies
					// that repeat keys do not pile up.
					if (Configs.keyState != null && Configs.keyState.size() > 0)
					{
						for (int i = 0; i < keyCnt; i++)
						{
							if (!Configs.keyState.contains(ByteConvert.getInt(buff, 4 * i + 20)))
							{
								Configs.keyState.add(ByteConvert.getInt(buff, 4 * i + 20));
								System.out.println("收到：" + ByteConvert.getInt(buff, 4 * i + 20));
							}
						}
					} else
					{
						// A null or empty list is replaced and filled without a duplicate check,
						// so an ID repeated within this one packet is kept twice.
						Configs.keyState = new ArrayList<Integer>();
						for (int i = 0; i < keyCnt; i++)
						{
							Configs.keyState.add(ByteConvert.getInt(buff, 4 * i + 20));
							System.out.println("收到：" + ByteConvert.getInt(buff, 4 * i + 20));
						}
					}
				} else
				{
					// A count of zero or less means no learned keys, so the list is emptied and
					// MSG3 repaints nothing.
					if (Configs.keyState != null && Configs.keyState.size() > 0)
					{
						Configs.keyState.clear();
					} else
					{
						Configs.keyState = new ArrayList<Integer>();
					}
				}
				System.out.println("收到已学习红外按键回包");
				// MSG3 is posted in both branches, so the repaint runs on every reply of this
				// kind.
				mHander.obtainMessage(MSG3).sendToTarget();
			} // 获取红外所有命令成功
			else if (cmd == Gateway.CMD_ZNBOX_GET_IR_REP.getValue())
			{
				// Key records may span several packets; dealKey collects them and posts MSG4 once
				// the set is complete.
				dealKey(buff);
			} // 清空红外设置
			else if (cmd == Gateway.CMD_ZNBOX_CLR_IR_DATA_REP.getValue())
			{
				// The clear status goes through the shared state field, the same way learn replies
				// do, so MSG5 reads whatever state was stored last.
				state = ByteConvert.getInt(buff, 16);
				mHander.obtainMessage(MSG5).sendToTarget();
			}
		}

	}

	/**
	 * 接受已学习按键命令回包
	 * 
	 * @param receiveData
	 */
	private synchronized void dealKey(byte[] receiveData)
	{
		// synchronized keeps two reply threads from updating the packet flags and irRedInfos at
		// the same time on this object. Buffers shorter than 24 bytes, the size of the header plus
		// the record count, are dropped.
		System.out.println("收到红外按键回包");
		if (receiveData == null || receiveData.length < 24)
		{
			return;
		}
		// Packet count and 1-based packet index are 16-bit values at offsets 16 and 18, built by
		// ByteConvert.getShort from two bytes each.
		short packetCnt = ByteConvert.getShort(receiveData[16], receiveData[17]);
		short packetIdx = ByteConvert.getShort(receiveData[18], receiveData[19]);
		Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx "
				+ packetIdx);
		// Index 0 or an index above the count fails this check, and such packets are ignored.
		if (packetCnt >= packetIdx && packetIdx >= 1)
		{
			// The first packet of a round sets the array size; later packets with a larger index
			// are dropped, even if they announce a bigger count.
			if (receiveInfraredPacket == null)
			{
				receiveInfraredPacket = new boolean[packetCnt];
			} else if (packetIdx > receiveInfraredPacket.length)
			{
				// A packet already seen in this round is dropped, so a resent packet cannot add
				// its records twice.
				return;
			} else if (receiveInfraredPacket[packetIdx - 1])
			{
				return;
			}
			// The record count at offset 20 is a 4-byte int; -1 means the packet carries no
			// records, and it is then not marked as received.
			int infraredCnt = ByteConvert.getInt(receiveData, 20);
			if (infraredCnt == -1)
			{
				return;
			}
			// Records are 40 bytes each, and the cap keeps the loop within the buffer: a 104-byte
			// packet allows (104 - 20) / 40 = 2 records even if it claims more.
			int maxInfraredCnt = (receiveData.length - 20) / 40;
			if (infraredCnt > maxInfraredCnt)
			{
				infraredCnt = maxInfraredCnt;
			}
			// Each record starts at 24 + i * 40: key ID at +0, a 16-byte GBK name at +4, type at
			// +20 and remote number at +32. For i = 1 these are offsets 64, 68, 84 and 96.
			for (int i = 0; i < infraredCnt; i++)
			{
				try
				{
					IrRedInfo info = new IrRedInfo();
					info.setIrID(ByteConvert.getInt(receiveData, 24 + i * 40));
					// trim() strips the padding around the fixed 16-byte name field; a name that
					// trims down to empty drops the record.
					info.setIrName(new String(receiveData, 28 + i * 40, 16,
							"GBK").trim());
					info.setIrType(ByteConvert.getInt(receiveData, 44 + i * 40));
					info.setRemoteID(ByteConvert
							.getInt(receiveData, 56 + i * 40));
					// Duplicates are judged by IrRedInfo's own equals; records with an empty name
					// are never stored, so cleared slots keep their current labels.
					if (!irRedInfos.contains(info) && !info.getIrName().equals(""))
					{
						irRedInfos.add(info);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}

			// The packet is marked only after its records are stored, so a packet is never treated
			// as received when only part of it was read.
			receiveInfraredPacket[packetIdx - 1] = true;
			// The round is finished only when every flag is true: with a count of 3 and packets
			// arriving as 2, 1, 3, MSG4 is posted only after the third.
			boolean finish = true;
			for (boolean b : receiveInfraredPacket)
			{
				if (!b)
				{
					finish = b;
					break;
				}
			}
			// Once a round is finished, the flags stay true until they are set back to null, so
			// further packets are dropped until the next query resets them.
			finishRecInfrared = finish;
			if (finishRecInfrared)
			{
				mHander.obtainMessage(MSG4).sendToTarget();
			}
		}
	}

	/**
	 * Stores the key identity for a later cancel, then sends a single request built by setInfrared
	 * to the gateway from Configs; every shown call passes irType 0 and remote 6. It runs on
	 * whichever thread calls it, here the UI thread.
	 */
	private void setInfra(int operate, int remoteID, String irName, int irID,
			int irType)
	{
		this.remoteID = remoteID;
		this.irName = irName;
		this.irID = irID;
		this.irType = irType;
		// The reply comes back as CMD_ZNBOX_IR_REP and is handled in _onRecord.
		UHomeServiceImpl.sendUDPData(
				Configs.gAddress,
				Configs.gPort,
				udpProtocol.setInfrared(Configs.gPassword, operate, irID, irName,
				remoteID, Configs.devID, irType));

	}

	/**
	 * Opens a new non-cancellable countdown dialog and starts its timer; each call replaces the
	 * dialog field, which tells older timers to stop.
	 */
	private void showDialog()
	{
		tag = true;
		// A new Dialog is created on every call; an older timer sees that dialog no longer points
		// to its own and stops, then closes only its own dialog.
		dialog = new Dialog(mMain, R.style.MyDialog);
		// The back key cannot close the dialog, so only a learn reply, operation 8's reply, a long
		// press on cancel or the timer can close it.
		dialog.setCancelable(false);
		View view = View.inflate(mMain, R.layout.countdown, null);
		txtTime = (TextView) view.findViewById(R.id.txtTime);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		// Reset before the timer starts, so the first tick shows 59.
		time = 60;
		txtTime.setText(time + "");
		// Captures this dialog so the timer thread compares against and closes only the one it was
		// started for.
		final Dialog countdownDialog = dialog;
		new Thread()
		{
			public void run()
			{
				try
				{
					// At most 60 one-second ticks; the flag and the dialog identity are checked
					// both before and after each sleep, so a dialog closed during a sleep gets no
					// further tick.
					for (int i = 0; i < 60; i++)
					{
						if (!tag || dialog != countdownDialog)
						{
							break;
						}
						sleep(1000);
						if (!tag || dialog != countdownDialog)
						{
							break;
						}
						// time is written only here and read by MSG, and one timer runs per
						// dialog, so the display counts down from 59 to 0 in order.
						time--;
						mHander.obtainMessage(MSG).sendToTarget();
					}
					// Runs on every exit from the loop, whether after the 60th tick or after an
					// early stop, so the timer's own dialog is always closed.
					countdownDialog.cancel();
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

		}.start();
		// A short tap does not close the dialog itself; it only sends the cancel request, and the
		// dialog closes when a reply with state 8 arrives through MSG6.
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				new Thread()
				{
					public void run()
					{
						try
						{
							// The request is sent from a new thread after 100 ms, because
							// sendUDPData must not run on the UI thread.
							sleep(100);
							// Operation 8 is sent with the irID, irName, remoteID and irType
							// stored by the last setInfra, so it names the same key as the learn
							// request in progress.
							UHomeServiceImpl.sendUDPData(Configs.gAddress,
									Configs.gPort,
									udpProtocol.setInfrared(Configs.gPassword,
									8, irID, irName, remoteID,
									Configs.devID, irType));
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					};
				}.start();
			}
		});

		// 长按关闭对话框
		btnCancel.setOnLongClickListener(new View.OnLongClickListener()
		{
			// Closes the dialog at once without sending anything; returning true consumes the
			// press, so no short-tap cancel request follows.
			@Override
			public boolean onLongClick(View v)
			{
				if (dialog != null)
				{
					tag = false;
					dialog.cancel();
				}
				return true;
			}
		});

		// The countdown thread is already running before the dialog is shown; the first tick only
		// comes after a one-second sleep, so it cannot come before show().
		dialog.setContentView(view);
		dialog.show();
	}
}
