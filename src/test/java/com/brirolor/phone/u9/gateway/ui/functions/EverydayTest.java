package com.brirolor.phone.u9.gateway.ui.functions;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.phone.u9.gateway.AppTest;
import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.ui.Main;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared walk of the everyday-use tests: log in as demo and open a home-screen tile. */
public abstract class EverydayTest extends AppTest {

	/** Logs in as demo/123456, taps home tile (R.id.btn1..btn4) and waits for the screen it opens. */
	protected Main open(int tile, int type) {
		Main main = logIn();
		ws.latencyMs = 0;
		main.findViewById(tile).performClick();
		waitFor(() -> main.mCurentFunction.getFunctionType() == type);
		return main;
	}

	/** The gateway is not found on the LAN (login's search goes where nothing answers): control goes through the relay. */
	protected static void notOnTheLan() {
		RuntimeEnvironment.getApplication().getSharedPreferences("cfg", 0).edit()
				.putString("searchAddress", "127.0.0.2").commit();
	}

	/** The account gets a cloud box (equipment type 3, web-service control), chosen as the device last used. */
	protected void cloudBox() throws Exception {
		ws.addEquipment("key1", "{'EQ_Name':'Cloud Box','EQ_Num':'CB0000000001','EQ_PWD':'','EQ_Type':3}");
		RuntimeEnvironment.getApplication().getSharedPreferences("cfg", 0).edit()
				.putString("firstID", "CB0000000001").commit();
	}

	/** The position of the first row showing text, or -1. */
	protected static int find(AdapterView<?> list, String text) {
		Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (text(a.getView(i, null, list)).contains(text)) return i;
		}
		return -1;
	}

	/** All the text a view shows. */
	protected static String text(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** Taps item text of a list, waiting for it to be listed. */
	protected static void tap(AdapterView<?> list, String text) {
		waitFor(() -> find(list, text) >= 0);
		int pos = find(list, text);
		list.performItemClick(row(list, pos), pos, pos);
	}

	/** Whether an image shows the placeholder drawable res. */
	protected static boolean shows(View v, int res) {
		return same(((ImageView) v).getDrawable(), res);
	}

	/** Whether a view's background is the placeholder drawable res. */
	protected static boolean backedBy(View v, int res) {
		return same(v.getBackground(), res);
	}

	private static boolean same(Drawable d, int res) {
		return d != null && shadowOf(d).getCreatedFromResId() == res;
	}

	/** View id of the newest showing dialog that has one, waiting for it. */
	protected static View inDialog(int id) {
		View[] v = new View[1];
		waitFor(() -> {
			for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(id) != null) v[0] = d.findViewById(id);
			}
			return v[0] != null;
		});
		return v[0];
	}

	/** Clicks view id of the newest showing dialog that has one. */
	protected static void click(int id) {
		inDialog(id).performClick();
	}
}
