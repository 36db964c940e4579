package com.brirolor.protocol.util;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The delay fields take at most 3 digits; typing past the limit keeps what was there. */
@RunWith(RobolectricTestRunner.class)
public class MaxLengthWatcherTest {
	@Test
	public void inputPastTheLimitIsDropped() {
		EditText et = new EditText(RuntimeEnvironment.getApplication());
		et.addTextChangedListener(new MaxLengthWatcher(3, et));
		et.setText("12345");
		assertEquals("123", et.getText().toString());
		et.getText().insert(1, "9");
		assertEquals("123", et.getText().toString());
	}
}
