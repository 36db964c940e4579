/*
 * Adds one linkage rule on screen 935, checks that adding the same device a second time is
 * refused, then changes the rule's scene and deletes it, comparing gw.linkages and the lvGanged
 * list after each step. The two scenes in Configs.mScenes and the rooms in Configs.roomInfo must
 * be loaded before the add dialog's spinners can list them, which the waits make sure of.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.ui.Main;

import org.junit.Test;

import standin.GatewayStandIn;

/** Device linkage rules: when a device reaches a state, run a scene. */
public class ConfigureLinkageTest extends ConfigureTest {

	@Test
	public void addsEditsAndDeletesLinkage() {
		Main main = gatewaySettings();
		cell(main, 0, 906);
		waitFor(() -> main.findViewById(R.id.ll_devLianDong).getVisibility() == View.VISIBLE
				&& Configs.mScenes != null && Configs.mScenes.size() == 2);
		main.findViewById(R.id.btn_devLianDong).performClick();
		waitFor(() -> main.mCurentFunction.getFunctionType() == 935);
		ListView lv = (ListView) main.findViewById(R.id.lvGanged);

		// Two identical adds: the first saves, the second gets
		// yi_cun_zai_xiang_tong_she_bei_lian_dong, and the list holds 1 row before the second.
		for (int i = 0; i < 2; i++) {
			// Copied into an effectively final local so the lambda can read it.
			int rules = i;
			waitFor(() -> lv.getAdapter().getCount() == rules && Configs.roomInfo.size() == 2
					&& Configs.roomInfo.get(1).getDevs() != null);
			main.findViewById(R.id.btnadd).performClick();
			choose(R.id.spEName, "门磁");
			// The state spinner preselects chu_fa, which is saved as devStatus 2.
			assertEquals(main.getString(R.string.chu_fa), ((Spinner) dialog().findViewById(R.id.spState)).getSelectedItem());
			choose(R.id.spScene, "离家");
			dialogClick(R.id.btnConfirm);
			waitForToast(i == 0 ? R.string.saved_successfully : R.string.yi_cun_zai_xiang_tong_she_bei_lian_dong);
		}
		// Closes the dialog still showing after the refused add.
		dialogClick(R.id.btnCancel);
		GatewayStandIn.Linkage l = gw.linkages.get(0);
		assertEquals(1, gw.linkages.size());
		// 门磁, chu_fa and 离家 are saved as device 5, status 2 and scene 2.
		assertEquals(5, l.devId);
		assertEquals(2, l.devStatus);
		assertEquals(2, l.sceneId);

		waitFor(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(row(lv, 0), 0, 0);
		choose(R.id.spScene, "回家");
		dialogClick(R.id.btnModify);
		waitForToast(R.string.xiu_gai_cheng_gong);
		// Read through l, fetched before the edit, so the modify must change that entry rather
		// than replace it.
		assertEquals(1, l.sceneId);
		waitFor(() -> lv.getAdapter().getCount() == 1 && "回家".equals(text(row(lv, 0), R.id.txtScene)));
		assertEquals("门磁", text(row(lv, 0), R.id.txtName));

		lv.performItemClick(row(lv, 0), 0, 0);
		dialogClick(R.id.btnDelete);
		waitFor(() -> gw.linkages.isEmpty());
		waitFor(() -> lv.getAdapter().getCount() == 0);
	}
}
