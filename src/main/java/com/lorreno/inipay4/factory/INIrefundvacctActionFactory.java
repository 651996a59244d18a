/*
 * Builds a refund request under the header InitechCash: ReqRefund, but only after checking that
 * the key password, MID, TID and three refund account fields are present. makeMessage must get
 * past parameterCheck before any text is assembled, so a missing field aborts with an
 * INIpayException and no message is returned. Of the inherited flags, only encryption is turned
 * on.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

public class INIrefundvacctActionFactory extends INIActionFactory {

	public INIrefundvacctActionFactory(Logger log, String pid) {
		super(log, pid);
		useDecrypt = false;
		useEncrypt = true;
		useMakeTid = false;
		useAck = false;
		isNetcancel = false;
		version = Tool.makeVersion(version, "Refundvacct", "pure java 버전");
		log.info(pid + "START refundvacct (" + version + ")");
	}

	// 메시지 생성
	public String makeMessage() throws Exception {
		// This runs first, so an absent field throws before plainText is replaced.
		parameterCheck();

		plainText = new StringBuffer();
		plainText.append("InitechCash: ReqRefund\r\n");
		plainText.append("Version: ").append(version).append("\r\n");
		plainText.append("EncryptionAlgorithm: SEED_CBC\r\n");
		plainText.append("SignAlgorithm: SIGN_SHA1\r\n");
		plainText.append("RsaKeyNum: 1\r\n");
		plainText.append("MID: ").append(ini.getData("mid")).append("\r\n");
		plainText.append("TID: ").append(ini.getData("tid")).append("\r\n");
		plainText.append("UIP: ").append(ini.getData("uip")).append("\r\n");
		// The text comes from the key cancelMsg, in that mixed case.
		plainText.append("Msg: ").append(ini.getData("cancelMsg")).append("\r\n");
		plainText.append("SessionKey: ").append(ini.getData("sessionkey")).append("\r\n");
		plainText.append("Encrypted: ").append(ini.getData("encrypted")).append("\r\n");
		plainText.append("MerchantReserved: ").append(ini.getData("merchantreserved")).append("\r\n");

		// PG 전송 메시지 로그 기록
		log.debug(pid + "MID       : " + ini.getData("mid"));
		log.info(pid + "TID       : " + ini.getData("tid"));
		log.debug(pid + "CANCELMSG : " + ini.getData("cancelMsg"));
		log.debug(pid + "MSG TO PG : " + plainText.toString());

		return plainText.toString();
	}

	// 암호화 대상 아닌 파라미터 체크
	public void parameterCheckEnc() throws Exception {
	}

	// 파라미터 체크
	private void parameterCheck() throws Exception {
		// 키패스워드가 셋팅되었는지 확인
		if (Tool.checkNull(ini.getData("keyPW"))) {
			// The checks run in this order and stop at the first missing field, so the exception
			// code names only that field. For example, a request missing both MID and TID fails
			// with 9202.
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

		// 환불 계좌번호
        if (Tool.checkNull(ini.getData("refundacctnum"))) {
            log.error(pid + "REFUNDACCTNUM is NULL"); throw new INIpayException("9240");
        }

        // 환불 은행코드
        if (Tool.checkNull(ini.getData("refundbankcode"))) {
            log.error(pid + "REFUNDBANKCODE is NULL"); throw new INIpayException("9241");
        }

        // 환불 계좌 명의
        if (Tool.checkNull(ini.getData("refundacctname"))) {
            log.error(pid + "REFUNDACCTNAME is NULL"); throw new INIpayException("9242");
        }
	}
}
