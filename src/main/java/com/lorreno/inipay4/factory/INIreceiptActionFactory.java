/*
 * Builds the cash receipt request from the inherited ini data as a series of "Name: value" lines,
 * each ended by CRLF, under the header InitechCash: PayIt with MPGID INIpayREC. The constructor
 * turns on all four inherited use flags and extends the version string. makeMessage reads the
 * current ini values, logs them and returns the text. parameterCheckEnc does nothing.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

public class INIreceiptActionFactory extends INIActionFactory {

	public INIreceiptActionFactory(Logger log, String pid) {
		super(log, pid);
		// All four inherited flags are set true here. They are fields of INIActionFactory and are
		// read outside this class.
		useDecrypt = true;
		useEncrypt = true;
		useMakeTid = true;
		useAck = true;
		version = Tool.makeVersion(version, "Receipt", "pure java 버전");
		log.info(pid + "START Receipt (" + version + ")");
	}

	// 메시지 생성
	public String makeMessage() throws Exception {
		// A new buffer is made on each call, so repeated calls do not pile up text and the result
		// reflects only the ini data at call time. No field is checked before it is appended, and
		// StringBuffer.append writes the text null for a null value.
		plainText = new StringBuffer();
		plainText.append("InitechCash: PayIt\r\n");
		plainText.append("Version: ").append(version).append("\r\n");
		plainText.append("EncryptionAlgorithm: SEED_CBC\r\n");
		plainText.append("SignAlgorithm: SIGN_SHA1\r\n");
		plainText.append("RsaKeyNum: 1\r\n");
		plainText.append("MPGID: INIpayREC\r\n");
		plainText.append("Ack: 1\r\n");
		plainText.append("MID: ").append(ini.getData("mid")).append("\r\n");
		plainText.append("TID: ").append(ini.getData("tid")).append("\r\n");
		plainText.append("UID: ").append(ini.getData("uid")).append("\r\n");
		plainText.append("UIP: ").append(ini.getData("uip")).append("\r\n");
		plainText.append("GoodName: ").append(ini.getData("goodname")).append("\r\n");
		plainText.append("Currency: ").append(ini.getData("currency")).append("\r\n");
		plainText.append("BuyerName: ").append(ini.getData("buyername")).append("\r\n");
		plainText.append("BuyerTel: ").append(ini.getData("buyertel")).append("\r\n");
		plainText.append("BuyerEmail: ").append(ini.getData("buyeremail")).append("\r\n");
		plainText.append("PayMethod: ").append(ini.getData("paymethod")).append("\r\n");
		plainText.append("Language: ").append(ini.getData("language")).append("\r\n");
		plainText.append("SessionKey: ").append(ini.getData("sessionkey")).append("\r\n");
		plainText.append("Encrypted: ").append(ini.getData("encrypted")).append("\r\n");

		// PG 전송 메시지 로그 기록
		log.debug(pid + "MID : "       + ini.getData("mid"));
		// Only the TID is logged at info level. The other fields and the full message appear only
		// when debug logging is on.
		log.info(pid + "TID : "        + ini.getData("tid"));
		log.debug(pid + "UID : "        + ini.getData("uid"));
		log.debug(pid + "UIP : "       + ini.getData("uip"));
		log.debug(pid + "GOODNAME : "   + ini.getData("goodname"));
		log.debug(pid + "CURRENCY : "   + ini.getData("currency"));
		log.debug(pid + "BUYERNAME : "  + ini.getData("buyername"));
		log.debug(pid + "BUYERTEL : "  + ini.getData("buyertel"));
		log.debug(pid + "BUYEREMAIL : " + ini.getData("buyeremail"));
		log.debug(pid + "PAYMETHOD : " + ini.getData("paymethod"));
		log.debug(pid + "SESSIONKEY : " + ini.getData("sessionkey"));
		log.debug(pid + "ENCRYPTED : " + ini.getData("encrypted"));
		log.debug(pid + "MSG TO PG : " + plainText.toString());

		return plainText.toString();
	}

	// 암호화 대상 아닌 파라미터 체크
	public void parameterCheckEnc() throws Exception {
	}
}
