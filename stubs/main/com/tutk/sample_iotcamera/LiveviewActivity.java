package com.tutk.sample_iotcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.tutk.IOTC.Camera;

/**
 * Stand-in for the P2P camera SDK's live view (not available here). VideoSurveillance opens it
 * with extras "equipInfo" and "H3P2P" (the Equipment; its EquipmentName is the camera UID). It shows
 * the picture the stand-in camera with that UID gives (com.tutk.IOTC.Camera.pictures), or
 * lian_jie_shi_bai when no such camera answers.
 */
public class LiveviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_view);
		Equipment e = (Equipment) getIntent().getSerializableExtra("H3P2P");
		Bitmap picture = Camera.pictures.get(e.getEquipmentName());
		if (picture != null) {
			((ImageView) findViewById(R.id.monitor)).setImageBitmap(picture);
		} else {
			Toast.makeText(this, R.string.lian_jie_shi_bai, Toast.LENGTH_LONG).show();
		}
	}
}
