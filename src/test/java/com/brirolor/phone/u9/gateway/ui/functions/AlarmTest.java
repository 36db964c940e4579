/*
 * Opens the alarm log from the home screen and taps one record. It then checks the detail view:
 * the message text, one picture that loads into an ImageView, and a video link that starts
 * AlarmVideoViewActivity with the record's URL.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.ui.AlarmVideoViewActivity;
import com.brirolor.phone.u9.gateway.ui.Main;

import org.junit.Test;

/** The alarm log, an alarm's details with its picture, and its video. */
public class AlarmTest extends EverydayTest {

	@Test
	public void showsAnAlarmWithItsPictureAndVideo() {
		String video = "http://www.service.example/alarm/1.mp4";
		// The first record of the key1 log gets a video URL, so the detail view has a link to
		// follow.
		ws.warlogs.get("key1").get(0).put("LogVideoPath", video);
		Main main = open(R.id.btn4, 105);
		tap((ListView) main.findViewById(R.id.lv_warlog), "Living room-Door sensor");
		// The detail view is recognised by the current function's type becoming 111.
		waitFor(() -> main.mCurentFunction.getFunctionType() == 111);
		assertEquals("Door opened|", text(main.findViewById(R.id.tv_warlogcontent)));
		LinearLayout pictures = (LinearLayout) main.findViewById(R.id.ll_picture);
		assertEquals(1, pictures.getChildCount());
		// The picture loads after the layout is built, so its drawable is awaited rather than
		// checked at once.
		waitFor(() -> ((ImageView) pictures.getChildAt(0)).getDrawable() != null);

		main.findViewById(R.id.tv_warlogvideo).performClick();
		// The video link is checked through the intent it starts, without launching the viewer.
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(AlarmVideoViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(video, viewer.getStringExtra("videoUrl"));
	}
}
