/* Stand-in for the outside Initech cryptox DESedeKeySpec: the javax.crypto.spec class of that name. */
package com.initech.cryptox.spec;

public class DESedeKeySpec extends javax.crypto.spec.DESedeKeySpec {

	public DESedeKeySpec(byte[] key) throws java.security.InvalidKeyException {
		super(key);
	}
}
