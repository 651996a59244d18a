/* Stand-in for the outside Initech cryptox IvParameterSpec: the javax.crypto.spec class of that name. */
package com.initech.cryptox.spec;

public class IvParameterSpec extends javax.crypto.spec.IvParameterSpec {

	public IvParameterSpec(byte[] iv) {
		super(iv);
	}
}
