/*
 * Signs and verifies messages with RSA, and encrypts or decrypts them with a random triple-DES
 * session key wrapped by RSA, for one merchant whose key files sit under a home directory. The
 * constructor stores the home path and then loads both the peer certificate's public key and the
 * merchant's private key, and every later call depends on them. Loading the private key first
 * calls getKeyPass, which decrypts a stored password file with a key derived from the caller's
 * password, and then opens the PEM key with that result. Text is turned into bytes as EUC-KR for
 * signing and for encryption.
 */
package com.lorreno.inipay4.module;

import com.zalvara.jce.provider.ExecureProvider;
import com.zalvara.openssl.PEMReader;
import com.zalvara.openssl.PasswordFinder;
import com.lorreno.inipay4.util.FileUtil;
import com.lorreno.inipay4.util.INIBase64Util;
import com.lorreno.inipay4.util.INITXDefine;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ExecureCryptoModule implements DefaultCryptoModule {
	/**
	 * Fixed 8-byte IV used only by getKeyPass; triple-DES in CBC mode needs exactly 8 IV bytes,
	 * and this string has 8 ASCII characters.
	 */
	private static final String IV = "Initiati";
	private String inipayHome;
	/**
	 * Used by chkSign and encrypt; loadPgPubKey also assigns it, so calling that method again
	 * replaces the key.
	 */
	private RSAPublicKey pgPubKey;
	/**
	 * Used by getSign and decrypt to sign and to unwrap session keys.
	 */
	private RSAPrivateKey privKey;

	/* Provider add */
	static {
		// Every getInstance call in this class names this provider, so it is registered when the
		// class loads; the check skips adding it if it is already installed.
		if (Security.getProvider("ExecureCrypto") == null) {
			Security.addProvider(new ExecureProvider());
			if (INITXDefine.SYSLOGMODE) {
				System.out.println("Execure Provider Added...");
			}
		}

	}

	/**
	 * 생성자
	 *
	 * @param inipayHome
	 * @param mid
	 * @param encpw
	 * @throws Exception
	 */
	public ExecureCryptoModule(String inipayHome, String mid, String encpw) throws Exception {
		// Must come before the two loads, since both build their file paths from this directory.
		this.inipayHome = inipayHome;
		// A missing file, bad certificate or wrong password throws here, so construction fails
		// rather than yielding an object without keys.
		pgPubKey = loadPgPubKey();
		privKey = loadPrivKey(mid, encpw);
	}

	@Override
	public String getMPubSN(String mid) throws Exception {
		X509Certificate cert;
		String mCertFile = inipayHome + File.separator + "key" + File.separator + mid + File.separator + "mcert.pem";
		cert = getCertificate(mCertFile);
		String mPubSN = "0";

		try {
			mPubSN = String.valueOf(cert.getSerialNumber());
		} catch (Exception e) {
			/* nothing to do */
		}
		return mPubSN;
	}

	/**
	 * Any read or parse failure is swallowed and null is returned, so callers must expect null;
	 * the stream is closed in finally either way.
	 */
	public X509Certificate getCertificate(String pKeyPath) throws Exception {
		X509Certificate cert = null;
		CertificateFactory cf;
		InputStream is_pgPub = null;
		try {
			cf = CertificateFactory.getInstance("X.509", "ExecureCrypto");
			is_pgPub = FileUtil.getFileByteArrayInputStream(pKeyPath);
			cert = (X509Certificate) cf.generateCertificate(is_pgPub);
		} catch (Exception e) {
			/* nothing to do */
		} finally {
			if (is_pgPub != null) {
				try {
					is_pgPub.close();
				} catch (Exception ex_c) {
					is_pgPub = null;
				}
			}
		}
		return cert;
	}

	@Override
	public String getSign(String msg) throws Exception {
		// The peer must hash the same EUC-KR bytes for the Base64 signature to verify.
		Signature sn = Signature.getInstance("SHA1withRSA", "ExecureCrypto");
		sn.initSign(this.privKey);
		sn.update(msg.getBytes("EUC-KR"));
		byte[] sign = sn.sign();
		return new String(INIBase64Util.encode(sign));
	}

	@Override
	public boolean chkSign(String messageFromPG, String messageSign) throws Exception {
		Signature sn = Signature.getInstance("SHA1withRSA", "ExecureCrypto");
		boolean isture = false;
		try {
			sn.initVerify(pgPubKey);
			sn.update(messageFromPG.getBytes("EUC-KR"));
			isture = sn.verify(INIBase64Util.decode(messageSign.getBytes("EUC-KR")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isture;
	}

	@Override
	public String decrypt(String sessionKey, String enc) throws Exception {
		// sessionKey is Base64 of the RSA-wrapped key followed by an 8-byte IV, the layout encrypt
		// builds; for a 2048-bit key that is 256 + 8 = 264 bytes, so rand_key_len is 256. Fewer
		// than 8 decoded bytes gives a negative array size.
		byte[] iv = new byte[8];
		byte[] randkey_plus_iv = INIBase64Util.decode(sessionKey.getBytes());
		int rand_key_len = randkey_plus_iv.length - 8;
		byte[] rand_key = new byte[rand_key_len];
		System.arraycopy(randkey_plus_iv, 0, rand_key, 0, rand_key_len);
		System.arraycopy(randkey_plus_iv, rand_key_len, iv, 0, 8);

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "ExecureCrypto");
		cipher.init(Cipher.DECRYPT_MODE, privKey);
		// RSA unwrapping yields the 24-byte triple-DES key that encrypt generated.
		byte[] randKey = cipher.doFinal(rand_key);

		DESedeKeySpec ks = new DESedeKeySpec(randKey);
		SecretKeyFactory kf = SecretKeyFactory.getInstance("DESede", "ExecureCrypto");
		SecretKey key = kf.generateSecret(ks);
		cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "ExecureCrypto");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
		return new String(cipher.doFinal(INIBase64Util.decode(enc.getBytes())), "EUC-KR");
	}

	@Override
	public String[] encrypt(String plainText) throws Exception {
		// rtv[0] holds the Base64 ciphertext and rtv[1] the Base64 wrapped key plus IV; on any
		// failure both stay empty strings and the exception is only printed.
		String[] rtv = new String[2];
		try {
			rtv[0] = "";
			rtv[1] = "";

			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			// 24 bytes make three 8-byte DES keys for DESede.
			byte[] randKey = new byte[24];
			random.nextBytes(randKey);
			byte[] iv = new byte[8];
			random.nextBytes(iv);

			// init cipher
			DESedeKeySpec ks = new DESedeKeySpec(randKey);
			SecretKeyFactory kf = SecretKeyFactory.getInstance("DESede", "ExecureCrypto");
			SecretKey key = kf.generateSecret(ks);
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "ExecureCrypto");
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plainText.getBytes("euc-kr"));

			// encrypt session key
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "ExecureCrypto");
			cipher.init(Cipher.ENCRYPT_MODE, pgPubKey);
			byte[] sKey = cipher.doFinal(randKey);

			// Wrapped key first and the 8 IV bytes last, so decrypt can split off the final 8
			// bytes.
			byte[] sKey_plus_iv = new byte[sKey.length + 8];
			System.arraycopy(sKey, 0, sKey_plus_iv, 0, sKey.length);
			System.arraycopy(iv, 0, sKey_plus_iv, sKey.length, 8);

			rtv[0] = new String(INIBase64Util.encode(encrypted));
			rtv[1] = new String(INIBase64Util.encode(sKey_plus_iv));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtv;
	}

	@Override
	public RSAPrivateKey loadPrivKey(String mid, String merchantKeypw) throws Exception {
		// Both files come from key/<mid>/ under the home directory; keypass.enc holds the
		// encrypted password for mpriv.pem.
		String encFullPath = inipayHome + File.separator + "key" + File.separator + mid + File.separator + "keypass.enc";
		String keyPw = getKeyPass(encFullPath, merchantKeypw);

		String mprivPath = inipayHome + File.separator + "key" + File.separator + mid + File.separator + "mpriv.pem";
		// Private key load
		FileReader keyFile = new FileReader(mprivPath);
		// The reader asks this finder for the password when the PEM key is encrypted.
		PEMReader reader = new PEMReader(keyFile, new PasswordFinder() {
			@Override
			public char[] getPassword() {
				return keyPw.toCharArray();
			}
		});
		KeyPair pair;
		try {
			// The PEM must decode to a key pair; any other object type makes the cast fail, and
			// the file is closed in finally even then.
			pair = (KeyPair) reader.readObject();
		} finally {
			keyFile.close();
		}
		RSAPrivateKey privKey = (RSAPrivateKey) pair.getPrivate();
		return privKey;
	}

	@Override
	public RSAPublicKey loadPgPubKey() throws Exception {
		// The certificate sits directly in key/, not in a merchant folder, so every merchant under
		// the same home uses it.
		String pgCertFile = inipayHome + File.separator + "key" + File.separator + "txpgcert.pem";
		X509Certificate cert;
		CertificateFactory cf;
		cf = CertificateFactory.getInstance("X.509", "ExecureCrypto");
		cert = (X509Certificate) cf.generateCertificate(FileUtil.getFileByteArrayInputStream(pgCertFile));
		pgPubKey = (RSAPublicKey) cert.getPublicKey();

		return pgPubKey;
	}

	@Override
	public String getKeyPass(String encFullPath, String encPw) throws Exception {
		// Key derivation: out1 = MD5(password), out2 = MD5(out1 plus the first 4 password bytes),
		// key = all 16 bytes of out1 plus the first 8 of out2, 24 bytes. digest(in) resets the
		// digest, so out2 starts fresh; a password shorter than 4 bytes makes the second update
		// throw.
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5", "ExecureCrypto");
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("No such algorithm(MD5)");
		}
		byte[] in = encPw.getBytes();
		byte[] out1 = md.digest(in);

		md.update(out1, 0, 16);
		md.update(in, 0, 4);

		byte[] out2 = md.digest();

		byte[] bKey = new byte[24];

		System.arraycopy(out1, 0, bKey, 0, 16);
		System.arraycopy(out2, 0, bKey, 16, 8);

		String rtv = "";

		DESedeKeySpec ks = new DESedeKeySpec(bKey);
		SecretKeyFactory kf = SecretKeyFactory.getInstance("DESede", "ExecureCrypto");
		SecretKey key = kf.generateSecret(ks);
		Cipher cp = Cipher.getInstance("DESede/CBC/PKCS5Padding", "ExecureCrypto");
		cp.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV.getBytes()));

		// The file is Base64-decoded, decrypted with the fixed IV, and read with the platform
		// default charset.
		rtv = new String(cp.doFinal(INIBase64Util.decode(FileUtil.getFileByteArray(encFullPath))));

		return rtv;
	}

}
