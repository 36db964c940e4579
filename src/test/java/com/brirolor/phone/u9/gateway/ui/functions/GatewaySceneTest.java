/*
 * Runs gateway scenes from the scene screen's grid and from the appliance screen's scene tab. Each
 * test logs in through EverydayTest.open and taps a grid cell by its label. It then checks the
 * success prompt, together with either the device statuses held by gw or the last request recorded
 * by ws. Configs.controlMode is read after each run. It is expected as 3 on the LAN, 2 through the
 * relay, and 1 once the cloud box is known as web-only.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.ui.Main;

import java.util.Map;

import org.junit.Test;

import standin.GatewayStandIn;

/** Run a gateway scene: the scene screen's grid (LAN, relay) and the appliance screen's scene tab (web service). */
public class GatewaySceneTest extends EverydayTest {

	@Test
	public void runsASceneOnTheLanAndTellsOfOneTheGatewayNoLongerHas() {
		Main main = open(R.id.btn2, 104);
		GridView grid = (GridView) main.findViewById(R.id.gv_sence);
		waitFor(() -> find(grid, "离家") >= 0);
		assertEquals(3, Configs.controlMode);
		// Removed only after the grid has listed its scenes. The app still offers 离家, but gw no
		// longer holds scene 2, the one that tap reaches, so the run ends with the have_no_senece
		// prompt.
		gw.scenes.remove(GatewayStandIn.find(gw.scenes, 2));
		tap(grid, "离家");
		waitForToast(R.string.have_no_senece);

		tap(grid, "回家");
		waitForToast(R.string.cao_zuo_cheng_gong);
		// Running 回家 leaves gw's device 1 at 100 and device 2 at 50.
		assertEquals(100, GatewayStandIn.find(gw.devices, 1).status);
		assertEquals(50, GatewayStandIn.find(gw.devices, 2).status);
	}

	@Test
	public void runsASceneThroughTheRelay() {
		notOnTheLan();
		// Set to 100 first, so the later 0 can only have come from running the scene.
		GatewayStandIn.find(gw.devices, 1).status = 100;
		Main main = open(R.id.btn2, 104);
		GridView grid = (GridView) main.findViewById(R.id.gv_sence);
		tap(grid, "离家");
		waitForToast(R.string.cao_zuo_cheng_gong);
		assertEquals(2, Configs.controlMode);
		assertEquals(0, GatewayStandIn.find(gw.devices, 1).status);
	}

	private void ranByTheWebService(String scene) {
		// Only the newest request is inspected, so the wait ends once the scene call is the last
		// one sent; this test expects senceID 2 for Away and 1 for Home.
		waitFor(() -> "ControlSence".equals(ws.requests.get(ws.requests.size() - 1).get("op")));
		Map<String, String> r = ws.requests.get(ws.requests.size() - 1);
		assertEquals(scene, r.get("senceID"));
		assertEquals("CB0000000001", r.get("devID"));
	}

	@Test
	public void runsCloudBoxScenesByTheWebService() throws Exception {
		cloudBox();
		Main main = open(R.id.btn1, 110);
		waitFor(() -> find((ListView) main.findViewById(R.id.gv_controlelectic), "Lamp") >= 0);
		main.findViewById(R.id.tv_control_qjms).performClick();
		tap((GridView) main.findViewById(R.id.gv_controlsence), "Away");
		waitForToast(R.string.cao_zuo_cheng_gong);
		ranByTheWebService("2");

		// The scene screen, after a refresh (the box is then known as web-only, mode 1).
		main.back();
		waitFor(() -> main.mCurentFunction.getFunctionType() == 101);
		main.findViewById(R.id.btn2).performClick();
		waitFor(() -> main.mCurentFunction.getFunctionType() == 104);
		GridView grid = (GridView) main.findViewById(R.id.gv_sence);
		waitFor(() -> find(grid, "Away") >= 0);
		// The adapter object is kept and compared by identity: the refresh counts as done only
		// when the grid holds a new adapter.
		Object shown = grid.getAdapter();
		main.findViewById(R.id.btnRefresh).performClick();
		waitFor(() -> grid.getAdapter() != shown);
		assertEquals(1, Configs.controlMode);
		tap(grid, "Home");
		ranByTheWebService("1");
	}
}
