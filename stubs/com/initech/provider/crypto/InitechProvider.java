/*
 * Stand-in for the outside Initech crypto provider, which can't be had here. It offers
 * BouncyCastle's services under the name "Initech" and adds what BouncyCastle lacks and the
 * project calls: SecureRandom X9.17, SecretKeyFactory RC4 and SEED, and an RC4 cipher that
 * accepts (and ignores) an IV.
 */
package com.initech.provider.crypto;

import com.lorreno.inipay4.util.SeedKeySpec;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class InitechProvider extends Provider {

	private static final Provider BC = new BouncyCastleProvider();

	public InitechProvider() {
		super("Initech", 1.0, "Initech stand-in over BouncyCastle");
		for (Map.Entry<Object, Object> entry : BC.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
		remove("Alg.Alias.Cipher.RC4");
		put("Cipher.RC4", RC4.class.getName());
		put("Alg.Alias.SecureRandom.X9.17", "DEFAULT");
		put("SecretKeyFactory.RC4", RC4KeyFactory.class.getName());
		put("SecretKeyFactory.SEED", SEEDKeyFactory.class.getName());
	}

	public static void addAsProvider() {
		if (Security.getProvider("Initech") == null) {
			Security.addProvider(new InitechProvider());
		}
	}

	/** Turns a SecretKeySpec or the project's SeedKeySpec into a key of one algorithm. */
	public abstract static class KeyFactory extends SecretKeyFactorySpi {
		private final String algorithm;

		protected KeyFactory(String algorithm) {
			this.algorithm = algorithm;
		}

		protected SecretKey engineGenerateSecret(KeySpec spec) throws InvalidKeySpecException {
			if (spec instanceof SecretKeySpec) {
				return new SecretKeySpec(((SecretKeySpec) spec).getEncoded(), algorithm);
			}
			if (spec instanceof SeedKeySpec) {
				return new SecretKeySpec(((SeedKeySpec) spec).getKey(), algorithm);
			}
			throw new InvalidKeySpecException("Unsupported key spec for " + algorithm);
		}

		protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
			return new SecretKeySpec(key.getEncoded(), algorithm);
		}

		protected SecretKey engineTranslateKey(SecretKey key) {
			return new SecretKeySpec(key.getEncoded(), algorithm);
		}
	}

	public static class RC4KeyFactory extends KeyFactory {
		public RC4KeyFactory() {
			super("RC4");
		}
	}

	public static class SEEDKeyFactory extends KeyFactory {
		public SEEDKeyFactory() {
			super("SEED");
		}
	}

	/** BouncyCastle's ARC4; RC4 takes no IV, so a given one is not used. */
	public static class RC4 extends CipherSpi {
		private Cipher cipher;

		private void init(int mode, Key key) throws java.security.InvalidKeyException {
			try {
				cipher = Cipher.getInstance("ARC4", BC);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			cipher.init(mode, new SecretKeySpec(key.getEncoded(), "ARC4"));
		}

		protected void engineInit(int mode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
			init(mode, key);
		}

		protected void engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws java.security.InvalidKeyException {
			init(mode, key);
		}

		protected void engineInit(int mode, Key key, AlgorithmParameters params, SecureRandom random) throws java.security.InvalidKeyException {
			init(mode, key);
		}

		protected byte[] engineUpdate(byte[] in, int offset, int length) {
			return cipher.update(in, offset, length);
		}

		protected int engineUpdate(byte[] in, int offset, int length, byte[] out, int outOffset) throws javax.crypto.ShortBufferException {
			return cipher.update(in, offset, length, out, outOffset);
		}

		protected byte[] engineDoFinal(byte[] in, int offset, int length) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
			return cipher.doFinal(in, offset, length);
		}

		protected int engineDoFinal(byte[] in, int offset, int length, byte[] out, int outOffset) throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
			return cipher.doFinal(in, offset, length, out, outOffset);
		}

		protected void engineSetMode(String mode) {
		}

		protected void engineSetPadding(String padding) {
		}

		protected int engineGetBlockSize() {
			return 0;
		}

		protected int engineGetOutputSize(int length) {
			return length;
		}

		protected byte[] engineGetIV() {
			return null;
		}

		protected AlgorithmParameters engineGetParameters() {
			return null;
		}
	}
}
