/* Stand-in for the outside Initech OpenSSLPEM: reads an encrypted OpenSSL PEM key with bcpkix. */
package com.initech.util;

import com.initech.cryptox.spec.PBEKeySpec;

import java.io.StringReader;
import java.security.PrivateKey;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;

public class OpenSSLPEM {

	public static PrivateKey getDecryptedPrivateKey(String pem, PBEKeySpec spec) throws Exception {
		PEMParser parser = new PEMParser(new StringReader(pem));
		try {
			PEMEncryptedKeyPair encrypted = (PEMEncryptedKeyPair) parser.readObject();
			BouncyCastleProvider bc = new BouncyCastleProvider();
			return new JcaPEMKeyConverter().setProvider(bc).getKeyPair(encrypted.decryptKeyPair(
					new JcePEMDecryptorProviderBuilder().setProvider(bc).build(spec.getPassword()))).getPrivate();
		} finally {
			parser.close();
		}
	}
}
