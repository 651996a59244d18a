/*
 * Implements the message crypto contract for exchanges with the PG. It signs outgoing text with
 * the merchant RSA private key and verifies replies with the public key from the PG certificate.
 * It also seals payloads with a fresh Triple-DES key that is wrapped under RSA. The constructor
 * loads the PG public key, then the merchant private key; that key's PEM password is first
 * decrypted from keypass.enc with a key getKeyPass derives from the supplied password. All key
 * files live under inipayHome/key, and every algorithm lookup names the Initech provider, which
 * the static block registers.
 */
package com.lorreno.inipay4.module;

import com.lorreno.inipay4.util.FileUtil;
import com.lorreno.inipay4.util.INITXDefine;
import com.initech.cryptox.Cipher;
import com.initech.cryptox.SecretKey;
import com.initech.cryptox.SecretKeyFactory;
import com.initech.cryptox.spec.DESedeKeySpec;
import com.initech.cryptox.spec.IvParameterSpec;
import com.initech.cryptox.spec.PBEKeySpec;
import com.initech.provider.crypto.InitechProvider;
import com.initech.util.Base64Util;
import com.initech.util.OpenSSLPEM;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class CryptoModule implements DefaultCryptoModule {

	/**
	 * Eight characters, matching the DESede block size; getKeyPass uses it as the fixed CBC IV.
	 */
	private static final String IV = "Initiati";

	private RSAPrivateKey privKey = null;
	private RSAPublicKey pgPubKey = null;

	private String inipayHome = "";

	static {
		// Registration is skipped when the provider is already installed, for example by another
		// class.
		if(Security.getProvider("Initech") == null) {
			InitechProvider.addAsProvider();
			if(INITXDefine.SYSLOGMODE) System.out.println("Initech Provider Added...");
		}
	}

	public CryptoModule(String inipayHome, String mid, String encpw) throws Exception {
		this.inipayHome = inipayHome;
		// A failure loading either key propagates out of the constructor.
		this.pgPubKey = this.loadPgPubKey();
		this.privKey = this.loadPrivKey(mid, encpw);
	}

	public String getMPubSN(String mid) throws Exception {
		X509Certificate cert = null;

		String mCertFile = this.inipayHome + File.separator + "key" + File.separator + mid + File.separator + "mcert.pem";

		// getCertificate returns null for an unreadable file. getSerialNumber then throws
		// NullPointerException, which the catch below turns into "0".
		cert = this.getCertificate(mCertFile);

		String mPubSN = "0";
		try {
			mPubSN = String.valueOf(cert.getSerialNumber());
		} catch (Exception e) {
		    mPubSN="0";
	   }

		return mPubSN;
	}

	/** X509Certificate 생성*/
	public X509Certificate getCertificate(String pKeyPath) throws Exception {
		X509Certificate cert = null;

		InputStream 		is_pgPub	= null;

		// Any read or parse failure is swallowed, and the method returns null.
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "Initech");
			is_pgPub = FileUtil.getFileByteArrayInputStream(pKeyPath);
			cert = (X509Certificate)cf.generateCertificate(is_pgPub);
		}  catch(Exception e) {
			// 인증서를 읽지 못하면 null 반환
		} finally {
			try { if(is_pgPub != null) is_pgPub.close(); } catch(Exception ex_c) { is_pgPub = null; }
		}

		return cert;
	}

	/** 생성된 요청전문에 대한 메세지 위변조 처리용 서명*/
	public String getSign(String msg) throws Exception {
		Signature sn = Signature.getInstance("SHA1withRSA", "Initech");
		sn.initSign(this.privKey);
		// The signed bytes are EUC-KR, so the verifier must hash the same encoding.
		sn.update(msg.getBytes("EUC-KR"));
		byte[] sign = sn.sign();		// 전자서명을 생성

		return new String(Base64Util.encode(sign, true));
	}

	/** isture : true 서명 검증 성공 / false 서명 검증 실패**/
	public boolean chkSign(String messageFromPG, String messageSign) throws Exception {
		Signature sn = Signature.getInstance("SHA1withRSA", "Initech");

		boolean isture = false;

		// Any exception during init, update or verify is printed and reported as false rather than
		// rethrown.
		try {
			sn.initVerify(pgPubKey);

			sn.update(messageFromPG.getBytes("EUC-KR"));

			isture = sn.verify(Base64Util.decode(messageSign.getBytes("EUC-KR")));
		} catch(Exception e) {
			e.printStackTrace();
		}

		return isture;
	}

	/** 수신된 응답전문에 대한 복호화 처리*/
	public String decrypt(String sessionKey, String enc) throws Exception {
		byte[] iv = new byte[8];
		// sessionKey is Base64 of the RSA-wrapped key with the 8-byte IV appended, the layout
		// encrypt builds. For example, 264 decoded bytes split into 256 key bytes and 8 IV bytes.
		// Input shorter than 8 bytes gives a negative array size and throws.
		byte[] randkey_plus_iv = Base64Util.decode(sessionKey.getBytes());
		int rand_key_len = randkey_plus_iv.length - 8;

		byte[] rand_key = new byte[rand_key_len];
		System.arraycopy(randkey_plus_iv, 0, rand_key, 0, rand_key_len);
		System.arraycopy(randkey_plus_iv, rand_key_len, iv, 0, 8);

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Initech");
		cipher.init(2, privKey);	// 복호화 모드

		// The RSA unwrap yields the 24-byte Triple-DES key that the sender generated.
		byte[] randKey = cipher.doFinal(rand_key);

		DESedeKeySpec ks = new DESedeKeySpec(randKey);
		SecretKeyFactory kf = SecretKeyFactory.getInstance("DESede", "Initech");
		SecretKey key = kf.generateSecret(ks);

		cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "Initech");
		cipher.init(2, key, new IvParameterSpec(iv));

		String result = new String(cipher.doFinal(Base64Util.decode(enc.getBytes())), "EUC-KR");	// 한글 처리를 위해 "EUC-KR" 사용
		return result;
	}

	/** 생성된 요청전문에 대한 암호화 처리*/
	public String[] encrypt(String plainText) throws Exception {
		String[] rtv = {"", ""};

		// A new key and IV are drawn on every call, so no two messages share a session key.
		SecureRandom random = SecureRandom.getInstance("X9.17","Initech");

		byte[] randKey = new byte[24];
		random.nextBytes(randKey);

		byte[] iv = new byte[8];
		random.nextBytes(iv);

		DESedeKeySpec ks = new DESedeKeySpec(randKey);
		SecretKeyFactory kf = SecretKeyFactory.getInstance("DESede", "Initech");
		SecretKey key = kf.generateSecret(ks);

		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "Initech");
		cipher.init(1, key, new IvParameterSpec(iv));	// 암호화 모드

		byte[] encrypted = cipher.doFinal(plainText.getBytes("euc-kr")); // 한글 처리를 위해 "EUC-KR" 사용

		cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Initech");
		cipher.init(1, this.pgPubKey);

		// Only the 24-byte key goes through RSA; the payload itself is encrypted with DESede.
		byte[] sKey = cipher.doFinal(randKey);

		// The IV is appended after the wrapped key, where decrypt expects the last 8 bytes.
		byte[] sKey_plus_iv = new byte[sKey.length + 8];
		System.arraycopy(sKey, 0, sKey_plus_iv, 0, sKey.length);
		System.arraycopy(iv, 0, sKey_plus_iv, sKey.length, 8);

		// rtv[0] holds the ciphertext and rtv[1] the wrapped key plus IV; the receiver needs both.
		rtv[0] = new String(Base64Util.encode(encrypted));
		rtv[1] = new String(Base64Util.encode(sKey_plus_iv));

		return rtv;
	}

	public RSAPrivateKey loadPrivKey(String mid, String merchantKeypw) throws Exception {
		String encFullPath = this.inipayHome + File.separator + "key" + File.separator + mid + File.separator + "keypass.enc";
		String keyPw = "";

		keyPw = this.getKeyPass(encFullPath, merchantKeypw);

		// The decrypted key pass is the password that unlocks the encrypted PEM private key.
		String mprivPath = this.inipayHome + File.separator + "key" + File.separator + mid + File.separator + "mpriv.pem";

		// RSA Private Key 생성
		RSAPrivateKey privKey = (RSAPrivateKey)OpenSSLPEM.getDecryptedPrivateKey(new String(FileUtil.getFileByteArray(mprivPath))
														  , new PBEKeySpec(keyPw.toCharArray()));
		return privKey;
	}

	public RSAPublicKey loadPgPubKey() throws Exception {
		String pgCertFile = this.inipayHome + File.separator + "key" + File.separator + "txpgcert.pem";

		CertificateFactory cf = CertificateFactory.getInstance("X.509","Initech");

		X509Certificate cert= (X509Certificate)cf.generateCertificate(FileUtil.getFileByteArrayInputStream(pgCertFile));

		// 공개키 생성
		this.pgPubKey = (RSAPublicKey)cert.getPublicKey();

		return this.pgPubKey;
	}

	public String getKeyPass(String encFullPath, String encPw) throws Exception {
		MessageDigest md = null;
		try{
			md = MessageDigest.getInstance("MD5","Initech");
		}catch(NoSuchAlgorithmException e) {
			throw new Exception("No such algorithm(MD5)");
		}

		byte[] in = encPw.getBytes();

		// digest(in) returns MD5 of the password (16 bytes) and resets md. The next digest covers
		// out1 plus the first 4 password bytes, and the key is out1 followed by the first 8 bytes
		// of out2, 24 bytes in total. A password shorter than 4 bytes makes update throw.
		byte[] out1 = md.digest(in);
		md.update(out1, 0, 16);
		md.update(in, 0, 4);

		byte[] out2 = md.digest();
		byte[] bKey = new byte[24];

		System.arraycopy(out1, 0, bKey, 0, 16);
		System.arraycopy(out2, 0, bKey, 16, 8);

		String rtv = "";

		DESedeKeySpec ks = new DESedeKeySpec(bKey);
		SecretKeyFactory kf = SecretKeyFactory.getInstance("DESede", "Initech");
		SecretKey key = kf.generateSecret(ks);

		Cipher cp = Cipher.getInstance("DESede/CBC/PKCS5Padding", "Initech");
		cp.init(2, key, new IvParameterSpec(CryptoModule.IV.getBytes()));

		// keypass.enc holds Base64 text. The decrypted bytes become a String in the platform
		// default charset.
		rtv = new String(cp.doFinal(Base64Util.decode(FileUtil.getFileByteArray(encFullPath))));
		return rtv;
	}

}
