/*
 * On an older gateway version, opening the first scene from lvScene leads to screen 907, which
 * lists that scene's devices; the test adds, edits and removes devices there. Each change is
 * checked in gw.scenes.get(0).devices, which maps a device number to its stored state value, and
 * in the row text once the list has reloaded.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.Spinner;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.ui.Main;

import org.junit.Test;

/** Edit the devices inside a scene on an old gateway. */
public class ConfigureSceneDevicesTest extends ConfigureTest {

	@Test
	public void addsEditsAndRemovesSceneDevices() {
		gw.version = "TC-U9WG-B-V10";
		Main main = gatewaySettings();
		cell(main, 0, 906);
		ListView scenes = (ListView) main.findViewById(R.id.lvScene);
		waitFor(() -> scenes.getAdapter().getCount() == 2);
		scenes.performItemClick(row(scenes, 0), 0, 0);
		waitFor(() -> main.mCurentFunction.getFunctionType() == 907);
		ListView lv = (ListView) main.findViewById(R.id.lvScene);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("吊灯", text(row(lv, 0), R.id.txtName));
		assertEquals(main.getString(R.string.da_kai), text(row(lv, 0), R.id.txtState));

		main.findViewById(R.id.btnadd).performClick();
		// Confirming the add dialog without choosing anything is refused with
		// ci_she_bei_yi_tian_jia.
		dialogClick(R.id.btnConfirm);
		waitForToast(R.string.ci_she_bei_yi_tian_jia);
		main.findViewById(R.id.btnadd).performClick();
		// Chosen by position, not by label: device entry 2, state 1 and parameter 2 store 30 for
		// device 3, which the new row shows as open30.
		select(R.id.spEName, 2);
		select(R.id.spState, 1);
		select(R.id.spParameters1, 2);
		dialogClick(R.id.btnConfirm);
		waitForToast(R.string.tian_jia_she_bei_cheng_gong);
		assertEquals(30, (int) gw.scenes.get(0).devices.get(3));
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals(main.getString(R.string.open30), text(row(lv, 2), R.id.txtState));

		lv.performItemClick(row(lv, 0), 0, 0);
		select(R.id.spState, 0);
		dialogClick(R.id.btnConfirm);
		waitForToast(R.string.bian_ji_she_bei_cheng_gong);
		// State position 0 stores 0 for device 1, and its row then reads guang_bi.
		assertEquals(0, (int) gw.scenes.get(0).devices.get(1));
		waitFor(() -> lv.getAdapter().getCount() == 3
				&& main.getString(R.string.guang_bi).equals(text(row(lv, 0), R.id.txtState)));

		// Row 1 is device 2, which the delete removes from the map.
		lv.performItemClick(row(lv, 1), 1, 1);
		dialogClick(R.id.btnDelete);
		waitForToast(R.string.shan_chu_she_bei_cheng_gong);
		assertFalse(gw.scenes.get(0).devices.containsKey(2));
		waitFor(() -> lv.getAdapter().getCount() == 2);
	}

	/**
	 * Selects by position in the newest non-progress dialog, then settles 100 before the next
	 * step.
	 */
	private static void select(int spinner, int pos) {
		((Spinner) dialog().findViewById(spinner)).setSelection(pos);
		settle(100);
	}
}
