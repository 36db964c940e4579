/*
 * With gw.version set to an older model string, grid cells 3 and 4 open screen types 911 and 912
 * instead of 925 and 924. One key is learned on each screen and checked in gw.irKeys along with
 * its remote number.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.ui.Main;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;

/** Teach AC and TV keys to an old gateway. */
public class ConfigureOldIrLearnTest extends ConfigureTest {

	@Test
	public void learnsHeatingKeyAndTvKey() {
		gw.version = "TC-U9WG-B-HW-V11";
		Main main = gatewaySettings();
		cell(main, 3, 911);
		// btnSwitch is pressed before learning, after which btnRemoteID16 learns key 31.
		main.findViewById(R.id.btnSwitch).performClick();
		main.findViewById(R.id.btnRemoteID16).performClick();
		waitForToast(R.string.xue_xi_cheng_gong);
		assertLearned(31, 1);
		waitFor(() -> shadowOf(main.findViewById(R.id.btnRemoteID16).getBackground()).getCreatedFromResId() == R.drawable.orange);

		settle(600);
		main.back();
		cell(main, 4, 912);
		// Reset so the second success toast has to be a new one.
		ShadowToast.reset();
		main.findViewById(R.id.btnRemoteID19).performClick();
		waitForToast(R.string.xue_xi_cheng_gong);
		assertLearned(34, 2);
	}

	private void assertLearned(int key, int remote) {
		GatewayStandIn.IrKey k = GatewayStandIn.find(gw.irKeys, key);
		assertTrue("key " + key, k != null && k.learned);
		assertEquals(remote, k.remote);
	}
}
