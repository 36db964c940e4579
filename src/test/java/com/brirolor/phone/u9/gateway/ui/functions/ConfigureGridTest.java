/*
 * Exercises two cells of the gatewaySettings grid: cell 8 is renamed in place through its
 * long-press editor and then opened, and cell 3 opens the power and energy readout. The rename
 * test waits for the grid to hold 9 cells before touching cell 8, since the grid's size follows
 * the gateway's version.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.ui.Main;

import org.junit.Test;

/** Rename the two custom remotes from the grid; read electricity consumption. */
public class ConfigureGridTest extends ConfigureTest {

	@Test
	public void renamesCustomRemoteByLongPress() {
		Main main = gatewaySettings();
		GridView gv = (GridView) main.findViewById(R.id.gv_system_setting);
		waitFor(() -> gv.getAdapter().getCount() == 9);
		View cell = row(gv, 8);
		// Calls the grid's long-click listener directly, passing cell 8's view with 8 as both
		// position and id.
		gv.getOnItemLongClickListener().onItemLongClick(gv, cell, 8, 8);
		EditText name = (EditText) cell.findViewById(R.id.text_syss);
		// An empty name is refused with a toast first; the non-empty name is then committed by the
		// same IME_ACTION_DONE action.
		name.setText("");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitForToast(R.string.zi_ding_yi_ming_cheng_bu_neng_kong);
		name.setText("Lamp");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitForToast(R.string.xiu_gai_cheng_gong);
		// Cell 8's new name is stored at gw.remotes index 5.
		assertEquals("Lamp", gw.remotes.get(5).name);
		waitFor(() -> gv.getAdapter().getCount() == 9 && "Lamp".equals(text(row(gv, 8), R.id.text_sys)));
		cell(main, 8, 927);
		// The opened screen's title joins the new name with the gateway label.
		assertEquals("Lamp(Home Gateway)", main.mCurentFunction.getTitle());
	}

	@Test
	public void showsCurrentPowerAndEnergy() {
		// Set before gatewaySettings, ahead of the first screen load; the readout is expected to
		// show 60W and 12.345.
		gw.irPower = 1;
		Main main = gatewaySettings();
		cell(main, 3, 920);
		View screen = main.getWindow().getDecorView();
		// Waits for txtd to be filled before reading either field.
		waitFor(() -> text(screen, R.id.txtd).length() > 0);
		assertEquals(main.getString(R.string.dang_qian_gong_lv) + "60W", text(screen, R.id.txta));
		assertEquals(main.getString(R.string.shang_dian_lei_ji_dian_liang) + "12.345" + main.getString(R.string.du),
				text(screen, R.id.txtd));
	}
}
