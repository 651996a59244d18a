/*
 * Exercises INIpay.payRequest and payAck against the gateway from TestGateway: an approved
 * securepay, a cancel, a missing field, a reply signed by another gateway key, an unknown type,
 * and the crypto, charset and mkey options. securepay builds a Card payment on
 * TestGateway.payment, and the pairs given to it are applied last. Results are read as fields of
 * the returned INIdata, with the log files under a home and the gateway's reports list as further
 * evidence.
 */
package com.lorreno.inipay4;

import static com.lorreno.inipay4.TestGateway.HOME;
import static com.lorreno.inipay4.TestGateway.MID;
import static com.lorreno.inipay4.TestGateway.OTHER_PG_HOME;
import static com.lorreno.inipay4.TestGateway.log;
import static com.lorreno.inipay4.TestGateway.payment;
import static com.lorreno.inipay4.TestGateway.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorreno.inipay4.util.INIdata;

import org.junit.jupiter.api.Test;

class INIpayTest {

	private static INIdata securepay(String... pairs) throws Exception {
		INIdata data = payment("type", "securepay", "paymethod", "Card", "sessionkey", "client-session-key",
				"encrypted", "client-encrypted-data");
		return TestGateway.with(data, pairs);
	}

	@Test
	void securepayIsApprovedLoggedAndAcknowledged() throws Exception {
		INIpay pay = new INIpay();
		INIdata result = pay.payRequest(securepay());

		assertEquals("00", result.getData("ResultCode"), result.getData("ResultMsg"));
		assertEquals("[0000] [PayIt OK]", result.getData("ResultMsg"));
		String tid = result.getData("TID");
		// A made TID is 40 characters: "INIpayCARD" (10) plus the mid "INIpayTest" (10) plus 20
		// more.
		assertEquals(40, tid.length());
		assertTrue(tid.startsWith("INIpayCARD" + MID), tid);
		// The result carries the same TID under both TID and tid.
		assertEquals(tid, result.getData("tid"));
		assertTrue(log(HOME, "INIsecurepay_" + MID).contains("TID : " + tid));
		// After an approved securepay, payAck returns true.
		assertTrue(pay.payAck());
	}

	@Test
	void cancelIsApprovedForTheGivenTid() throws Exception {
		INIdata result = new INIpay().payRequest(request("type", "cancel", "tid", "INIpayCARDINIpayTest20261212000000001234"));
		assertEquals("00", result.getData("ResultCode"));
		assertEquals("[0000] [ReqCancel OK]", result.getData("ResultMsg"));
		assertEquals("INIpayCARDINIpayTest20261212000000001234", result.getData("TID"));
	}

	@Test
	void aMissingRequiredFieldGivesItsCodeAndSendsNothing() throws Exception {
		INIdata data = securepay();
		// Removing one required field gives 01 with its code, 9229 for buyeremail, and no TID at
		// all.
		data.remove("buyeremail");
		INIdata result = new INIpay().payRequest(data);
		assertEquals("01", result.getData("ResultCode"));
		assertTrue(result.getData("ResultMsg").startsWith("[9229]"), result.getData("ResultMsg"));
		assertFalse(result.containsKey("TID"));
	}

	@Test
	void aReplyThatDoesNotVerifyGives9121AndANetCancel() throws Exception {
		// mergelog keeps this home's log apart from the securepay logger of HOME
		INIdata result = new INIpay().payRequest(securepay("inipayHome", OTHER_PG_HOME, "mergelog", "1"));
		// OTHER_PG_HOME has the same merchant keys but a gateway certificate from another key
		// pair, so the reply fails to verify (9121) and the transaction is net-cancelled.
		assertTrue(result.getData("ResultMsg").startsWith("[9121]"), result.getData("ResultMsg"));
		assertTrue(log(OTHER_PG_HOME, "INIsecurepay").contains("NET CANCEL([0000] [TXNetCancel OK])"));
	}

	@Test
	void payAckAfterATypeWithoutAckFailsAndNetCancels() throws Exception {
		INIpay pay = new INIpay();
		// capture is approved, but unlike securepay, payAck returns false and the log records a
		// net cancel.
		INIdata result = pay.payRequest(request("type", "capture", "tid", "INIpayCARDINIpayTest20261212000000005678"));
		assertEquals("00", result.getData("ResultCode"));
		assertFalse(pay.payAck());
		assertTrue(log(HOME, "INIcapture_" + MID).contains("NET CANCEL([0000] [TXNetCancel OK])"));
	}

	@Test
	void anUnknownTypeGives9999AndReportsIt() throws Exception {
		INIdata result = new INIpay().payRequest(request("type", "securepay2"));
		assertEquals("01", result.getData("ResultCode"));
		assertTrue(result.getData("ResultMsg").startsWith("[9999]"));
		// The unknown type also reaches the gateway's reports list as the code, the mid, two
		// spaces and the type.
		assertTrue(TestGateway.standIn().reports.contains("9999 " + MID + "  securepay2"), TestGateway.standIn().reports.toString());
	}

	@Test
	void execureCryptoSignsAndDecrypts() throws Exception {
		// With crypto=execure the same securepay must still be approved.
		INIdata result = new INIpay().payRequest(securepay("crypto", "execure"));
		assertEquals("00", result.getData("ResultCode"), result.getData("ResultMsg"));
	}

	@Test
	void koreanTextSentInUtf8IsSentWhole() throws Exception {
		// A Korean goodname sent with encodecharset UTF-8 must still be approved.
		INIdata utf8 = new INIpay().payRequest(securepay("goodname", "책", "encodecharset", "UTF-8"));
		assertEquals("00", utf8.getData("ResultCode"), utf8.getData("ResultMsg"));
	}

	@Test
	void mkeySignsWithTheSharedMerchantKey() throws Exception {
		// TestGateway makes key folders only for INIpayTest and mkey, so with mkey=1 a mid without
		// its own folder, INIpayTst2, is approved and echoed in MID.
		INIdata result = new INIpay().payRequest(securepay("mkey", "1", "mid", "INIpayTst2"));
		assertEquals("00", result.getData("ResultCode"), result.getData("ResultMsg"));
		assertEquals("INIpayTst2", result.getData("MID"));
	}
}
