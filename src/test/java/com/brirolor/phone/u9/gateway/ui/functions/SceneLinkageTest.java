package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;
import android.widget.EditText;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.ui.Main;

import java.util.Map;

import org.junit.Test;

import standin.GatewayStandIn;

/** A scene linkage across gateways: made, run (LAN gateway by UDP, the other by the web service), deleted. */
public class SceneLinkageTest extends EverydayTest {

	@Test
	public void makesRunsAndDeletesALinkageOfTwoGateways() throws Exception {
		// Registers a second gateway for "key1" so the gateway list shows both "Home Gateway" and
		// "Cottage"; its EQ_Num is what the run request must carry later.
		ws.addEquipment("key1", "{'EQ_Name':'Cottage','EQ_Num':'GW0000000002','EQ_PWD':'1234','EQ_Type':4}");
		Main main = open(R.id.btn2, 104);
		AdapterView<?> strip = (AdapterView<?>) main.findViewById(R.id.horizon_listview);
		// The strip's adapter arrives asynchronously, so row 0 and its add button exist only after
		// this wait.
		waitFor(() -> strip.getAdapter() != null);
		row(strip, 0).findViewById(R.id.btnAdd).performClick();
		waitFor(() -> main.mCurentFunction.getFunctionType() == 936);

		AdapterView<?> gateways = (AdapterView<?>) main.findViewById(R.id.lvGanged);
		tap(gateways, "Home Gateway");
		// Choosing a gateway opens a dialog listing its scenes; the chosen name is written back
		// into that gateway's row, which the next wait checks.
		tap((AdapterView<?>) inDialog(R.id.lvGanged), "回家");
		waitFor(() -> find(gateways, "回家") >= 0);
		tap(gateways, "Cottage");
		tap((AdapterView<?>) inDialog(R.id.lvGanged), "Away");
		waitFor(() -> find(gateways, "Away") >= 0);
		((EditText) main.findViewById(R.id.et_sceneName)).setText("Evening");
		main.findViewById(R.id.btn_save).performClick();
		// Saving returns to screen 104, whose strip now holds the new tile.
		waitFor(() -> main.mCurentFunction.getFunctionType() == 104);

		AdapterView<?> tiles = (AdapterView<?>) main.findViewById(R.id.horizon_listview);
		tap(tiles, "Evening");
		waitFor(() -> GatewayStandIn.find(gw.devices, 1).status == 100);
		// Waiting on the op first keeps the assertions below from reading an older request that
		// was still last.
		waitFor(() -> "ControlSence".equals(ws.requests.get(ws.requests.size() - 1).get("op")));
		Map<String, String> r = ws.requests.get(ws.requests.size() - 1);
		assertEquals("GW0000000002", r.get("devID"));
		assertEquals("2", r.get("senceID"));

		// The long press on the first tile asks for confirmation; once it is confirmed, only one
		// tile remains.
		row(tiles, 0).findViewById(R.id.img_list_item).performLongClick();
		click(R.id.btnConfirm);
		waitFor(() -> find(tiles, "Evening") < 0);
		assertEquals(1, tiles.getAdapter().getCount());
	}
}
