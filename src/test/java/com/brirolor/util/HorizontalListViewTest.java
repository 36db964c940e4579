/*
 * Lays out a HorizontalListView of six 100-pixel rows in a 250-pixel frame. Taps are sent as
 * down/up pairs, and a drag scrolls the row; the test checks which position reaches the item click
 * listener. Between taps, a drag changes how touch x maps onto the items.
 */
package com.brirolor.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scene-linkage row: a drag scrolls it and a tap runs the linkage under the finger. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {
	/**
	 * A one-element array lets the click lambda write the last clicked position.
	 */
	private final int[] clicked = { -1 };

	private void tap(HorizontalListView v, float x) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
	}

	@Test
	public void tapDeliversTheItemUnderIt() {
		Context c = RuntimeEnvironment.getApplication();
		HorizontalListView v = new HorizontalListView(c, null);
		v.setAdapter(new ArrayAdapter<String>(c, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c", "d", "e", "f" }) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// Fixed 100-pixel rows put children at x 0, 100, 200 and so on; all six are laid
				// out although only two and a half fit.
				row.getLayoutParams().width = 100;
				return row;
			}
		});
		v.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
		v.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 250, 50);
		assertEquals(6, v.getChildCount());
		assertEquals(200, v.getChildAt(2).getLeft());

		// x 150 lies in child 1, whose span is 100 to 200.
		tap(v, 150);
		assertEquals(1, clicked[0]);

		long t = SystemClock.uptimeMillis();
		// A 240-pixel drag left, released a second after the press, scrolls the row instead of
		// tapping it, so the click stays at 1.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 0, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 0, 10, 0));
		assertEquals(240, v.getScrollX());
		assertEquals(1, clicked[0]);
		// With scroll 240, x 150 lands at content 390, which is inside child 3 (300 to 400).
		tap(v, 150);
		assertEquals(3, clicked[0]);
	}
}
