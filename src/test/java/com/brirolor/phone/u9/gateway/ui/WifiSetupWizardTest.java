package com.brirolor.phone.u9.gateway.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brirolor.phone.u9.gateway.AppTest;
import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;

import java.time.Duration;

import org.junit.Test;

/** Home wizard icon → splash → Wi-Fi screen → the gateway gets the Wi-Fi → the wizard's gateway list. */
public class WifiSetupWizardTest extends AppTest {

	@Test
	public void sendsWifiSettingsToGatewayThenOpensGatewayList() {
		Main home = logIn();
		home.findViewById(R.id.btnRefresh).performClick();

		CC3XSplashScreen splash = (CC3XSplashScreen) next(home);
		// The main looper's clock is moved on by 100 ms so that work the splash screen posted with
		// a delay can run before the config screen is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		CC3XConfigActivity config = (CC3XConfigActivity) next(splash);
		((EditText) config.findViewById(R.id.config_ssid_input)).setText("HomeNet");
		((EditText) config.findViewById(R.id.config_passwd_input)).setText("k3y pass");
		config.findViewById(R.id.config_start_button).performClick();

		Main main = (Main) next(config);
		assertEquals("HomeNet", gw.ssid);
		assertEquals("k3y pass", gw.key);
		assertEquals("k3y pass", Configs.key);
		ListView lv = (ListView) main.findViewById(R.id.lvgateway);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.next).getVisibility());
	}
}
