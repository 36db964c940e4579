/*
 * Keeps one shared instance whose createBitmap picks a new random code, stores it and paints it on
 * a fresh bitmap. getCode returns null until the first createBitmap, and both methods lock on the
 * instance.
 */
package com.brirolor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws the registration check code: four random letters or digits, tilted and crossed by a few
 * lines. getCode returns the text of the last bitmap drawn.
 */
public class Code {
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ"
			.toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 120, HEIGHT = 48;
	private static final int FONT_SIZE = 34;
	private static final int LINE_COUNT = 4;

	private static Code instance;
	private final Random random = new Random();
	private String code;

	public synchronized static Code getInstance() {
		if (instance == null) {
			instance = new Code();
		}
		return instance;
	}

	public synchronized Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();

		Bitmap bp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		// With 120 px and 4 characters, each character gets a 30 px slot; x falls 0 to 9 px into
		// it and the baseline between 33 and 40.
		int step = WIDTH / CODE_LENGTH;
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			// The skew runs from -0.5 to 0.5 in steps of 0.1.
			paint.setTextSkewX((random.nextInt(11) - 5) / 10f);
			c.drawText(String.valueOf(code.charAt(i)), i * step + random.nextInt(step / 3),
					HEIGHT - 8 - random.nextInt(8), paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			c.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
					random.nextInt(HEIGHT), paint);
		}
		return bp;
	}

	public synchronized String getCode() {
		return code;
	}

	private int randomColor() {
		// Keeping each channel below 160 makes text and lines darker than the white ground.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
