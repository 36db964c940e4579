/*
 * Drives the Settings screens that find, set up and administer gateways, checking each step
 * against the gateway object gw and the web service records in ws. Every test starts with
 * settings(), which logs in and reaches screen 900. Most tests then open the gateway list with
 * gatewayList, which waits until the LAN search lists a given number of rows. Fields of gw such as
 * devId or devType are set before that search, so the found gateway already carries them. Results
 * are awaited rather than read at once: shown looks through every prompt since the last
 * ShadowToast.reset, and dialog() takes the newest dialog.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.AppTest;
import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.ui.Main;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.WebServiceStandIn;

/** Finding, setting up and administering gateways, from the login on, against the stand-ins. */
public class GatewaySetupTest extends AppTest {

	/** Logs in as demo and opens Settings (the home screen's settings icon); Wi-Fi HomeNet is in range. */
	private Main settings() {
		// Set before logIn so the scan results are in place for the whole flow. The set-up test
		// later expects gw.enc to be 1 with these capabilities.
		wifiInRange("HomeNet", "[WPA-PSK-TKIP]");
		Main main = logIn();
		// On the home screen btnBack is the settings icon; the assert makes sure every later
		// lookup runs on screen 900.
		main.findViewById(R.id.btnBack).performClick();
		assertEquals(900, main.mCurentFunction.getFunctionType());
		return main;
	}

	/** Settings, "gateway list": waits for the search to list n gateways. */
	private ListView gatewayList(Main main, int n) {
		// Searched within the current screen's view rather than all of Main, so the home screen's
		// own btn4 tile is not the one clicked.
		main.mCurentFunction.getView().findViewById(R.id.btn4).performClick();
		ListView lv = (ListView) main.findViewById(R.id.lvgateway);
		waitFor(() -> lv.getAdapter().getCount() == n);
		return lv;
	}

	/** The demo house's equipment record of that gateway, or null. */
	private Map<String, String> equipment(String devId) {
		// ws.equipment is keyed by house key, and key1 is the demo house. Records match on
		// EquipmentName; null is returned when none does.
		for (Map<String, String> e : ws.equipment.get("key1")) {
			if (devId.equals(e.get("EquipmentName"))) {
				return e;
			}
		}
		return null;
	}

