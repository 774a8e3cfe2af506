package com.pelralia.droid.utils;

/**
 * Byte helpers of the maker's library: big-endian int split, bit test, hex text.
 */
public final class ByteUtil {

	/** The 4 bytes of value, most significant first. */
	public static byte[] fromInt(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/** Bit index of b, 0 being the least significant. */
	public static boolean getBit(byte b, int index) {
		return ((b >> index) & 1) == 1;
	}

	/** Upper-case hex, two digits a byte, no separators. */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
