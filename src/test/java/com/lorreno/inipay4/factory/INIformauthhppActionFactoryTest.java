/*
 * Tests how INIformauthhppActionFactory reads the fixed-width answers of the phone gateway for
 * VERIFY and AUTH requests. It also checks that sendNreceive returns an empty answer when a server
 * accepts the connection but never replies. factory sets reqtype through setParameter, and that
 * field decides which layout parseDANALMessage reads.
 */
package com.lorreno.inipay4.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.lorreno.inipay4.util.INIdata;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

/** The DANAL gateway's fixed-width answers (the stand-in serves the mobile MPI gateway only), and a silent relay. */
class INIformauthhppActionFactoryTest {

	private static INIformauthhppActionFactory factory(String reqtype) {
		INIformauthhppActionFactory factory = new INIformauthhppActionFactory(Logger.getLogger("INIformauthhppTest"), "<test> ");
		INIdata data = new INIdata();
		data.setData("reqtype", reqtype);
		factory.setParameter(data);
		return factory;
	}

	/**
	 * Left-aligns text in a field of the given width, padded with spaces, e.g. pad("ab", 4) is "ab
	 * ".
	 */
	private static String pad(String text, int width) {
		return String.format("%-" + width + "s", text);
	}

	@Test
	void parsesVerifyAnswers() {
		// result code (4), 9 more, phoneid (128), then the message from byte 141
		INIdata ok = factory("VERIFY").parseDANALMessage("0000" + pad("", 9) + pad("PHONE20261212", 128) + "sent");
		assertEquals("00", ok.getData("ResultCode"));
		assertEquals("[인증성공]sent", ok.getData("ResultMsg"));
		assertEquals("PHONE20261212", ok.getData("phoneid"));

		// 4 + 137 = 141 puts the failure message where VERIFY reads its message, and the code 1001
		// gives ResultCode 01.
		INIdata failed = factory("VERIFY").parseDANALMessage("1001" + pad("", 137) + "unknown phone");
		assertEquals("01", failed.getData("ResultCode"));
		assertEquals("[인증실패]unknown phone", failed.getData("ResultMsg"));
	}

	@Test
	void parsesAuthAnswers() {
		// the message starts at byte 132
		INIdata ok = factory("AUTH").parseDANALMessage("0000" + pad("", 128) + "number confirmed");
		assertEquals("00", ok.getData("ResultCode"));
		assertEquals("[인증성공]number confirmed", ok.getData("ResultMsg"));

		// 4 + 128 = 132 places the message where AUTH starts reading, and 1002 gives 01.
		INIdata failed = factory("AUTH").parseDANALMessage("1002" + pad("", 128) + "wrong number");
		assertEquals("01", failed.getData("ResultCode"));
		assertEquals("[인증실패]wrong number", failed.getData("ResultMsg"));
	}

	@Test
	void aSilentRelayTimesOutWithAnEmptyAnswer() throws Exception {
		// With a backlog of 1 on loopback, the system completes the connection even though accept
		// is never called, and nothing is ever written back. sendNreceive must give up by itself,
		// or the 10-second limit fails the test.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			String url = "http://127.0.0.1:" + silent.getLocalPort() + "/hpp/HppVerify_Ver2.jsp";
			assertEquals("", assertTimeoutPreemptively(Duration.ofSeconds(10), () -> factory("VERIFY").sendNreceive(url, 1)));
		}
	}
}
