package com.brirolor.protocol.util;

/**
 * Numbers in gateway packets. Every multi-byte value is little-endian: the lowest byte comes
 * first, so getShort(b[n], b[n+1]) takes b[n] as the low byte.
 */
public class ByteConvert {

	public static int getInt(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16
				| (b[off + 3] & 0xFF) << 24;
	}

	public static short getShort(byte lo, byte hi) {
		return (short) ((lo & 0xFF) | (hi & 0xFF) << 8);
	}

	public static long getLong(byte[] b, int off) {
		return (getInt(b, off) & 0xFFFFFFFFL) | (long) getInt(b, off + 4) << 32;
	}

	public static byte[] intTobyte(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	/** Eight '0'/'1' characters, most significant bit first. */
	public static String byteToBit(byte b) {
		StringBuilder s = new StringBuilder(8);
		for (int i = 7; i >= 0; i--) {
			s.append((b >> i) & 1);
		}
		return s.toString();
	}

	/** The reverse of byteToBit. */
	public static byte BitToByte(String bits) {
		return (byte) Integer.parseInt(bits, 2);
	}
}
