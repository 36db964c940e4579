/*
 * Viewer for an HTTP camera: a background thread reads the MJPEG stream and draws each decoded
 * frame on the surface. Direction, patrol and preset buttons queue decoder_control commands on a
 * single worker thread, and the snapshot button saves the last frame drawn. Subclasses replace
 * play, open or showFrame to change the picture source and keep these controls. The running flag
 * and the stored stream connection are shared by all threads; onDestroy clears the one and
 * disconnects the other to end the stream.
 */
package com.brirolor.phone.u9.gateway.video.easyn;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.EquipmentInfo;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Viewer of an Easyn F camera (type tag TC_F): extra "equipInfo" (EquipmentInfo).
 * The camera answers HTTP on ip:port: MJPEG from videostream.cgi, pan/tilt, patrol and the nine
 * preset positions from decoder_control.cgi?command=N, both with user= and pwd=.
 * EasynHVideoCamera and OnvifVideo keep this screen and change where the picture comes from.
 */
public class EasynFVideoCamera extends Activity {

	/**
	 * These are the command numbers sent in decoder_control.cgi; a direction starts moving and
	 * STOP ends it.
	 */
	protected static final int UP = 0, STOP = 1, DOWN = 2, LEFT = 4, RIGHT = 6;
	/**
	 * Each patrol has a start code and a stop code; the toggle buttons pick one by their flag.
	 */
	protected static final int PATROL_UPDOWN = 26, PATROL_UPDOWN_STOP = 27, PATROL_LEFTRIGHT = 28, PATROL_LEFTRIGHT_STOP = 29;
	/** Preset n (1 to 9) is set with SET_POS + 2(n-1) and called with CALL_POS + 2(n-1). */
	protected static final int SET_POS = 30, CALL_POS = 31;

	/**
	 * Index i is preset i + 1, so the order must match the preset arithmetic in positions.
	 */
	private static final int[] SET_POS_IDS = { R.id.set_one_pos, R.id.set_two_pos, R.id.set_three_pos, R.id.set_four_pos,
			R.id.set_five_pos, R.id.set_six_pos, R.id.set_seven_pos, R.id.set_eight_pos, R.id.set_nine_pos };
	private static final int[] CALL_POS_IDS = { R.id.call_one_pos, R.id.call_two_pos, R.id.call_three_pos, R.id.call_four_pos,
			R.id.call_five_pos, R.id.call_six_pos, R.id.call_seven_pos, R.id.call_eight_pos, R.id.call_nine_pos };

	protected EquipmentInfo equ;
	/**
	 * Cleared in onDestroy; background threads check it so no prompt or finish follows a closed
	 * screen.
	 */
	protected volatile boolean running = true;
	/**
	 * The open stream connection, kept so onDestroy can disconnect it and free the thread blocked
	 * reading it.
	 */
	private volatile HttpURLConnection stream;
	private SurfaceHolder holder;
	/**
	 * Written on the stream thread, read by snapshot on the UI thread.
	 */
	private volatile Bitmap lastFrame;
	private boolean patrolUpDown, patrolLeftRight;
	/**
	 * One worker thread: commands leave in click order and their HTTP calls never block the UI
	 * thread.
	 */
	private final ExecutorService commands = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		equ = (EquipmentInfo) getIntent().getSerializableExtra("equipInfo");
		holder = ((SurfaceView) findViewById(R.id.surface)).getHolder();

