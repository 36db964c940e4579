/*
 * Opens each camera viewer the way the app does. An EquipmentInfo points at a per-test
 * StandinCamera on loopback, and its type string chooses the viewer's protocol. Snapshots are
 * checked by waiting for the "saved" toast and counting files in the screenshot directory. A wrong
 * password is checked by waiting for the viewer to finish. Pan and preset buttons are checked by
 * the command codes the camera records, and the alarm clip viewer by the URI its VideoView holds.
 */
package com.brirolor.phone.u9.gateway.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.EquipmentInfo;
import com.brirolor.phone.u9.gateway.ui.AlarmVideoViewActivity;
import com.brirolor.phone.u9.gateway.ui.LocalShowVideo;
import com.brirolor.phone.u9.gateway.video.easyn.EasynFVideoCamera;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The viewers opened as VideoSurveillance / AlarmDetail open them. */
@RunWith(RobolectricTestRunner.class)
public class CameraViewersTest {

	private standin.StandinCamera cam;

	@Before
	public void setUp() throws Exception {
		// A fresh camera for every test, accepting admin/123456; the viewers are aimed at whatever
		// httpPort and u9Port report.
		cam = new standin.StandinCamera(0, 0, "admin", "123456", "Front door");
	}

	@After
	public void tearDown() throws Exception {
		cam.close();
	}

	/**
	 * The type string picks the protocol: "TCP" for LocalShowVideo and "TC_F" for
	 * EasynFVideoCamera; pwd is what the viewer logs in with.
	 */
	private <T extends Activity> T open(Class<T> viewer, String type, String pwd) {
		EquipmentInfo info = new EquipmentInfo();
		info.setIp("127.0.0.1");
		info.setPort(cam.httpPort());
		info.setVideoPort(cam.u9Port());
		info.setUserName("admin");
		info.setPwd(pwd);
		info.setType(type);
		Intent intent = new Intent();
		intent.putExtra("equipInfo", info);
		intent.putExtra("videoType", 121);
		return Robolectric.buildActivity(viewer, intent).setup().get();
	}

	/** Taps the photo button until a picture of the camera is saved; returns the last toast. */
	private String takePicture(Activity a, int button) throws Exception {
		String saved = a.getString(R.string.zhao_pian_yi_cun_yu_uhome_wen_jian_jia);
		// At most 50 rounds 100 ms apart, about five seconds. Each round idles the main looper so
		// posted work and toasts run, then taps again; the loop stops as soon as the newest toast
		// is the saved text.
		for (int i = 0; i < 50 && !saved.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			a.findViewById(button).performClick();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private int pictures() {
		String[] names = new File(Configs.SCREENSHOT_DIR).list();
		// File.list gives null when the directory does not exist yet, which counts as zero
		// pictures.
		return names == null ? 0 : names.length;
	}

	@Test
	public void u9CameraShowsAndSavesAPicture() throws Exception {
		int before = pictures();
		LocalShowVideo a = open(LocalShowVideo.class, "TCP", "123456");
		assertEquals(a.getString(R.string.zhao_pian_yi_cun_yu_uhome_wen_jian_jia), takePicture(a, R.id.btnTakePicture));
		// Exactly one new file per saved picture.
		assertEquals(before + 1, pictures());
	}

	@Test
	public void u9CameraRefusingThePasswordClosesTheViewer() throws Exception {
		LocalShowVideo a = open(LocalShowVideo.class, "TCP", "wrong");
		// Up to five seconds for the refusal to close the viewer.
		for (int i = 0; i < 50 && !a.isFinishing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// a viewer of an earlier test may still toast as its camera goes away
		assertTrue(ShadowToast.showedToast(a.getString(R.string.shi_pin_yan_zheng_cuo_wu)));
		assertTrue(a.isFinishing());
	}

	@Test
	public void easynFCameraShowsTurnsAndKeepsPresets() throws Exception {
		int before = pictures();
		EasynFVideoCamera a = open(EasynFVideoCamera.class, "TC_F", "123456");
		assertEquals(a.getString(R.string.zhao_pian_yi_cun_yu_uhome_wen_jian_jia), takePicture(a, R.id.btnSnapshot));
		assertEquals(before + 1, pictures());

		View up = a.findViewById(R.id.btnUp);
		long t = SystemClock.uptimeMillis();
		// A press and a release of Up 100 ms apart, giving one move command and one stop.
		up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		up.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 1, 0));
		a.findViewById(R.id.btnSetPos).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.set_three_pos).performClick();
		a.findViewById(R.id.btnCallPos).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.call_three_pos).performClick();
		// Commands reach the camera on its own thread, so the test polls until four have arrived,
		// for at most five seconds.
		for (int i = 0; i < 50 && cam.commands.size() < 4; i++) {
			Thread.sleep(100);
		}
		// up, stop, set preset 3, go to preset 3
		assertEquals(Arrays.asList(0, 1, 34, 35), cam.commands);
	}

	@Test
	public void alarmVideoPlaysTheGivenClip() {
		// The VideoView shadow only records the URI and the play call, so nothing is fetched from
		// this address.
		String url = "http://127.0.0.1:8080/video/alarm1.mp4";
		Intent intent = new Intent().putExtra("videoUrl", url);
		AlarmVideoViewActivity a = Robolectric.buildActivity(AlarmVideoViewActivity.class, intent).setup().get();
		VideoView v = (VideoView) a.findViewById(R.id.vdoAlarmVideo);
		assertEquals(url, shadowOf(v).getVideoURIString());
		assertTrue(v.isPlaying());
	}
}
