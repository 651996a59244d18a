/*
 * Builds the plain-text ReqRealBill request. The constructor sets the base flags with ack off and
 * isBILL_SVC_PORT on. makeMessage validates the required ini values, optionally overrides the ack
 * flag from ackflg, then writes CRLF-terminated "Key: value" lines. Because useAck can change
 * inside makeMessage, its value is settled only after makeMessage has run. parameterCheckEnc adds
 * nothing for this action.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

public class INIformreqrealbillActionFactory extends INIActionFactory {
	public INIformreqrealbillActionFactory(Logger log, String pid) {
		super(log, pid);
		this.useDecrypt = true;
		this.useEncrypt = true;
		this.useMakeTid = true;
		this.useAck = false;  //기본값은 Ack 없음. ackflg 로 변경 가능.
		version = Tool.makeVersion(version, "Frmpy_reqrealbill", "pure java 버전");
		log.info(pid+"START reqrealbill ("+version+")");
		// Among the factories shown, this is the only one that turns isBILL_SVC_PORT on.
		this.isBILL_SVC_PORT = true;
	}

	@Override
	public String makeMessage() throws Exception{
		// Runs before ackflg is read, so a missing required value throws without touching useAck.
		parameterCheck();

		// An empty ackflg keeps the constructor default of false. Any other value sets useAck to
		// true only if it equals "true" exactly, so "1" or "TRUE" turn ack off. A null ackflg also
		// passes this test and ends as false.
		if(!"".equals(ini.getData("ackflg"))){
			this.useAck = "true".equals(ini.getData("ackflg"));
		}

		plainText = new StringBuffer();
		plainText.append("InitechCash: ReqRealBill\r\n");
		plainText.append("Version: ").append(version).append("\r\n");
		plainText.append("EncryptionAlgorithm: SEED_CBC\r\n");
		plainText.append("SignAlgorithm: SIGN_SHA1\r\n");
		plainText.append("RsaKeyNum: 1\r\n");
		// MPGID is the first ten characters of mid, so mid must be at least ten characters long or
		// substring throws StringIndexOutOfBoundsException; for example, "ABCDEFGHIJKL" yields
		// "ABCDEFGHIJ".
		plainText.append("MPGID: ").append(ini.getData("mid").substring(0,10)).append("\r\n");

		// Reflects useAck after the ackflg override: "1" when true, "0" otherwise.
		plainText.append("Ack: ").append(useAck?"1":"0").append("\r\n");
		// Unlike the formpay message, no Recv, Language or SvcCode lines are written.
		plainText.append("MID: ").append(ini.getData("mid")).append("\r\n");
		plainText.append("TID: ").append(ini.getData("tid")).append("\r\n");
		plainText.append("UID: ").append(ini.getData("uid")).append("\r\n");
		plainText.append("UIP: ").append(ini.getData("uip")).append("\r\n");
		plainText.append("URL: ").append(ini.getData("url")).append("\r\n");
		plainText.append("moid: ").append(ini.getData("moid")).append("\r\n");
		plainText.append("GoodName: ").append(ini.getData("goodname")).append("\r\n");
		plainText.append("Price: ").append(ini.getData("price")).append("\r\n");
		plainText.append("Currency: ").append(ini.getData("currency")).append("\r\n");
		plainText.append("BuyerName: ").append(ini.getData("buyername")).append("\r\n");
		plainText.append("BuyerTel: ").append(ini.getData("buyertel")).append("\r\n");
		plainText.append("BuyerEmail: ").append(ini.getData("buyeremail")).append("\r\n");
		plainText.append("PayMethod: ").append(ini.getData("paymethod")).append("\r\n");
		plainText.append("SessionKey: ").append(ini.getData("sessionkey")).append("\r\n");
		plainText.append("Encrypted: ").append(ini.getData("encrypted")).append("\r\n");
		plainText.append("MerchantReserved1: ").append(ini.getData("merchantreserved1")).append("\r\n");
		plainText.append("MerchantReserved2: ").append(ini.getData("merchantreserved2")).append("\r\n");
		plainText.append("MerchantReserved3: ").append(ini.getData("merchantreserved3")).append("\r\n");
		
		log.debug(pid+"MID : "+ini.getData("mid"));
		log.info(pid+"TID : "+ini.getData("tid"));
		log.debug(pid+"GOODNAME : "+ini.getData("goodname"));
		log.debug(pid+"PRICE : "+ini.getData("price"));
		log.debug(pid+"BUYERNAME : "+ini.getData("buyername"));
		log.debug(pid+"BUYERTEL : "+ini.getData("buyertel"));
		log.debug(pid+"BUYEREMAIL : "+ini.getData("buyeremail"));
		log.debug(pid+"PAYMETHOD : "+ini.getData("paymethod"));
		log.debug(pid+"MOID : "+ini.getData("moid"));
		log.debug(pid+"SESSIONKEY : "+ini.getData("sessionkey"));
		log.debug(pid+"ENCRYPTED : "+ini.getData("encrypted"));
		
		log.debug(pid+"MSG TO PG : "+plainText.toString());
		return plainText.toString();
	}

	/**
	 * No encryption-time defaults or splits are applied for this action, even though useEncrypt is
	 * on.
	 */
	@Override
	public void parameterCheckEnc() throws Exception{
	}

	/**
	 * Uses the same required fields and error codes as the formpay check, without any
	 * pay-method-specific fields; the first value Tool.checkNull flags throws.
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

			if(Tool.checkNull(ini.getData("url"))){
				log.error(pid+"URL is NULL");
				throw new INIpayException("9206");
			}
			
			if(Tool.checkNull(ini.getData("price"))){
				log.error(pid+"PRICE is NULL");
				throw new INIpayException("9207");
			}
			
			// CURRENCY
			if(Tool.checkNull(ini.getData("currency"))){
				log.error(pid+"CURRENCY is NULL");
				throw new INIpayException("9224");
			}
			// PAYMETHOD
			if(Tool.checkNull(ini.getData("paymethod"))){
				log.error(pid+"PAYMETHOD is NULL");
				throw new INIpayException("9225");
			}
			// GOODNAME
			if(Tool.checkNull(ini.getData("goodname"))){
				log.error(pid+"GOODNAME is NULL");
				throw new INIpayException("9226");
			}
			// BUYERNAME
			if(Tool.checkNull(ini.getData("buyername"))){
				log.error(pid+"BUYERNAME is NULL");
				throw new INIpayException("9227");
			}
			// BUYERTEL
			if(Tool.checkNull(ini.getData("buyertel"))){
				log.error(pid+"BUYERTEL is NULL");
				throw new INIpayException("9228");
			}
			// BUYEREMAIL
			if(Tool.checkNull(ini.getData("buyeremail"))){
				log.error(pid+"BUYEREMAIL is NULL");
				throw new INIpayException("9229");
			}
			// SESSIONKEY
			if(Tool.checkNull(ini.getData("sessionkey"))){
				log.error(pid+"SESSIONKEY is NULL");
				throw new INIpayException("9230");
			}
			// ENCRYPTED
			if(Tool.checkNull(ini.getData("encrypted"))){
				log.error(pid+"ENCRYPTED is NULL");
				throw new INIpayException("9212");
			}
	}
}
