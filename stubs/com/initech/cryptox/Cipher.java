/* Stand-in for the outside Initech cryptox Cipher: hands on to javax.crypto.Cipher. */
package com.initech.cryptox;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

public class Cipher {

	private final javax.crypto.Cipher cipher;

	private Cipher(javax.crypto.Cipher cipher) {
		this.cipher = cipher;
	}

	public static Cipher getInstance(String transformation, String provider) throws Exception {
		return new Cipher(javax.crypto.Cipher.getInstance(transformation, provider));
	}

	public void init(int mode, Key key) throws Exception {
		cipher.init(mode, key);
	}

	public void init(int mode, Key key, AlgorithmParameterSpec params) throws Exception {
		cipher.init(mode, key, params);
	}

	public byte[] doFinal(byte[] input) throws Exception {
		return cipher.doFinal(input);
	}
}
