/*
 * Builds a request to cancel a transaction by its SID under the header InitechCash: ReqSIDCancel,
 * after checking that the key password, MID and SID are present. All four inherited use flags are
 * off, and the message declares NO_ENCRYPTION rather than SEED_CBC. makeMessage validates first,
 * then writes the CRLF-ended lines and logs the SID at info level.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

public class INIsidcancelActionFactory extends INIActionFactory {

	public INIsidcancelActionFactory(Logger log, String pid) {
		super(log, pid);
		useDecrypt = false;
		useEncrypt = false;
		useMakeTid = false;
		useAck = false;
		isNetcancel = false;
		version = Tool.makeVersion(version, "SidCancl", "pure java 버전");
		log.info(pid + "START Sidcancel (" + version + ")");
	}

	// 메시지 생성
	public String makeMessage() throws Exception {
		// This throws before the buffer is rebuilt if a required field is missing. paymethod,
		// svccode, uip and cancelMsg are not checked and are appended just as getData returns
		// them.
		parameterCheck();

		plainText = new StringBuffer();
		plainText.append("InitechCash: ReqSIDCancel\r\n");
		plainText.append("Version: ").append(version).append("\r\n");
		plainText.append("EncryptionAlgorithm: NO_ENCRYPTION\r\n");
		plainText.append("SignAlgorithm: SIGN_SHA1\r\n");
		plainText.append("RsaKeyNum: 1\r\n");
		plainText.append("MID: ").append(ini.getData("mid")).append("\r\n");
		plainText.append("SID: ").append(ini.getData("sid")).append("\r\n");
		plainText.append("UIP: ").append(ini.getData("uip")).append("\r\n");
		plainText.append("Msg: ").append(ini.getData("cancelMsg")).append("\r\n");
		plainText.append("PayMethod: ").append(ini.getData("paymethod")).append("\r\n");
		plainText.append("SvcCode: ").append(ini.getData("svccode")).append("\r\n");
		plainText.append("MerchantReserved: ").append(ini.getData("merchantreserved")).append("\r\n");


		// PG 전송 메시지 로그 기록
		log.debug(pid + "MID : "       + ini.getData("mid"));
		log.info(pid + "SID : "       + ini.getData("sid"));
		log.debug(pid + "CANCELMSG : " + ini.getData("cancelMsg"));
		log.debug(pid + "MSG TO PG : " + plainText.toString());

		return plainText.toString();
	}

	// 암호화 대상 아닌 파라미터 체크
	public void parameterCheckEnc() throws Exception {}

	// 파라미터 체크
	private void parameterCheck() throws Exception {
		// 키패스워드가 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("keyPW"))) {
			// The checks stop at the first missing field, so a request with no key password fails
			// with 9201 whatever the MID or SID.
			log.error(pid + "KEYPASSWORD is NULL"); throw new INIpayException("9201");
		}

		// MID가 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("mid"))) {
			log.error(pid + "MID is NULL"); throw new INIpayException("9202");
		}

		// 취소하려는 SID가 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("sid"))) {
			// A missing SID is checked last and reports code 9240.
			log.error(pid + "SID is NULL"); throw new INIpayException("9240");
		}

	}
}
