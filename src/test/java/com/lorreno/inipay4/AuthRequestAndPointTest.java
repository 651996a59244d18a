/*
 * Tests phone verification through INIpay.authRequest and the card point inquiry through
 * INIpoint.inquriyPoint, each against the gateway whose port TestGateway.request fills in. The
 * phone helper builds a VERIFY or AUTH request on top of TestGateway.request. The tests then read
 * result fields and the day's log files under HOME. The verify test chains its calls: VERIFY
 * yields phoneid, hsid and authnumber, and the AUTH requests must send these back.
 */
package com.lorreno.inipay4;

import static com.lorreno.inipay4.TestGateway.HOME;
import static com.lorreno.inipay4.TestGateway.MID;
import static com.lorreno.inipay4.TestGateway.log;
import static com.lorreno.inipay4.TestGateway.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorreno.inipay4.util.ExecureCryptUtil;
import com.lorreno.inipay4.util.INIdata;

import org.junit.jupiter.api.Test;

/** Phone verification and the card point inquiry, over HTTP to the stand-in on this machine. */
class AuthRequestAndPointTest {

	/**
	 * The fixed phone fields come first; the pairs are set after them and carry the AUTH step's
	 * hsid, phoneid and authno.
	 */
	private static INIdata phone(String reqtype, String... pairs) throws Exception {
		INIdata data = request("type", "formauthhpp", "reqtype", reqtype, "uip", "127.0.0.1", "hppcorp", "SKT",
				"hppnum", "010-1234-5678", "regno", "900101-1234567", "goodname", "book", "price", "1000");
		return TestGateway.with(data, pairs);
	}

	@Test
	void verifyThenAuthWithTheIssuedNumber() throws Exception {
		INIdata verify = new INIpay().authRequest(phone("VERIFY"));
		assertEquals("00", verify.getData("ResultCode"), verify.getData("ResultMsg"));
		String phoneid = verify.getData("phoneid");
		assertFalse(phoneid.isEmpty());

		String hsid = verify.getData("hsid");
		// A made-up authno must give ResultCode 01, while the number from the VERIFY answer then
		// gives 00 with the same phoneid.
		INIdata wrong = new INIpay().authRequest(phone("AUTH", "hsid", hsid, "phoneid", phoneid, "authno", "000000"));
		assertEquals("01", wrong.getData("ResultCode"));

		INIdata auth = new INIpay().authRequest(phone("AUTH", "hsid", hsid, "phoneid", phoneid,
				"authno", verify.getData("authnumber")));
		assertEquals("00", auth.getData("ResultCode"), auth.getData("ResultMsg"));
		assertEquals(phoneid, auth.getData("phoneid"));
	}

	@Test
	void payAckAfterAVerificationNetCancelsIt() throws Exception {
		INIpay pay = new INIpay();
		assertEquals("00", pay.authRequest(phone("VERIFY")).getData("ResultCode"));
		// After an authRequest, payAck returns false, and the log shows the gateway transaction
		// was net-cancelled.
		assertFalse(pay.payAck());
		assertTrue(log(HOME, "INIformauthhpp_" + MID).contains("NET CANCEL([0000] [TXNetCancel OK])"));
	}

	@Test
	void pointInquiryGivesTheCardsBalanceAndLogsNoCardCiphertext() throws Exception {
		INIdata result = new INIpoint().inquriyPoint(request("cardno", "9410123412341234", "cardexp", "2812",
				"joincode", "01", "price", "1000"));
		assertEquals("00", result.getData("ResultCode"), result.getData("ResultMsg"));
		assertEquals("15000", result.getData("point"));
		// the request's data, encrypted as INIpoint does
		String reqdata = new ExecureCryptUtil().encrypt_RC4_nodec("mid=" + MID
				+ "&cardno=9410123412341234&cardexp=2812&joincode=01&price=1000", "ENCRYPT_KEY_HERE", "INIPNTINQURIY_IV");
		assertFalse(log(HOME, "INI_" + MID).contains(reqdata));
	}

	@Test
	void pointInquiryWithoutCardnoSendsNothing() throws Exception {
		// Without cardno the call answers 01 with a 9999 message naming the field, and point is
		// empty.
		INIdata result = new INIpoint().inquriyPoint(request("cardexp", "2812", "joincode", "01", "price", "1000"));
		assertEquals("01", result.getData("ResultCode"));
		assertEquals("[9999][조회실패|필수정보 설정 오류 (cardno)]", result.getData("ResultMsg"));
		assertTrue(result.getData("point").isEmpty());
	}
}
