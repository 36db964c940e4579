/*
 * Jumps straight to Main's screens by function id and checks each one against gw or ws. open calls
 * Main.openFunction and then waits with at until that id is current. item clicks an AdapterView
 * row by position, passing the row view its adapter builds. Tests start from gatewayChosen or
 * settings, inherited from SettingsJobTest. They cover rooms, IR and security remotes, the default
 * gateway and the account screens.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.ui.LoginActivity;
import com.brirolor.phone.u9.gateway.ui.Main;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.GatewayStandIn;
import standin.WebServiceStandIn;

/** The screens Main shows by their function id (entered with Main.openFunction). */
public class MainScreensTest extends SettingsJobTest {

	private static void open(Main main, int type) {
		main.openFunction(type, null);
		at(main, type);
	}

	private static void item(Main main, int listId, int pos) {
		AdapterView<?> list = (AdapterView<?>) view(main, listId);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	@Test
	public void roomsAreAddedRenamedAndDeleted() {
		Main main = gatewayChosen();
		open(main, 903);
		ListView lv = (ListView) view(main, R.id.lvRoom);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// Row 0 has its delete button hidden, so the room deleted later is the third row.
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.btncancel).getVisibility());

		tap(main, R.id.btnadd);
		Dialog add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.btnConfirm).performClick();
		// Confirming an empty name is refused with a prompt; the same dialog then takes the name.
		waitForToast(R.string.fang_jian_min_zi_bu_neng_wei_kong);
		((EditText) add.findViewById(R.id.edtRoomName)).setText("Study");
		add.findViewById(R.id.btnConfirm).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 3);
		// gw stores the new room under id 3.
		assertEquals("Study", GatewayStandIn.find(gw.rooms, 3).name);

		lv.getAdapter().getView(2, null, lv).findViewById(R.id.btnalter).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.edtRoomName)).setText("Library");
		rename.findViewById(R.id.btnConfirm).performClick();
		waitForToast(R.string.cao_zuo_cheng_gong);
		waitFor(() -> "Library".equals(GatewayStandIn.find(gw.rooms, 3).name));

		lv.getAdapter().getView(2, null, lv).findViewById(R.id.btncancel).performClick();
		confirm();
		// Both gw and the list must be back to two rooms, since the list can update after gw has
		// changed.
		waitFor(() -> gw.rooms.size() == 2 && lv.getAdapter().getCount() == 2);
	}

	@Test
	public void lanRemotesSendLearnedKeys() {
		// gw knows only the learned keys 3 and 8. As a result btnRemoteID2 fails to send, while
		// btnRemoteID3 and then btnRemoteID9 on screen 914 succeed, leaving gw.irSent as exactly 3
		// then 8.
		gw.irKeys.add(new GatewayStandIn.IrKey(3, "28", 0, 1, true));
		gw.irKeys.add(new GatewayStandIn.IrKey(8, "TV", 0, 2, true));
		Main main = gatewayChosen();
		open(main, 915);
		item(main, R.id.gv_system_setting, 0);
		at(main, 913);
		tap(main, R.id.btnRemoteID2);
		waitForToast(R.string.fa_song_shi_bai);
		tap(main, R.id.btnRemoteID3);
		waitForToast(R.string.fa_song_cheng_gong);

		main.back();
		at(main, 915);
		item(main, R.id.gv_system_setting, 1);
		at(main, 914);
		tap(main, R.id.btnRemoteID9);
		waitFor(() -> gw.irSent.equals(Arrays.asList(3, 8)));
	}

	@Test
	public void defaultGatewayIsChosenAmongGatewaysOnly() throws Exception {
		// A camera-type record (EQ_Type 1) joins the demo house, yet screen 916 lists only one
		// row, the gateway.
		ws.addEquipment(ws.houses.get(WebServiceStandIn.DEMO_LOGIN).get("HouseKey"), "{'EQ_DevPlugID':'32',"
				+ "'EQ_Name':'Door camera','EQ_Num':'admin','EQ_PWD':'cam','EQ_Type':1}");
		Main main = settings();
		open(main, 916);
		ListView lv = (ListView) view(main, R.id.lv_equipment);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(WebServiceStandIn.GATEWAY, text(row, R.id.tv_equipmentid));
		assertEquals(main.getString(R.string.she_zhi_mo_ren_she_bei), text(row, R.id.btnset));
		// Setting the default returns to screen 900 and stores the gateway id as firstID in the
		// cfg preferences. Reopening screen 916 then shows the already-default label.
		row.findViewById(R.id.btnset).performClick();
		at(main, 900);
		assertEquals(WebServiceStandIn.GATEWAY, main.getSharedPreferences("cfg", 0).getString("firstID", ""));

		open(main, 916);
		ListView again = (ListView) view(main, R.id.lv_equipment);
		waitFor(() -> again.getAdapter().getCount() == 1);
		assertEquals(main.getString(R.string.yi_shi_mo_ren_she_bei),
				text(again.getAdapter().getView(0, null, again), R.id.btnset));
	}

	@Test
	public void securityRemoteLearning() {
		Main main = gatewayChosen();
		open(main, 919);
		tap(main, R.id.btnRemoteID2);
		waitForToast(R.string.she_zhi_cheng_gong);
		// The first learned remote is recorded in gw as 1, 1, 0.
		assertArrayEquals(new int[] { 1, 1, 0 }, gw.securityRemotes.get(0));

		// Changing gw's password so that the app's copy no longer matches makes the next learning
		// fail, and nothing is added.
		gw.password = "9999";
		tap(main, R.id.btnRemoteID3);
		waitForToast(R.string.she_zhi_shi_bai);
		assertEquals(1, gw.securityRemotes.size());
	}

	@Test
	public void irMenuOpensAirConditionerAndTvRemotes() {
		Main main = gatewayChosen();
		open(main, 910);
		tap(main, R.id.btnIr1);
		at(main, 911);
		// Reopened because the first tap left the menu for screen 911.
		open(main, 910);
		tap(main, R.id.btnIr2);
		at(main, 912);
	}

	@Test
	public void changesAccountPassword() {
		Main main = settings();
		open(main, 1110);
		type(main, R.id.edt_pwd, "wrong");
		tap(main, R.id.btn_ensure);
		waitForToast(R.string.yuan_shi_mi_ma_cuo_wu);
		type(main, R.id.edt_pwd, WebServiceStandIn.DEMO_PWD);
		type(main, R.id.edt_newped, "abc123");
		type(main, R.id.edt_newped2, "abc124");
		tap(main, R.id.btn_ensure);
		waitForToast(R.string.xin_mi_ma_bi_xu_yi_zhi);

		type(main, R.id.edt_newped2, "abc123");
		tap(main, R.id.btn_ensure);
		// A successful change moves on to LoginActivity and clears Configs.houseInfo, with the new
		// password stored in the house record.
		assertEquals(LoginActivity.class, next(main).getClass());
		waitForToast(R.string.xiu_gai_cheng_gong);
		assertEquals("abc123", ws.houses.get(WebServiceStandIn.DEMO_LOGIN).get("HouseLoginPwd"));
		assertNull(Configs.houseInfo);
	}

	@Test
	public void registersNewAccountAndLogsIn() {
		Main main = settings();
		open(main, 1130);
		type(main, R.id.et_name, "张三");
		type(main, R.id.et_pwd, "pw1");
		tap(main, R.id.bt_queren_zhuce);
		// A name with Chinese characters is refused with a prompt, and the same form is then
		// filled in again.
		waitForToast(R.string.yong_hu_ming_bu_neng_shi_zhong_wen);

		type(main, R.id.et_name, "newuser");
		type(main, R.id.real_name, "New User");
		type(main, R.id.et_phone, "13800000000");
		tap(main, R.id.bt_queren_zhuce);
		waitForToast(R.string.zhu_ce_cheng_gong);
		// Registration lands on screen 101, logged in as the new user. ws then holds the house
		// with the typed password, name and phone.
		at(main, 101);
		waitFor(() -> Configs.houseInfo != null && "newuser".equals(Configs.houseInfo.getHouseLoginName()));
		Map<String, String> house = ws.houses.get("newuser");
		assertEquals("pw1", house.get("HouseLoginPwd"));
		assertEquals("New User", house.get("HouseName"));
		assertEquals("13800000000", house.get("HouseMobile"));
	}
}
