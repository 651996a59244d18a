package com.lorreno.inipay4;

import com.lorreno.inipay4.util.INIdata;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import pg.PgStandIn;

/**
 * Test helper: issues test keys with stubs/make-keys.sh into target/test-home and starts the
 * gateway stand-in in this JVM, once, on a free gateway port and HTTP port 80.
 */
public final class TestGateway {

	/**
	 * Resolved against the working directory when the class loads. The tests must run from the
	 * project root, where stubs/make-keys.sh is also looked up.
	 */
	public static final String HOME = new File("target/test-home").getAbsolutePath();
	/** Same merchant keys, but its txpgcert.pem is from another gateway key pair. */
	public static final String OTHER_PG_HOME = new File("target/test-home-other-pg").getAbsolutePath();
	public static final String MID = "INIpayTest";
	public static final String KEYPW = "1111";

	/**
	 * Set once by standIn(). synchronized keeps two tests from issuing keys or binding ports at
	 * the same time.
	 */
	private static PgStandIn standIn;

	private TestGateway() {
	}

	public static synchronized PgStandIn standIn() throws Exception {
		if (standIn == null) {
			makeKeys(HOME, MID, KEYPW);
			makeKeys(HOME, "mkey", KEYPW);
			// The key set made under "unused" gives OTHER_PG_HOME its own gateway certificate.
			// After it, only MID's merchant files are copied in from HOME.
			makeKeys(OTHER_PG_HOME, "unused", KEYPW);
			Files.createDirectories(Paths.get(OTHER_PG_HOME, "key", MID));
			for (String name : new String[] {"mcert.pem", "mpriv.pem", "keypass.enc"}) {
				Files.copy(Paths.get(HOME, "key", MID, name), Paths.get(OTHER_PG_HOME, "key", MID, name),
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
			// Port 0 lets the system pick the gateway port, which getPgPort reads back. HTTP port
			// 80 is fixed, so it must be free and bindable by the test user.
			standIn = new PgStandIn(HOME, 0, 80);
		}
		return standIn;
	}

	private static void makeKeys(String home, String keyDir, String keyPw) throws Exception {
		// inheritIO puts the script's output in the test output. A nonzero exit stops setup.
		Process process = new ProcessBuilder("bash", "stubs/make-keys.sh", home, keyDir, keyPw).inheritIO().start();
		if (process.waitFor() != 0) {
			throw new IllegalStateException("make-keys.sh failed for " + keyDir);
		}
	}

	/** A merchant's request in test mode against the stand-in, plus the given name/value pairs. */
	public static INIdata request(String... pairs) throws Exception {
		INIdata data = new INIdata();
		data.setData("mid", MID);
		data.setData("keyPW", KEYPW);
		data.setData("inipayHome", HOME);
		data.setData("logMode", "DEBUG");
		data.setData("test", "true");
		data.setData("testip", "127.0.0.1");
		// Calling standIn() here makes every request issue the keys and start the gateway first.
		data.setData("testport", String.valueOf(standIn().getPgPort()));
		return with(data, pairs);
	}

	/** The fields a payment request carries besides the card data. */
	public static INIdata payment(String... pairs) throws Exception {
		INIdata data = request("uip", "127.0.0.1", "url", "http://shop.example", "price", "1000", "currency", "WON",
				"goodname", "book", "buyername", "Kim", "buyertel", "01012345678", "buyeremail", "kim@example.com");
		return with(data, pairs);
	}

	/** Sets the given name/value pairs on data. */
	public static INIdata with(INIdata data, String... pairs) {
		// pairs must have an even count, since an odd one throws ArrayIndexOutOfBoundsException. A
		// later pair overwrites an earlier key.
		for (int i = 0; i < pairs.length; i += 2) {
			data.setData(pairs[i], pairs[i + 1]);
		}
		return data;
	}

	/** Today's log file of a logger ("INI" + type + "_" + mid, or "INI" + type with mergelog=1). */
	public static String log(String home, String logger) throws Exception {
		// Tool's date is used rather than the local one, so the file name matches the library's
		// even on a server in another zone.
		String day = com.lorreno.inipay4.util.Tool.getDateString("yyyyMMdd");
		return new String(Files.readAllBytes(Paths.get(home, "log", logger + "_" + day + ".log")));
	}
}
