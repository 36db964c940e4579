package com.brirolor.phone.u9.gateway;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.GatewayInfo;
import com.brirolor.phone.u9.gateway.ui.LoginActivity;
import com.brirolor.phone.u9.gateway.ui.Main;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.commons.codec.binary.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;
import standin.RelayStandIn;
import standin.WebServiceStandIn;

/**
 * Base of the job tests: the web-service, gateway and relay stand-ins run on this machine for each
 * test, the gateway search goes to 127.0.0.1, and Configs starts from its first values. Activities
 * are started as the app starts them and followed with {@link #next}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final Map<Field, Object> FIRST = new HashMap<Field, Object>();
	static {
		for (Field f : Configs.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
				try {
					Object v = f.get(null);
					FIRST.put(f, v instanceof List ? new ArrayList<Object>((List<?>) v) : v);
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	protected WebServiceStandIn ws;
	protected GatewayStandIn gw;
	protected RelayStandIn relay;

	@Before
	public void startStandIns() throws Exception {
		for (Map.Entry<Field, Object> e : FIRST.entrySet()) {
			Object v = e.getValue();
			e.getKey().set(null, v instanceof List ? new ArrayList<Object>((List<?>) v) : v);
		}
		ws = new WebServiceStandIn(80);
		ws.start();
		gw = new GatewayStandIn().start();
		relay = new RelayStandIn(gw).start();
		RuntimeEnvironment.getApplication().getSharedPreferences("cfg", 0).edit()
				.putString("searchAddress", "127.0.0.1").commit();
	}

	@After
	public void closeStandIns() {
		relay.close();
		gw.close();
		ws.close();
	}

	/**
	 * Logs in as demo/123456 on the login screen and returns the Main it opens (the home screen). The
	 * web service answers 400 ms late, as far off as a real one, so the gateway answers login's search first;
	 * like a person, it waits until the home screen has the account's equipment.
	 */
	protected Main logIn() {
		ws.latencyMs = 400;
		LoginActivity login = launch(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.edtLoginAccount)).setText(WebServiceStandIn.DEMO_LOGIN);
		((EditText) login.findViewById(R.id.edtLoginPwd)).setText(WebServiceStandIn.DEMO_PWD);
		login.findViewById(R.id.btnLogin).performClick();
		Main main = (Main) next(login);
		waitFor(() -> !Configs.list_equipment.isEmpty());
		return main;
	}

	/** Starts an activity through its whole start (create, start, resume, visible). */
	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits (running what worker threads post to the main thread) until the activity starts another, and starts it. */
	protected static Activity next(final Activity from) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class
					.forName(started[0].getComponent().getClassName());
			return launch(cls, started[0]);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Row pos of a list, as its adapter builds it now (with the row's buttons wired). */
	protected static View row(AdapterView<?> list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	/** The text of a TextView inside parent. */
	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Runs the main looper and waits, for 20 s at most, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets worker threads and the main looper run for a while (for things that must not happen). */
	protected static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the newest toast, whether plain or laid out by PromptTool (custom_toast), or null. */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		View v = t.getView();
		if (v != null && v.findViewById(R.id.txt_toast) != null) {
			return ((TextView) v.findViewById(R.id.txt_toast)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The IDs of the gateways the app has saved for LAN control (preference gatewaylist). */
	@SuppressWarnings("unchecked")
	protected static List<String> savedGateways() throws Exception {
		String saved = RuntimeEnvironment.getApplication().getSharedPreferences("gatewaylist", 0)
				.getString("gatewaylistKEY", "");
		List<String> ids = new ArrayList<String>();
		for (GatewayInfo g : (List<GatewayInfo>) new ObjectInputStream(
				new ByteArrayInputStream(Base64.decodeBase64(saved.getBytes()))).readObject()) {
			ids.add(g.getGatewayID());
		}
		return ids;
	}

	/** Waits until the newest toast says the given string resource. */
	protected static void waitForToast(int resId) {
		final String want = RuntimeEnvironment.getApplication().getString(resId);
		waitFor(() -> want.equals(toast()));
	}
}
