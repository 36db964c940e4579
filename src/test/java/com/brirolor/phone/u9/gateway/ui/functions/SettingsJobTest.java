package com.brirolor.phone.u9.gateway.ui.functions;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.brirolor.phone.u9.gateway.AppTest;
import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.ui.Main;

import org.robolectric.shadows.ShadowAlertDialog;


/** Shared walk of the settings-side job tests: log in as demo, open Settings, find views. */
public abstract class SettingsJobTest extends AppTest {

	/** Logs in as demo/123456 on the login screen and returns the Main it opens, on Settings (900). */
	protected Main settings() {
		Main main = logIn();
		main.findViewById(R.id.btnBack).performClick();
		at(main, 900);
		return main;
	}

	/** Settings, then "My micro-gateway" (921), which chooses the account's gateway and asks its version. */
	protected Main gatewayChosen() {
		Main main = settings();
		tap(main, R.id.btn1);
		waitFor(() -> main.mCurentFunction.getFunctionType() == 921 && Configs.devVersion != null
				&& !Configs.devVersion.isEmpty());
		return main;
	}

	protected static void at(Main main, int type) {
		waitFor(() -> main.mCurentFunction.getFunctionType() == type);
	}

	/** A view of the current screen. */
	protected static View view(Main main, int id) {
		return main.mCurentFunction.getView().findViewById(id);
	}

	protected static void tap(Main main, int id) {
		view(main, id).performClick();
	}

	protected static void type(Main main, int id, String text) {
		((EditText) view(main, id)).setText(text);
	}

	/** Presses OK on the newest AlertDialog. */
	protected static void confirm() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