	/** The phone sees this Wi-Fi network (the set-up tells the gateway its encryption). */
	private static void wifiInRange(String ssid, String capabilities) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.capabilities = capabilities;
		// The single result replaces whatever scan list the WifiManager shadow held before.
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setScanResults(Collections.singletonList(r));
	}

	/**
	 * Waits until a prompt with this text has shown since the test began (or ShadowToast.reset): the
	 * threads of a screen left by the test before may still add their prompts after it.
	 */
	private static void shown(int resId) {
		String want = RuntimeEnvironment.getApplication().getString(resId);
		// Each toast is matched by the text of its txt_toast view, not by resource id, and the
		// whole history counts. A prompt shown earlier in the test therefore also ends the wait,
		// unless ShadowToast.reset ran in between.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
				.anyMatch(t -> want.equals(((TextView) t.getView().findViewById(R.id.txt_toast)).getText().toString())));
	}

	/** The content of the dialog shown last. */
	private static View dialog() {
		// Only meaningful after the click that opens the dialog, since it takes whichever dialog
		// was shown last.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	@Test
	public void findsTheGatewaysOnTheLanAndIgnoresOtherDevices() {
		Main main = settings();
		ListView lv = gatewayList(main, 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertTrue(text(row, R.id.txtName).endsWith("Home Gateway"));
		assertEquals("IP:  127.0.0.1", text(row, R.id.txtIP));
		assertTrue(text(row, R.id.txtDevID).endsWith("GW0000000001"));

		// A gateway answering with device type 3 is no longer listed: after the refresh the list
		// empties and the not-found prompt shows.
		gw.devType = 3;
		main.findViewById(R.id.btnRefresh).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 0);
		shown(R.string.sou_suo_bhu_dao_wei_wang_guan);
	}

	@Test
	public void setsUpAFoundGatewayRegistersItAndPairsADevice() {
		// This gateway id is not in the demo account's equipment, so tapping its row opens the
		// setup screen, prefilled with the gateway's name.
		gw.devId = "GW0000000002";
		Main main = settings();
		ListView lv = gatewayList(main, 1);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		View v = main.mCurentFunction.getView();
		assertEquals("Home Gateway", ((EditText) v.findViewById(R.id.edtName)).getText().toString());
		type(v, R.id.edtName, "Hall");
		type(v, R.id.edtpwd2, "4321");
		type(v, R.id.edtpwd3, "4321");
		// The Wi-Fi name and key go straight into Configs. With HomeNet scanned as [WPA-PSK-TKIP],
		// the gateway is expected to receive enc 1.
		Configs.ssid = "HomeNet";
		Configs.key = "k3y";
		v.findViewById(R.id.btnNext).performClick();
		waitFor(() -> main.mCurentFunction.getFunctionType() == 918);
		assertEquals("Hall", gw.name);
		assertEquals("4321", gw.password);
		assertEquals("HomeNet", gw.ssid);
		assertEquals(1, gw.enc);
		// The account record for the new gateway is written with the password typed on the setup
		// screen.
		assertEquals("4321", equipment("GW0000000002").get("EquipmentPWD"));

		// Cleared so that tian_jia_cheng_gong has to come from the pairing below, not from an
		// earlier prompt.
		ShadowToast.reset();
		main.findViewById(R.id.btnadd).performClick();
		shown(R.string.tian_jia_cheng_gong);
		assertEquals(6, gw.devices.size());
	}

	/** Opens the password dialog of the first gateway and confirms old → new. */
	private static void changePassword(ListView lv, String old, String changed) {
		// Lets threads from a previous confirm finish before the row and its dialog are built
		// again.
		settle(600);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnPassword).performClick();
		View d = dialog();
		// The version text comes back from the gateway, so typing waits until the dialog has heard
		// from it.
		waitFor(() -> text(d, R.id.Ver).endsWith("GW-STANDIN-V20"));
		type(d, R.id.edtPassword, old);
		type(d, R.id.edtPassword1, changed);
		type(d, R.id.edtPassword2, changed);
		d.findViewById(R.id.btnConfirm).performClick();
	}

	@Test
	public void changesTheGatewayPasswordAfterRefusingAWrongOne() {
		ListView lv = gatewayList(settings(), 1);
		// Kept to show that the refused attempt leaves the app's stored gateway password
		// unchanged.
		String before = Configs.gPassword;
		changePassword(lv, "9999", "5678");
		shown(R.string.yuan_cheng_mi_ma_cuo_wu);
		assertEquals("1234", gw.password);
		assertEquals(before, Configs.gPassword);

		changePassword(lv, "1234", "5678");
		// The record update is awaited first; once ws holds 5678, the gateway and Configs are
		// checked.
		waitFor(() -> "5678".equals(equipment("GW0000000001").get("EquipmentPWD")));
		assertEquals("5678", gw.password);
		shown(R.string.xiu_gai_cheng_gong);
		assertEquals("5678", Configs.gPassword);

		// The service refuses the record: the gateway gets its old password back, and so does the app.
		ws.down.add("UpdateEquipment");
		changePassword(lv, "5678", "8765");
		shown(R.string.xiu_gai_shi_bai);
		waitFor(() -> "5678".equals(gw.password));
		settle(600);
		assertEquals("5678", Configs.gPassword);
	}

	@Test
	public void aFailedEquipmentQueryKeepsTheSavedGateways() throws Exception {
		Main main = settings();
		ws.down.add("SearchEquipment");
		// Requests already counted are skipped, so only a SearchEquipment sent by the list opened
		// below ends the wait.
		int asked = ws.requests.size();
		gatewayList(main, 1);
		waitFor(() -> ws.requests.subList(asked, ws.requests.size()).stream()
				.anyMatch(r -> "SearchEquipment".equals(r.get("op"))));
		settle(600);
		// Despite the refused query, the saved gateways still hold only the LAN gateway.
		assertEquals(Collections.singletonList("GW0000000001"), savedGateways());
	}

	@Test
	public void renamesTheGatewayButNotToAnEmptyName() {
		ListView lv = gatewayList(settings(), 1);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnaltername).performClick();
		View d = dialog();
		// An empty name is refused with a prompt, and the same dialog stays usable for the second
		// try.
		type(d, R.id.edtgName, "");
		type(d, R.id.edtgPwd, "1234");
		d.findViewById(R.id.btnConfirm).performClick();
		shown(R.string.ming_chen_bu_neng_wei_kong);
		type(d, R.id.edtgName, "Hall");
		d.findViewById(R.id.btnConfirm).performClick();
		shown(R.string.xiu_gai_cheng_gong);
		assertEquals("Hall", gw.name);
		assertTrue(text(lv.getAdapter().getView(0, null, lv), R.id.txtName).endsWith("Hall"));
		// The new name reaches the account record as EquipmentTerminal, after both the gateway and
		// the list row show it.
		waitFor(() -> "Hall".equals(equipment("GW0000000001").get("EquipmentTerminal")));
	}

	@Test
	public void addsALanGatewayToTheAccount() {
		// This gateway is not yet in the account, so its row offers btnaddequipment. Once the
		// gateway is added, that button's label turns to the yi_tian_jia text.
		gw.devId = "GW0000000002";
		ListView lv = gatewayList(settings(), 1);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnaddequipment).performClick();
		View d = dialog();
		type(d, R.id.edtpassword, "1234");
		d.findViewById(R.id.btnConfirm).performClick();
		shown(R.string.tian_jia_cheng_gong);
		assertEquals("1234", equipment("GW0000000002").get("EquipmentPWD"));
		String added = RuntimeEnvironment.getApplication().getString(R.string.yi_tian_jia);
		waitFor(() -> lv.getAdapter().getCount() == 1
				&& added.equals(text(lv.getAdapter().getView(0, null, lv), R.id.btnaddequipment)));
	}

	@Test
	public void upgradesTheFirmwareChunkByChunkResendingAnUnacknowledgedOne() throws Exception {
		// devId and fwAckLost are set before the search, so the listed gateway already carries
		// them when the upgrade runs.
		gw.devId = "111111111111";
		gw.fwAckLost = 2;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ListView lv = gatewayList(settings(), 1);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnSelectVer).performClick();
		Button update = (Button) dialog().findViewById(R.id.btnUpdate);
		String label = update.getText().toString();
		// Nothing serves port 8100 yet, so the first try fails with updown_fail. The button keeps
		// its label and gw.fwTotal stays 0.
		update.performClick();
		shown(R.string.updown_fail);
		settle(600);
		assertEquals(label, update.getText().toString());
		assertEquals(0, gw.fwTotal);

		// With this server on 8100, the second try ends with the button reading 升级成功. gw.fwTotal
		// counts 3, and the bytes gw received equal WebServiceStandIn.firmware().
		WebServiceStandIn files = new WebServiceStandIn(8100);
		files.start();
		try {
			update.performClick();
			waitFor(() -> "升级成功".equals(update.getText().toString()));
			assertEquals(3, gw.fwTotal);
			assertArrayEquals(WebServiceStandIn.firmware(), gw.firmware.toByteArray());
		} finally {
			// Closed in finally so the port is freed even when an assert fails.
			files.close();
		}
	}

	@Test
	public void unlocksTheChosenGatewayWithItsPasswordThenPairsADevice() {
		// Blanking the stored password makes the app ask for it before the gateway's settings
		// open.
		equipment("GW0000000001").put("EquipmentPWD", "");
		Main main = settings();
		main.mCurentFunction.getView().findViewById(R.id.btn1).performClick();
		assertEquals("Home Gateway", ((Spinner) main.findViewById(R.id.spinner_device)).getSelectedItem());
		GridView gv = (GridView) main.findViewById(R.id.gv_system_setting);
		waitFor(() -> gv.getAdapter().getCount() == 9);
		// Position 2 of the nine items. With no password known, the first click opens the password
		// dialog; after 1234 is confirmed, the same click opens screen 905.
		gv.performItemClick(null, 2, 2);
		View d = dialog();
		assertTrue(text(d, R.id.txttitle).contains("Home Gateway"));
		d.findViewById(R.id.btnConfirm).performClick();
		shown(R.string.mi_ma_bu_neng_wei_kong);
		type(d, R.id.edtpassword, "1234");
		d.findViewById(R.id.btnConfirm).performClick();
		gv.performItemClick(null, 2, 2);
		assertEquals(905, main.mCurentFunction.getFunctionType());
		ListView devices = (ListView) main.findViewById(R.id.lvRoom);
		// Five devices are listed before pairing and six after btnadd.
		waitFor(() -> devices.getAdapter().getCount() == 5);

		main.findViewById(R.id.btnadd).performClick();
		shown(R.string.tian_jia_cheng_gong);
		waitFor(() -> devices.getAdapter().getCount() == 6);
	}
}
