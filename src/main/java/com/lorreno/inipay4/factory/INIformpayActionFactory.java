/*
 * Builds the plain-text request for a form payment. The constructors turn on decryption,
 * encryption, TID generation and ack in the shared base state. makeMessage first validates the
 * required ini values through parameterCheck, then writes one "Key: value" line per field, each
 * ending in CRLF. parameterCheckEnc separately fills defaults and splits composite card values
 * back into ini, so its results reach only code that reads ini after it has run. The MPGID line is
 * chosen from the pay method by getMPGID.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

public class INIformpayActionFactory extends INIActionFactory{

	/**
	 * All four flags are turned on, and version is rebuilt by Tool.makeVersion from the value the
	 * super constructor left; that result is what makeMessage writes on its Version line.
	 */
	public INIformpayActionFactory(Logger log, String pid) {
		super(log, pid);
		this.useDecrypt = true;
		this.useEncrypt = true;
		this.useMakeTid = true;
		this.useAck = true;
		version = Tool.makeVersion(version, "Frmpy", "pure java 버전");
		log.info(pid+"START formpay ("+version+")");
	}

	/**
	 * Same setup as the two-argument constructor, except that initversion is handed to the super
	 * constructor before the version is rebuilt.
	 */
	public INIformpayActionFactory(Logger log, String pid, String initversion) {
		super(log, pid, initversion);
		this.useDecrypt = true;
		this.useEncrypt = true;
		this.useMakeTid = true;
		this.useAck = true;
		version = Tool.makeVersion(version, "Frmpy", "pure java 버전");
		log.info(pid+"START formpay ("+version+")");
	}
	
	/**
	 * Chooses by the paymethod value held in ini: "TPAY" gives "INIpayWECH", "VCard" gives
	 * "INIpayISP_", and any other value, empty included, falls to "INIpayCARD".
	 */
	public String getMPGID(String paymethod){
		String MPGID = "";
		if("TPAY".equals(ini.getData("paymethod"))){
			MPGID = "INIpayWECH";
		} else if("VCard".equals(ini.getData("paymethod"))){//ISP
			MPGID = "INIpayISP_";
		} else {
			MPGID = "INIpayCARD";
		}
		return MPGID;
	}

	@Override
	public String makeMessage() throws Exception{
		// Validation comes first, so a missing required value throws its INIpayException code
		// before any message text is built.
		parameterCheck();
		plainText = new StringBuffer();
		plainText.append("InitechCash: PayIt\r\n");
		plainText.append("Version: ").append(version).append("\r\n");
		plainText.append("EncryptionAlgorithm: SEED_CBC\r\n");
		plainText.append("SignAlgorithm: SIGN_SHA1\r\n");
		plainText.append("RsaKeyNum: 1\r\n");
		plainText.append("MPGID: ").append(getMPGID(ini.getData("paymethod"))).append("\r\n");
		
		// Ack is fixed at 1 here, which matches useAck being set to true in both constructors.
		plainText.append("Ack: 1\r\n");
		plainText.append("MID: ").append(ini.getData("mid")).append("\r\n");
		plainText.append("TID: ").append(ini.getData("tid")).append("\r\n");
		// UID, UIP, moid and the Recv and MerchantReserved fields are not checked by
		// parameterCheck, so whatever getData returns for them is written as is.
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
		plainText.append("RecvName: ").append(ini.getData("recvname")).append("\r\n");
		plainText.append("RecvTel: ").append(ini.getData("recvtel")).append("\r\n");
		plainText.append("RecvMsg: ").append(ini.getData("recvmsg")).append("\r\n");
		plainText.append("RecvAddr: ").append(ini.getData("recvaddr")).append("\r\n");
		plainText.append("RecvPostNum: ").append(ini.getData("recvpostnum")).append("\r\n");
		plainText.append("PayMethod: ").append(ini.getData("paymethod")).append("\r\n");
		plainText.append("Language: ").append(ini.getData("language")).append("\r\n");
		plainText.append("SessionKey: ").append(ini.getData("sessionkey")).append("\r\n");
		plainText.append("Encrypted: ").append(ini.getData("encrypted")).append("\r\n");
		plainText.append("MerchantReserved1: ").append(ini.getData("merchantreserved1")).append("\r\n");
		plainText.append("MerchantReserved2: ").append(ini.getData("merchantreserved2")).append("\r\n");
		plainText.append("MerchantReserved3: ").append(ini.getData("merchantreserved3")).append("\r\n");
		plainText.append("SvcCode: ").append(ini.getData("svccode")).append("\r\n");
		
		log.debug(pid+"MID : "+ini.getData("mid"));
		log.info(pid+"TID : "+ini.getData("tid"));
		log.debug(pid+"GOODNAME : "+ini.getData("goodname"));
		log.debug(pid+"PRICE : "+ini.getData("price"));
		log.debug(pid+"BUYERNAME : "+ini.getData("buyername"));
		log.debug(pid+"BUYERTEL : "+ini.getData("buyertel"));
		log.debug(pid+"BUYEREMAIL : "+ini.getData("buyeremail"));
		log.debug(pid+"PAYMETHOD : "+ini.getData("paymethod"));
		log.debug(pid+"SESSIONKEY : "+ini.getData("sessionkey"));
		log.debug(pid+"ENCRYPTED : "+ini.getData("encrypted"));
		
		log.debug(pid+"MSG TO PG : "+plainText.toString());
		return plainText.toString();
	}
	
	/**
	 * Adjusts card-related ini values in place; each step writes back with setData, so later
	 * readers of ini see the adjusted values rather than the caller's input.
	 */
	@Override
	public void parameterCheckEnc() throws Exception{
		// CARD_POINT
		if(Tool.checkNull(ini.getData("cardpoint"))){
			// When Tool.checkNull flags cardpoint, it is stored as "0" so a value is always
			// present afterwards.
			ini.setData("cardpoint", "0");
		}
		
		// CAVV + XID + ECI
		if(!Tool.checkNull(ini.getData("cavvxideci"))){
			log.info(pid+"Set CAVV + XID + ECI.");
			// The combined value must be exactly 58 characters; any other length throws 9238
			// before any part is stored.
			if(ini.getData("cavvxideci").length() != 58){
				log.error(pid+"cavvxideci Length Check.");
				throw new INIpayException("9238");
			}
			// Split 28/28/2: characters 0-27 become cavv, 28-55 become xid and 56-57 become eci,
			// so a 58-character input is fully consumed.
			ini.setData("cavv",ini.getData("cavvxideci").substring(0, 28));
			ini.setData("xid",ini.getData("cavvxideci").substring(28, 56));
			ini.setData("eci",ini.getData("cavvxideci").substring(56, 58));
			}

		// KB 앱페이카드
		if(Tool.checkNull(ini.getData("kbapp_cardprefix"))){
		// The prefix is derived only when no card prefix was given, exauthflg is "1" and src_code
		// is "K"; in every other case kbapp_cardprefix is left as it was.
		if("1".equals(ini.getData("exauthflg")) && "K".equals(ini.getData("src_code"))){
				// kbapp_otc must be exactly 21 characters, otherwise 9239 is thrown and no prefix
				// is set.
				if(ini.getData("kbapp_otc").length() != 21){
					log.error(pid+"kbapp_otc Length Check.");
					throw new INIpayException("9239");
					}
				// The first six characters of kbapp_otc become kbapp_cardprefix.
				ini.setData("kbapp_cardprefix",ini.getData("kbapp_otc").substring(0,6));
				}
			}
		// For src_code "L", a non-empty cardtrid gains a leading "T"; for example "12345" becomes
		// "T12345".
		if("L".equals(ini.getData("src_code"))){				
			if(!Tool.checkNull(ini.getData("cardtrid"))){
				ini.setData("cardtrid", "T" + ini.getData("cardtrid"));
			}
		}

		}


	/**
	 * Checks the required ini values in a fixed order and throws on the first one Tool.checkNull
	 * flags, so a request missing both mid and tid reports only 9202. keyPW is required here even
	 * though makeMessage never writes it.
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
			
			// Pay method "TPAY" additionally requires wech_authcode (9236) and wech_companynumber
			// (9237), which are checked after all the common fields.
			if( "TPAY".equals(ini.getData("paymethod")) ) {
				// WECH-AuthCode
				if(Tool.checkNull(ini.getData("wech_authcode"))){
					log.error(pid+"WECH_AuthCode is NULL");
					throw new INIpayException("9236");
				}
				// WECH-CompanyNumber
				if(Tool.checkNull(ini.getData("wech_companynumber"))){
					log.error(pid+"WECH_CompanyNumber is NULL");
					throw new INIpayException("9237");
				}
			}
	}
}
