/*
 * Builds a payment request under the header InitechCash: PayIt with Ack: 1, carrying merchant,
 * buyer, receiver and encrypted payment data from the inherited ini data. makeMessage first calls
 * parameterCheck, which throws an INIpayException with a field-specific code at the first required
 * value that is missing. Only after that does it assemble and log the CRLF-ended lines. The
 * constructor turns on decryption, TID creation and ack, but not encryption, and parameterCheckEnc
 * is empty.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

public class INIsecurepayActionFactory extends INIActionFactory {

	public INIsecurepayActionFactory(Logger log, String pid) {
		super(log, pid);
		useDecrypt = true;
		// Encryption is the only one of the four use flags left off. isNetcancel is not set here,
		// so it keeps whatever value INIActionFactory gives it.
		useEncrypt = false;
		useMakeTid = true;
		useAck = true;
		version = Tool.makeVersion(version, "Secur", "pure java 버전");
		log.info(pid + "START securepay (" + version + ")");
	}

	// 메시지 생성
	public String makeMessage() throws Exception {
		// Validation comes before the buffer is rebuilt, so a failing check leaves no partial
		// message. It also keeps the substring call below from seeing a MID that Tool.checkNull
		// rejects.
		parameterCheck();

		plainText = new StringBuffer();
		plainText.append("InitechCash: PayIt\r\n");
		plainText.append("Version: ").append(version).append("\r\n");
		plainText.append("EncryptionAlgorithm: SEED_CBC\r\n");
		plainText.append("SignAlgorithm: SIGN_SHA1\r\n");
		plainText.append("RsaKeyNum: 1\r\n");
		// This takes the first 10 characters of the MID. A 12-character MID yields its first 10,
		// while one shorter than 10 throws StringIndexOutOfBoundsException.
		plainText.append("MPGID: ").append(ini.getData("mid").substring(0, 10)).append("\r\n");
		plainText.append("Ack: 1\r\n");
		plainText.append("MID: ").append(ini.getData("mid")).append("\r\n");
		plainText.append("TID: ").append(ini.getData("tid")).append("\r\n");
		plainText.append("UID: ").append(ini.getData("uid")).append("\r\n");
		plainText.append("UIP: ").append(ini.getData("uip")).append("\r\n");
		plainText.append("URL: ").append(ini.getData("url")).append("\r\n");
		plainText.append("CardCode: ").append(ini.getData("cardcode")).append("\r\n");
		plainText.append("GoodName: ").append(ini.getData("goodname")).append("\r\n");
		plainText.append("Price: ").append(ini.getData("price")).append("\r\n");
		plainText.append("Currency: ").append(ini.getData("currency")).append("\r\n");
		plainText.append("BuyerName: ").append(ini.getData("buyername")).append("\r\n");
		plainText.append("BuyerTel: ").append(ini.getData("buyertel")).append("\r\n");
		plainText.append("BuyerEmail: ").append(ini.getData("buyeremail")).append("\r\n");
		// The receiver fields and cardcode are not among the checked fields and are appended just
		// as getData returns them.
		plainText.append("RecvName: ").append(ini.getData("recvname")).append("\r\n");
		plainText.append("RecvTel: ").append(ini.getData("recvtel")).append("\r\n");
		plainText.append("RecvMsg: ").append(ini.getData("recvmsg")).append("\r\n");
		plainText.append("RecvAddr: ").append(ini.getData("recvaddr")).append("\r\n");
		plainText.append("RecvPostNum: ").append(ini.getData("recvpostnum")).append("\r\n");
		plainText.append("PayMethod: ").append(ini.getData("paymethod")).append("\r\n");
		plainText.append("SessionKey: ").append(ini.getData("sessionkey")).append("\r\n");
		plainText.append("Encrypted: ").append(ini.getData("encrypted")).append("\r\n");
		// The three merchant-reserved values are passed through with no check.
		plainText.append("MerchantReserved1: ").append(ini.getData("merchantreserved1")).append("\r\n");
		plainText.append("MerchantReserved2: ").append(ini.getData("merchantreserved2")).append("\r\n");
		plainText.append("MerchantReserved3: ").append(ini.getData("merchantreserved3")).append("\r\n");

		// PG 전송 메시지 로그 기록
		log.debug(pid + "MID : "        + ini.getData("mid"));
		// Only the TID is logged at info level. Buyer details, the session key and the encrypted
		// data appear only at debug level.
		log.info(pid + "TID : "        + ini.getData("tid"));
		log.debug(pid + "GOODNAME : "  + ini.getData("goodname"));
		log.debug(pid + "PRICE : "     + ini.getData("price"));
		log.debug(pid + "BUYERNAME : " + ini.getData("buyername"));
		log.debug(pid + "BUYERTEL : "  + ini.getData("buyertel"));
		log.debug(pid + "BUYEREMAIL : "+ ini.getData("buyeremail"));
		log.debug(pid + "PAYMETHOD : " + ini.getData("paymethod"));
		log.debug(pid + "SESSIONKEY : "+ ini.getData("sessionkey"));
		log.debug(pid + "ENCRYPTED : " + ini.getData("encrypted"));
		log.debug(pid + "MSG TO PG : " + plainText.toString());

		return plainText.toString();
	}

	// 암호화 대상 아닌 파라미터 체크
	public void parameterCheckEnc() throws Exception { }

	// 파라미터 체크
	private void parameterCheck() throws Exception {
		// 키패스워드가 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("keyPW"))) {
			// The checks run in a fixed order and stop at the first failure. For example, a
			// request lacking both price and buyeremail fails with 9207, because price is checked
			// first.
			log.error(pid + "KEYPASSWORD is NULL"); throw new INIpayException("9201");
		}

		// MID가 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("mid"))) {
			log.error(pid + "MID is NULL"); throw new INIpayException("9202");
		}

		// 거래의 TID가 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("tid"))) {
			log.error(pid + "TID is NULL"); throw new INIpayException("9204");
		}

		// UIP가 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("uip"))) {
			log.error(pid + "UIP is NULL"); throw new INIpayException("9205");
		}

		// URL이 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("url"))) {
			log.error(pid + "URL is NULL"); throw new INIpayException("9206");
		}

		// 결제금액이 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("price"))) {
			log.error(pid + "PRICE is NULL"); throw new INIpayException("9207");
		}

		// 거래통화가 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("currency"))) {
			log.error(pid + "CURRENCY is NULL"); throw new INIpayException("9224");
		}

		// 결제수단이 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("paymethod"))) {
			log.error(pid + "PAYMETHOD is NULL"); throw new INIpayException("9225");
		}

		// 구매상품명이 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("goodname"))) {
			log.error(pid + "GOODNAME is NULL"); throw new INIpayException("9226");
		}

		// 구매자 성명이 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("buyername"))) {
			log.error(pid + "BUYERNAME is NULL"); throw new INIpayException("9227");
		}

		// 구매자 연락처가 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("buyertel"))) {
			log.error(pid + "BUYERTEL is NULL"); throw new INIpayException("9228");
		}

		// 구매자 이메일이 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("buyeremail"))) {
			log.error(pid + "BUYEREMAIL is NULL"); throw new INIpayException("9229");
		}

		// 세션키가 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("sessionkey"))) {
			log.error(pid + "SESSIONKEY is NULL"); throw new INIpayException("9230");
		}

		// 암호화된 거래정보가 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("encrypted"))) {
			// Passing this last check lets makeMessage go on to build the message.
			log.error(pid + "ENCRYPTED is NULL"); throw new INIpayException("9212");
		}
	}
}
