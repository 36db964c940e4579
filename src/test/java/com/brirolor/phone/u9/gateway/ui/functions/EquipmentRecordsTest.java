/*
 * Covers the account's equipment records reached from Settings through btn6 on screen 106: listing
 * and deleting, adding a camera on 107, adding a gateway on 113, and editing on 109 from the 108
 * detail screen. Records are read back from ws.equipment under the demo house's HouseKey, so
 * assertions check what the screens stored as well as what they show. Camera.lan and
 * MipcaActivityCapture.cameraPicture are static fields and are cleared after each test, so a LAN
 * search hit or a scanned picture cannot carry over into the next.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.example.qr_codescan.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.WebServiceStandIn;

/** The account's equipment records (list, delete, add a camera, add a mini-gateway, edit). */
public class EquipmentRecordsTest extends SettingsJobTest {

	@After
	public void forgetCameras() {
		Camera.lan.clear();
		MipcaActivityCapture.cameraPicture = null;
	}

	/**
	 * The demo house's record maps; they start with the gateway record alone, which is why an
	 * untouched list shows 1 row.
	 */
	private List<Map<String, String>> records() {
		return ws.equipment.get(ws.houses.get(WebServiceStandIn.DEMO_LOGIN).get("HouseKey"));
	}

	/**
	 * Puts a camera record with the given plugin id into ws before the screen opens; it then lists
	 * after the gateway record.
	 */
	private void addCamera(String name, String plugin) throws Exception {
		ws.addEquipment(ws.houses.get(WebServiceStandIn.DEMO_LOGIN).get("HouseKey"), "{'EQ_Start':true,"
				+ "'EQ_DevPlugID':'" + plugin + "','EQ_Name':'" + name + "','EQ_DDNS':'192.168.1.20','EQ_Port1':'80',"
				+ "'EQ_Port2':'80','EQ_Num':'admin','EQ_PWD':'cam','EQ_Type':1}");
	}

	/** Settings → device management (btn6), once the list shows n records. */
	private static ListView equipmentList(Main main, int n) {
		tap(main, R.id.btn6);
		at(main, 106);
		ListView lv = (ListView) view(main, R.id.lv_equipment);
		waitFor(() -> lv.getAdapter().getCount() == n);
		return lv;
	}

	/**
	 * Reads getEquipmentTerminal of the Equipment at the row straight from the adapter; for an
	 * added camera it carries the name typed on the add screen.
	 */
	private static String terminal(ListView lv, int row) {
		return ((Equipment) lv.getAdapter().getItem(row)).getEquipmentTerminal();
	}

	@Test
	public void listsRecordsAndDeletesFromRowAndDetail() throws Exception {
		addCamera("Door camera", "32");
		addCamera("Yard camera", "33");
		Main main = settings();
		ListView lv = equipmentList(main, 3);
		// Row 0 is the gateway record, so row 1 is the first camera added.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("Door camera", text(row, R.id.tv_equipmentname));
		// Plugin id 32 is shown as the H3 type string.
		assertEquals(main.getString(R.string.H3), text(row, R.id.tv_equipmenttype));
		assertEquals("admin", text(row, R.id.tv_equipmentusername));

		// Removing through the row's icon and confirming must drop the record from ws and from the
		// list, leaving Yard camera at row 1.
		row.findViewById(R.id.iv_remove_equipment).performClick();
		confirm();
		waitFor(() -> records().size() == 2 && lv.getAdapter().getCount() == 2);
		assertEquals("Yard camera", terminal(lv, 1));

		// The second delete goes through the detail screen 108, which returns to 106 once the
		// delete succeeds.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		at(main, 108);
		assertEquals("Yard camera", text(main.mCurentFunction.getView(), R.id.tv_shebeiname));
		tap(main, R.id.remove_shebei);
		confirm();
		waitForToast(R.string.shan_chu_cheng_gong);
		at(main, 106);
		ListView after = (ListView) view(main, R.id.lv_equipment);
		waitFor(() -> after.getAdapter().getCount() == 1);
		assertEquals(1, records().size());
		// Only the gateway record remains.
		assertEquals(WebServiceStandIn.GATEWAY, records().get(0).get("EquipmentName"));
	}

