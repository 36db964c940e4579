/*
 * Checks that a camera record with an unrecognised plugin id only produces the wu_fa_shi_bie
 * toast, and that tapping a known camera opens LocalShowVideo, which then receives frames from a
 * local StandinCamera. Both records are added under key1 before the screen opens, so the grid
 * lists them when it first loads.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.ui.LocalShowVideo;
import com.brirolor.phone.u9.gateway.ui.Main;

import org.junit.Test;

import standin.StandinCamera;

/** Watch a camera: the camera grid opens the viewer of the camera's kind, which shows the camera. */
public class CameraTest extends EverydayTest {

	private String camera(String name, String user, String pwd, int port1, int port2, String plugin) {
		return "{'EQ_Name':'" + name + "','EQ_Num':'" + user + "','EQ_PWD':'" + pwd + "','EQ_DDNS':'127.0.0.1',"
				+ "'EQ_Port1':'" + port1 + "','EQ_Port2':'" + port2 + "','EQ_Type':1,'EQ_DevPlugID':'" + plugin + "'}";
	}

	@Test
	public void opensTheViewerOfACameraTappedInTheGrid() throws Exception {
		StandinCamera cam = new StandinCamera(0, 0, "admin", "123456", "Front door");
		try {
			ws.addEquipment("key1", camera("Front door", "admin", "123456", cam.httpPort(), cam.u9Port(), "000000-A"));
			ws.addEquipment("key1", camera("Odd camera", "x", "", 1, 2, "77"));
			Main main = open(R.id.btn3, 112);
			GridView grid = (GridView) main.findViewById(R.id.gv_video);
			tap(grid, "Odd camera");
			waitForToast(R.string.wu_fa_shi_bie);

			tap(grid, "Front door");
			Activity viewer = next(main);
			assertEquals(LocalShowVideo.class, viewer.getClass());
			// The test only passes once the camera has sent at least one frame.
			waitFor(() -> cam.framesSent > 0);
		} finally {
			// Closed in finally so the camera is shut down even when an assertion fails.
			cam.close();
		}
	}
}
