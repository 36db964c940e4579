/*
 * Drives the appliance list opened from btn1 under each of the three control modes, checking both
 * the switch image a row shows and the status gw or ws records afterwards. Each test opens the
 * screen, waits through devices for its row to appear, then acts on the row's switch or on the
 * dialog a tap opens. After that it waits for the row image to change before reading gw.devices or
 * the requests ws received. Configs.controlMode is read right after the list loads, so each test
 * also checks which of the three modes its commands went through.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.ui.Main;

import java.util.Map;

import org.junit.Test;

import standin.GatewayStandIn;

/** Switch and adjust appliances: on the LAN (mode 3), through the relay (mode 2) and by the web service (mode 1). */
public class ApplianceControlTest extends EverydayTest {

	/**
	 * Returns the appliance list only once a row labelled name is in it, so later find calls on
	 * that label give a usable row index.
	 */
	private ListView devices(Main main, String name) {
		ListView lv = (ListView) main.findViewById(R.id.gv_controlelectic);
		waitFor(() -> find(lv, name) >= 0);
		return lv;
	}

	/**
	 * True when the wiperswitch view of the row labelled name is shown with drawable res; used
	 * both in assertions and as a waitFor condition.
	 */
	private static boolean switchShows(ListView lv, String name, int res) {
		return shows(row(lv, find(lv, name)).findViewById(R.id.wiperswitch), res);
	}

	@Test
	public void switchesALampAndSetsACurtainOnTheLan() {
		Main main = open(R.id.btn1, 110);
		ListView lv = devices(main, "吊灯");
		// Mode 3 here, since neither notOnTheLan nor cloudBox is called before open.
		assertEquals(3, Configs.controlMode);
		assertTrue(switchShows(lv, "吊灯", R.drawable.off_btn));
		row(lv, find(lv, "吊灯")).findViewById(R.id.wiperswitch).performClick();
		waitFor(() -> switchShows(lv, "吊灯", R.drawable.on_btn));
		// Switching on is recorded as status 100 for device 1; the refused-command test below
		// expects 0 for the lamp left off.
		assertEquals(100, GatewayStandIn.find(gw.devices, 1).status);

		tap(lv, "窗帘");
		// Two up taps and a confirm; the outcome is checked as status 20 on device 3 once the row
		// shows chuan_lian_on.
		click(R.id.img_up);
		click(R.id.img_up);
		click(R.id.btnConfirm);
		waitFor(() -> shows(row(lv, find(lv, "窗帘")).findViewById(R.id.iv_electic), R.drawable.chuan_lian_on));
		assertEquals(20, GatewayStandIn.find(gw.devices, 3).status);
	}

	@Test
	public void switchesASocketThroughTheRelay() {
		// The gateway is not found on the LAN: its replies come back behind the relay's 20-byte header.
		notOnTheLan();
		Main main = open(R.id.btn1, 110);
		ListView lv = devices(main, "插座");
		// Mode 2 after notOnTheLan, so the click below goes out through the relay path.
		assertEquals(2, Configs.controlMode);
		row(lv, find(lv, "插座")).findViewById(R.id.wiperswitch).performClick();
		waitFor(() -> switchShows(lv, "插座", R.drawable.on_btn));
		assertEquals(100, GatewayStandIn.find(gw.devices, 4).status);
	}

	@Test
	public void aCommandTheGatewayRefusesLeavesTheLampOff() {
		Main main = open(R.id.btn1, 110);
		ListView lv = devices(main, "吊灯");
		// Changing gw.password after the list has loaded makes only the next command fail: the
		// reply text appears as a toast, and both the row image and device 1's status must stay at
		// off and 0.
		gw.password = "0000";
		row(lv, find(lv, "吊灯")).findViewById(R.id.wiperswitch).performClick();
		waitFor(() -> "MD5密码不对".equals(toast()));
		assertTrue(switchShows(lv, "吊灯", R.drawable.off_btn));
		assertEquals(0, GatewayStandIn.find(gw.devices, 1).status);
	}

	/**
	 * Returns the status field of the last ControlSonDev request in ws.requests carrying this
	 * opid, or null if there is none; a later match overwrites an earlier one, so repeated
	 * commands to one device report the newest.
	 */
	private String sent(String opid) {
		String status = null;
		for (Map<String, String> r : ws.requests.toArray(new Map[0])) {
			if ("ControlSonDev".equals(r.get("op")) && opid.equals(r.get("opid"))) status = r.get("status");
		}
		return status;
	}

	@Test
	public void switchesAndAdjustsCloudDevicesByTheWebService() throws Exception {
		// cloudBox is called before open; the mode read once the list has loaded is 1.
		cloudBox();
		Main main = open(R.id.btn1, 110);
		ListView lv = devices(main, "Lamp");
		assertEquals(1, Configs.controlMode);
		row(lv, find(lv, "Lamp")).findViewById(R.id.wiperswitch).performClick();
		waitFor(() -> switchShows(lv, "Lamp", R.drawable.on_btn));
		// In mode 1 the new status lands in ws.sondevs as the string "100" under CB0000000001
		// rather than in gw.
		assertEquals("100", ws.sondevs.get("CB0000000001").get(0).get("Status"));

		// Air conditioner, off: shown off at 16 °C; its switch turns it on at 26 °C, then one degree up, cooling.
		tap(lv, "Air conditioner");
		assertEquals("16℃", ((TextView) inDialog(R.id.air_status)).getText().toString());
		click(R.id.rloSwitch);
		click(R.id.img_up);
		click(R.id.btnConfirm);
		// 26 plus one up tap gives 27; the air conditioner's command carries opid 4 and is read
		// back by sent.
		waitFor(() -> "27".equals(sent("4")));

		// TV, off: its keys first ask for it to be switched on.
		tap(lv, "TV");
		// With the TV off, channel_up only produces the qing_xian_kai_qi_shi_bei toast; txton then
		// sends status 100 under opid 3.
		click(R.id.channel_up);
		waitForToast(R.string.qing_xian_kai_qi_shi_bei);
		click(R.id.txton);
		waitFor(() -> "100".equals(sent("3")));
	}
}
