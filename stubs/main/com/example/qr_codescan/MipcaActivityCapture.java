package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.brirolor.phone.u9.gateway.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the QR scanner sample (not available here). InsertSheBei/AlterSheBei start it for
 * result (request 2); Main reads the extra "result". The phone camera is a device, so it is a
 * stand-in too: {@link #cameraPicture} is what the camera sees, put there by a test or the start.
 * The screen shows it and decodes it with ZXing, looking again every half second until a QR code
 * reads; then it returns the code's text as "result" with RESULT_OK. Back returns RESULT_CANCELED.
 */
public class MipcaActivityCapture extends Activity {

	public static volatile Bitmap cameraPicture;

	private final Handler handler = new Handler();
	private ImageView preview;

	private final Runnable scan = new Runnable() {
		public void run() {
			Bitmap picture = cameraPicture;
			String text = picture == null ? null : decode(picture);
			if (text == null) {
				preview.setImageBitmap(picture);
				handler.postDelayed(this, 500);
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("result", text);
			setResult(RESULT_OK, new Intent().putExtras(bundle));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		preview = (ImageView) findViewById(R.id.preview_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(scan);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(scan);
	}

	private static String decode(Bitmap picture) {
		int width = picture.getWidth(), height = picture.getHeight();
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
