/*
 * Contract shared by CryptoModule and ExecureCryptoModule, so callers obtained from
 * CryptoModuleMerge can sign, verify, encrypt and decrypt without knowing which implementation
 * they hold.
 */
package com.lorreno.inipay4.module;

import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public interface DefaultCryptoModule {

	public String getMPubSN(String mid) throws Exception;

	public  X509Certificate getCertificate(String pKeyPath) throws Exception;

	public String getSign(String msg) throws Exception;

	// isture : true 서명 검증 성공 / false 서명 검증 실패
	public boolean chkSign(String messageFromPG, String messageSign) throws Exception;

	public String decrypt(String sessionKey, String enc) throws Exception;

	/**
	 * In CryptoModule, element 0 is the ciphertext and element 1 the session key; decrypt takes
	 * them in reverse order.
	 */
	public String[] encrypt(String plainText) throws Exception;

	public RSAPrivateKey loadPrivKey(String mid, String merchantKeypw) throws Exception;

	public RSAPublicKey loadPgPubKey() throws Exception;

	public String getKeyPass(String encFullPath, String encPw) throws Exception;
}
