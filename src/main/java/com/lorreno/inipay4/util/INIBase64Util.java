package com.lorreno.inipay4.util;

import java.util.Base64;

public class INIBase64Util {

	/** Base64 on one line, since the values go into one-line message headers. */
	public static byte[] encode(byte[] data) {
		// The basic encoder puts no line breaks into its output.
		return Base64.getEncoder().encode(data);
	}

	/** Line breaks inside the text (keypass.enc files, multi-line values) are accepted. */
	public static byte[] decode(byte[] data) {
		// The MIME decoder also skips characters outside the Base64 alphabet.
		return Base64.getMimeDecoder().decode(data);
	}
}
