/*
 * Full-screen U9 camera screen: it creates a ShowU9Video with the display size and the surface,
 * which starts streaming at once on its own thread. Callback codes from that thread become toasts,
 * the exit codes also close the screen, the picture button asks for a saved frame, and onDestroy
 * releases the stream.
 */
package com.brirolor.phone.u9.gateway.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.entity.EquipmentInfo;
import com.brirolor.phone.u9.gateway.video.ShowU9Video;

/**
 * Full-screen view of a U9 (TCP) camera: extras "equipInfo" (EquipmentInfo) and "videoType".
 */
public class LocalShowVideo extends Activity {

	private ShowU9Video showVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_video_u9);
		EquipmentInfo equ = (EquipmentInfo) getIntent().getSerializableExtra("equipInfo");
		// Without the extra, 121 is used; ShowU9Video sends this number as the first int of its
		// handshake.
		int videoType = getIntent().getIntExtra("videoType", 121);
		SurfaceView surface = (SurfaceView) findViewById(R.id.surface);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The frame is drawn at the full display pixel size, so the picture is stretched to the
		// screen whatever the camera's own size.
		showVideo = new ShowU9Video(dm.widthPixels, dm.heightPixels, surface.getHolder(), equ, videoType, new ShowU9Video.Callback() {

			@Override
			public void onMsg(int msg) {
				// These are ShowU9Video's MSG_PHOTO_SAVED and MSG_PHOTO_FAILED; any other code is
				// ignored.
				switch (msg) {
				case 700:
					prompt(R.string.zhao_pian_yi_cun_yu_uhome_wen_jian_jia, false);
					break;
				case 701:
					prompt(R.string.pai_zhao_shi_bai, false);
					break;
				}
			}

			@Override
			public void onExit(int msg) {
				// 259 to 261 are the camera's refusal answers; the default covers 600 (unreachable
				// or dropped) and any other nonzero answer.
				switch (msg) {
				case 259:
					prompt(R.string.zhong_kong_ji_zheng_mang, true);
					break;
				case 260:
					prompt(R.string.shi_pin_yan_zheng_cuo_wu, true);
					break;
				case 261:
					prompt(R.string.ju_jue_lian_jie, true);
					break;
				default:
					prompt(R.string.she_bei_yi_tuo_ji, true);
					break;
				}
			}
		});
		findViewById(R.id.btnTakePicture).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showVideo.takePicture();
			}
		});
	}

	private void prompt(final int resId, final boolean exit) {
		// onExit arrives on the stream thread, so the toast and finish are posted to the UI
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(LocalShowVideo.this, resId, Toast.LENGTH_SHORT).show();
				if (exit) {
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// release clears the running flag before closing the socket, so the stream thread sends no
		// onExit after the screen is gone.
		showVideo.release();
		super.onDestroy();
	}
}
