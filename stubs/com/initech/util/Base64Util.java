/* Stand-in for the outside Initech Base64Util, over java.util.Base64; output is one line. */
package com.initech.util;

import java.util.Base64;

public class Base64Util {

	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	/** The stand-in writes one line whatever the flag: the signature goes into one header line. */
	public static byte[] encode(byte[] data, boolean flag) {
		return encode(data);
	}

	public static byte[] decode(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
