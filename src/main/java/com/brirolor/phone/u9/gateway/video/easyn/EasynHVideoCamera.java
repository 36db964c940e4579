package com.brirolor.phone.u9.gateway.video.easyn;

import android.graphics.Bitmap;

import com.brirolor.easynIpCamera.VideoDecoder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Viewer of an Easyn H camera (type tag TC_H3): extra "equipInfo" (EquipmentInfo). Same screen and
 * commands as the F camera; the picture is H.264 from livestream.cgi, each frame sent as int width,
 * int height, int length (big-endian) and that many bytes, decoded by the native VideoDecoder
 * (libffmpeg + libvideo_decode; without them the screen says jian_kong_shi_bai and closes).
 */
public class EasynHVideoCamera extends EasynFVideoCamera {

	/** ffmpeg's RGBA: bytes R,G,B,A, the memory order of Bitmap.Config.ARGB_8888. */
	private static final int PIX_FMT_RGBA = 28;

	private VideoDecoder decoder;
	private byte[] argb;
	private int frameWidth, frameHeight;

	@Override
	protected void play() throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(open("livestream.cgi?streamid=0&")));
		try {
			while (running) {
				int width = in.readInt();
				int height = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				showH264(data, data.length, width, height);
			}
		} catch (EOFException e) {
			// the camera closed the stream
		} finally {
			releaseDecoder();
		}
	}

	/** Decodes one H.264 frame and shows the picture when one is complete. */
	protected synchronized void showH264(byte[] data, int size, int width, int height) {
		if (decoder != null && (width != frameWidth || height != frameHeight)) {
			releaseDecoder();
		}
		if (decoder == null) {
			decoder = new VideoDecoder();
			decoder.init(1, 1, width, height, PIX_FMT_RGBA);
			argb = new byte[width * height * 4];
			frameWidth = width;
			frameHeight = height;
		}
		if (decoder.decode(data, size, argb) > 0) {
			Bitmap bmp = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
			bmp.copyPixelsFromBuffer(ByteBuffer.wrap(argb));
			showFrame(bmp);
		}
	}

	protected synchronized void releaseDecoder() {
		if (decoder != null) {
			decoder.release();
			decoder = null;
		}
	}
}
