/* Stand-in for the outside Execure JCE provider: BouncyCastle's services under "ExecureCrypto". */
package com.zalvara.jce.provider;

import java.security.Provider;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ExecureProvider extends Provider {

	public ExecureProvider() {
		super("ExecureCrypto", 1.0, "ExecureCrypto stand-in over BouncyCastle");
		for (Map.Entry<Object, Object> entry : new BouncyCastleProvider().entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}
}
