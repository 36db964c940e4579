package com.brirolor.phone.u9.gateway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.AppTest;
import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.util.Code;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, change or recover the password, log out, exit, push binding. */
public class AccountJobsTest extends AppTest {

	/** First start → registration with community and address pickers → ToReg → login → Wi-Fi set-up. */
	@Test
	public void registersOnFirstStartAndLogsIn() {
		Registration reg = (Registration) next(launch(SplashScreen.class, null));
		reg.findViewById(R.id.ll_shequ).performClick();
		SheQuSelector communities = (SheQuSelector) next(reg);
		ListView list = (ListView) communities.findViewById(R.id.lv_shequ);
		waitFor(() -> list.getAdapter() != null && requested("SearchCommunity"));
		settle(500); // the community list is read on the worker thread, with nothing posted
		communities.findViewById(R.id.bt_queding).performClick();
		assertFalse(communities.isFinishing()); // nothing chosen yet: confirm waits for a community
		pick(list, 0); // province
		pick(list, 0); // city
		pick(list, 0); // community
		communities.findViewById(R.id.bt_queding).performClick();
		giveResult(communities, reg);
		assertEquals("Garden Community", text(reg, R.id.et_shequ));
		waitFor(() -> !reg.findViewById(R.id.et_address).isEnabled()); // the community has rooms: a picker

		reg.findViewById(R.id.ll_address).performClick();
		AddressView addresses = (AddressView) next(reg);
		ListView rooms = (ListView) addresses.findViewById(R.id.lv_address);
		waitFor(() -> rooms.getAdapter() != null);
		pick(rooms, 0); // building
		pick(rooms, 0); // unit
		pick(rooms, 0); // room
		addresses.findViewById(R.id.bt_queding).performClick();
		giveResult(addresses, reg);

		type(reg, R.id.et_name, "alice");
		type(reg, R.id.et_pwd, "pw1");
		type(reg, R.id.et_newpwd, "pw1");
		type(reg, R.id.real_name, "Alice");
		type(reg, R.id.et_phone, "13812345678");
		type(reg, R.id.et_mail, "alice@mail.example");
		type(reg, R.id.edt_test, Code.getInstance().getCode() + "x");
		reg.findViewById(R.id.bt_queren_zhuce).performClick();
		waitFor(() -> "验证码错误".equals(toast())); // the code shown must be typed
		type(reg, R.id.edt_test, Code.getInstance().getCode());
		reg.findViewById(R.id.bt_queren_zhuce).performClick();
		waitForToast(R.string.zhu_ce_cheng_gong);
		Activity main = next(reg);
		Map<String, String> house = ws.houses.get("alice");
		assertEquals("pw1", house.get("HouseLoginPwd"));
		assertEquals("CO4", house.get("HouseCommunityID"));
		assertEquals("Building 1 Unit 1 Room 101", house.get("HouseAddress"));
		assertTrue(Configs.isLogin);
		assertEquals(CC3XSplashScreen.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The login screen of a later start opens the home screen and keeps the account. */
	@Test
	public void logsInToTheHomeScreen() {
		Main main = logIn("demo", "123456");
		assertEquals(main.getString(R.string.zhu_ye_title), text(main, R.id.txtTitle));
		assertTrue(Configs.isLogin);
		assertEquals("demo", main.getSharedPreferences("cfg", 0).getString("loginName", ""));
	}

	/** With the web service down, the saved account and a gateway on the LAN give LAN control. */
	@Test
	public void fallsBackToLanControlWhenTheServiceIsDown() {
		logIn("demo", "123456");
		// A login whose equipment query fails keeps the gateways saved by the one before.
		ws.down.add("SearchEquipment");
		logIn("demo", "123456");
		ws.close();
		LoginActivity login = loginScreen();
		type(login, R.id.edtLoginPwd, "wrong");
		prompt(login.findViewById(R.id.btnLogin), R.string.yong_hu_ming_huo_mi_ma_cuo_wu);
		type(login, R.id.edtLoginPwd, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		Main main = (Main) next(login);
		assertEquals(main.getString(R.string.lan_controller), ShadowToast.getTextOfLatestToast());
		assertFalse(Configs.isLogin);
		prompt(main.findViewById(R.id.btn3), R.string.now_lan_contrl_for_video);
	}

	/** The login screen's change-password link proves the old password and stores the new one. */
	@Test
	public void changesTheAccountPassword() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.alterpwd).performClick();
		AlterPwd alter = (AlterPwd) next(login);
		type(alter, R.id.edt_login, "demo");
		type(alter, R.id.edt_pwd, "123456");
		type(alter, R.id.edt_newped, "654321");
		type(alter, R.id.edt_newped2, "654321");
		alter.findViewById(R.id.btn_ensure).performClick();
		assertEquals(LoginActivity.class, next(alter).getClass());
		assertEquals("654321", ws.houses.get("demo").get("HouseLoginPwd"));
	}

	/** The forgotten-password link opens the browser on the recovery page. */
	@Test
	public void forgottenPasswordOpensTheBrowser() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.forgetPWD).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.service.example/Share/Forget_Password.aspx", browser.getDataString());
	}

	/** Menu → log out returns to the login screen with the account filled in. */
	@Test
	public void logsOutFromTheMenu() {
		Main main = logIn("demo", "123456");
		LoginActivity login = (LoginActivity) next(menu(main, 3, R.string.zhu_xiao));
		assertTrue(main.isFinishing());
		assertNull(Configs.houseInfo);
		assertEquals("demo", text(login, R.id.edtLoginAccount));
	}

	/** Back on the home screen and Menu → exit both ask first; confirming closes the app. */
	@Test
	public void exitsFromTheMenuAfterConfirming() {
		Main main = logIn("demo", "123456");
		main.onBackPressed();
		AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.que_ding_tui_chu_cheng_xu), shadowOf(back).getMessage().toString());
		back.dismiss();
		menu(main, 2, R.string.tui_chu);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit != back && exit.isShowing());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertNull(Configs.houseInfo);
	}

	/** Login binds this phone's push ids to the account, logout unbinds, another account takes over. */
	@Test
	public void bindsPushOnLoginAndUnbindsOnLogout() {
		RuntimeEnvironment.getApplication().getSharedPreferences("cfg", 0).edit().putString("userId", "u1")
				.putString("channelId", "c1").commit();
		ws.addHouse("bob", "pw2");
		Main main = logIn("demo", "123456");
		waitFor(() -> ws.bindings.equals(Collections.singleton("demo|u1|c1")));
		LoginActivity login = (LoginActivity) next(menu(main, 3, R.string.zhu_xiao));
		waitFor(() -> ws.bindings.isEmpty());
		type(login, R.id.edtLoginAccount, "bob");
		type(login, R.id.edtLoginPwd, "pw2");
		login.findViewById(R.id.btnLogin).performClick();
		next(login);
		waitFor(() -> ws.bindings.equals(Collections.singleton("bob|u1|c1")));
	}

	/** The checks of the registration, login and change-password screens, met in that order. */
	@Test
	public void harmlessMistakesShowTheirPrompts() {
		Main.instance = null; // a fresh process: Main has not run yet
		Registration reg = (Registration) next(launch(SplashScreen.class, null));
		prompt(reg.findViewById(R.id.bt_queren_zhuce), R.string.zhang_hao_bu_neng_wei_kong);
		type(reg, R.id.et_name, "alice");
		type(reg, R.id.et_pwd, "pw1");
		type(reg, R.id.et_newpwd, "pw2");
		prompt(reg.findViewById(R.id.bt_queren_zhuce), R.string.mi_ma_bu_yi_zhi);
		reg.findViewById(R.id.txtlogin).performClick();

		LoginActivity login = (LoginActivity) next(reg);
		prompt(login.findViewById(R.id.btnLogin), R.string.zhang_hao_bu_neng_wei_kong);
		type(login, R.id.edtLoginAccount, "demo");
		prompt(login.findViewById(R.id.btnLogin), R.string.mi_ma_bu_neng_wei_kong);
		login.findViewById(R.id.alterpwd).performClick();

		AlterPwd alter = (AlterPwd) next(login);
		prompt(alter.findViewById(R.id.btn_ensure), R.string.user_name);
		type(alter, R.id.edt_login, "demo");
		type(alter, R.id.edt_pwd, "123456");
		type(alter, R.id.edt_newped, "a");
		type(alter, R.id.edt_newped2, "b");
		prompt(alter.findViewById(R.id.btn_ensure), R.string.mi_ma_bu_yi_zhi);
		assertEquals("123456", ws.houses.get("demo").get("HouseLoginPwd"));
	}

	/** A start after the first one: the splash screen leads to the login screen. */
	private static LoginActivity loginScreen() {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putBoolean("isfirst", false)
				.commit();
		return (LoginActivity) next(launch(SplashScreen.class, null));
	}

	private static Main logIn(String name, String pwd) {
		LoginActivity login = loginScreen();
		type(login, R.id.edtLoginAccount, name);
		type(login, R.id.edtLoginPwd, pwd);
		login.findViewById(R.id.btnLogin).performClick();
		return (Main) next(login);
	}

	/** Chooses a menu item of Main (checking its label) and returns Main. */
	private static Main menu(Main main, int id, int label) {
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals(main.getString(label), menu.findItem(id).getTitle().toString());
		main.onOptionsItemSelected(menu.findItem(id));
		return main;
	}

	private boolean requested(String op) {
		synchronized (ws.requests) {
			return ws.requests.stream().anyMatch(r -> op.equals(r.get("op")));
		}
	}

	private static void pick(ListView list, int position) {
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the picker's result back to the screen that opened it. */
	private static void giveResult(Activity picker, Activity to) {
		shadowOf(to).receiveResult(new Intent(to, picker.getClass()), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	private static void prompt(View button, int resId) {
		ShadowToast.reset();
		button.performClick();
		waitForToast(resId);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
