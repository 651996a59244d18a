/* Stand-in for the outside Execure PEMReader: the KeyPair of an encrypted PEM, through bcpkix. */
package com.zalvara.openssl;

import java.io.Reader;
import java.security.KeyPair;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;

public class PEMReader {

	private final Reader reader;
	private final PasswordFinder passwordFinder;

	public PEMReader(Reader reader, PasswordFinder passwordFinder) {
		this.reader = reader;
		this.passwordFinder = passwordFinder;
	}

	public Object readObject() throws Exception {
		PEMParser parser = new PEMParser(reader);
		try {
			PEMEncryptedKeyPair encrypted = (PEMEncryptedKeyPair) parser.readObject();
			BouncyCastleProvider bc = new BouncyCastleProvider();
			KeyPair pair = new JcaPEMKeyConverter().setProvider(bc).getKeyPair(encrypted.decryptKeyPair(
					new JcePEMDecryptorProviderBuilder().setProvider(bc).build(passwordFinder.getPassword())));
			return pair;
		} finally {
			parser.close();
		}
	}
}
