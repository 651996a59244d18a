/*
 * Builds a repay request under the header InitechCash: RePay for an amount tied to an earlier
 * transaction named by oldtid. parameterCheck first confirms that the key password, MID, oldtid,
 * price and confirm_price are set and that oldtid has the expected length. The constructor turns
 * on decryption, encryption and TID creation among the inherited flags. makeMessage validates
 * first, then writes and logs the CRLF-ended lines.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

public class INIrepayActionFactory extends INIActionFactory {

	public INIrepayActionFactory(Logger log, String pid) {
		super(log, pid);
		useDecrypt = true;
		useEncrypt = true;
		useMakeTid = true;
		useAck = false;
		isNetcancel = false;
		version = Tool.makeVersion(version, "Repay", "pure java 버전");
		log.info(pid + "START repay (" + version + ")");
	}

	// 메시지 생성
	public String makeMessage() throws Exception {
		parameterCheck();

		plainText = new StringBuffer();
		plainText.append("InitechCash: RePay\r\n");
		plainText.append("Version: ").append(version).append("\r\n");
		plainText.append("EncryptionAlgorithm: SEED_CBC\r\n");
		plainText.append("SignAlgorithm: SIGN_SHA1\r\n");
		plainText.append("RsaKeyNum: 1\r\n");
		// MPGID is the first 10 characters of the MID, so a MID shorter than 10 characters throws
		// StringIndexOutOfBoundsException. parameterCheck has already rejected any MID that
		// Tool.checkNull flags.
		plainText.append("MPGID: ").append(ini.getData("mid").substring(0, 10)).append("\r\n");
		plainText.append("MID: ").append(ini.getData("mid")).append("\r\n");
		plainText.append("TID: ").append(ini.getData("tid")).append("\r\n");
		// The UID line carries the MID value, not a separate uid key.
		plainText.append("UID: ").append(ini.getData("mid")).append("\r\n");
		plainText.append("Price: ").append(ini.getData("price")).append("\r\n");
		plainText.append("confirm_price: ").append(ini.getData("confirm_price")).append("\r\n");
		plainText.append("Currency: ").append(ini.getData("currency")).append("\r\n");
		plainText.append("BuyerEmail: ").append(ini.getData("buyeremail")).append("\r\n");
		plainText.append("SessionKey: ").append(ini.getData("sessionkey")).append("\r\n");
		plainText.append("Encrypted: ").append(ini.getData("encrypted")).append("\r\n");
		plainText.append("MerchantReserved1: ").append(ini.getData("merchantreserved1")).append("\r\n");
		plainText.append("MerchantReserved2: ").append(ini.getData("merchantreserved2")).append("\r\n");
		plainText.append("MerchantReserved3: ").append(ini.getData("merchantreserved3")).append("\r\n");


		// PG 전송 메시지 로그 기록
		log.debug(pid + "MID : "         + ini.getData("mid"));
		// Both the old TID and the new TID are logged at info level.
		log.info(pid + "OIDTID : "      + ini.getData("oldtid"));
		log.info(pid + "TID : "         + ini.getData("tid"));
		log.debug(pid + "PRICE         : "        + ini.getData("price"));
		log.debug(pid + "CONFIRM_PRICE : "        + ini.getData("confirm_price"));
		log.debug(pid + "MerchantReserved1 : " + ini.getData("merchantreserved1"));
		log.debug(pid + "MerchantReserved2 : " + ini.getData("merchantreserved2"));
		log.debug(pid + "MerchantReserved3 : " + ini.getData("merchantreserved3"));
		log.debug(pid + "MSG TO PG : " + plainText.toString());

		return plainText.toString();
	}

	// 암호화 대상 아닌 파라미터 체크
	public void parameterCheckEnc() throws Exception {}

	// 파라미터 체크
	private void parameterCheck() throws Exception {
		// 키패스워드가 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("keyPW"))) {
			log.error(pid + "KEYPASSWORD is NULL"); throw new INIpayException("9201");
		}

		// MID가 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("mid"))) {
			log.error(pid + "MID is NULL"); throw new INIpayException("9202");
		}

		// 원거래의 TID가 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("oldtid"))) {
			log.error(pid + "TID is NULL"); throw new INIpayException("9204");
		}

		// 금액이 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("price"))) {
			log.error(pid + "PRICE is NULL"); throw new INIpayException("9207");
		}

		if (Tool.checkNull(ini.getData("confirm_price"))) {
			// This shares code 9207 with the price check, so only the log line shows which amount
			// was missing.
			log.error(pid + "CONFIRM_PRICE is NULL"); throw new INIpayException("9207");
		}

		// 원거래의 TID 길이 확인(모바일 거래는 제외)
		if (ini.getData("oldtid").trim().length() != 40 && !ini.getData("ismobil").equals("true")) {
			log.error(pid + "CHECK LENGTH OF OLDTID"); throw new INIpayException("9400");
		}
	}
}
