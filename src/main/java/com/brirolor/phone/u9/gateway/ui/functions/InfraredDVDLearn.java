/*
 * Drives the DVD remote screen for infrared learning on a gateway. Tapping a key sends a learn
 * request over UDP for a fixed key code (91 to 113) on remote number 4 and opens a 60-second
 * countdown dialog. Gateway replies enter through the static onRecord on the receiving thread, are
 * parsed there into the state field and the shared Configs.keyState list, and are passed to the
 * handler as message codes. On the handler's thread the dialog, the prompts and the button images
 * are updated. The screen asks for the learned key list when it is built and again after a
 * successful learn or clear, then shows learned buttons with their green drawables.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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

import java.util.ArrayList;

/**
 * DVD遥控器设置
 */
public class InfraredDVDLearn implements IFunction, View.OnClickListener{

	/**
	 * Handler message codes: MSG redraws the countdown, MSG2 handles a learn reply, MSG3 repaints
	 * learned keys, MSG4 handles a clear reply and MSG5 closes the dialog after a cancel reply.
	 */
	public static final int MSG= 0;
	private static final int MSG2 = 20;
	private static final int MSG3 = 30;
	private static final int MSG4 = 40;
	private static final int MSG5 = 50;
	
	public static  final int MSG_ALTER=10;
	/**
	 * Created in the constructor with the no-argument Handler constructor, so it is bound to the
	 * looper of the thread that builds this screen, and the view updates in MyHandler run on that
	 * thread.
	 */
	private Handler mHander;
	private View CurLayout;
	private Main mMain;
	private Button btnClearnAll; // 清空按钮
	
	private ImageButton btnRemoteID1; // 点开关
	private ImageButton btnRemoteID2; // 点静音
	private ImageButton btnRemoteID3; // 点上
	private ImageButton btnRemoteID4; //点左
	private ImageButton btnRemoteID5; // 点确定
	private ImageButton btnRemoteID6; // 点右
	private ImageButton btnRemoteID7; // 点下
	private ImageButton btnRemoteID8; // 点出仓
	private ImageButton btnRemoteID9; // 点音量减
	private ImageButton btnRemoteID10; // 点音量加
	private ImageButton btnRemoteID11; // 点声道
	private ImageButton btnRemoteID12; // 点暂停
	private ImageButton btnRemoteID13; // 点播放
	private ImageButton btnRemoteID14; // 点停止
	private ImageButton btnRemoteID15; //点Back
	private ImageButton btnRemoteID16; // 点上一首
	private ImageButton btnRemoteID17; // 点快退
	private ImageButton btnRemoteID18; // 点快进
	private ImageButton btnRemoteID19; // 点下一首
	private ImageButton btnRemoteID20; // 点A
	private ImageButton btnRemoteID21; // 点B
	private ImageButton btnRemoteID22; // 点C
	private ImageButton btnRemoteID23; // 点D
	
	private UDPProtocol udpProtocol = new UDPProtocol();
	/**
	 * Status word read from offset 16 of the latest learn or clear reply. It is written on the
	 * receiving thread and read later by the handler, which uses whatever value is current when
	 * the message is processed.
	 */
	private int state = 0;
	/**
	 * The screen that onRecord forwards packets to; set by each constructor and cleared by
	 * release.
	 */
	private static InfraredDVDLearn mInstance;
	private Dialog dialog; //进度条提示框
	/**
	 * True while a countdown runs. A learn reply, a cancel reply or a long press on the cancel
	 * button sets it to false, and the countdown thread stops at its next check.
	 */
	private boolean tag = false; //线程控制标志
	/**
	 * Seconds left on the countdown. The countdown thread decrements it and the MSG handler shows
	 * it.
	 */
	private int time = 60; //定义进度条的时间
	private TextView txtTime;
	/**
	 * The last key sent by setInfra, kept so that the dialog's cancel button can resend the same
	 * key with status 8.
	 */
	private int remoteID;
	private String irName;
	private int irID;
	private int irType;
	/**
	 * Remote number put in every learn, cancel and clear packet sent from this screen.
	 */
	private int telecontrollerNO = 4;
	/**
	 * mInstance is assigned before init sends the key-list request, so the gateway's reply can be
	 * routed to this screen. The handler also exists by then, ready for the MSG3 that the reply
	 * posts.
	 */
	public InfraredDVDLearn(Main main) {
		mMain = main;
		mHander = new MyHandler();
		mInstance=this;
		CurLayout = mMain.inflate(R.layout.infrared_dvd_learn);
		init();
	}
	
