package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.service.UHomeService;
import com.brirolor.phone.u9.gateway.service.UpdateService;
import com.brirolor.phone.u9.gateway.ui.Main;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The update check (at start and in Settings), the download notification and the installer hand-off. */
public class UpdateTest extends SettingsJobTest {

	/** The next started service of that class (earlier ones are passed over). */
	private static Intent started(Class<?> cls) {
		// Each intent taken here is consumed, so passed-over services are gone for any later call;
		// when the queue runs dry the test fails.
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (cls.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		throw new AssertionError(cls.getSimpleName() + " not started");
	}

	/**
	 * False when no dialog has been shown, or when the newest dialog is not the update prompt.
	 */
	private static boolean updateOffered() {
		String title = RuntimeEnvironment.getApplication().getString(R.string.geng_xin_ti_shi);
		return latestAlert() != null && title.equals(shadowOf(latestAlert()).getTitle().toString());
	}

	@Test
	public void startCheckOffersNewerVersionAndDownloadedPlaceholderIsNotInstalled() {
		// Version code 2 is newer than the app's own, so the start check offers an update.
		ws.verCode = 2;
		Main main = settings();
		// Robolectric records started services without running them, so the queued UHomeService
		// intent is taken and the service is created by hand to run the check.
		Intent check = started(UHomeService.class);
		Robolectric.buildService(UHomeService.class, check).create();
		waitFor(UpdateTest::updateOffered);
		confirm();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// UpdateService is likewise created by hand; startCommand begins the download that posts
		// notification 1234.
		Robolectric.buildService(UpdateService.class, started(UpdateService.class)).create().startCommand(0, 1);
		Notification n = shadowOf(nm).getNotification(1234);
		assertNotNull(n);
		assertEquals(R.layout.update, n.contentView.getLayoutId());
		TextView progress = (TextView) n.contentView.apply(main, null).findViewById(R.update_id.tvProcess);
		assertEquals(main.getString(R.string.yi_xia_zai) + "0%", progress.getText().toString());

		// The stand-in's apk is no package signed like this app: UpdateService's own check rejects it.
		waitFor(() -> shadowOf(nm).getNotification(1234) == null);
		// After the rejection no apk file is left behind, no installer activity is started and
		// "isfirst" is never set.
		assertFalse(new File(Configs.CFG_DIR + "/update/update.apk").exists());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(main.getSharedPreferences("config", 0).getBoolean("isfirst", false));
	}

	@Test
	public void settingsCheckSaysUpToDateUntilServerVersionIsNewer() {
		Main main = settings();
		tap(main, R.id.btn5);
		at(main, 901);
		waitForToast(R.string.yi_ji_shi_zui_xin_ban_ben);
		tap(main, R.id.ll_update);
		// Gives any prompt time to appear, so that asserting its absence means something.
		settle(300);
		assertFalse(updateOffered());

		ws.verCode = 2;
		// Leaving and reopening the screen makes the check run again against the raised version
		// code.
		main.back();
		at(main, 900);
		tap(main, R.id.btn5);
		at(main, 901);
		waitForToast(R.string.you_xin_de_ban_ben);
		tap(main, R.id.ll_update);
		waitFor(UpdateTest::updateOffered);
		confirm();
		// Throws unless confirming the prompt started UpdateService.
		started(UpdateService.class);
	}
}
