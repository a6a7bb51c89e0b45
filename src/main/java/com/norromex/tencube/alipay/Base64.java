package com.norromex.tencube.alipay;

/**
 * Base64 text of the order, as the sign request sends it.
 */
public final class Base64 {
	public static String encode(byte[] data) {
		// NO_WRAP keeps the output on one line with no line breaks.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
