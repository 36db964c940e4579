package com.brirolor.phone.u9.gateway.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J08: splash → Wi-Fi screen → the gateway receives "ssid\nkey" → on to the gateway list. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupWizardTest {

	@Test
	public void sendsWifiSettingsToGatewayThenOpensGatewayList() throws Exception {
		try (DatagramSocket gateway = new DatagramSocket(7810, InetAddress.getLoopbackAddress())) {
			gateway.setSoTimeout(5000);
			CC3XSplashScreen splash = Robolectric.buildActivity(CC3XSplashScreen.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(splash).getNextStartedActivity();
			assertEquals(CC3XConfigActivity.class.getName(), next.getComponent().getClassName());

			CC3XConfigActivity config = Robolectric.buildActivity(CC3XConfigActivity.class, next).setup().get();
			((EditText) config.findViewById(R.id.config_ssid_input)).setText("HomeNet");
			((EditText) config.findViewById(R.id.config_passwd_input)).setText("k3y pass");
			config.findViewById(R.id.config_start_button).performClick();

			DatagramPacket packet = new DatagramPacket(new byte[256], 256);
			gateway.receive(packet);
			assertEquals("HomeNet\nk3y pass",
					new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
			assertEquals("HomeNet", Configs.ssid);
			assertEquals("k3y pass", Configs.key);

			Intent main = null;
			for (int i = 0; i < 100 && main == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
				main = shadowOf(config).getNextStartedActivity();
			}
			assertEquals(Main.class.getName(), main.getComponent().getClassName());
			assertEquals(3, main.getIntExtra("main", 0));
		}
	}
}