		direction(R.id.btnUp, UP);
		direction(R.id.btnDown, DOWN);
		direction(R.id.btnLeft, LEFT);
		direction(R.id.btnRight, RIGHT);
		findViewById(R.id.btnAdjustUpDown).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				patrolUpDown = !patrolUpDown;
				send(patrolUpDown ? PATROL_UPDOWN : PATROL_UPDOWN_STOP, R.string.kong_zhi_shi_bai);
				if (patrolUpDown) {
					toast(R.string.tiao_zheng_shang_xia_fang_xiang);
				}
			}
		});
		findViewById(R.id.btnAdjustLeftRight).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				patrolLeftRight = !patrolLeftRight;
				send(patrolLeftRight ? PATROL_LEFTRIGHT : PATROL_LEFTRIGHT_STOP, R.string.kong_zhi_shi_bai);
				if (patrolLeftRight) {
					toast(R.string.tiao_zheng_zuo_you_fang_xiang);
				}
			}
		});
		findViewById(R.id.btnSetPos).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				positions(R.layout.set_pos_panel, R.string.she_zhi_yu_she_wei_zhie, SET_POS_IDS, SET_POS, R.string.she_zhi_yu_she_dian_shi_bai);
			}
		});
		findViewById(R.id.btnCallPos).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				positions(R.layout.call_pos_panel, R.string.diao_yong_yu_she_wei_zhie, CALL_POS_IDS, CALL_POS, R.string.diao_yong_yu_she_dian_shi_bai);
			}
		});
		findViewById(R.id.btnSnapshot).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				snapshot();
			}
		});

		// Any Throwable, native link errors included, ends in the failure prompt; a stream that
		// simply ends gives the end prompt. Both close the screen, but only while it is still
		// running.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					play();
				} catch (Throwable e) {
					// unreachable camera, refused login, or (H / ONVIF) native library missing
					if (running) {
						prompt(R.string.jian_kong_shi_bai, true);
					}
					return;
				}
				if (running) {
					prompt(R.string.jian_kong_jie_shu, true);
				}
			}
		}).start();
	}

	/** Shows the camera's picture until the stream ends or the screen closes. */
	@SuppressWarnings("deprecation")
	protected void play() throws IOException {
		// The multipart MJPEG reply is read line by line for headers and by exact byte count for
		// each JPEG.
		DataInputStream in = new DataInputStream(new BufferedInputStream(open("videostream.cgi?")));
		int length = -1;
		String line;
		while (running && (line = in.readLine()) != null) {
			// The match ignores case, and substring(15) skips the 15 characters of
			// "content-length:"; for "Content-Length: 12345" the trimmed rest parses to 12345.
			if (line.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(line.substring(15).trim());
			} else if (line.length() == 0 && length > 0) {
				byte[] jpeg = new byte[length];
				in.readFully(jpeg);
				length = -1;
				// Bytes that do not decode are dropped and the previous picture stays.
				Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
				if (bmp != null) {
					showFrame(bmp);
				}
			}
		}
	}

	/** Opens the camera's streaming cgi (e.g. "videostream.cgi?"), logged in with the user and password. */
	protected InputStream open(String cgi) throws IOException {
		// Stored before reading so onDestroy can disconnect it; only a connect timeout is set, so
		// reads wait until data comes or the connection is dropped.
		stream = (HttpURLConnection) new URL(url(cgi)).openConnection();
		stream.setConnectTimeout(5000);
		return stream.getInputStream();
	}

	private String url(String cgi) throws IOException {
		return "http://" + equ.getIp() + ":" + equ.getPort() + "/" + cgi + "user=" + encode(equ.getUserName())
				+ "&pwd=" + encode(equ.getPwd());
	}

	private static String encode(String s) throws IOException {
		// A null user or password is sent as an empty value; others are URL-encoded as UTF-8.
		return s == null ? "" : URLEncoder.encode(s, "UTF-8");
	}

	/** Sends one decoder_control command; true when the camera took it. Runs off the UI thread. */
	protected boolean control(int command) {
		try {
			// Command 0 gives decoder_control.cgi?command=0&user=...&pwd=..., the trailing "&"
			// keeping url's joining rule.
			HttpURLConnection conn = (HttpURLConnection) new URL(url("decoder_control.cgi?command=" + command + "&")).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Only HTTP 200 counts as accepted; the body is not read, and any other code or an
			// IOException gives false.
			int code = conn.getResponseCode();
			conn.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}

	protected void showFrame(Bitmap bmp) {
		// Kept before drawing, so a snapshot works even when no canvas was available.
		lastFrame = bmp;
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			// Stretched to the whole surface; the aspect ratio is not kept.
			canvas.drawBitmap(bmp, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/** Moves while the button is held, stops when it is let go. */
	private void direction(int id, final int command) {
		findViewById(id).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press starts the move and release or cancel sends STOP; returning false leaves
				// the touch to the view's own handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					send(command, R.string.kong_zhi_shi_bai);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					send(STOP, R.string.kong_zhi_shi_bai);
				}
				return false;
			}
		});
	}

	/** The panel of nine preset positions; a tap sets or calls that position. */
	private void positions(int layout, int title, int[] ids, int base, final int failRes) {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(title);
		dialog.setContentView(layout);
		for (int i = 0; i < ids.length; i++) {
			// Preset 3 (i = 2) is set with 30 + 4 = 34 and called with 31 + 4 = 35, so set codes
			// are even and call codes odd.
			final int command = base + 2 * i;
			dialog.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					send(command, failRes);
				}
			});
		}
		dialog.show();
	}

	/** Commands go out one after another, in the order given. */
	private void send(final int command, final int failRes) {
		commands.execute(new Runnable() {

			@Override
			public void run() {
				// Runs on the worker thread, so a failure is reported through prompt, which posts
				// to the UI thread.
				if (!control(command)) {
					prompt(failRes, false);
				}
			}
		});
	}

	/** Saves the picture on screen to Configs.SCREENSHOT_DIR. */
	private void snapshot() {
		// The volatile field is read once so the check and the save use the same frame.
		Bitmap bmp = lastFrame;
		if (bmp == null) {
			toast(R.string.wu_fa_pai_she);
			return;
		}
		File dir = new File(Configs.SCREENSHOT_DIR);
		dir.mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".jpg"));
			// Saved as JPEG at quality 90; a false return from compress is reported as a failed
			// photo.
			boolean ok = bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			toast(ok ? R.string.zhao_pian_yi_cun_yu_uhome_wen_jian_jia : R.string.pai_zhao_shi_bai);
		} catch (IOException e) {
			toast(R.string.pai_zhao_shi_bai);
		}
	}

	private void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Used from background threads; with exit true the screen closes after the toast.
	 */
	protected void prompt(final int resId, final boolean exit) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				toast(resId);
				if (exit) {
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// running is cleared first so the read failure caused by the disconnect below brings no
		// prompt. shutdown lets queued commands finish but accepts no new ones.
		running = false;
		commands.shutdown();
		HttpURLConnection conn = stream;
		if (conn != null) {
			conn.disconnect();
		}
		super.onDestroy();
	}
}
