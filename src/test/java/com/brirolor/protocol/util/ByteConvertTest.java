package com.brirolor.protocol.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteConvertTest {

	/** Little-endian, and bytes above 0x7F neither sign-extend into the next nor flip the sign. */
	@Test
	public void readsReplyFieldsLowByteFirst() {
		byte[] b = { 0x78, 0x1E, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
				(byte) 0xC8, (byte) 0x80, 0, 0, (byte) 0xA8, 0x5E, (byte) 0xBC, 0, 1, 0, 0, 0 };
		assertEquals(7800, ByteConvert.getInt(b, 0)); // relay port
		assertEquals(-1, ByteConvert.getInt(b, 4)); // failure count
		assertEquals(0x80C8, ByteConvert.getInt(b, 8));
		assertEquals(-2, ByteConvert.getShort((byte) 0xFE, (byte) 0xFF)); // device offline
		assertEquals(200, ByteConvert.getShort((byte) 0xC8, (byte) 0)); // room id
		assertEquals(12345000L + (1L << 32), ByteConvert.getLong(b, 12)); // energy in mWh
		assertArrayEquals(new byte[] { 0x78, 0x1E, 0, 0 }, ByteConvert.intTobyte(7800));
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF },
				ByteConvert.intTobyte(-1));
	}

	/** Weekday mask: "0,Sat..Mon,Sun", most significant bit first. */
	@Test
	public void weekdayBitsRoundTrip() {
		assertEquals(3, ByteConvert.BitToByte("00000011")); // Monday and Sunday
		assertEquals("00000011", ByteConvert.byteToBit((byte) 3));
		assertEquals("10000001", ByteConvert.byteToBit((byte) 0x81));
		assertEquals("01111111", ByteConvert.byteToBit(ByteConvert.BitToByte("01111111")));
	}
}