	@Test
	public void addsP2pCameraWithUidFromLanSearchThenQrScan() throws Exception {
		// One LAN search hit, with UID and IP as byte arrays, put into Camera.lan for the
		// btn_search dialog to list.
		st_LanSearchInfo found = new st_LanSearchInfo();
		found.UID = "LANUID00000000000001".getBytes();
		found.IP = "192.168.1.30".getBytes();
		Camera.lan.add(found);
		Main main = settings();
		equipmentList(main, 1);
		tap(main, R.id.addmore);
		at(main, 107);
		((Spinner) view(main, R.id.sp_chajian_type)).setSelection(5);
		// Idles the main looper for 100 ms so the posted spinner selection has been delivered
		// before visibility is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, view(main, R.id.btn_scan).getVisibility());
		((Spinner) view(main, R.id.sp_chajian_type)).setSelection(2); // another kind brings the port back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, view(main, R.id.ll_port1).getVisibility());
		((Spinner) view(main, R.id.sp_chajian_type)).setSelection(5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// Adding before any UID is entered is refused with tian_jia_xin_xi_bu_neng_wei_kong.
		tap(main, R.id.ensure_shebei);
		waitForToast(R.string.tian_jia_xin_xi_bu_neng_wei_kong);

		tap(main, R.id.btn_search);
		// The search dialog lists the one LAN hit; picking it fills et_devid with that UID.
		ListView found1 = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_search);
		assertEquals(1, found1.getAdapter().getCount());
		found1.performItemClick(found1.getAdapter().getView(0, null, found1), 0, 0);
		assertEquals("LANUID00000000000001", ((EditText) view(main, R.id.et_devid)).getText().toString());

		// Set before the scan starts; the UID this image encodes is expected in et_devid once the
		// scan's result comes back.
		MipcaActivityCapture.cameraPicture = qr("QRUID000000000000002");
		tap(main, R.id.btn_scan);
		// Robolectric only records an activity started for a result, so the test builds
		// MipcaActivityCapture from the same intent, waits for it to finish, and hands its result
		// code and intent back to main.
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
		ActivityController<MipcaActivityCapture> capture = Robolectric.buildActivity(MipcaActivityCapture.class,
				scan.intent).setup();
		waitFor(() -> capture.get().isFinishing());
		shadowOf(main).receiveResult(scan.intent, shadowOf(capture.get()).getResultCode(),
				shadowOf(capture.get()).getResultIntent());
		assertEquals("QRUID000000000000002", ((EditText) view(main, R.id.et_devid)).getText().toString());

		type(main, R.id.et_shebeiname, "Baby cam");
		type(main, R.id.et_shebeipwd, "p2p");
		tap(main, R.id.ensure_shebei);
		waitForToast(R.string.tian_jia_cheng_gong);
		at(main, 106);
		ListView lv = (ListView) view(main, R.id.lv_equipment);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("Baby cam", terminal(lv, 1));
		// The stored camera keeps the UID in EquipmentName, identify 34 for plugin position 5 and
		// type id 1, while the typed name shows in the list.
		Map<String, String> cam = records().get(1);
		assertEquals("34", cam.get("EquipmentIdentify"));
		assertEquals("QRUID000000000000002", cam.get("EquipmentName"));
		assertEquals("1", cam.get("EquipmentTypeID"));
	}

	@Test
	public void aFailedQueryKeepsTheSavedGateways() throws Exception {
		Main main = settings();
		// Marks SearchEquipment as down before the list opens; the toast must read Service
		// unavailable and savedGateways must still hold only GATEWAY.
		ws.down.add("SearchEquipment");
		tap(main, R.id.btn6);
		at(main, 106);
		waitFor(() -> "Service unavailable".equals(toast()));
		assertEquals(Collections.singletonList(WebServiceStandIn.GATEWAY), savedGateways());
	}

	@Test
	public void addsMiniGateway() {
		Main main = settings();
		equipmentList(main, 1);
		tap(main, R.id.addGateway);
		at(main, 113);
		type(main, R.id.et_shebeiname, "Upstairs");
		type(main, R.id.et_devid, "GW0000000002");
		tap(main, R.id.ensure_shebei);
		// A name and id without a password are refused.
		waitForToast(R.string.tian_jia_xin_xi_bu_neng_wei_kong);

		type(main, R.id.et_shebeipwd, "1234");
		tap(main, R.id.ensure_shebei);
		waitForToast(R.string.tian_jia_cheng_gong);
		at(main, 106);
		ListView lv = (ListView) view(main, R.id.lv_equipment);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("Upstairs", terminal(lv, 1));
		Map<String, String> gw2 = records().get(1);
		// Identify 000000-A, type 4 and port 9888 are stored without the test typing any of them.
		assertEquals("000000-A", gw2.get("EquipmentIdentify"));
		assertEquals("4", gw2.get("EquipmentTypeID"));
		assertEquals("9888", gw2.get("EquipmentPort"));
	}

	@Test
	public void editsRecordFromDetail() throws Exception {
		addCamera("Door camera", "32");
		Main main = settings();
		ListView lv = equipmentList(main, 2);
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		at(main, 108);
		tap(main, R.id.img_xiu_gai);
		at(main, 109);
		assertEquals("Door camera", ((EditText) view(main, R.id.et_shebeiname)).getText().toString());
		// Clearing the password makes the edit refused with xiu_gai_xing_xi_bu_neng_wei_kong.
		type(main, R.id.et_shebeipwd, "");
		tap(main, R.id.xiugai_shebei);
		waitForToast(R.string.xiu_gai_xing_xi_bu_neng_wei_kong);

		type(main, R.id.et_shebeiname, "Front door");
		type(main, R.id.et_shebei_IP, "192.168.1.21");
		type(main, R.id.et_shebeipwd, "cam2");
		tap(main, R.id.xiugai_shebei);
		waitForToast(R.string.xiu_gai_cheng_gong);
		at(main, 106);
		ListView after = (ListView) view(main, R.id.lv_equipment);
		waitFor(() -> after.getAdapter().getCount() == 2 && "Front door".equals(terminal(after, 1)));
		Map<String, String> cam = records().get(1);
		// IP and password change while plugin id 32 stays.
		assertEquals("192.168.1.21", cam.get("EquipmentIP"));
		assertEquals("cam2", cam.get("EquipmentPWD"));
		assertEquals("32", cam.get("EquipmentIdentify"));
	}

	/**
	 * Renders text as a 200 by 200 QR bitmap, black for set modules and white otherwise, for the
	 * scan activity to read.
	 */
	private static Bitmap qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		int[] px = new int[200 * 200];
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				// Row-major index, so pixel (3, 1) goes to 1 * 200 + 3 = 203; BitMatrix.get takes
				// x before y.
				px[y * 200 + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		return Bitmap.createBitmap(px, 200, 200, Bitmap.Config.ARGB_8888);
	}
}
