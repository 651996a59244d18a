/*
 * Builds an unencrypted ReqInquiry request that carries only MID, TID and MerchantReserved. The
 * constructor switches off every base flag, including isNetcancel. makeMessage requires keyPW, mid
 * and tid before it writes the CRLF-terminated lines.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

public class INIinquiryActionFactory extends INIActionFactory {

	public INIinquiryActionFactory(Logger log, String pid) {
		super(log, pid);
		this.useDecrypt = false;
		this.useEncrypt = false;
		this.useMakeTid = false;
		this.useAck = false;
		this.isNetcancel = false;
		version = Tool.makeVersion(version, "Inquiry", "pure java 버전");
		log.info(pid+"START inquiry ("+version+")");
	}
	
	@Override
	public String makeMessage() throws Exception{
		parameterCheck();												//1. 각 값에 대한 필수 입력값 유,무 검사.

		plainText = new StringBuffer();								//2. 전문 스트림 생성.
		plainText.append("InitechCash: ReqInquiry\r\n");
		plainText.append("Version: ").append(version).append("\r\n");
		plainText.append("EncryptionAlgorithm: NO_ENCRYPTION\r\n");
		plainText.append("SignAlgorithm: SIGN_SHA1\r\n");
		plainText.append("RsaKeyNum: 1\r\n");
		plainText.append("MID: ").append(ini.getData("mid")).append("\r\n");
		plainText.append("TID: ").append(ini.getData("tid")).append("\r\n");
		// merchantreserved is not validated, so it is written as whatever getData returns.
		plainText.append("MerchantReserved: ").append(ini.getData("merchantreserved")).append("\r\n");
		
		log.debug(pid+"MID : "+ini.getData("mid"));
		log.info(pid+"TID : "+ini.getData("tid"));

		log.debug(pid+"MSG TO PG : "+plainText.toString());
		return plainText.toString();
	}
	
	@Override
	public void parameterCheckEnc() throws Exception{
		//inquiry 거래에는 암복호화 하지 않는다.
	}

	/**
	 * Throws on the first of keyPW (9201), mid (9202) or tid (9204) that Tool.checkNull flags.
	 */
	private void parameterCheck() throws Exception{
			if(Tool.checkNull(ini.getData("keyPW"))){
				log.error(pid+"KEYPASSWORD is NULL");
				throw new INIpayException("9201");
			}
			if(Tool.checkNull(ini.getData("mid"))){
				log.error(pid+"MID is NULL");
				throw new INIpayException("9202");
			}

			if(Tool.checkNull(ini.getData("tid"))){
				log.error(pid+"TID is NULL");
				throw new INIpayException("9204");
			}
	}

}
