/*
 * Builds SOAP alarm records by hand and checks what WarLog reads from them: an empty picture or
 * video element must come out as null, and listed pictures must come out in their order.
 */
package com.brirolor.phone.u9.gateway.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;

/** The alarm list and detail read a record's pictures and video from a SearchWarLog child. */
public class WarLogTest {
	/**
	 * Every record has the same text fields; only the picture and video children vary, so each
	 * test changes just those.
	 */
	private static SoapObject record(SoapObject pictures, Object video) {
		return new SoapObject("", "WarLog").addProperty("LogRoomAddress", "Room 1")
				.addProperty("LogDevName", "Door").addProperty("LogDateTime", "2015-03-04T05:06:07")
				.addProperty("LogPhoneNo", "123").addProperty("LogMessage", "opened")
				.addProperty("LogPicturePath", pictures).addProperty("LogVideoPath", video);
	}

	@Test
	public void recordWithoutPictureOrVideoHasNone() throws Exception {
		// An anyType element with no properties is what the test uses for an empty field, and the
		// test expects null for it, not an empty array.
		SoapObject empty = new SoapObject("", "anyType");
		WarLog log = new WarLog(record(empty, new SoapObject("", "anyType")));
		assertNull(log.getLogPicturePath());
		assertNull(log.getLogVideoPath());
		assertEquals("Door", log.getLogDevName());
	}

	@Test
	public void picturesKeepTheirOrder() throws Exception {
		// Both children share the name string, so order is the only thing that tells them apart.
		SoapObject pics = new SoapObject("", "LogPicturePath")
				.addProperty("string", "http://127.0.0.1/a.jpg")
				.addProperty("string", "http://127.0.0.1/b.jpg");
		WarLog log = new WarLog(record(pics, "http://127.0.0.1/v.mp4"));
		assertArrayEquals(new String[] { "http://127.0.0.1/a.jpg", "http://127.0.0.1/b.jpg" },
				log.getLogPicturePath());
		assertEquals("http://127.0.0.1/v.mp4", log.getLogVideoPath());
	}
}
