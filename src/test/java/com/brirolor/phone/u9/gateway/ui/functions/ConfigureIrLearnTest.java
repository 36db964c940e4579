/*
 * Walks the IR learning screens opened from the gatewaySettings grid and checks gw.irKeys after
 * each learn. Setting gw.learnResult to 0, 3 or 2 before a learn click leads to the quit, failure
 * or success toast, and assertLearned then looks up the key number and the remote it belongs to.
 * ShadowToast.reset before a repeated success makes waitForToast wait for a new toast instead of
 * matching the one already shown, and settle pauses between screens.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.ui.Main;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;

/** Teach IR keys to a new gateway: AC (with the countdown dialog), TV, set-top box, DVD, custom 1 and 2. */
public class ConfigureIrLearnTest extends ConfigureTest {

	@Test
	public void learnsAirConditionerKeysByModeThenOtherRemotes() {
		Main main = gatewaySettings();
		cell(main, 3, 925);
		gw.learnResult = 0;
		main.findViewById(R.id.btnRemoteID2).performClick();
		// The learn dialog opens showing 60 in txtTime; Cancel ends it with quit_learning before
		// any result is given.
		assertEquals("60", text(dialog().getWindow().getDecorView(), R.id.txtTime));
		dialogClick(R.id.btnCancel);
		waitForToast(R.string.quit_learning);
		waitFor(() -> !dialog().isShowing());
		gw.learnResult = 3;
		main.findViewById(R.id.btnRemoteID2).performClick();
		waitForToast(R.string.xue_xi_shi_bai);
		gw.learnResult = 2;
		main.findViewById(R.id.btnRemoteID2).performClick();
		waitForToast(R.string.xue_xi_cheng_gong);
		assertLearned(2, 1);
		// A learned key's button background becomes drawable orange.
		waitFor(() -> bg(main, R.id.btnRemoteID2) == R.drawable.orange);
		// After btnSwitch the same button shows gray again, and the next learn on it lands on key
		// 17 instead of key 2.
		main.findViewById(R.id.btnSwitch).performClick();
		settle(100);
		assertEquals(R.drawable.gray, bg(main, R.id.btnRemoteID2));
		ShadowToast.reset();
		main.findViewById(R.id.btnRemoteID2).performClick();
		waitForToast(R.string.xue_xi_cheng_gong);
		assertLearned(17, 1);

		main.findViewById(R.id.btnClearnAll).performClick();
		// Confirms the clear-all alert through its positive button; afterwards gw.irKeys must be
		// empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.clearn_ok);
		assertTrue(gw.irKeys.isEmpty());

		// Each row holds grid position, expected screen type, expected key number and expected
		// remote number; btnRemoteID1 on each of these screens learns that key.
		int[][] others = { { 4, 924, 36, 2 }, { 5, 922, 91, 4 }, { 6, 923, 62, 3 } };
		for (int[] o : others) {
			main.back();
			cell(main, o[0], o[1]);
			ShadowToast.reset();
			main.findViewById(R.id.btnRemoteID1).performClick();
			waitForToast(R.string.xue_xi_cheng_gong);
			assertLearned(o[2], o[3]);
			settle(600);
		}
	}

	@Test
	public void customKeyMustBeNamedBeforeItIsLearned() {
		Main main = gatewaySettings();
		// Same row layout, for the two custom-remote screens at cells 7 and 8.
		int[][] customs = { { 7, 926, 126, 5 }, { 8, 927, 150, 6 } };
		for (int[] c : customs) {
			cell(main, c[0], c[1]);
			// Entering a custom screen first shows the huo_qu_hong_wai_jian_shi_bai toast, which
			// is awaited before any click.
			waitFor(() -> main.getString(R.string.huo_qu_hong_wai_jian_shi_bai).equals(toast()));
			// A plain click on the unnamed custom key gives bu_neng_wei_zi_ding_yi and learns
			// nothing; the long click then makes etRemoteID13 available for naming.
			main.findViewById(R.id.btnRemoteID13).performClick();
			waitForToast(R.string.bu_neng_wei_zi_ding_yi);
			main.findViewById(R.id.btnRemoteID13).performLongClick();
			EditText name = (EditText) main.findViewById(R.id.etRemoteID13);
			name.setText("Fan");
			// Clearing focus is what commits the typed name here, producing xiu_gai_cheng_gong.
			name.clearFocus();
			waitForToast(R.string.xiu_gai_cheng_gong);
			main.findViewById(R.id.btnRemoteID13).performClick();
			waitForToast(R.string.xue_xi_cheng_gong);
			assertLearned(c[2], c[3]);
			assertEquals("Fan", GatewayStandIn.find(gw.irKeys, c[2]).name);

			settle(600);
			main.back();
			cell(main, c[0], c[1]);
			// Re-entering the screen must show Fan on the button.
			waitFor(() -> "Fan".equals(((Button) main.findViewById(R.id.btnRemoteID13)).getText().toString()));
			main.back();
		}
	}

	/**
	 * Fails with the key number in the message when the key is absent or not learned, then checks
	 * its remote number.
	 */
	private void assertLearned(int key, int remote) {
		GatewayStandIn.IrKey k = GatewayStandIn.find(gw.irKeys, key);
		assertTrue("key " + key, k != null && k.learned);
		assertEquals(remote, k.remote);
	}

	/**
	 * Resource id the view's background drawable was created from, read through its Robolectric
	 * shadow.
	 */
	private static int bg(Main main, int id) {
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
