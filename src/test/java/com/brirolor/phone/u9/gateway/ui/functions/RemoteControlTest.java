/*
 * Both tests share operateRemotes. It gives gw one learned power key for each of six remotes, plus
 * two further keys. Each remote screen, function 928 to 933, is then reached in turn. There the
 * test waits for the power key's green learned background, clicks it, and checks that gw.irSent
 * holds that remote's code at the same index. The air conditioner's sweep key is not learned: it
 * shows gray and only prompts.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.ui.Main;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;

/** Operate each learned IR remote from the appliance list (LAN, relay); a key not learned yet only prompts. */
public class RemoteControlTest extends EverydayTest {

	@Test
	public void operatesEachLearnedRemoteOnTheLanAndPromptsForAnUnlearnedKey() {
		operateRemotes(true);
	}

	@Test
	public void operatesEachLearnedRemoteThroughTheRelay() {
		notOnTheLan();
		operateRemotes(false);
	}

	/** Opens each remote from the appliance list, or (fromList false) after the first straight from the last remote. */
	private void operateRemotes(boolean fromList) {
		// Index i pairs the label, the power code and screen 928 + i; each IrKey's fourth argument
		// runs from 1 to 6 in step with it.
		String[] remote = { "空调", "电视", "机顶盒", "DVD", "自定义1", "自定义2" };
		int[] power = { 1, 36, 62, 91, 114, 138 };
		for (int i = 0; i < 6; i++) gw.irKeys.add(new GatewayStandIn.IrKey(power[i], "ON", 0, i + 1, true));
		gw.irKeys.add(new GatewayStandIn.IrKey(74, "KEY", 0, 3, true)); // keys with an icon: learned shows green
		gw.irKeys.add(new GatewayStandIn.IrKey(103, "PLAY", 0, 4, true));
		Main main = open(R.id.btn1, 110);
		for (int i = 0; i < 6; i++) {
			final int n = i;
			// Through the relay, only the first remote is opened from the list; the others are
			// entered with skipTo from the remote before.
			if (fromList || i == 0) tap((ListView) main.findViewById(R.id.gv_controlelectic), remote[i]);
			else main.skipTo(928 + i, null);
			waitFor(() -> main.mCurentFunction.getFunctionType() == 928 + n);
			View key = main.findViewById(i == 0 ? R.id.btnRemoteID4 : R.id.btnRemoteID1);
			waitFor(() -> backedBy(key, n == 0 ? R.drawable.air_13_grn : R.drawable.on_off_grn));
			if (i == 2 || i == 3) {
				assertTrue(backedBy(main.findViewById(R.id.btnRemoteID13), i == 2 ? R.drawable.topbox2_39_grn : R.drawable.play_grn));
			}
			ShadowToast.reset();
			key.performClick();
			waitForToast(R.string.kong_zhi_cheng_gong);
			// irSent grows by one per remote, so entry i holds this remote's code.
			assertEquals(power[i], (int) gw.irSent.get(i));
			if (i == 0) {
				View sweep = main.findViewById(R.id.btnRemoteID6);
				assertTrue(backedBy(sweep, R.drawable.gray));
				sweep.performClick();
				waitForToast(R.string.hai_mei_xue_xi);
				settle(300);
				// Still one code after the pause, so the unlearned key sent nothing.
				assertEquals(1, gw.irSent.size());
			}
			if (fromList) {
				main.back();
				waitFor(() -> main.mCurentFunction.getFunctionType() == 110);
			}
		}
	}
}
