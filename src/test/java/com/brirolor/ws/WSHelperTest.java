/*
 * Calls web-service operations through WSHelper.callWS against a WebServiceStandIn started for
 * each test. Each reply is received on a queue so the test can block on it. The tests cover a good
 * and a refused login, reading house info from a login reply, and the null result that callWS
 * delivers when no server answers or an operation faults.
 */
package com.brirolor.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

import com.brirolor.phone.u9.gateway.entity.WS_HouseInfo;

import standin.WebServiceStandIn;

/** Web service calls through WSHelper against the stand-in (host names resolve via stubs/hosts). */
@RunWith(RobolectricTestRunner.class)
public class WSHelperTest {
	private static final String URL = "http://www.service.example/Webservice/UHomeHouse_Service.asmx";
	private WebServiceStandIn ws;

	@Before
	public void setUp() throws Exception {
		// Port 80 because URL names no port, and HTTP defaults to 80.
		ws = new WebServiceStandIn(80);
		ws.start();
	}

	@After
	public void tearDown() {
		ws.close();
	}

	/** callWS as the app calls it; the callback runs on the worker thread and gets the reply. */
	private static Object call(String op, String url, Map<String, Object> params) throws Exception {
		// Replies are wrapped in an array because LinkedBlockingQueue refuses null, and null is a
		// real result here.
		final BlockingQueue<Object[]> result = new LinkedBlockingQueue<Object[]>();
		WSHelper.callWS(new WSHelper.WSParams("http://www.service.example/", op, url, params),
				new WSHelper.WSCallBack() {
					public void callBack(Object obj) {
						result.add(new Object[] { obj });
					}
				});
		// If no reply arrives within 20 seconds, poll gives null and indexing it fails the test
		// instead of hanging it.
		return result.poll(20, TimeUnit.SECONDS)[0];
	}

	private static SoapObject login(String name, String pwd) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", name);
		params.put("loginPwd", pwd);
		return (SoapObject) call("ToLogin", URL, params);
	}

	@Test
	public void loginReadsHouseInfoAndWrongPasswordIsRefused() throws Exception {
		SoapObject reply = login(WebServiceStandIn.DEMO_LOGIN, WebServiceStandIn.DEMO_PWD);
		assertTrue(Boolean.parseBoolean(reply.getPropertyAsString("isOk")));
		SoapObject tag = (SoapObject) reply.getProperty("tag");
		WS_HouseInfo house = new WS_HouseInfo(tag);
		assertEquals(ws.houses.get("demo").get("HouseKey"), house.getHouseKey());
		assertEquals("demo", house.getHouseLoginName());
		assertEquals("demo", WSHelper.filterValue(tag.getProperty("HouseLoginName")));
		// an empty element (no phone number) filters to null
		assertNull(WSHelper.filterValue(tag.getProperty("HousePhone")));

		reply = login(WebServiceStandIn.DEMO_LOGIN, "wrong");
		assertFalse(Boolean.parseBoolean(reply.getPropertyAsString("isOk")));
		// A refused login still carries a non-empty message.
		assertTrue(reply.getPropertyAsString("message").length() > 0);
	}

	@Test
	public void noServerOrFaultGivesNull() throws Exception {
		// Nothing is expected to listen on loopback port 1, so the call fails and the callback
		// receives null.
		assertNull(call("ToLogin", "http://127.0.0.1:1/Webservice/UHomeHouse_Service.asmx", null));
		assertNull(call("NoSuchOperation", URL, null));
	}
}
