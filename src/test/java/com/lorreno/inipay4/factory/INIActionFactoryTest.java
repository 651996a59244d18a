/*
 * Tests parts of INIActionFactory directly, without a gateway: checkINILite's version prefix, the
 * split of a detail result message, the header message a factory builds, and the CancelType a
 * cancel reply sets. The helpers put an INIdata into a factory's ini field before each call, since
 * checkINILite, makeMessage and parseMessage read that field. sent builds a message and reads it
 * back with MessageModule.parseMessage as header lines split at ':'.
 */
package com.lorreno.inipay4.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lorreno.inipay4.TestGateway;
import com.lorreno.inipay4.module.MessageModule;
import com.lorreno.inipay4.util.INIdata;

import java.net.URLDecoder;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

class INIActionFactoryTest {

	private static final Logger LOG = Logger.getLogger("INIActionFactoryTest");

	private static INIdata data(String... pairs) {
		return TestGateway.with(new INIdata(), pairs);
	}

	/**
	 * checkINILite reads inilite, inilitetype and tid from ini, so ini must be set before the
	 * call.
	 */
	private static INIActionFactory checked(String... pairs) {
		INIActionFactory factory = new INIformpayActionFactory(LOG, "<test> ");
		factory.ini = data(pairs);
		factory.checkINILite();
		return factory;
	}

	@Test
	void checkINILitePrefixesTheVersion() {
		String version = new INIformpayActionFactory(LOG, "<test> ").version;

		// IniApi prefixes INIAPI and turns useMakeTid off. A blank type gives INILNK, mobile gives
		// MOBILE, and inilite=false leaves the version bare.
		INIActionFactory iniapi = checked("inilite", "true", "inilitetype", "IniApi", "tid", "INIpayCARDINIpayTest20261212000000004321");
		assertEquals("INIAPI" + version, iniapi.version);
		assertFalse(iniapi.useMakeTid);
		assertEquals("INILNK" + version, checked("inilite", "true", "inilitetype", " ").version);
		assertEquals("MOBILE" + version, checked("inilite", "true", "inilitetype", "mobile").version);
		assertEquals(version, checked("inilite", "false").version);
	}

	@Test
	void parseDetailResultmsgSplitsCodeAndMessage() {
		// Two bracketed parts give a code and a message; one bracketed part gives an empty code;
		// text without brackets is kept whole as the message.
		INIdata both = INIActionFactory.parseDetailResultmsg("[1231] [partial cancel]");
		assertEquals("1231", both.getData("ResultDetailCode"));
		assertEquals("partial cancel", both.getData("ResultDetailMsg"));
		INIdata message = INIActionFactory.parseDetailResultmsg("[approved]");
		assertEquals("", message.getData("ResultDetailCode"));
		assertEquals("approved", message.getData("ResultDetailMsg"));
		assertEquals("plain text", INIActionFactory.parseDetailResultmsg("plain text").getData("ResultDetailMsg"));
	}

	/** The header lines of the message a factory builds from a buyer's form fields. */
	private static INIdata sent(INIActionFactory factory, String... pairs) throws Exception {
		// The fixed request fields come first; the pairs are laid on after them, which is how a
		// test adds recvmsg or moid.
		factory.ini = data("keyPW", "1111", "mid", "INIpayTest", "tid", "INIpayHPP_INIpayTest20261212000000004321",
				"pgid", "INIpayISP_", "uip", "127.0.0.1", "url", "http://shop.example", "price", "1000", "currency", "WON",
				"paymethod", "VCard", "goodname", "book", "buyername", "Kim", "buyertel", "01012345678",
				"buyeremail", "kim@example.com", "sessionkey", "key", "encrypted", "data");
		TestGateway.with(factory.ini, pairs);
		return new MessageModule().parseMessage(factory.makeMessage(), "\r\n", ":");
	}

	@Test
	void aLineBreakInAFieldStaysInItsHeaderLine() throws Exception {
		// The CR LF inside recvmsg becomes a space in RecvMsg, so it cannot start a header line of
		// its own such as "Gate code".
		INIdata sent = sent(new INIFormpayHppActionFactory(LOG, "<test> "), "recvmsg", "Call first\r\nGate code: 1234");
		assertEquals("Call first Gate code: 1234", sent.getData("RecvMsg"));
		assertFalse(sent.containsKey("Gate code"));
	}

	@Test
	void theKvpBlockKeepsAnOrderIdWithAnAmpersandWhole() throws Exception {
		INIdata sent = sent(new INIISafeKeyINActionFactory(LOG, "<test> "), "moid", "A&B-1001");
		// The Encrypted header holds an '&' form of URL-encoded EUC-KR values, so "A&B-1001" comes
		// back as one moid field.
		INIdata block = new MessageModule().parseMessage(sent.getData("Encrypted"), "&", "=");
		assertEquals("A&B-1001", URLDecoder.decode(block.getData("moid"), "EUC-KR"));
		assertEquals("kim@example.com", URLDecoder.decode(block.getData("custemail"), "EUC-KR"));
	}

	@Test
	void aCancelSetsCancelTypeFromTheDetailCode() throws Exception {
		INIActionFactory cancel = new INIcancelActionFactory(LOG, "<test> ");
		cancel.ini = data("type", "cancel");
		// Detail code 1231 gives CancelType 1, 1232 gives 2, and 0000 leaves it empty.
		assertEquals("1", cancel.parseMessage("ResultCode: 00\r\nResultMsg: [1231] [cancelled]\r\n").getData("CancelType"));
		assertEquals("2", cancel.parseMessage("ResultCode: 00\r\nResultMsg: [1232] [cancelled]\r\n").getData("CancelType"));
		assertEquals("", cancel.parseMessage("ResultCode: 00\r\nResultMsg: [0000] [cancelled]\r\n").getData("CancelType"));
	}
}
