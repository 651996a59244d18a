/* Stand-in for the outside Initech cryptox SecretKey: a javax.crypto SecretKeySpec. */
package com.initech.cryptox;

import javax.crypto.spec.SecretKeySpec;

public class SecretKey extends SecretKeySpec {

	public SecretKey(byte[] key, String algorithm) {
		super(key, algorithm);
	}
}
