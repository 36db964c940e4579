/*
 * Edits and deletes gateway sub-devices from the lvRoom list and checks gw.devices, then reopens
 * the list to see the stored values come back. The alarm-sensor dialog turns down an entry delay
 * of 300 with bu_che_fang_yan_shi_bi_xu_zai_0_255 and accepts 10. Delays are stored as a thousand
 * times the entered value, 10 becoming 10000, and shown back in the dialog as 10.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.ui.Main;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GatewayStandIn;

/** Manage the gateway's sub-devices: rename with alarm-sensor settings, delete. */
public class ConfigureSubDevicesTest extends ConfigureTest {

	@Test
	public void setsAlarmSensorAndDeletesDevice() {
		Main main = gatewaySettings();
		ListView lv = openDevices(main);
		// Row 0 shows no delete button.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.btncancel).getVisibility());

		row(lv, 4).findViewById(R.id.btnalter).performClick();
		dialogText(R.id.edtDeviceName, "Front door");
		dialogText(R.id.edtIntoDly, "300");
		dialogText(R.id.edtAlarmDly, "20");
		((CheckBox) dialog().findViewById(R.id.cb_touchScene)).setChecked(true);
		dialogClick(R.id.btnConfirm);
		waitForToast(R.string.bu_che_fang_yan_shi_bi_xu_zai_0_255);
		dialogText(R.id.edtIntoDly, "10");
		dialogClick(R.id.btnConfirm);
		waitForToast(R.string.cao_zuo_cheng_gong);
		GatewayStandIn.Device d = GatewayStandIn.find(gw.devices, 5);
		// 10 and 20 come out as 10000 and 20000, and the checked touchScene as 1.
		assertEquals("Front door 10000 20000 1", d.name + " " + d.intoDly + " " + d.alarmDly + " " + d.touchScene);

		waitFor(() -> lv.getAdapter().getCount() == 5);
		row(lv, 3).findViewById(R.id.btnalter).performClick(); // the socket, in the second room
		dialogText(R.id.edtDeviceName, "Socket");
		dialogClick(R.id.btnConfirm);
		waitFor(() -> "Socket".equals(GatewayStandIn.find(gw.devices, 4).name));
		// Renaming keeps the device in room 2.
		assertEquals(2, GatewayStandIn.find(gw.devices, 4).room);
		waitFor(() -> lv.getAdapter().getCount() == 5);
		settle(300);
		// Row 2 is device 3; its delete is confirmed through the alert's positive button.
		row(lv, 2).findViewById(R.id.btncancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> GatewayStandIn.find(gw.devices, 3) == null);
		waitForToast(R.string.cao_zuo_cheng_gong);

		main.back();
		ListView again = openDevices(main);
		// One device fewer leaves 4 rows, with the renamed sensor at row 3.
		waitFor(() -> again.getAdapter().getCount() == 4);
		assertEquals("Front door", text(row(again, 3), R.id.txtRoom));
		row(again, 3).findViewById(R.id.btnalter).performClick();
		assertEquals("10", ((EditText) dialog().findViewById(R.id.edtIntoDly)).getText().toString());
		assertEquals("20", ((EditText) dialog().findViewById(R.id.edtAlarmDly)).getText().toString());
	}

	/**
	 * Waits for the 921 grid before tapping cell 2, so the same helper serves both first entry and
	 * return after main.back.
	 */
	private static ListView openDevices(Main main) {
		waitFor(() -> main.mCurentFunction.getFunctionType() == 921);
		cell(main, 2, 905);
		ListView lv = (ListView) main.findViewById(R.id.lvRoom);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		settle(300);
		return lv;
	}
}
