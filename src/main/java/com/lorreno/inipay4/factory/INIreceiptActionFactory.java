package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

/**
 * Builds a PayIt receipt request with a fixed MPGID of INIpayREC. Unlike the other factories, it
 * runs no parameter check before building the message.
 */
public class INIreceiptActionFactory extends INIActionFactory {

	public INIreceiptActionFactory(Logger log, String pid) {
		super(log, pid);
		useDecrypt = true;
		useEncrypt = true;
		useMakeTid = true;
		useAck = true;
		version = Tool.makeVersion(version, "Receipt", "pure java 버전");
		log.info(pid + "START Receipt (" + version + ")");
	}

	// 메시지 생성
	public String makeMessage() throws Exception {
		// A new buffer is made on each call, so a repeated call never carries over fields from an
		// earlier message.
		plainText = new StringBuffer();
		plainText.append("InitechCash: PayIt\r\n");
		plainText.append("Version: ").append(version).append("\r\n");
		plainText.append("EncryptionAlgorithm: SEED_CBC\r\n");
		plainText.append("SignAlgorithm: SIGN_SHA1\r\n");
		plainText.append("RsaKeyNum: 1\r\n");
		plainText.append("MPGID: INIpayREC\r\n");
		plainText.append("Ack: 1\r\n");
		// No field is validated here. If getData gives null for a key, StringBuffer.append writes
		// the text "null" into the message.
		plainText.append("MID: ").append((String)ini.getData("mid")).append("\r\n");
		plainText.append("TID: ").append((String)ini.getData("tid")).append("\r\n");
		plainText.append("UID: ").append((String)ini.getData("uid")).append("\r\n");
		plainText.append("UIP: ").append((String)ini.getData("uip")).append("\r\n");
		plainText.append("GoodName: ").append((String)ini.getData("goodname")).append("\r\n");
		plainText.append("Currency: ").append((String)ini.getData("currency")).append("\r\n");
		plainText.append("BuyerName: ").append((String)ini.getData("buyername")).append("\r\n");
		plainText.append("BuyerTel: ").append((String)ini.getData("buyertel")).append("\r\n");
		plainText.append("BuyerEmail: ").append((String)ini.getData("buyeremail")).append("\r\n");
		plainText.append("PayMethod: ").append((String)ini.getData("paymethod")).append("\r\n");
		plainText.append("Language: ").append((String)ini.getData("language")).append("\r\n");
		plainText.append("SessionKey: ").append((String)ini.getData("sessionkey")).append("\r\n");
		plainText.append("Encrypted: ").append((String)ini.getData("encrypted")).append("\r\n");

		// PG 전송 메시지 로그 기록
		log.debug(pid + "MID : "       + (String)ini.getData("mid"));
		log.info(pid + "TID : "        + (String)ini.getData("tid"));
		log.debug(pid + "UID : "        + (String)ini.getData("uid"));
		log.debug(pid + "UIP : "       + (String)ini.getData("uip"));
		log.debug(pid + "GOODNAME : "   + (String)ini.getData("goodname"));
		log.debug(pid + "CURRENCY : "   + (String)ini.getData("currency"));
		log.debug(pid + "BUYERNAME : "  + (String)ini.getData("buyername"));
		log.debug(pid + "BUYERTEL : "  + (String)ini.getData("buyertel"));
		log.debug(pid + "BUYEREMAIL : " + (String)ini.getData("buyeremail"));
		log.debug(pid + "PAYMETHOD : " + (String)ini.getData("paymethod"));
		log.debug(pid + "SESSIONKEY : " + (String)ini.getData("sessionkey"));
		log.debug(pid + "ENCRYPTED : " + (String)ini.getData("encrypted"));
		// The whole message, including SessionKey and Encrypted, goes out at debug level. TID is
		// the only field logged at info.
		log.debug(pid + "MSG TO PG : " + plainText.toString());

		return plainText.toString();
	}

	// 암호화 대상 아닌 파라미터 체크
	public void parameterCheckEnc() throws Exception {
	}
}
