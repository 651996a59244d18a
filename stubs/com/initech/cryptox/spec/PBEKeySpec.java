/* Stand-in for the outside Initech cryptox PBEKeySpec: the javax.crypto.spec class of that name. */
package com.initech.cryptox.spec;

public class PBEKeySpec extends javax.crypto.spec.PBEKeySpec {

	public PBEKeySpec(char[] password) {
		super(password);
	}
}
