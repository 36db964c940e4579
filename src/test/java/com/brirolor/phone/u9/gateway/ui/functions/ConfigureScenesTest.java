/*
 * Adds, renames and deletes scenes through the lvScene list, checking gw.scenes by id after each
 * change. It then leaves and reopens the list to confirm it comes back with those changes. Three
 * scenes are added before the screen opens, so the list starts at 5 rows.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.ListView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.ui.Main;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GatewayStandIn;

/** Manage scenes. */
public class ConfigureScenesTest extends ConfigureTest {

	@Test
	public void addsRenamesAndDeletesScenes() {
		// Ids 3 to 5 join the two scenes the list otherwise holds, giving the 5 rows waited for
		// below.
		for (int i = 3; i <= 5; i++) gw.scenes.add(new GatewayStandIn.Scene(i, "S" + i));
		Main main = gatewaySettings();
		cell(main, 0, 906);
		ListView lv = (ListView) main.findViewById(R.id.lvScene);
		waitFor(() -> lv.getAdapter().getCount() == 5);

		main.findViewById(R.id.btnadd).performClick();
		// Confirming with an empty name is refused first.
		dialogClick(R.id.btnConfirm);
		waitForToast(R.string.qing_jing_ming_zi_bu_neng_wei_kong);
		dialogText(R.id.edtSceneName, "Party");
		dialogClick(R.id.btnConfirm);
		waitForToast(R.string.tian_jia_qing_jing_cheng_gong);
		waitFor(() -> lv.getAdapter().getCount() == 6);
		// The added scene is found under id 6.
		assertEquals("Party", GatewayStandIn.find(gw.scenes, 6).name);

		row(lv, 0).findViewById(R.id.btnalter).performClick();
		dialogText(R.id.edtSceneName, "Home");
		dialogClick(R.id.btnConfirm);
		waitForToast(R.string.bian_ji_qing_jing_cheng_gong);
		assertEquals("Home", GatewayStandIn.find(gw.scenes, 1).name);

		// Row 4 is scene 5, the last of the three added; deleting it is confirmed through the
		// alert's positive button.
		row(lv, 4).findViewById(R.id.btncancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.shan_chu_qing_jing_cheng_gong);
		assertNull(GatewayStandIn.find(gw.scenes, 5));

		main.back();
		cell(main, 0, 906);
		ListView again = (ListView) main.findViewById(R.id.lvScene);
		waitFor(() -> again.getAdapter().getCount() == 5);
		// After reopening, Home is at row 0, and with scene 5 gone Party has moved up from row 5
		// to row 4.
		assertEquals("Home", text(row(again, 0), R.id.txtRoom));
		assertEquals("Party", text(row(again, 4), R.id.txtRoom));
	}
}
