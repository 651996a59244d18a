/*
 * Symmetric helpers for RC4, SEED in CBC mode and triple-DES in CBC mode, plus a Base64 message
 * digest. Each method builds its key and cipher from its arguments on every call, so calls do not
 * depend on each other. Variants differ in how the key and IV arrive: plain methods Base64-decode
 * the key string, the _nodec methods use the string's raw bytes, the byte[] overloads take raw
 * bytes, and decrypt_SEED_encIV also Base64-decodes the IV. Ciphertext is always Base64 text.
 * Strings use the platform default charset, except in encryptHash, which uses UTF-8.
 */
package com.lorreno.inipay4.util;

import com.initech.provider.crypto.InitechProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtil {
	/**
	 * The fields below hold the objects from the latest call; every method sets each one it reads,
	 * so no state carries between calls.
	 */
	private byte[] merchantKey;
	private SecretKeySpec keyspec;
	private DESedeKeySpec tdesKeyspec;
	private SeedKeySpec seedKeyspec;
	private SecretKeyFactory keyfactory;
	private SecretKey key;
	private Cipher cipher;

	public CryptUtil() {
		// Runs on each construction; Security.addProvider does nothing and returns -1 when a
		// provider with the same name is already installed.
		Security.addProvider(new InitechProvider());
	}

	/**
	 * The key string is Base64-decoded, but the IV is used as the raw bytes of merchant_iv.
	 */
	public String decrypt_RC4(String encryptedText, String merchant_rc4key, String merchant_iv) throws Exception {
		merchantKey = INIBase64Util.decode(merchant_rc4key.getBytes());
		keyspec = new SecretKeySpec(merchantKey, "RC4");
		keyfactory = SecretKeyFactory.getInstance("RC4", "Initech");
		key = keyfactory.generateSecret(keyspec);
		cipher = Cipher.getInstance("RC4", "Initech");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
		return new String(cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())));
	}

	public String encrypt_RC4(String plainText, String merchant_rc4key, String merchant_iv) throws Exception {
		merchantKey = INIBase64Util.decode(merchant_rc4key.getBytes());
		keyspec = new SecretKeySpec(merchantKey, "RC4");
		keyfactory = SecretKeyFactory.getInstance("RC4", "Initech");
		key = keyfactory.generateSecret(keyspec);
		cipher = Cipher.getInstance("RC4", "Initech");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
		return new String(INIBase64Util.encode(cipher.doFinal(plainText.getBytes())));
	}

	/**
	 * The key is the raw bytes of merchant_rc4key, with no Base64 decoding, unlike decrypt_RC4.
	 */
	public String decrypt_RC4_nodec(String encryptedText, String merchant_rc4key, String merchant_iv) throws Exception {
		merchantKey = merchant_rc4key.getBytes();
		keyspec = new SecretKeySpec(merchantKey, "RC4");
		keyfactory = SecretKeyFactory.getInstance("RC4", "Initech");
		key = keyfactory.generateSecret(keyspec);
		cipher = Cipher.getInstance("RC4", "Initech");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
		return new String(cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())));
	}

	public String encrypt_RC4_nodec(String plainText, String merchant_rc4key, String merchant_iv) throws Exception {
		merchantKey = merchant_rc4key.getBytes();
		keyspec = new SecretKeySpec(merchantKey, "RC4");
		keyfactory = SecretKeyFactory.getInstance("RC4", "Initech");
		key = keyfactory.generateSecret(keyspec);
		cipher = Cipher.getInstance("RC4", "Initech");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
		return new String(INIBase64Util.encode(cipher.doFinal(plainText.getBytes())));
	}

	public String decrypt_SEED(String encryptedText, String merchant_seedkey, String merchant_iv) throws Exception {
		merchantKey = INIBase64Util.decode(merchant_seedkey.getBytes());
		// SEED uses a 16-byte block, so in CBC mode merchant_iv must yield exactly 16 bytes.
		seedKeyspec = new SeedKeySpec(merchantKey);
		SecretKeyFactory skf = SecretKeyFactory.getInstance("SEED", "Initech");
		key = skf.generateSecret(seedKeyspec);
		cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Initech");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
		return new String(cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())));
	}

	/**
	 * Same as the String overload, but the key and IV are used as given, without decoding.
	 */
	public String decrypt_SEED(String encryptedText, byte[] merchant_seedkey, byte[] merchant_iv) throws Exception {
		merchantKey = merchant_seedkey;
		seedKeyspec = new SeedKeySpec(merchantKey);
		SecretKeyFactory skf = SecretKeyFactory.getInstance("SEED", "Initech");
		key = skf.generateSecret(seedKeyspec);
		cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Initech");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(merchant_iv));
		return new String(cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())));
	}

	public String encrypt_SEED(String plainText, String merchant_seedkey, String merchant_iv) throws Exception {
		merchantKey = INIBase64Util.decode(merchant_seedkey.getBytes());
		seedKeyspec = new SeedKeySpec(merchantKey);
		SecretKeyFactory skf = SecretKeyFactory.getInstance("SEED", "Initech");
		key = skf.generateSecret(seedKeyspec);
		cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Initech");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
		return new String(INIBase64Util.encode(cipher.doFinal(plainText.getBytes())));
	}

	/**
	 * Byte-array counterpart of the String encrypt_SEED; the output is still Base64.
	 */
	public String encrypt_SEED(String plainText, byte[] merchant_seedkey, byte[] merchant_iv) throws Exception {
		merchantKey = merchant_seedkey;
		seedKeyspec = new SeedKeySpec(merchantKey);
		SecretKeyFactory skf = SecretKeyFactory.getInstance("SEED", "Initech");
		key = skf.generateSecret(seedKeyspec);
		cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Initech");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(merchant_iv));
		return new String(INIBase64Util.encode(cipher.doFinal(plainText.getBytes())));
	}

	/**
	 * No provider is named here, so the default JCE DESede is used; the decoded key needs at least
	 * 24 bytes, and the IV exactly 8.
	 */
	public String encrypt_tDES(String plainText, String merchant_deskey, String merchant_iv) throws Exception {

		merchantKey = INIBase64Util.decode(merchant_deskey.getBytes());
		tdesKeyspec = new DESedeKeySpec(merchantKey);
		keyfactory = SecretKeyFactory.getInstance("DESede");
		key = keyfactory.generateSecret(tdesKeyspec);
		cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
		return new String(INIBase64Util.encode(cipher.doFinal(plainText.getBytes())));
	}

	public String decrypt_tDES(String encryptedText, String merchant_deskey, String merchant_iv) throws Exception {

		merchantKey = INIBase64Util.decode(merchant_deskey.getBytes());
		tdesKeyspec = new DESedeKeySpec(merchantKey);
		keyfactory = SecretKeyFactory.getInstance("DESede");
		key = keyfactory.generateSecret(tdesKeyspec);
		cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
		return new String(cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())));
	}

	/**
	 * Unlike decrypt_SEED, the IV is also Base64-decoded, and its decoded length must be 16 bytes.
	 */
	public String decrypt_SEED_encIV(String encryptedText, String merchant_seedkey, String merchant_iv) throws Exception {

		merchantKey = INIBase64Util.decode(merchant_seedkey.getBytes());
		byte[] enciv = INIBase64Util.decode(merchant_iv.getBytes());
		seedKeyspec = new SeedKeySpec(merchantKey);
		SecretKeyFactory skf = SecretKeyFactory.getInstance("SEED", "Initech");
		key = skf.generateSecret(seedKeyspec);
		cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Initech");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(enciv));
		return new String(cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())));
	}

	/**
	 * pstrAlg is any installed digest name; for example, "SHA-256" gives 32 bytes, which become 44
	 * Base64 characters. Both failures are rethrown as plain Exception that keeps only the
	 * message.
	 */
	public String encryptHash(String pstrAlg, String plaintext) throws Exception {
		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance(pstrAlg);
		} catch (NoSuchAlgorithmException e) {
			throw new Exception(e.getMessage());
		}

		try {
			md.update(plaintext.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}

		byte[] raw = md.digest();
		return new String(INIBase64Util.encode(raw));
	}
}
