/*
 * Wraps JCE ciphers for RC4, SEED/CBC and triple-DES/CBC, plus Base64-encoded message digests.
 * Each call builds its key and cipher from arguments into instance fields and uses them at once,
 * so no result depends on an earlier call. Ciphertext travels as Base64 text: encrypt methods
 * return Base64 of the cipher output, and decrypt methods Base64-decode their input first. Keys
 * come in as Base64 strings, raw string bytes or byte arrays depending on the variant. String and
 * byte conversions use the platform default charset, except in encryptHash.
 */
package com.lorreno.inipay4.util;

import com.zalvara.jce.provider.ExecureProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ExecureCryptUtil 
{
	/**
	 * These fields are reassigned on every call, so sharing one instance across threads lets calls
	 * overwrite each other's key and cipher.
	 */
	private byte[] merchantKey;      //대칭키방식용 
	private SecretKeySpec keyspec;    //대칭키방식용 
	private DESedeKeySpec tdesKeyspec;    //tDES방식용 
	private KeySpec seedKeyspec;
	private SecretKeyFactory keyfactory;    //tDES방식용 
	private SecretKey key;    //tDES방식용
	private Cipher cipher;
	

    public ExecureCryptUtil()
	{
		// The cipher calls below ask for this provider by name. Security.addProvider returns -1
		// and adds nothing if a provider with that name is already installed, so constructing many
		// instances does not stack providers.
		Security.addProvider(new ExecureProvider());
	}

    public String decrypt_RC4(String encryptedText, String merchant_rc4key, String merchant_iv)   throws Exception
	{
    	// The key string is Base64-decoded to get the raw RC4 key bytes.
    	merchantKey = INIBase64Util.decode(merchant_rc4key.getBytes());
        keyspec = new SecretKeySpec(merchantKey, "RC4");
        cipher = Cipher.getInstance("RC4", "ExecureCrypto");
        cipher.init(Cipher.DECRYPT_MODE, keyspec);
		return new String(cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())));
    }

    public String encrypt_RC4(String plainText, String merchant_rc4key, String merchant_iv)   throws Exception
	{
    	merchantKey = INIBase64Util.decode(merchant_rc4key.getBytes());
        keyspec = new SecretKeySpec(merchantKey, "RC4");
        cipher = Cipher.getInstance("RC4", "ExecureCrypto");
        cipher.init(Cipher.ENCRYPT_MODE, keyspec);
		return new String(INIBase64Util.encode(cipher.doFinal(plainText.getBytes())));
    }    
    
    
    // 키 문자열을 Base64 디코딩 없이 그대로 사용
    public String decrypt_RC4_nodec(String encryptedText, String merchant_rc4key, String merchant_iv)   throws Exception
	{
    	// The key is the string's default-charset bytes, not Base64. Ciphertext is still Base64.
    	merchantKey = merchant_rc4key.getBytes();
        keyspec = new SecretKeySpec(merchantKey, "RC4");
        cipher = Cipher.getInstance("RC4", "ExecureCrypto");
        cipher.init(Cipher.DECRYPT_MODE, keyspec);
		return new String(cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())));
    }

    public String encrypt_RC4_nodec(String plainText, String merchant_rc4key, String merchant_iv)   throws Exception
	{
    	merchantKey = merchant_rc4key.getBytes();
        keyspec = new SecretKeySpec(merchantKey, "RC4");
        cipher = Cipher.getInstance("RC4", "ExecureCrypto");
        cipher.init(Cipher.ENCRYPT_MODE, keyspec);
		return new String(INIBase64Util.encode(cipher.doFinal(plainText.getBytes())));
    }    
    
    
    
    public String decrypt_SEED(String encryptedText, String merchant_seedkey, String merchant_iv)   throws Exception
	{
    	merchantKey = INIBase64Util.decode(merchant_seedkey.getBytes());
        keyspec = new SecretKeySpec(merchantKey, "SEED");
        cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "ExecureCrypto");
        // CBC needs an IV the size of a SEED block, 16 bytes, taken here from the string's raw
        // bytes.
        cipher.init(Cipher.DECRYPT_MODE, keyspec, new IvParameterSpec(merchant_iv.getBytes()));
		return new String(cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())));
    }    


    /**
     * Same as the string form, but the key and IV bytes are used exactly as given.
     */
    public String decrypt_SEED(String encryptedText, byte[] merchant_seedkey, byte[] merchant_iv)   throws Exception
	{
    	merchantKey = merchant_seedkey;
        keyspec = new SecretKeySpec(merchantKey, "SEED");
        cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "ExecureCrypto");
        cipher.init(Cipher.DECRYPT_MODE, keyspec, new IvParameterSpec(merchant_iv));
		return new String(cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())));
    }  



    public String encrypt_SEED(String plainText, String merchant_seedkey, String merchant_iv)   throws Exception
	{
    	merchantKey = INIBase64Util.decode(merchant_seedkey.getBytes());
        keyspec = new SecretKeySpec(merchantKey, "SEED");
        cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "ExecureCrypto");
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, new IvParameterSpec(merchant_iv.getBytes()));
		return new String(INIBase64Util.encode(cipher.doFinal(plainText.getBytes())));
    }    
 
    
    public String encrypt_SEED(String plainText, byte[] merchant_seedkey, byte[] merchant_iv)   throws Exception
	{
    	merchantKey = merchant_seedkey;
        keyspec = new SecretKeySpec(merchantKey, "SEED");
        cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "ExecureCrypto");
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, new IvParameterSpec(merchant_iv));
		return new String(INIBase64Util.encode(cipher.doFinal(plainText.getBytes())));
    }    


    public String encrypt_tDES(String plainText, String merchant_deskey, String merchant_iv)   throws Exception
	{
    	// DESedeKeySpec needs at least 24 key bytes after decoding and uses the first 24. The IV
    	// string must give 8 bytes, one DES block.
    	merchantKey = INIBase64Util.decode(merchant_deskey.getBytes());
        tdesKeyspec    = new DESedeKeySpec(merchantKey);
        keyfactory      = SecretKeyFactory.getInstance("DESede");
        key = keyfactory.generateSecret(tdesKeyspec);
        
    	cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "ExecureCrypto");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
		return new String(INIBase64Util.encode(cipher.doFinal(plainText.getBytes())));
    }   
    
    public String decrypt_tDES(String encryptedText, String merchant_deskey, String merchant_iv)   throws Exception
	{
    	merchantKey = INIBase64Util.decode(merchant_deskey.getBytes());
        tdesKeyspec    = new DESedeKeySpec(merchantKey);
        keyfactory      = SecretKeyFactory.getInstance("DESede");
        key = keyfactory.generateSecret(tdesKeyspec);
        
    	cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "ExecureCrypto");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(merchant_iv.getBytes()));
		return new String(cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes()))); 
    }
    
 
    // IV도 Base64로 인코딩되어 전달됨
    public String decrypt_SEED_encIV(String encryptedText, String merchant_seedkey, String merchant_iv)   throws Exception
	{
    	merchantKey = INIBase64Util.decode(merchant_seedkey.getBytes());
    	// Unlike decrypt_SEED, the IV is also Base64-decoded, so a 16-byte IV arrives as a
    	// 24-character string.
    	byte[] enciv = INIBase64Util.decode(merchant_iv.getBytes());
        keyspec = new SecretKeySpec(merchantKey, "SEED");
        cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "ExecureCrypto");
        cipher.init(Cipher.DECRYPT_MODE, keyspec, new IvParameterSpec(enciv));
		return new String(cipher.doFinal(INIBase64Util.decode(encryptedText.getBytes())));
    }    
 
    
    /**
     * pstrAlg is any MessageDigest name, such as SHA-256. The plaintext is hashed as UTF-8, and
     * the digest is returned Base64-encoded. Failures are rethrown as plain Exception with only
     * the message.
     */
    public String encryptHash(String pstrAlg, String plaintext) throws Exception
	{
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
