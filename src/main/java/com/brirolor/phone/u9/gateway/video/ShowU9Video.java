package com.brirolor.phone.u9.gateway.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.EquipmentInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Plays a U9 camera onto a SurfaceHolder, scaled to width x height.
 * <p>
 * Stream (TCP to the camera's ip:videoPort, big-endian as DataOutputStream writes it):
 * the phone sends int videoType, then UTF houseId, userName, pwd; the camera answers one int,
 * 0 = accepted, else 259 controller busy / 260 video auth error / 261 connection refused, and then
 * sends frames as int length + that many bytes of JPEG until it closes.
 */
public class ShowU9Video {

	public interface Callback {
		/** 700 photo saved, 701 photo failed. */
		void onMsg(int msg);

		/** 259, 260, 261 as the camera answered, 600 when the camera can't be reached or drops. */
		void onExit(int msg);
	}

	public static final int MSG_PHOTO_SAVED = 700;
	public static final int MSG_PHOTO_FAILED = 701;
	public static final int EXIT_OFFLINE = 600;

	private final int width, height;
	private final SurfaceHolder holder;
	private final EquipmentInfo equ;
	private final int videoType;
	private final Callback callback;
	private volatile boolean running = true;
	private volatile Socket socket;
	private volatile byte[] lastFrame;

	public ShowU9Video(int width, int height, SurfaceHolder holder, EquipmentInfo equ, int videoType, Callback callback) {
		this.width = width;
		this.height = height;
		this.holder = holder;
		this.equ = equ;
		this.videoType = videoType;
		this.callback = callback;
		new Thread(new Runnable() {

			@Override
			public void run() {
				play();
			}
		}).start();
	}

	private void play() {
		int exit = EXIT_OFFLINE;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(equ.getIp(), equ.getVideoPort()), 5000);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(videoType);
			out.writeUTF(equ.getHouseId() == null ? "" : equ.getHouseId());
			out.writeUTF(equ.getUserName() == null ? "" : equ.getUserName());
			out.writeUTF(equ.getPwd() == null ? "" : equ.getPwd());
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int reply = in.readInt();
			if (reply != 0) {
				exit = reply;
			} else {
				while (running) {
					byte[] frame = new byte[in.readInt()];
					in.readFully(frame);
					Bitmap bmp = BitmapFactory.decodeByteArray(frame, 0, frame.length);
					if (bmp != null) {
						lastFrame = frame;
						draw(bmp);
					}
				}
			}
		} catch (Exception e) {
			// unreachable, refused or dropped: 600
		}
		close();
		if (running) {
			running = false;
			callback.onExit(exit);
		}
	}

	private void draw(Bitmap bmp) {
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			canvas.drawBitmap(bmp, null, new Rect(0, 0, width, height), null);
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/** Saves the frame on screen to Configs.SCREENSHOT_DIR; answers onMsg 700 or 701. */
	public void takePicture() {
		byte[] frame = lastFrame;
		if (frame == null) {
			callback.onMsg(MSG_PHOTO_FAILED);
			return;
		}
		File dir = new File(Configs.SCREENSHOT_DIR);
		dir.mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".jpg"));
			try {
				fos.write(frame);
			} finally {
				fos.close();
			}
			callback.onMsg(MSG_PHOTO_SAVED);
		} catch (IOException e) {
			callback.onMsg(MSG_PHOTO_FAILED);
		}
	}

	/** Stops the stream; no onExit follows. */
	public void release() {
		running = false;
		close();
	}

	private void close() {
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}
