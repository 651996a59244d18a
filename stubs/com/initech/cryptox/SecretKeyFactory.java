/* Stand-in for the outside Initech cryptox SecretKeyFactory: hands on to javax.crypto. */
package com.initech.cryptox;

import java.security.spec.KeySpec;

public class SecretKeyFactory {

	private final javax.crypto.SecretKeyFactory factory;

	private SecretKeyFactory(javax.crypto.SecretKeyFactory factory) {
		this.factory = factory;
	}

	public static SecretKeyFactory getInstance(String algorithm, String provider) throws Exception {
		return new SecretKeyFactory(javax.crypto.SecretKeyFactory.getInstance(algorithm, provider));
	}

	public SecretKey generateSecret(KeySpec spec) throws Exception {
		javax.crypto.SecretKey key = factory.generateSecret(spec);
		return new SecretKey(key.getEncoded(), key.getAlgorithm());
	}
}
