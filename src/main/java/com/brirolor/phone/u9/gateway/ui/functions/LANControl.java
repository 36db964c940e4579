/*
 * Builds the LAN control screen: a grid fed by LANadapter and a hint line that names the current
 * gateway from Configs.gName and Configs.devID. Taps on grid positions 0 and 1 pass through the
 * same gate. With no gateway address stored, a prompt is shown. With an address but no password,
 * the password dialog opens. Only when both are set does Main switch to function 913 or 914. The
 * dialog writes the entered text into Configs.gPassword, so the next tap on the same entry passes
 * the gate.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.LANadapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;

/**
 * 模   块:局域网设置
 */
public class LANControl implements IFunction {

	private LinearLayout lloCurLayout;
	private GridView gv_system;
	private Main mMain;
	private Dialog dialog;
	private static Handler mHander;
	private static int state = 5;
	private static int result = 5;
	private static int wifi = 5;
	private static boolean isfirst = true;

	public static final int MSG = 0;
	public static final int MSG_ALTER = 10;

	/**
	 * The view is built here rather than lazily, so getView has a layout to return as soon as the
	 * object exists; the static handler field is replaced on every construction.
	 */
	public LANControl(Main main) {
		this.mMain = main;
		mHander = new mHander();
		system_view();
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
		return 915;
	}

	@Override
	public void release() {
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
		return Main.instance.getResources().getString(R.string.ju_yu_wang_kong_zhi);
	}

	/**
	 * system 具体内容
	 * */
	public void system_view() {

		// The shared system_setting layout keeps its bottom image and hint text hidden unless a
		// screen turns them on, as this one does.
		lloCurLayout = (LinearLayout) mMain.inflate(R.layout.system_setting);
		gv_system = (GridView) lloCurLayout.findViewById(R.id.gv_system_setting);
		ImageView ivBottom = (ImageView) lloCurLayout.findViewById(R.id.ivBottom);
		TextView txtts = (TextView) lloCurLayout.findViewById(R.id.txtts);
		ivBottom.setVisibility(View.VISIBLE);
		txtts.setVisibility(View.VISIBLE);

		// Configs.devID is compared with equals, so it must be non-null here; an empty id selects
		// the shorter hint instead of the one naming the gateway.
		if (!Configs.devID.equals("")) {
			txtts.setText(Main.instance.getResources().getString(R.string.ti_shi_nin_zheng_dui) + Configs.gName
					      +Main.instance.getResources().getString(R.string._ji_shen_hao) + Configs.devID + Main.instance.getResources().getString(R.string.wei_wang_guan_jin_xing_kong_zhi_));
		} else {
			txtts.setText(Main.instance.getResources().getString(R.string.ti_shi_qing_dao_));
		}

		LANadapter sysadapter = new LANadapter(mMain);
		gv_system.setAdapter(sysadapter);

		gv_system.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				switch (position) {

				case 0:// 网关设置

					// The null test comes first so equals is never called on a null address;
					// position 1 repeats the same gate.
					if (Configs.gAddress == null
							|| Configs.gAddress.equals("")) {
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.qing_xian_suo_sou_));
					} else if(Configs.gPassword==null||Configs.gPassword.equals("")){
						// Opening the dialog does not navigate; after a password is saved, the
						// user has to tap the entry again to reach the next screen.
						alterGateway();
					}else {
						mMain.skipTo(913, null);
					}
					break;
				case 1:// 智能家电
					if (Configs.gAddress == null
							|| Configs.gAddress.equals("")) {
						mMain.sendHandlerPrompt(Main.instance.getResources().getString(R.string.qing_xian_suo_sou_));
					} else  if(Configs.gPassword==null||Configs.gPassword.equals("")){
						alterGateway();
					}else {
						mMain.skipTo(914, null);
					}
					break;

				}

			}
		});

	}
	
	/**修改设备认证密码*/
	public void alterGateway(){
		// The dialog is not cancelable, so back or outside taps do not close it and only the two
		// buttons dismiss it. The field is replaced on each call.
		dialog = new Dialog(mMain, R.style.MyDialog);
		dialog.setCancelable(false);
		View view = View.inflate(mMain, R.layout.password, null);
		final EditText edtPassword=(EditText) view.findViewById(R.id.edtpassword);
	    Button btnConfirm = (Button)view.findViewById(R.id.btnConfirm);
	    Button btnCancel = (Button)view.findViewById(R.id.btnCancel);


		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty entry leaves the dialog open with a prompt, so Configs.gPassword is
				// never set to an empty string from here.
				if (edtPassword.getText().toString() == null|| edtPassword.getText().toString().equals("")) {
					mMain.sendHandlerPrompt(R.string.mi_ma_bu_neng_wei_kong);
				}else{
					    // The stored password is what the gate in onItemClick checks, and
					    // RoomSetting reads it when it builds its UDP packets.
					    Configs.gPassword = edtPassword.getText().toString();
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

	/** 消息处理 */
	private class mHander extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			int flag = msg.what;
			switch (flag) {

			default:
				break;
			}
		}

	}
}
