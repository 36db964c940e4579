/*
 * Shows power readings for the gateway. The constructor sends a power request over UDP and binds
 * the text views, and replies reach the live instance through the static onRecord. _onRecord
 * parses a successful gateway-box power reply into fields on the receiving thread and posts MSG2.
 * MyHandler then formats the current power and the accumulated energy into the views, and release
 * detaches the instance and drops pending messages.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

import java.math.BigDecimal;

/**
 * 电量检测
 */

public class Electricity implements IFunction {

	private Main mMain;
	private View CurLayout;
	private TextView txtTime;
	private int time = 60;
	private UDPProtocol udpProtocol = new UDPProtocol();

	private static Electricity mInstance;
	private int state = 0;
	/**
	 * Thirty ints read from the reply at offsets 116 to 235; each is divided by 1000 when
	 * formatted.
	 */
	private int[] state2 = new int[30];
	private TextView txta, txtb, txtc, txtd;
	/**
	 * Raw value at offset 236, shown in whole W after integer division by 1000.
	 */
	private int state3;
	/**
	 * 64-bit value at offset 248, divided by 1,000,000 for display.
	 */
	private long state4;
	private boolean tag = false;
	private Dialog dialog;
	private Handler mHander = new MyHandler();

	public Electricity(Main main) {
		mInstance = this;
		mMain = main;
		for (int i = 0; i < state2.length; i++) {
			state2[i] = 0;
		}

		CurLayout = mMain.inflate(R.layout.electricity);
		UHomeServiceImpl
				.sendUDPData(Configs.gAddress, Configs.gPort,
						udpProtocol.getElectricity(Configs.devID, Configs.gPassword));

		init();

	}

	private void init() {
		txta = (TextView) CurLayout.findViewById(R.id.txta);
		txtb = (TextView) CurLayout.findViewById(R.id.txtb);
		txtc = (TextView) CurLayout.findViewById(R.id.txtc);
		txtd = (TextView) CurLayout.findViewById(R.id.txtd);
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
		return 920;
	}

	@Override
	public void release() {
		// Clears the static only if it still points here, so releasing an older screen cannot
		// detach a newer one.
		if (mInstance == this) {
			mInstance = null;
		}
		mHander.removeCallbacksAndMessages(null);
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
		String title = Main.instance.getResources().getString(
				R.string.dian_liang_jian_ce)
				+ "(" + Configs.gName + ")";
		return title;
	}

	public static void onRecord(ReceiveData recData) {
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}

	public void _onRecord(ReceiveData recData) {
		System.out
				.println("---------------ConditionControl-onRecord--------------------");
		byte[] buff = recData.getData();
		int type = ByteConvert.getInt(buff, 8);
		// In gateway-box packets, offset 12 holds the command and offset 16 the status.
		int cmd = ByteConvert.getInt(buff, 12);
		if (type == PackType.TP_ZNBOX.getValue()
				&& cmd == Gateway.CMD_ZNBOX_GET_POWER_REP.getValue()) {
			state = ByteConvert.getInt(buff, 16);
			System.out.println("0 成功，数据有效   :   " + state);
			// A nonzero status returns before any field is overwritten, so the views keep the
			// previous readings.
			if (state != 0) {
				return;
			}
			for (int i = 0; i < 30; i++) {
				state2[i] = ByteConvert.getInt(buff, 116 + i * 4);
			}
			state3 = ByteConvert.getInt(buff, 236);
			state4 = ByteConvert.getLong(buff, 248);
			mHander.obtainMessage(MSG2).sendToTarget();

		}

	}

	private static final int MSG2 = 20;

	private class MyHandler extends Handler {

		/**
		 * Calls super first, so any callback is handled before the switch on msg.what.
		 */
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG:
				txtTime.setText(time + "");
				break;
			case MSG2:
				txta.setText(Main.instance.getResources().getString(
						R.string.dang_qian_gong_lv)
						+ ("" + (state3 / 1000)) + "W");

				String a = "";
				int sum = 0;
				for (int i = 0; i < 30; i++) {
					a += "" + (state2[i] / 1000) + "、";
					sum = sum + state2[i];
				}
				// Example: state4 = 12345678 gives 12.345678, which the next line rounds half-up
				// to 3 places as 12.346.
				float ff = (float) ((float) (state4) / (float) (1000000));
				
				float ff2=new BigDecimal(ff).setScale(3,BigDecimal.ROUND_HALF_UP).floatValue();
				txtd.setText(Main.instance.getResources().getString(
						R.string.shang_dian_lei_ji_dian_liang)
						+ ff2
						+ Main.instance.getResources().getString(R.string.du));
				break;
			default:
				break;
			}
		}
	}

	public static final int MSG = 0;

	public static final int MSG_ALTER = 10;

}
