package com.brirolor.phone.u9.gateway.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.util.SysApplication;
import com.integrity_project.smartconfiglib.FirstTimeConfig;
import com.ti.cc3x.android.utils.CCX300Utils;

/**
 * Wi-Fi step of the set-up wizard. The user enters the Wi-Fi name and key; Start sends them to the
 * gateway by SmartConfig and keeps them in Configs.ssid/key, which the gateway set-up that follows
 * sends again (SetGateway, GatewayAdapter). When sent, the wizard goes on to the gateway list
 * (Main "main" 3), except when opened from the settings (CC3X 2) outside the wizard
 * (Configs.isfirst false): then it returns to the settings (Main "main" 4). Back returns where
 * Configs.isReturn says: 1 home, 2 settings.
 */
public class CC3XConfigActivity extends Activity {

	private static final int MSG_SUCCESS = 1;
	private static final int MSG_FAILED = 2;

	private EditText edtSsid, edtKey;
	private Button btnStart;
	private ProgressBar progress;
	private int cc3x;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		CCX300Utils.setProtraitOrientationEnabled(this);
		setContentView(R.layout.configration);
		cc3x = getIntent().getIntExtra("CC3X", 1);
		mHandler = new MyHandler();

		edtSsid = (EditText) findViewById(R.id.config_ssid_input);
		edtKey = (EditText) findViewById(R.id.config_passwd_input);
		btnStart = (Button) findViewById(R.id.config_start_button);
		progress = (ProgressBar) findViewById(R.id.config_progress);
		edtSsid.setText(Configs.ssid);
		edtKey.setText(Configs.key);

		findViewById(R.id.cc3_about_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start();
			}
		});
	}

	private void start() {
		if ("".equals(edtSsid.getText().toString())) {
			new AlertDialog.Builder(this).setTitle(R.string.alert_invalid_input_title)
					.setMessage(R.string.alert_invalid_ssid_mesg)
					.setPositiveButton(R.string.cc3x_string_ok, null).show();
			return;
		}
		Configs.ssid = edtSsid.getText().toString();
		Configs.key = edtKey.getText().toString();
		btnStart.setEnabled(false);
		progress.setVisibility(View.VISIBLE);
		// CC3XApiManager prints each event; the screen then goes on from its own thread.
		new FirstTimeConfig(new CC3XApiManager() {
			@Override
			public void onFirstTimeConfigEvent(FtcEvent ftcEvent, Exception e) {
				super.onFirstTimeConfigEvent(ftcEvent, e);
				mHandler.sendEmptyMessage(ftcEvent == FtcEvent.FTC_SUCCESS ? MSG_SUCCESS : MSG_FAILED);
			}
		}, Configs.ssid, Configs.key).transmitSettings();
	}

	private void toMain(int main) {
		Intent intent = new Intent(this, Main.class);
		intent.putExtra("main", main);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		toMain(Configs.isReturn == 2 ? 4 : 1);
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			btnStart.setEnabled(true);
			progress.setVisibility(View.GONE);
			if (msg.what == MSG_SUCCESS) {
				Toast.makeText(CC3XConfigActivity.this, R.string.alert_successfully_connected,
						Toast.LENGTH_LONG).show();
				toMain(cc3x == 2 && !Configs.isfirst ? 4 : 3);
			} else {
				new AlertDialog.Builder(CC3XConfigActivity.this).setTitle(R.string.alert_cc3x_title)
						.setMessage(R.string.alert_connection_failed)
						.setPositiveButton(R.string.cc3x_string_ok, null).show();
			}
		}
	}
}
