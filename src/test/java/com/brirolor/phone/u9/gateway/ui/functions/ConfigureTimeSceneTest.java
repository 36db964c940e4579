/*
 * Builds a two-step timed scene on screen 934: a heating step for a device added to gw and an IR
 * step for a learned key. It then saves the scene, leaves and reopens it. Each saved step is a
 * four-int array; in the two expected arrays a device step starts with the device number and an IR
 * step carries remote 2 and key 50, with the delay in seconds last.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ListView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.ui.Main;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GatewayStandIn;

/** Edit a scene as a timed sequence of device and IR steps on a new gateway. */
public class ConfigureTimeSceneTest extends ConfigureTest {

	@Test
	public void savesDeviceAndIrStepsWithDelays() {
		// Key 50 on remote 2, matching the IR step { 0, 2, 50, 5 } expected below.
		gw.irKeys.add(new GatewayStandIn.IrKey(50, "开机", 0, 2, true));
		// Device 6, listed as 空调, becomes the target of the heating step.
		gw.devices.add(new GatewayStandIn.Device(6, 1, 8, "空调", 1, 0));
		Main main = gatewaySettings();
		ListView lv = openScene(main);
		assertEquals("吊灯  " + main.getString(R.string.open), text(row(lv, 0), R.id.btn_devName));

		main.findViewById(R.id.btnadd).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 2);
		main.findViewById(R.id.btnsave).performClick();
		// Saving while the second, newly added step is still empty is refused with list_set_lose.
		waitForToast(R.string.list_set_lose);

		// A heating step shows its temperature; it is stored as t + 15.
		row(lv, 0).findViewById(R.id.btn_devName).performClick();
		choose(R.id.spEName, "空调");
		choose(R.id.spParameters2, "热20℃");
		dialogClick(R.id.btnConfirm);
		// 热20℃ ends up as 35 in the third slot of the first step.
		assertEquals("空调  制热20度", text(row(lv, 0), R.id.btn_devName));
		row(lv, 1).findViewById(R.id.btn_devName).performClick();
		choose(R.id.spEName, "电视");
		choose(R.id.spParameters2, "开机");
		dialogClick(R.id.btnConfirm);
		row(lv, 1).findViewById(R.id.btn_time).performClick();
		// 61 is turned down with shi_jian_fan_wei; 5 is accepted and saved as the last value of
		// the IR step.
		dialogText(R.id.edtTime, "61");
		dialogClick(R.id.btnConfirm);
		waitForToast(R.string.shi_jian_fan_wei);
		dialogText(R.id.edtTime, "5");
		dialogClick(R.id.btnConfirm);
		main.findViewById(R.id.btnsave).performClick();
		waitFor(() -> "保存成功".equals(toast()));
		assertEquals(2, gw.scenes.get(0).steps.size());
		assertArrayEquals(new int[] { 6, 0, 35, 0 }, gw.scenes.get(0).steps.get(0));
		assertArrayEquals(new int[] { 0, 2, 50, 5 }, gw.scenes.get(0).steps.get(1));

		main.findViewById(R.id.btnBack).performClick();
		// Leaving the editor raises an alert whose positive button returns to screen 906.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> main.mCurentFunction.getFunctionType() == 906);
		ListView again = openScene(main);
		waitFor(() -> again.getAdapter().getCount() == 2);
		assertEquals("电视  开机", text(row(again, 1), R.id.btn_devName));
		assertEquals("5秒", text(row(again, 1), R.id.btn_time));
	}

	/** Opens the first scene of the scene list and waits for its steps. */
	private static ListView openScene(Main main) {
		// Opens the grid cell only when still on 921, so the helper also works after btnBack has
		// already led to 906.
		if (main.mCurentFunction.getFunctionType() == 921) cell(main, 0, 906);
		ListView scenes = (ListView) main.findViewById(R.id.lvScene);
		waitFor(() -> scenes.getAdapter().getCount() == 2);
		scenes.performItemClick(row(scenes, 0), 0, 0);
		waitFor(() -> main.mCurentFunction.getFunctionType() == 934);
		ListView lv = (ListView) main.findViewById(R.id.lvScene);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		return lv;
	}
}