	/**
	 * Binds the views, empties the shared key list, asks the gateway for the learned keys and
	 * attaches this object as the click listener. It runs again after a successful clear, which
	 * sends a fresh request and sets the same listeners again.
	 */
	private void init() {
		btnRemoteID1 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID1);
		btnRemoteID2 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID2);
		btnRemoteID3 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID3);
		btnRemoteID4 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID4);
		btnRemoteID5 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID5);
		btnRemoteID6 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID6);
		btnRemoteID7 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID7);
		btnRemoteID8 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID8);
		btnRemoteID9 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID9);
		btnRemoteID10 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID10);
		btnRemoteID11 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID11);
		btnRemoteID12 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID12);
		btnRemoteID13 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID13);
		btnRemoteID14 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID14);
		btnRemoteID15 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID15);
		btnRemoteID16 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID16);
		btnRemoteID17 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID17);
		btnRemoteID18 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID18);
		btnRemoteID19 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID19);
		btnRemoteID20 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID20);
		btnRemoteID21 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID21);
		btnRemoteID22 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID22);
		btnRemoteID23 = (ImageButton) CurLayout.findViewById(R.id.btnRemoteID23);
		btnClearnAll = (Button) CurLayout.findViewById(R.id.btnClearnAll);
		// Both branches leave Configs.keyState non-null and empty, whether it was null, empty or
		// filled. The reply to the getir request sent next then fills it in _onRecord and posts
		// MSG3.
		if (Configs.keyState != null && Configs.keyState.size() > 0) {
			Configs.keyState.clear();
		} else {
			Configs.keyState = new ArrayList<Integer>();
		}
		// 获取已经设置好的按钮
		UHomeServiceImpl.sendUDPData(
				Configs.gAddress, Configs.gPort, udpProtocol.getir(Configs.devID, Configs.gPassword));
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
		btnClearnAll.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRemoteID1:  // 1 关机
			 // setInfra runs before showDialog, so the key fields are already stored when the
			 // dialog's cancel button reads them.
			 setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.close),91,0);
			 showDialog();
			break;
		case R.id.btnRemoteID2: // 2 静音
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.jin_yin),92,0);
			showDialog();
			break;
		case R.id.btnRemoteID3: // 3 上
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.up),93,0);
			showDialog();
			break;
		case R.id.btnRemoteID4: //4 左
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.left),95,0);
			showDialog();
			break;
		case R.id.btnRemoteID5: // 5 确定
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.que_ding),97,0);
			showDialog();
			break;
		case R.id.btnRemoteID6: // 6 右
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.right),96,0);
			showDialog();
			break;
		case R.id.btnRemoteID7: // 7 下
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.down),94,0);
			showDialog();
			break;
		case R.id.btnRemoteID8: //8 出仓
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.chu_cang),98,0);
			showDialog();
			break;
		case R.id.btnRemoteID9: // 9 音量减
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.vol_jian),99,0);
			showDialog();
			break;
		case R.id.btnRemoteID10: // 10 音量加
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.vol_jia),100,0);
			showDialog();
			break;
		case R.id.btnRemoteID11: //11 声道
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.sheng_dao),101,0);
			showDialog();
			break;
		case R.id.btnRemoteID12: // 12 暂停
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.zan_ting),102,0);
			showDialog();
			break;
		case R.id.btnRemoteID13: // 13 播放
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.bo_fang),103,0);
			showDialog();
			break;
		case R.id.btnRemoteID14: //14 停止
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.ting_zhi),104,0);
			showDialog();
			break;
		case R.id.btnRemoteID15: // 15 Back
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.back),105,0);
			showDialog();
			break;
		case R.id.btnRemoteID16: // 16上一首
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.shang_yi_shou),106,0);
			showDialog();
			break;
		case R.id.btnRemoteID17: // 17 快退
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.kuai_tui),107,0);
			showDialog();
			break;
		case R.id.btnRemoteID18: // 18 快进
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.kuai_jin),108,0);
			showDialog();
			break;
		case R.id.btnRemoteID19: //19 下一首
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.xia_yi_shou),109,0);
			showDialog();
			break;
		case R.id.btnRemoteID20: //20 a
			setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.a),110,0);
			showDialog();
			break;
		case R.id.btnClearnAll: // 清空所有
			// Asks for confirmation first. On confirm, a prompt is shown and a clear packet for
			// remote telecontrollerNO is sent. The gateway's reply comes back as
			// CMD_ZNBOX_CLR_IR_DATA_REP and is handled as MSG4.
			AlertDialog.Builder builder = new AlertDialog.Builder(mMain);
			builder.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.ti_shi)
					.setMessage(mMain.getString(R.string.shi_fou_yao_qing_chu))
					.setNegativeButton(R.string.qu_xiao, null)
					.setPositiveButton(R.string.que_ding,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The cancel listener passed to showPrompt does nothing, so
									// cancelling the prompt leaves the clear request in flight.
									mMain.showPrompt(new DialogInterface.OnCancelListener() {
	
										@Override
										public void onCancel(
												DialogInterface dialog) {
										}
									});
									UHomeServiceImpl.sendUDPData(
											Configs.gAddress, Configs.gPort,
											udpProtocol.clearnInfraredBtn(
													Configs.devID,
													Configs.gPassword,telecontrollerNO));
								}
							}).show();
			break;
         case R.id.btnRemoteID21: //21 B
        	 setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.b),111,0);
        	 showDialog();
			break;
         case R.id.btnRemoteID22:  //22 C
        	 setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.c),112,0);
        	 showDialog();
			break;
         case R.id.btnRemoteID23: //23 D
        	 setInfra(telecontrollerNO,Main.instance.getResources().getString(R.string.d),113,0);
        	 showDialog();
			break;
		default:
			break;
		}
	}
	
	@Override
	public View getView() {
		return CurLayout;
	}

	@Override
	public int getParentType() {
		return 921;
	}
	
	@Override
	public int getFunctionType() {
		return 922;
	}

	@Override
	public void release() {
		// The field is cleared only if it still points at this object, so releasing an older
		// screen after a newer one has registered does not disconnect the newer one.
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
		// Example: if Configs.gName is "Hall", the title is the hong_wai_kong_zhi_dvd string
		// followed by "(Hall)".
		return mMain.getResources().getString(R.string.hong_wai_kong_zhi_dvd)+"("+Configs.gName+")";
	}

	
	/**
	 * Runs its switch after super.dispatchMessage, on the looper that mHander was bound to. This
	 * keeps all view and dialog changes off the receiving thread.
	 */
	private class MyHandler extends Handler
	{
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG:
				// Shows the value the countdown thread has just decremented, for example 59 after
				// the first second.
				txtTime.setText(time+"");
				break;
			case MSG2: // 学习
				// Clears tag at once, so the countdown loop stops at its next check. It then waits
				// 500 ms on a separate thread before cancelling whatever dialog the field holds at
				// that time.
				new Thread(){
					@Override
					public void run() {
						try {
							tag = false;
							sleep(500);
							dialog.cancel();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				// Status 2 triggers a fresh key-list request and the xue_xi_cheng_gong prompt, and
				// status 3 gives the xue_xi_shi_bai prompt. Any other status only closes the
				// dialog.
				switch (state) {
				case 2:
					// The list is emptied before the request, so the reply rebuilds it from the
					// gateway's data instead of merging with old entries.
					if (Configs.keyState != null && Configs.keyState.size() > 0) {
						Configs.keyState.clear();
					} else {
						Configs.keyState = new ArrayList<Integer>();
					}
					UHomeServiceImpl.sendUDPData(
							Configs.gAddress, Configs.gPort, udpProtocol.getir(Configs.devID, Configs.gPassword));
				    mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.xue_xi_cheng_gong));
					break;
				case 3:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.xue_xi_shi_bai));
					break;
				default:
					break;
				}
				break;
			case MSG3: //获取数据

				 // Goes through every code in the list and switches each matching button to its
				 // green background and image. Buttons whose codes are absent are left as they
				 // are, so this case never turns a button back; only the MSG4 branch does that.
				 if(Configs.keyState!=null&&Configs.keyState.size()!=0){
					for (int i = 0; i < Configs.keyState.size(); i++) {
						if (Configs.keyState.get(i) == 91) {
							btnRemoteID1.setBackgroundResource(R.drawable.on_off_grn);
							Drawable on_off = mMain.getResources().getDrawable(R.drawable.btn_on_off);
							btnRemoteID1.setImageDrawable(on_off);
						}
						if (Configs.keyState.get(i) == 92) {
							btnRemoteID2.setBackgroundResource(R.drawable.dvd_05_grn);
							Drawable dvd_05 = mMain.getResources().getDrawable(R.drawable.btn_dvd_05);
							btnRemoteID2.setImageDrawable(dvd_05);
						}
						if (Configs.keyState.get(i) == 93) {
							
						}
						if (Configs.keyState.get(i) == 94) {
							
						}
						if (Configs.keyState.get(i) == 95) {
							
						}
						if (Configs.keyState.get(i) == 96) {
							
						}
						if (Configs.keyState.get(i) == 97) {
							btnRemoteID5.setBackgroundResource(R.drawable.topbox2_07_grn);
							Drawable topbox2_07 = mMain.getResources().getDrawable(R.drawable.btn_topbox2_07);
							btnRemoteID5.setImageDrawable(topbox2_07);
						}
						if (Configs.keyState.get(i) == 98) {
							btnRemoteID8.setBackgroundResource(R.drawable.dvd_13_grn);
							Drawable dvd_13 = mMain.getResources().getDrawable(R.drawable.btn_dvd_13);
							btnRemoteID8.setImageDrawable(dvd_13);
						}
						if (Configs.keyState.get(i) == 99) {
							btnRemoteID9.setBackgroundResource(R.drawable.topbox2_28_grn);
							Drawable topbox2_28 = mMain.getResources().getDrawable(R.drawable.btn_topbox2_28);
							btnRemoteID9.setImageDrawable(topbox2_28);
						}
						if (Configs.keyState.get(i) == 100) {
							btnRemoteID10.setBackgroundResource(R.drawable.topbox2_30_grn);
							Drawable topbox2_30 = mMain.getResources().getDrawable(R.drawable.btn_topbox2_30);
							btnRemoteID10.setImageDrawable(topbox2_30);
						}
						if (Configs.keyState.get(i) == 101) {
							btnRemoteID11.setBackgroundResource(R.drawable.soundtrack_grn);
							Drawable soundtrack = mMain.getResources().getDrawable(R.drawable.btn_soundtrack);
							btnRemoteID11.setImageDrawable(soundtrack);
						}
						if (Configs.keyState.get(i) == 102) {
							btnRemoteID12.setBackgroundResource(R.drawable.suspend_grn);
							Drawable suspend = mMain.getResources().getDrawable(R.drawable.btn_suspend);
							btnRemoteID12.setImageDrawable(suspend);
						}
						if (Configs.keyState.get(i) == 103) {
							btnRemoteID13.setBackgroundResource(R.drawable.play_grn);
							Drawable play = mMain.getResources().getDrawable(R.drawable.btn_play);
							btnRemoteID13.setImageDrawable(play);
						}
						if (Configs.keyState.get(i) == 104) {
							btnRemoteID14.setBackgroundResource(R.drawable.stop_grn);
							Drawable stop = mMain.getResources().getDrawable(R.drawable.btn_stop);
							btnRemoteID14.setImageDrawable(stop);
						}
						if (Configs.keyState.get(i) == 105) {
							btnRemoteID15.setBackgroundResource(R.drawable.dvd_26_grn);
							Drawable dvd_26 = mMain.getResources().getDrawable(R.drawable.btn_dvd_26);
							btnRemoteID15.setImageDrawable(dvd_26);
						}
						if (Configs.keyState.get(i) == 106) {
							btnRemoteID16.setBackgroundResource(R.drawable.dvd_34_grn);
							Drawable dvd_34 = mMain.getResources().getDrawable(R.drawable.btn_dvd_34);
							btnRemoteID16.setImageDrawable(dvd_34);
						}
						if (Configs.keyState.get(i) == 107) {
							btnRemoteID17.setBackgroundResource(R.drawable.dvd_40_grn);
							Drawable dvd_40 = mMain.getResources().getDrawable(R.drawable.btn_dvd_40);
							btnRemoteID17.setImageDrawable(dvd_40);
						}
						if (Configs.keyState.get(i) == 108) {
							btnRemoteID18.setBackgroundResource(R.drawable.dvd_42_grn);
							Drawable dvd_42 = mMain.getResources().getDrawable(R.drawable.btn_dvd_42);
							btnRemoteID18.setImageDrawable(dvd_42);
						}
						if (Configs.keyState.get(i) == 109) {
							btnRemoteID19.setBackgroundResource(R.drawable.dvd_37_grn);
							Drawable dvd_37 = mMain.getResources().getDrawable(R.drawable.btn_dvd_37);
							btnRemoteID19.setImageDrawable(dvd_37);
						}
						if (Configs.keyState.get(i) == 110) {
							btnRemoteID20.setBackgroundResource(R.drawable.dvd_53_grn);
							Drawable dvd_53 = mMain.getResources().getDrawable(R.drawable.btn_dvd_53);
							btnRemoteID20.setImageDrawable(dvd_53);
						}
						if (Configs.keyState.get(i) == 111) {
							btnRemoteID21.setBackgroundResource(R.drawable.dvd_55_grn);
							Drawable dvd_55 = mMain.getResources().getDrawable(R.drawable.btn_dvd_55);
							btnRemoteID21.setImageDrawable(dvd_55);
						}
						if (Configs.keyState.get(i) == 112) {
							btnRemoteID22.setBackgroundResource(R.drawable.dvd_57_grn);
							Drawable dvd_57 = mMain.getResources().getDrawable(R.drawable.btn_dvd_57);
							btnRemoteID22.setImageDrawable(dvd_57);
						}
						if (Configs.keyState.get(i) == 113) {
							btnRemoteID23.setBackgroundResource(R.drawable.dvd_59_grn);
							Drawable dvd_59 = mMain.getResources().getDrawable(R.drawable.btn_dvd_59);
							btnRemoteID23.setImageDrawable(dvd_59);
						}
					}
				}
				break;
			case MSG4:
				// Status -2 and -1 only show the dev_wrong and mi_ma_cuo_wu prompts. Status 0
				// shows clearn_ok, empties the list and sets the buttons to their _no drawables.
				switch (state) {
				case -2:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.dev_wrong));
					break;
				case -1:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.mi_ma_cuo_wu));
					break;
				case 0:
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.clearn_ok));
					if (Configs.keyState != null && Configs.keyState.size() > 0) {
						Configs.keyState.clear();
					} else {
						Configs.keyState = new ArrayList<Integer>();
					}
					btnRemoteID1.setBackgroundResource(R.drawable.on_off_no);
					Drawable on_off_no = mMain.getResources().getDrawable(R.drawable.btn_on_off_no);
					btnRemoteID1.setImageDrawable(on_off_no);
					btnRemoteID2.setBackgroundResource(R.drawable.dvd_05_no);
					Drawable dvd_05_no = mMain.getResources().getDrawable(R.drawable.btn_dvd_05_no);
					btnRemoteID2.setImageDrawable(dvd_05_no);
					btnRemoteID5.setBackgroundResource(R.drawable.topbox2_07_no);
					Drawable topbox2_07_no = mMain.getResources().getDrawable(R.drawable.btn_topbox2_07_no);
					btnRemoteID5.setImageDrawable(topbox2_07_no);
					btnRemoteID8.setBackgroundResource(R.drawable.dvd_13_no);
					Drawable dvd_13_no = mMain.getResources().getDrawable(R.drawable.btn_dvd_13_no);
					btnRemoteID8.setImageDrawable(dvd_13_no);
					btnRemoteID9.setBackgroundResource(R.drawable.topbox2_28_no);
					Drawable topbox2_28_no = mMain.getResources().getDrawable(R.drawable.btn_topbox2_28_no);
					btnRemoteID9.setImageDrawable(topbox2_28_no);
					btnRemoteID10.setBackgroundResource(R.drawable.topbox2_30_no);
					Drawable topbox2_30_no = mMain.getResources().getDrawable(R.drawable.btn_topbox2_30_no);
					btnRemoteID10.setImageDrawable(topbox2_30_no);
					btnRemoteID11.setBackgroundResource(R.drawable.soundtrack_no);
					Drawable soundtrack_no = mMain.getResources().getDrawable(R.drawable.btn_soundtrack_no);
					btnRemoteID11.setImageDrawable(soundtrack_no);
					btnRemoteID12.setBackgroundResource(R.drawable.suspend_no);
					Drawable suspend_no = mMain.getResources().getDrawable(R.drawable.btn_suspend_no);
					btnRemoteID12.setImageDrawable(suspend_no);
					btnRemoteID13.setBackgroundResource(R.drawable.play_no);
					Drawable play_no = mMain.getResources().getDrawable(R.drawable.btn_play_no);
					btnRemoteID13.setImageDrawable(play_no);
					btnRemoteID14.setBackgroundResource(R.drawable.stop_no);
					Drawable stop_no = mMain.getResources().getDrawable(R.drawable.btn_stop_no);
					btnRemoteID14.setImageDrawable(stop_no);
					btnRemoteID15.setBackgroundResource(R.drawable.dvd_26_no);
					Drawable dvd_26_no = mMain.getResources().getDrawable(R.drawable.btn_dvd_26_no);
					btnRemoteID15.setImageDrawable(dvd_26_no);
					btnRemoteID16.setBackgroundResource(R.drawable.dvd_34_no);
					Drawable dvd_34_no = mMain.getResources().getDrawable(R.drawable.btn_dvd_34_no);
					btnRemoteID16.setImageDrawable(dvd_34_no);
					btnRemoteID17.setBackgroundResource(R.drawable.dvd_40_no);
					Drawable dvd_40_no = mMain.getResources().getDrawable(R.drawable.btn_dvd_40_no);
					btnRemoteID17.setImageDrawable(dvd_40_no);
					btnRemoteID18.setBackgroundResource(R.drawable.dvd_42_no);
					Drawable dvd_42_no = mMain.getResources().getDrawable(R.drawable.btn_dvd_42_no);
					btnRemoteID18.setImageDrawable(dvd_42_no);
					btnRemoteID19.setBackgroundResource(R.drawable.dvd_37_no);
					Drawable dvd_37_no = mMain.getResources().getDrawable(R.drawable.btn_dvd_37_no);
					btnRemoteID19.setImageDrawable(dvd_37_no);
					btnRemoteID20.setBackgroundResource(R.drawable.dvd_53_no);
					Drawable dvd_53_no = mMain.getResources().getDrawable(R.drawable.btn_dvd_53_no);
					btnRemoteID20.setImageDrawable(dvd_53_no);
					btnRemoteID21.setBackgroundResource(R.drawable.dvd_55_no);
					Drawable dvd_55_no = mMain.getResources().getDrawable(R.drawable.btn_dvd_55_no);
					btnRemoteID21.setImageDrawable(dvd_55_no);
					btnRemoteID22.setBackgroundResource(R.drawable.dvd_57_no);
					Drawable dvd_57_no = mMain.getResources().getDrawable(R.drawable.btn_dvd_57_no);
					btnRemoteID22.setImageDrawable(dvd_57_no);
					btnRemoteID23.setBackgroundResource(R.drawable.dvd_59_no);
					Drawable dvd_59_no = mMain.getResources().getDrawable(R.drawable.btn_dvd_59_no);
					btnRemoteID23.setImageDrawable(dvd_59_no);
					// Binds the views again and sends a new key-list request, so the screen then
					// reflects whatever the gateway still reports as learned.
					init();
					break;
				default:
					break;
				}
				break;
				
			case MSG5:
				// Acts only if a countdown dialog has been created. It shows quit_learning, stops
				// the countdown thread and closes the dialog.
				if (dialog != null){
					mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.quit_learning));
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
	 * Entry point for received packets. The packet is ignored when no screen is registered.
	 */
	public static void onRecord(ReceiveData recData)
	{
		if(mInstance!=null)
		{
			mInstance._onRecord(recData);
		}
	}
	
	/**
	 * Runs on the caller's thread. The reply header holds the pack type at offset 8, the command
	 * at 12 and a status or count at 16, and key codes follow from offset 20 as 4-byte ints.
	 * Packets shorter than 20 bytes are ignored, so the header reads cannot run past the end of
	 * the buffer.
	 */
	public void _onRecord(ReceiveData recData) {
		System.out.println("---------------ConditionControl-onRecord--------------------");
		byte[] buff = recData.getData();
		if (buff == null || buff.length < 20) {
			return;
		}
		int packType = ByteConvert.getInt(buff, 8);// 包类型
		int packCmd = ByteConvert.getInt(buff, 12);// 包命令
		if (packType == PackType.TP_ZNBOX.getValue()) {
			if (packCmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) {
				// 遥控器学习
				state = ByteConvert.getInt(buff, 16);
				// Learn replies with status 2 or 3 go to MSG2 and status 8 goes to MSG5. Other
				// statuses are stored in state but no message is posted.
				if(state==2||state==3){
				   mHander.obtainMessage(MSG2).sendToTarget();
				}else if(state==8){
					mHander.obtainMessage(MSG5).sendToTarget();
				}
			}else if(packCmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()){
				// 获取已学习的按键
				int keyCount = Math.min(ByteConvert.getInt(buff, 16), (buff.length - 20) / 4);
				if (keyCount > 0) {
					// If the list already has entries, only codes not yet present are added, so
					// duplicates are skipped. If it is null or empty, a new list receives every
					// code, including any repeated within this reply.
					if (Configs.keyState!=null&&Configs.keyState.size() > 0) {
						for (int i = 0; i < keyCount; i++) {
							if (!Configs.keyState.contains(ByteConvert.getInt(buff, 4 * i + 20))) {
								Configs.keyState.add(ByteConvert.getInt(buff, 4 * i + 20));
								System.out.println("收到："+ByteConvert.getInt(buff, 4 * i + 20));
							}
						}
					} else {
						Configs.keyState = new ArrayList<Integer>();
						for (int i = 0; i < keyCount; i++) {
							Configs.keyState.add(ByteConvert.getInt(buff, 4 * i + 20));
							System.out.println("收到："+ByteConvert.getInt(buff, 4 * i + 20));
						}
					}
				} else {
					// A reply with no keys leaves the list non-null and empty.
					if(Configs.keyState!=null&&Configs.keyState.size()>0){
					Configs.keyState.clear();
					}else{
					Configs.keyState = new ArrayList<Integer>();
                    }
				}
					// Posted for every key-list reply, including an empty one, so MSG3 always runs
					// after a refresh.
					mHander.obtainMessage(MSG3).sendToTarget();
			}else if(packCmd == Gateway.CMD_ZNBOX_CLR_IR_DATA_REP.getValue()){
				// 遥控器清空
			    state = ByteConvert.getInt(buff, 16);
			    mHander.obtainMessage(MSG4).sendToTarget();
			}
				
		}
	}
	
	// 是否学好先保存用户按过的按钮
	private void setInfra(int remoteID,String irName,int irID,int irType) {
		// The parameters have the same names as the fields, so this. is needed to store them. They
		// are stored before sending, so the cancel button can reuse them.
		this.remoteID = remoteID;
		this.irName = irName;
		this.irID = irID;
		this.irType = irType;
		// The learn request carries status 2; the cancel button sends the same packet with 8 in
		// that place.
		UHomeServiceImpl.sendUDPData(
				Configs.gAddress, Configs.gPort, udpProtocol.setInfrared(
						Configs.gPassword, 2, irID, irName, remoteID, Configs.devID,irType));
	}
	
	/**
	 * 进度条倒计时
	 */
	private void showDialog(){
		// Each call creates a new dialog and replaces the field. A countdown thread started by an
		// earlier call then sees that the field no longer holds its dialog and exits.
		tag = true;
		dialog = new Dialog(mMain, R.style.MyDialog);
		// The dialog cannot be closed with the back key. It closes when the countdown ends, on a
		// learn or cancel reply, or on a long press on the cancel button.
		dialog.setCancelable(false);
		View view = View.inflate(mMain, R.layout.countdown,
				null);
		txtTime = (TextView) view.findViewById(R.id.txtTime);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);// 取消学习
		// The countdown restarts at 60 on every key tap, matching the loop's 60 iterations.
		time = 60; //倒计时默认值
		txtTime.setText(time+"");
		// The local copy lets the thread check whether the field still holds its own dialog and
		// cancel only that dialog.
		final Dialog d = dialog;
		new Thread(){
			@Override
			public void run() {
				try {
					// 60 one-second ticks match time = 60, and the loop exits early once tag is
					// cleared or a newer dialog replaces this one. Either way, this thread's own
					// dialog is cancelled after the loop.
					for (int i = 0; i < 60; i++) {
						if(!tag || dialog != d){
							break;
						}
						sleep(1000);
						if(dialog != d){
							break;
						}
						// The decrement happens on this thread, and the handler reads time when it
						// processes MSG.
						time--;
						mHander.obtainMessage(MSG).sendToTarget();
					}
					d.cancel();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
		// A tap does not close the dialog. It waits 100 ms on a new thread and then sends the
		// stored key with status 8. The dialog closes when the gateway answers with status 8
		// (MSG5) or when the countdown ends.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发送取消学习命令
				new Thread(){
					@Override
					public void run() {
						try {
							sleep(100);
							UHomeServiceImpl.sendUDPData(
									Configs.gAddress, Configs.gPort, udpProtocol.setInfrared(
											Configs.gPassword, 8, irID, irName, remoteID, Configs.devID,irType));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
		
		//取消所有操作
		btnCancel.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Closes the dialog and stops the countdown without sending anything to the
				// gateway. Returning true consumes the long press, so no tap click follows it.
				if(dialog!=null){
					tag = false;
					dialog.cancel();
				}
				return true;
			}
		});
		
		// The content view is set before show, so the dialog first appears with the countdown
		// layout at 60.
		dialog.setContentView(view);
		dialog.show();
	}

}
