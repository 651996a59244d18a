/*
 * Runs the same round trips over CryptUtil and ExecureCryptUtil through reflection, so one test
 * body covers both classes: SEED with a Base64 or a raw key and IV, RC4 with and without a Base64
 * key, triple DES, and a SHA-256 hash. A second test checks that the key taken from a SeedKeySpec
 * keeps its bytes after garbage collection and finalization.
 */
package com.lorreno.inipay4.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** CryptUtil and ExecureCryptUtil have the same methods over two providers. */
class CryptUtilTest {

	private static final String TEXT = "mid=INIpayTest&price=1000&name=Kim";
	private static final byte[] SEED_KEY = "0123456789abcdef".getBytes();
	/**
	 * 16 characters, the size of one SEED block.
	 */
	private static final String SEED_IV = "INIPNTINQURIY_IV";
	private static final String RC4_KEY = "ENCRYPT_KEY_HERE";
	/**
	 * 24 bytes, the length of a triple DES key, Base64-encoded as the tDES methods take it.
	 */
	private static final String TDES_KEY = b64("0123456789abcdefghijklmn".getBytes());
	/**
	 * 8 characters, the size of one DES block.
	 */
	private static final String TDES_IV = "Initiati";
	/** SHA-256 of "abc", Base64. */
	private static final String SHA256_ABC = "ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=";

	private static String b64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	@ParameterizedTest
	@ValueSource(classes = {CryptUtil.class, ExecureCryptUtil.class})
	void roundTripsEachCipherAndRejectsAWrongKey(Class<?> type) throws Exception {
		Object crypt = type.getConstructor().newInstance();

		String seed = call(crypt, "encrypt_SEED", TEXT, b64(SEED_KEY), SEED_IV);
		assertEquals(TEXT, call(crypt, "decrypt_SEED", seed, b64(SEED_KEY), SEED_IV));
		// The byte[] overloads take the raw key and IV instead of Base64 text.
		assertEquals(TEXT, call(crypt, "decrypt_SEED", call(crypt, "encrypt_SEED", TEXT, SEED_KEY, SEED_IV.getBytes()),
				SEED_KEY, SEED_IV.getBytes()));
		// decrypt_SEED_encIV takes the IV Base64-encoded as well.
		assertEquals(TEXT, call(crypt, "decrypt_SEED_encIV", seed, b64(SEED_KEY), b64(SEED_IV.getBytes())));
		// A wrong key must not yield the text; call turns a thrown padding error into null, which
		// also passes.
		assertNotEquals(TEXT, call(crypt, "decrypt_SEED", seed, b64("fedcba9876543210".getBytes()), SEED_IV));

		String rc4 = call(crypt, "encrypt_RC4", TEXT, b64(RC4_KEY.getBytes()), SEED_IV);
		assertEquals(TEXT, call(crypt, "decrypt_RC4", rc4, b64(RC4_KEY.getBytes()), SEED_IV));
		// encrypt_RC4 with the Base64 key must equal encrypt_RC4_nodec with the plain key, which
		// ties the two forms together.
		assertEquals(rc4, call(crypt, "encrypt_RC4_nodec", TEXT, RC4_KEY, SEED_IV));
		assertEquals(TEXT, call(crypt, "decrypt_RC4_nodec", rc4, RC4_KEY, SEED_IV));
		assertNotEquals(TEXT, call(crypt, "decrypt_RC4_nodec", rc4, "ANOTHER_KEY_HERE", SEED_IV));

		String tdes = call(crypt, "encrypt_tDES", TEXT, TDES_KEY, TDES_IV);
		assertEquals(TEXT, call(crypt, "decrypt_tDES", tdes, TDES_KEY, TDES_IV));
		assertNotEquals(TEXT, call(crypt, "decrypt_tDES", tdes, b64("nmlkjihgfedcba9876543210".getBytes()), TDES_IV));

		assertEquals(SHA256_ABC, call(crypt, "encryptHash", "SHA-256", "abc"));
	}

	@Test
	void aSeedKeyOutlivesItsSpec() throws Exception {
		byte[] key = new SeedKeySpec(SEED_KEY).getKey();
		for (int i = 0; i < 5; i++) {
			// Repeated gc and runFinalization give any finalizer of the spec a chance to clear the
			// shared array before the check.
			System.gc();
			System.runFinalization();
		}
		assertEquals(new String(SEED_KEY), new String(key));
	}

	/** The method's result, or null where it throws (a wrong key may fail the padding check). */
	private static String call(Object crypt, String name, Object... args) throws Exception {
		// getMethod matches parameter types exactly, so each argument's runtime class, String or
		// byte[], picks the overload.
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = args[i].getClass();
		}
		try {
			return (String) crypt.getClass().getMethod(name, types).invoke(crypt, args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			return null;
		}
	}
}
