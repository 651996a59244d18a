/*
 * Builds the request text for a KVP SafeKey payment. makeMessage first validates the caller's
 * fields with parameterCheck. It then has makeKVPEncdata pack the card and session data into an
 * &-separated block, stored in tmp_kvp_encrypted. Finally it writes that block as the Encrypted
 * header among CRLF-terminated 'Name: value' lines read from the shared ini data. The constructor
 * sets the inherited useDecrypt, useMakeTid and useAck flags and clears useEncrypt. The tmp_
 * fields carry state from makeKVPEncdata to makeMessage within a single makeMessage call.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

import java.net.URLEncoder;

public class INIISafeKeyINActionFactory extends INIActionFactory {
	/**
	 * Written by makeKVPEncdata: the URL-encoded session key, the URL-encoded data and the
	 * finished block; makeMessage reads only tmp_kvp_encrypted.
	 */
	String tmp_kvp_sessionkey;
	String tmp_kvp_encdata;
	String tmp_kvp_encrypted;
	/**
	 * Fixed trace text placed verbatim into the ver_trace field of the KVP block, without URL
	 * encoding.
	 */
	String tmp_VerTrace="(5000)2(20060510)3(5023OK)4(5021)5(5028KVP)6(5017KVP)7()8()9()10()11(5011)12()13()14()";
	public INIISafeKeyINActionFactory(Logger log, String pid) {
		super(log, pid);
		this.useDecrypt = true;
		this.useEncrypt = false;
		this.useMakeTid = true;
		this.useAck = true;
		// Tool.makeVersion combines the inherited version with this flow's label, and the result
		// is both logged and sent as the Version header.
		this.version = Tool.makeVersion(this.version, "KVPSafeKeyIN","pure java 버전");
		log.info(pid + "START KVPSafeKeyIN (" + this.version + ")");
	}

	@Override
	public String makeMessage() throws Exception {
		// Validation runs first, so a missing required field throws an INIpayException before any
		// encoding is attempted or any message text is built.
		parameterCheck();
		try {
			// Must run before the Encrypted header below, which reads tmp_kvp_encrypted; an
			// exception thrown inside it is caught here and does not reach the caller of
			// makeMessage.
			makeKVPEncdata();
		} catch (Exception e) {
		}
		// A new buffer per call keeps repeated makeMessage calls from piling up text; values are
		// appended as getData returns them, and StringBuffer writes a null value as the text null.
		plainText = new StringBuffer();
		plainText.append("InitechCash: PayIt").append("\r\n");
		plainText.append("Version: ").append(version).append("\r\n");
		plainText.append("EncryptionAlgorithm: SEED_CBC").append("\r\n");
		plainText.append("SignAlgorithm: SIGN_SHA1").append("\r\n");
		plainText.append("RsaKeyNum: ").append("1").append("\r\n");
		plainText.append("MPGID: ").append(ini.getData("pgid")).append("\r\n");
		plainText.append("Ack: ").append("1").append("\r\n");

		plainText.append("MID: ").append(ini.getData("mid")).append("\r\n");
		plainText.append("TID: ").append(ini.getData("tid")).append("\r\n");
		plainText.append("UID: ").append(ini.getData("uid")).append("\r\n");
		plainText.append("UIP: ").append(ini.getData("uip")).append("\r\n");
		plainText.append("URL: ").append(ini.getData("url")).append("\r\n");

		plainText.append("CardCode: ").append(ini.getData("cardcode")).append(
				"\r\n");
		plainText.append("GoodName: ").append(ini.getData("goodname")).append(
				"\r\n");
		plainText.append("Price: ").append(ini.getData("price")).append("\r\n");
		plainText.append("Currency: ").append(ini.getData("currency")).append(
				"\r\n");
		plainText.append("BuyerName: ").append(ini.getData("buyername")).append(
				"\r\n");
		plainText.append("BuyerTel: ").append(ini.getData("buyertel")).append(
				"\r\n");
		plainText.append("BuyerEmail: ").append(ini.getData("buyeremail"))
				.append("\r\n");
		plainText.append("RecvName: ").append(ini.getData("recvname")).append(
				"\r\n");
		plainText.append("RecvTel: ").append(ini.getData("recvtel")).append(
				"\r\n");
		plainText.append("RecvMsg: ").append(ini.getData("recvmsg")).append(
				"\r\n");
		plainText.append("RecvAddr: ").append(ini.getData("recvaddr")).append(
				"\r\n");
		plainText.append("RecvPostNum: ").append(ini.getData("recvpostnum"))
				.append("\r\n");

		plainText.append("PayMethod: ").append(ini.getData("paymethod")).append(
				"\r\n");
		plainText.append("Language: ").append(ini.getData("language")).append(
				"\r\n");
		plainText.append("SessionKey: ").append(ini.getData("sessionkey"))
				.append("\r\n");
		// Unlike the SessionKey header above, which carries the raw input, this line carries the
		// KVP block, where the session key and encrypted data appear again in URL-encoded form.
		plainText.append("Encrypted: ").append(tmp_kvp_encrypted).append(
				"\r\n");

		plainText.append("MerchantReserved1: ").append(ini.getData("merchantreserved1")).append("\r\n");
		plainText.append("MerchantReserved2: ").append(ini.getData("merchantreserved2")).append("\r\n");
		plainText.append("MerchantReserved3: ").append(ini.getData("merchantreserved3")).append("\r\n");

        // Sent as the constant 1 rather than read from the ini data.
        plainText.append("ProcessingCode: ").append("1").append("\r\n");

		// log
		log.debug(this.pid + "MID : " + ini.getData("mid"));
		log.info(this.pid + "TID : " + ini.getData("tid"));
		log.debug(this.pid + "GOODNAME : " + ini.getData("goodname"));
		log.debug(this.pid + "PRICE : " + ini.getData("price"));
		log.debug(this.pid + "BUYERNAME : " + ini.getData("buyername"));
		log.debug(this.pid + "BUYERTEL : " + ini.getData("buyertel"));
		log.debug(this.pid + "BUYEREMAIL : " + ini.getData("buyeremail"));
		log.debug(this.pid + "PAYMETHOD : " + ini.getData("paymethod"));
		log.debug(this.pid + "SESSIONKEY : " + ini.getData("sessionkey"));
		// Logs the raw encrypted input, not the KVP block sent as Encrypted; the full outgoing
		// text appears in the next log line.
		log.debug(this.pid + "ENCRYPTED : " + ini.getData("encrypted"));
		log.debug(this.pid + "MSG TO PG : " + plainText.toString());
		return plainText.toString();
	}

	/**
	 * Sessionkey, encrypted, buyeremail and moid are URL-encoded as EUC-KR because they go inside
	 * an &-separated block. A raw '&' or '=' in any of them would split fields. The price and card
	 * fields are appended unencoded.
	 */
	private void makeKVPEncdata() throws Exception {
		// URLEncoder turns a space into '+' and other reserved characters into %XX bytes of the
		// EUC-KR form, so "a b=c" becomes "a+b%3Dc".
		tmp_kvp_sessionkey = URLEncoder.encode(ini.getData("sessionkey"),"EUC-KR");
		tmp_kvp_encdata = URLEncoder.encode(ini.getData("encrypted"),"EUC-KR");

		StringBuffer encrypted = new StringBuffer();
		// The block is a flat list of key=value pairs, each ended by '&' except the last; Version,
		// PayMethod, the algorithms and the zero flags are constants, and only the V-fields,
		// custemail, moid, price and Data vary.
		encrypted.append("Version=").append("4.1").append("&");
		encrypted.append("PayMethod=").append("VCard").append("&");

		encrypted.append("VCode=").append(ini.getData("kvp_card_prefix")).append("&");
		encrypted.append("VQuota=").append(ini.getData("kvp_quota")).append("&");
		encrypted.append("VNoint=").append(ini.getData("kvp_noint")).append("&");
		encrypted.append("RsaKeyNum=").append("1").append("&");
		encrypted.append("EncryptAlgorithm=").append("NONE").append("&");
		encrypted.append("SignAlgorithm=").append("SHA1WithRSAEncryption").append("&");
		encrypted.append("VSessionKey=").append(tmp_kvp_sessionkey).append("&");
		encrypted.append("custemail=").append(URLEncoder.encode(ini.getData("buyeremail"),"EUC-KR")).append("&");
		encrypted.append("cardpoint=").append("0").append("&");
		encrypted.append("ip_event=").append("0").append("&");
		encrypted.append("moid=").append(URLEncoder.encode(ini.getData("moid"),"EUC-KR")).append("&");
		encrypted.append("pgnoint=").append("0").append("&");
		encrypted.append("ver_trace=").append(tmp_VerTrace).append("&");
		encrypted.append("encisp=").append("0").append("&");
		encrypted.append("price=").append(ini.getData("price")).append("&");
		// Data comes last and has no trailing '&', so the block ends with the encoded encrypted
		// input.
		encrypted.append("Data=").append(tmp_kvp_encdata);

		tmp_kvp_encrypted = encrypted.toString();

		log.debug(pid + "makeKVPEncdata : " + tmp_kvp_encrypted);
	}
    /* 입력값 null check  */
	private void parameterCheck() throws Exception {
		// keyPW null check
		if (Tool.checkNull(ini.getData("keyPW"))) {
			// The checks run in a fixed order and stop at the first failure, so a call reports one
			// error code even when several fields are missing. Each field has its own fixed code.
			log.error(pid + "KEYPASSWORD is NULL");
			throw new INIpayException("9201");
		}

		// mid null check
		if (Tool.checkNull(ini.getData("mid"))) {
			log.error(pid + "MID is NULL");
			throw new INIpayException("9202");
		}
		// pgid null check
		if (Tool.checkNull(ini.getData("pgid"))) {
			log.error(pid + "PGID is NULL");
			throw new INIpayException("9203");
		}
		// tid null check
		if (Tool.checkNull(ini.getData("tid"))) {
			log.error(pid + "TID is NULL");
			throw new INIpayException("9204");
		}
		// uip null check
		if (Tool.checkNull(ini.getData("uip"))) {
			log.error(pid + "UIP is NULL");
			throw new INIpayException("9205");
		}

		// url null check
		if (Tool.checkNull(ini.getData("url"))) {
			log.error(pid + "URL is NULL");
			throw new INIpayException("9206");
		}
		// price null check
		if (Tool.checkNull(ini.getData("price"))) {
			log.error(pid + "PRICE is NULL");
			throw new INIpayException("9207");
		}
		// currency null check
		if (Tool.checkNull(ini.getData("currency"))) {
			log.error(pid + "CURRENCY is NULL");
			throw new INIpayException("9224");
		}

		// paymethod null check
		if (Tool.checkNull(ini.getData("paymethod"))) {
			log.error(pid + "PAYMETHOD is NULL");
			throw new INIpayException("9225");
		}
		// goodname null check
		if (Tool.checkNull(ini.getData("goodname"))) {
			log.error(pid + "GOODNAME is NULL");
			throw new INIpayException("9226");
		}
		// buyername null check
		if (Tool.checkNull(ini.getData("buyername"))) {
			log.error(pid + "BUYERNAME is NULL");
			throw new INIpayException("9227");
		}
		// buyertel null check
		if (Tool.checkNull(ini.getData("buyertel"))) {
			log.error(pid + "BUYERTEL is NULL");
			throw new INIpayException("9228");
		}
		// buyeremail null check
		if (Tool.checkNull(ini.getData("buyeremail"))) {
			log.error(pid + "BUYEREMAIL is NULL");
			throw new INIpayException("9229");
		}

		// sessionkey null check
		if (Tool.checkNull(ini.getData("sessionkey"))) {
			log.error(pid + "SESSIONKEY is NULL");
			throw new INIpayException("9230");
		}

		// encrypted null check
		if (Tool.checkNull(ini.getData("encrypted"))) {
			log.error(pid + "ENCRYPTED is NULL");
			// The encrypted field is checked last. Fields that makeMessage or makeKVPEncdata also
			// read, such as uid, moid, cardcode, language and the recv and kvp_ values, are not
			// checked here.
			throw new INIpayException("9212");
		}

	}

    /**
     * No-op override: this flow checks its inputs in parameterCheck, which makeMessage calls, so
     * this hook adds no further checks.
     */
    @Override
    public void parameterCheckEnc() throws Exception {
    }
}
