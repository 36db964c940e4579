package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.brirolor.phone.u9.gateway.AppTest;
import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.ui.Main;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Shared walk of the configure tests: log in, Settings, My micro-gateway, gateway chosen. */
public abstract class ConfigureTest extends AppTest {

	/** Logs in as demo/123456 and opens "My micro-gateway" once the chosen gateway has told its version. */
	protected Main gatewaySettings() {
		Main main = logIn();
		main.findViewById(R.id.btnBack).performClick();
		waitFor(() -> main.mCurentFunction.getFunctionType() == 900);
		main.mCurentFunction.getView().findViewById(R.id.btn1).performClick();
		waitFor(() -> main.mCurentFunction.getFunctionType() == 921 && !"".equals(Configs.devVersion));
		return main;
	}

	/** Taps cell pos of the "My micro-gateway" grid, once the gateway's version has sized it, and waits for the screen it opens. */
	protected static void cell(Main main, int pos, int type) {
		waitFor(() -> main.mCurentFunction.getFunctionType() == 921);
		GridView gv = (GridView) main.findViewById(R.id.gv_system_setting);
		waitFor(() -> gv.getAdapter().getCount() > pos);
		View item = gv.getAdapter().getView(pos, null, gv);
		gv.performItemClick(item, pos, pos);
		waitFor(() -> main.mCurentFunction.getFunctionType() == type);
	}

	protected static void dialogText(int id, String text) {
		((EditText) dialog().findViewById(id)).setText(text);
	}

	protected static void dialogClick(int id) {
		dialog().findViewById(id).performClick();
		settle(100);
	}

	/** The newest dialog shown, leaving out "loading" progress dialogs. */
	protected static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; ; i--) {
			if (!(shown.get(i) instanceof ProgressDialog)) return shown.get(i);
		}
	}

	/** Selects the entry of a dialog spinner that reads label, once the spinner lists it. */
	protected static void choose(int spinner, String label) {
		Spinner sp = (Spinner) dialog().findViewById(spinner);
		waitFor(() -> {
			for (int i = 0; i < sp.getAdapter().getCount(); i++) {
				if (label.equals(sp.getAdapter().getItem(i))) {
					sp.setSelection(i);
					return true;
				}
			}
			return false;
		});
		settle(100);
		assertEquals(label, sp.getSelectedItem());
	}
}
