/*
 * Runs each remaining payRequest type once against the gateway from TestGateway and checks the
 * approval message and the TID. Each CSV row gives the type, space-separated name=value pairs laid
 * over TestGateway.payment, the command echoed in ResultMsg, and the expected form of the TID. Two
 * further tests cover which missing field is reported when two are absent, and payAck after a
 * reqrealbill sent with ackflg.
 */
package com.lorreno.inipay4;

import static com.lorreno.inipay4.TestGateway.MID;
import static com.lorreno.inipay4.TestGateway.payment;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorreno.inipay4.util.INIdata;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Every payRequest type other than securepay and cancel, against the gateway stand-in. */
class PayRequestTypesTest {

	/**
	 * A 40-character TID; the rows that pass it expect it echoed unchanged.
	 */
	private static final String GIVEN_TID = "INIpayCARDINIpayTest20261212000000004321";
	/**
	 * The client-side sessionkey and encrypted fields, appended to the rows whose types read them.
	 */
	private static final String CLIENT_ENCRYPTED = "sessionkey=client-session-key encrypted=client-encrypted-data";

	/**
	 * Splits the pairs on single spaces and skips any token without '='; only the first '='
	 * splits, so a value may itself contain '='.
	 */
	private static INIdata request(String type, String pairs) throws Exception {
		INIdata data = payment("type", type);
		for (String pair : pairs.split(" ")) {
			if (pair.contains("=")) {
				data.setData(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
		}
		return data;
	}

	/** tid: the prefix of a made TID (followed by the mid), the caller's TID echoed, or none. */
	@ParameterizedTest(name = "{0} {1}")
	@CsvSource({
		"sidcancel,        sid=SID20261212001,                                       ReqSIDCancel, ''",
		"formpay,          paymethod=Card cardnumber=9410123412341234 cardexpy=28 cardexpm=12, PayIt, INIpayCARD",
		"formpay,          paymethod=VCard,                                          PayIt,        INIpayISP_",
		"formpay,          paymethod=HPP hppnumber=01012345678,                      PayIt,        INIpayHPP_",
		"formpay,          paymethod=TPAY wech_authcode=A1 wech_companynumber=C1,    PayIt,        INIpayTPAY",
		"formpay,          paymethod=Card sType=hanaro tid=" + GIVEN_TID + ",        PayIt,        " + GIVEN_TID,
		"capture,          tid=" + GIVEN_TID + ",                                    ReqCapture,   " + GIVEN_TID,
		"vbank,            paymethod=VBank vcdbank=04,                               PayIt,        INIpayVBNK",
		"formpay_hpp,      paymethod=HPP hnumber=01012345678,                        PayIt,        INIpayHPP_",
		"formauth,         paymethod=Card cardnumber=9410123412341234,               PayIt,        INIpayCARD",
		"KVPSafeKeyIN,     paymethod=VCard pgid=INIpayISP_ " + CLIENT_ENCRYPTED + ", PayIt,        INIpayISP_",
		"INISafeKeyIN,     paymethod=Card pgid=INIpayCARD " + CLIENT_ENCRYPTED + ",  PayIt,        INIpayCARD",
		"formauthbill,     paymethod=Card cardnumber=9410123412341234,               PayIt,        INIpayBill",
		"formauthbill_hpp, paymethod=HPP hnumber=01012345678,                        PayIt,        INIpayHPP_",
		"reqrealbill,      paymethod=Card billkey=BK20261212,                        ReqRealBill,  INIpayCARD",
		"refundvacct,      tid=" + GIVEN_TID + " refundacctnum=1234 refundbankcode=04 refundacctname=Kim, ReqRefund, " + GIVEN_TID,
		"authbill,         paymethod=AUTH " + CLIENT_ENCRYPTED + ",                  PayIt,        INIpayAUTH",
		"auth,             paymethod=AUTH " + CLIENT_ENCRYPTED + ",                  PayIt,        INIpayAUTH",
		"repay,            oldtid=" + GIVEN_TID + " confirm_price=1000,              RePay,        INIpayRPAY",
		"teen,             paymethod=TEEN uid=kim authtype=Card teencardnum=1234,    PayIt,        INIpayTEEN",
		"inquiry,          tid=" + GIVEN_TID + ",                                    ReqInquiry,   " + GIVEN_TID,
		"receipt,          paymethod=CASH cr_price=1000 useopt=0,                    PayIt,        INIpayRECP",
	})
	void isApproved(String type, String pairs, String command, String tid) throws Exception {
		INIdata result = new INIpay().payRequest(request(type, pairs));

		assertEquals("00", result.getData("ResultCode"), result.getData("ResultMsg"));
		assertEquals("[0000] [" + command + " OK]", result.getData("ResultMsg"));
		// The last column picks the check. If it is 40 characters, the TID must match exactly
		// (GIVEN_TID). If it is empty, the TID must be empty (sidcancel). Otherwise it is a
		// prefix, e.g. INIpayCARD plus INIpayTest plus 20 more characters, 40 in all.
		if (tid.length() == 40) {
			assertEquals(tid, result.getData("TID"));
		} else if (tid.isEmpty()) {
			assertEquals("", result.getData("TID"));
		} else {
			assertEquals(40, result.getData("TID").length());
			assertTrue(result.getData("TID").startsWith(tid + MID), result.getData("TID"));
		}
	}

	@Test
	void theFirstMissingRequiredFieldDecidesTheCode() throws Exception {
		// Two required fields are missing, yet a single code comes back, 9207.
		INIdata data = request("formpay", "paymethod=Card");
		data.remove("price");
		data.remove("buyeremail");
		assertTrue(new INIpay().payRequest(data).getData("ResultMsg").startsWith("[9207]"));
	}

	@Test
	void reqrealbillWithAckflgKeepsTheSocketForPayAck() throws Exception {
		INIpay pay = new INIpay();
		// When reqrealbill is sent with ackflg=true, the later payAck returns true.
		INIdata result = pay.payRequest(request("reqrealbill", "paymethod=Card billkey=BK20261212 ackflg=true"));
		assertEquals("00", result.getData("ResultCode"));
		assertTrue(pay.payAck());
	}
}
