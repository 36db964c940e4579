/*
 * Adds a timed task on screen 909 and checks the gw.tasks entry it creates, then edits and deletes
 * it, going back to the 908 list each time. The task's days are picked in the btnCyclic dialog;
 * Monday and Sunday, checkBox1 and checkBox7, are stored together as week 3. A second test shows
 * that with gw.scenes emptied, confirming neither leaves 909 nor creates a task.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.ui.Main;

import org.junit.Test;

import standin.GatewayStandIn;

/** Timed tasks: add on chosen weekdays, list, edit, delete. */
public class ConfigureTimedTaskTest extends ConfigureTest {

	@Test
	public void addsTaskOnMondayAndSundayThenEditsAndDeletesIt() {
		Main main = gatewaySettings();
		cell(main, 1, 908);
		// Both scenes must be loaded before spinner position 1 can be selected.
		waitFor(() -> Configs.mScenes != null && Configs.mScenes.size() == 2);
		main.findViewById(R.id.btnadd).performClick();
		waitFor(() -> main.mCurentFunction.getFunctionType() == 909);
		TimePicker time = (TimePicker) main.findViewById(R.id.timePicker);
		// 7 and 30 come back as 7:30 in the task and as 07:30 in the list row.
		time.setCurrentHour(7);
		time.setCurrentMinute(30);
		((CheckBox) main.findViewById(R.id.cbOpen)).setChecked(true);
		((Spinner) main.findViewById(R.id.spScene)).setSelection(1);
		main.findViewById(R.id.btnCyclic).performClick();
		((CheckBox) dialog().findViewById(R.id.checkBox1)).setChecked(true);
		((CheckBox) dialog().findViewById(R.id.checkBox7)).setChecked(true);
		dialogClick(R.id.btnConfirm);
		main.findViewById(R.id.btnConfirm).performClick();
		waitForToast(R.string.timetask1);
		GatewayStandIn.Task t = gw.tasks.get(0);
		// Expected: id 1, status 1 from the checked cbOpen, 7:30, scene 2, week 3.
		assertEquals("1 1 7:30 scene 2 week 3", t.id + " " + t.status + " " + t.hour + ":" + t.minute + " scene " + t.sceneId + " week " + t.week);

		waitFor(() -> main.mCurentFunction.getFunctionType() == 908);
		ListView lv = (ListView) main.findViewById(R.id.lvtask);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("07:30 离家", text(row(lv, 0), R.id.txtTime) + " " + text(row(lv, 0), R.id.txtScene));
		lv.performItemClick(row(lv, 0), 0, 0);
		waitFor(() -> main.mCurentFunction.getFunctionType() == 909);
		// Reopening the task shows the saved days as the Monday and Sunday strings joined
		// together.
		assertEquals(main.getString(R.string.Monday) + main.getString(R.string.Sunday),
				((Button) main.findViewById(R.id.btnCyclic)).getText().toString());
		((CheckBox) main.findViewById(R.id.cbOpen)).setChecked(false);
		main.findViewById(R.id.btnConfirm).performClick();
		waitFor(() -> "定时任务修改成功".equals(toast()));
		// t was fetched before the edit, so the edit must change that entry in place; unchecking
		// cbOpen gives status 0 and the week stays 3.
		assertEquals("0 week 3", t.status + " week " + t.week);

		waitFor(() -> main.mCurentFunction.getFunctionType() == 908);
		ListView again = (ListView) main.findViewById(R.id.lvtask);
		waitFor(() -> again.getAdapter().getCount() == 1);
		// The stopped task's row shows ting_zhi.
		assertEquals(main.getString(R.string.ting_zhi), text(row(again, 0), R.id.txtState));
		again.performItemClick(row(again, 0), 0, 0);
		waitFor(() -> main.mCurentFunction.getFunctionType() == 909);
		main.findViewById(R.id.btnDelete).performClick();
		waitFor(() -> "定时任务删除成功".equals(toast()));
		// After the delete, the entry held in t reads hour -1.
		assertEquals(-1, t.hour);
		waitFor(() -> main.mCurentFunction.getFunctionType() == 908);
		waitFor(() -> ((ListView) main.findViewById(R.id.lvtask)).getAdapter().getCount() == 0);
	}

	@Test
	public void confirmingATaskWithNoSceneToRunSendsNothing() {
		gw.scenes.clear();
		Main main = gatewaySettings();
		cell(main, 1, 908);
		main.findViewById(R.id.btnadd).performClick();
		waitFor(() -> main.mCurentFunction.getFunctionType() == 909);
		main.findViewById(R.id.btnConfirm).performClick();
		// A fixed 500 wait, since no toast or screen change is expected here.
		settle(500);
		assertEquals(909, main.mCurentFunction.getFunctionType());
		assertEquals(0, gw.tasks.size());
	}
}
