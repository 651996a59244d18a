/*
 * Builds the plain-text request message for a form-payment billing authorization. The constructor
 * sets the inherited flags, version string and the billing-service-port flag. makeMessage first
 * runs parameterCheck, which throws on the first required field found missing. It then rebuilds
 * the inherited plainText buffer as CRLF-terminated "Key: value" header and body lines read from
 * the shared ini data, and returns that text.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

public class INIformauthbillActionFactory extends INIActionFactory{

	/**
	 * The superclass constructor runs first, so log, pid and the base version exist before they
	 * are used below. Decryption, encryption and TID generation are switched on, and Ack is
	 * switched off.
	 */
	public INIformauthbillActionFactory(Logger log, String pid) {
		super(log, pid);

		this.useDecrypt = true;
		this.useEncrypt = true;
		this.useMakeTid = true;
		this.useAck = false;

		// Extends the inherited version through Tool.makeVersion with this module's tag. The
		// result is what the header's Version line carries.
		this.version = Tool.makeVersion(this.version, "Frmpyauthbill", "pure java 버전");

		this.log.info(this.pid + "START formpayauthbill (" + this.version + ")");
		isBILL_SVC_PORT = true;
	}

	/**
	 * Validation runs before the buffer is created, so a missing field throws INIpayException
	 * without building any message. Each call replaces plainText, so calling it again does not
	 * append a second copy.
	 */
	@Override
	public String makeMessage() throws Exception
	{
		parameterCheck();

		this.plainText = new StringBuffer();

		// ####################
		// 1. Header
		// ####################
		this.plainText.append("InitechCash: PayIt\r\n");
		this.plainText.append("Version: ").append(this.version).append("\r\n");
		this.plainText.append("EncryptionAlgorithm: SEED_CBC\r\n");
		this.plainText.append("SignAlgorithm: SIGN_SHA1\r\n");
		// RsaKeyNum is fixed at 1. The MPGID line below needs mid to be at least 10 characters
		// long. parameterCheck only rejects a missing mid, so a shorter mid makes substring throw
		// StringIndexOutOfBoundsException. For example, mid "ABCDEFGHIJKL" gives MPGID
		// "ABCDEFGHIJ".
		this.plainText.append("RsaKeyNum: 1\r\n");
		//	MPGID 는 mid 의  처음 10 문자만을 사용한다.
		this.plainText.append("MPGID: ").append(this.ini.getData("mid").substring(0, 10)).append("\r\n");

		// Ack is written as a literal 0, in line with useAck being set to false in the
		// constructor.
		this.plainText.append("Ack: 0\r\n");

		// ####################
		// 2. Body
		// ####################
		this.plainText.append("MID: ").append(this.ini.getData("mid")).append("\r\n");
		// UID, UIP, moid, the buyer details and the reserved fields are not validated. Whatever
		// getData returns for them is appended unchanged.
		this.plainText.append("TID: ").append(this.ini.getData("tid")).append("\r\n");
		this.plainText.append("UID: ").append(this.ini.getData("uid")).append("\r\n");
		this.plainText.append("UIP: ").append(this.ini.getData("uip")).append("\r\n");
		this.plainText.append("URL: ").append(this.ini.getData("url")).append("\r\n");
		this.plainText.append("moid: ").append(this.ini.getData("moid")).append("\r\n");
		this.plainText.append("GoodName: ").append(this.ini.getData("goodname")).append("\r\n");
		this.plainText.append("Price: ").append(this.ini.getData("price")).append("\r\n");
		this.plainText.append("Currency: ").append(this.ini.getData("currency")).append("\r\n");
		this.plainText.append("BuyerName: ").append(this.ini.getData("buyername")).append("\r\n");
		this.plainText.append("BuyerTel: ").append(this.ini.getData("buyertel")).append("\r\n");
		this.plainText.append("BuyerEmail: ").append(this.ini.getData("buyeremail")).append("\r\n");
		this.plainText.append("PayMethod: ").append(this.ini.getData("paymethod")).append("\r\n");
		this.plainText.append("SessionKey: ").append(this.ini.getData("sessionkey")).append("\r\n");
		this.plainText.append("Encrypted: ").append(this.ini.getData("encrypted")).append("\r\n");
		this.plainText.append("MerchantReserved1: ").append(this.ini.getData("merchantreserved1")).append("\r\n");
		this.plainText.append("MerchantReserved2: ").append(this.ini.getData("merchantreserved2")).append("\r\n");
		this.plainText.append("MerchantReserved3: ").append(this.ini.getData("merchantreserved3")).append("\r\n");

		// Only TID is logged at info level. The other values, and the full outgoing message,
		// appear only when debug logging is enabled.
		this.log.debug(this.pid + "MID : " + this.ini.getData("mid"));
		this.log.info(this.pid + "TID : " + this.ini.getData("tid"));
		this.log.debug(this.pid + "GOODNAME : " + this.ini.getData("goodname"));
		this.log.debug(this.pid + "PRICE : " + this.ini.getData("price"));
		this.log.debug(this.pid + "BUYERNAME : " + this.ini.getData("buyername"));
		this.log.debug(this.pid + "BUYERTEL : " + this.ini.getData("buyertel"));
		this.log.debug(this.pid + "BUYEREMAIL : " + this.ini.getData("buyeremail"));
		this.log.debug(this.pid + "PAYMETHOD : " + this.ini.getData("paymethod"));
		this.log.debug(this.pid + "SESSIONKEY : " + this.ini.getData("sessionkey"));
		this.log.debug(this.pid + "ENCRYPTED : " + this.ini.getData("encrypted"));
		this.log.debug(this.pid + "MSG TO PG : " + this.plainText.toString());

		return this.plainText.toString();
	}

	/**
	 * Left empty, so this factory performs no check through this hook.
	 */
	@Override
	public void parameterCheckEnc() throws Exception { }

	/**
	 * Checks the required fields in a fixed order and stops at the first one Tool.checkNull flags.
	 * Only one error code is raised even when several fields are missing. keyPW is required here
	 * although it is never written into the message.
	 */
	private void parameterCheck() throws Exception
	{
		// 1. INIpay request information parameter check
		if (Tool.checkNull(this.ini.getData("keyPW")))
		{
			this.log.error(this.pid + "KEYPASSWORD is NULL");
			throw new INIpayException("9201");
		}
		else if (Tool.checkNull(this.ini.getData("mid")))
		{
			this.log.error(this.pid + "MID is NULL");
			throw new INIpayException("9202");
		}
		else if (Tool.checkNull(this.ini.getData("tid")))
		{
			this.log.error(this.pid + "TID is NULL");
			throw new INIpayException("9204");
		}
		else if (Tool.checkNull(this.ini.getData("url")))
		{
			this.log.error(this.pid + "URL is NULL");
			throw new INIpayException("9206");
		}
		else if (Tool.checkNull(this.ini.getData("price")))
		{
			this.log.error(this.pid + "PRICE is NULL");
			throw new INIpayException("9207");
		}
		else if (Tool.checkNull(this.ini.getData("currency")))
		{
			this.log.error(this.pid + "CURRENCY is NULL");
			throw new INIpayException("9224");
		}
		else if (Tool.checkNull(this.ini.getData("paymethod")))
		{
			this.log.error(this.pid + "PAYMETHOD is NULL");
			throw new INIpayException("9225");
		}
		else if (Tool.checkNull(this.ini.getData("sessionkey")))
		{
			this.log.error(this.pid + "SESSIONKEY is NULL");
			throw new INIpayException("9230");
		}
		else if (Tool.checkNull(this.ini.getData("encrypted")))
		{
			this.log.error(this.pid + "ENCRYPTED is NULL");
			throw new INIpayException("9212");
		}
	}
}
