/*
 * Builds the plain-text request message for an auth payment. The constructor sets the inherited
 * action switches and version. makeMessage then runs parameterCheck, fills the inherited plainText
 * buffer with a fixed preamble and one "Name: value" header per line, each ended by CRLF, and
 * returns it as a String. Every header value passes through headerValue so it cannot break that
 * line layout.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

public class INIauthActionFactory extends INIActionFactory {
    /**
     * Turns decrypt and TID generation on and encrypt and ack off. The version is rebuilt by
     * Tool.makeVersion with the "auth" tag before it is logged.
     */
    public INIauthActionFactory(Logger log, String pid) {
        super(log,pid);
        this.useDecrypt = true;
        this.useEncrypt = false;
        this.useMakeTid = true;
        this.useAck = false;

        this.version = Tool.makeVersion(version, "auth", "pure java 버전");
        log.info(pid+"START authbill ("+version+")");
    }

    /**
     * Precondition: mid needs at least 10 characters, because MPGID takes its first 10; a shorter
     * mid makes substring throw StringIndexOutOfBoundsException. Each call starts a new buffer, so
     * text never builds up across calls.
     */
    public String makeMessage() throws Exception {

		// Runs before the buffer is touched, so a missing required field throws while plainText
		// still holds its earlier content.
		parameterCheck();

		plainText = new StringBuffer();

		//MESSAGE
		plainText.append("InitechCash: PayIt\r\n");
		plainText.append("Version: ").append(version).append("\r\n");
		plainText.append("EncryptionAlgorithm: SEED_CBC\r\n");
		plainText.append("SignAlgorithm: SIGN_SHA1\r\n");
		plainText.append("RsaKeyNum: 1\r\n");

		//HEADER
		plainText.append("MPGID: ").append(headerValue(ini.getData("mid")).substring(0,10)).append("\r\n");
		// Fields such as uid, url, goodname and the reserved values are not checked. When one is
		// null, headerValue returns null and StringBuffer writes the text "null", e.g. "UID:
		// null\r\n".
		plainText.append("MID: ").append(headerValue(ini.getData("mid"))).append("\r\n");
		plainText.append("TID: ").append(headerValue(ini.getData("tid"))).append("\r\n");
		plainText.append("UID: ").append(headerValue(ini.getData("uid"))).append("\r\n");
		plainText.append("URL: ").append(headerValue(ini.getData("url"))).append("\r\n");
		plainText.append("GoodName: ").append(headerValue(ini.getData("goodname"))).append("\r\n");
		plainText.append("Price: ").append(headerValue(ini.getData("price"))).append("\r\n");
		plainText.append("Currency: ").append(headerValue(ini.getData("currency"))).append("\r\n");
		plainText.append("BuyerName: ").append(headerValue(ini.getData("buyername"))).append("\r\n");
		plainText.append("BuyerTel: ").append(headerValue(ini.getData("buyertel"))).append("\r\n");
		plainText.append("BuyerEmail: ").append(headerValue(ini.getData("buyeremail"))).append("\r\n");
		plainText.append("PayMethod: ").append(headerValue(ini.getData("paymethod"))).append("\r\n");
		// Language is always sent empty for this action.
		plainText.append("Language: ").append("").append("\r\n");
		plainText.append("SessionKey: ").append(headerValue(ini.getData("sessionkey"))).append("\r\n");
		plainText.append("Encrypted: ").append(headerValue(ini.getData("encrypted"))).append("\r\n");
		plainText.append("MerchantReserved1: ").append(headerValue(ini.getData("merchantreserved1"))).append("\r\n");
		plainText.append("MerchantReserved2: ").append(headerValue(ini.getData("merchantreserved2"))).append("\r\n");
		plainText.append("MerchantReserved3: ").append(headerValue(ini.getData("merchantreserved3"))).append("\r\n");

        log.debug(pid+"MID : "+ini.getData("mid") );
        log.info(pid+"TID : "+ini.getData("tid") );
        log.debug(pid+"GOODNAME : "+ini.getData("goodname") );
        log.debug(pid+"PRICE : "+ini.getData("price") );
        log.debug(pid+"BUYERNAME : "+ini.getData("buyername") );
        log.debug(pid+"BUYERTEL : "+ini.getData("buyertel") );
        log.debug(pid+"BUYEREMAIL : "+ini.getData("buyeremail") );
        log.debug(pid+"PAYMETHOD : "+ini.getData("paymethod") );
        log.debug(pid+"SESSIONKEY : "+ini.getData("sessionkey") );
        log.debug(pid+"ENCRYPTED : "+ini.getData("encrypted") );
        log.debug(pid+"MSG TO PG : "+plainText.toString());

		return plainText.toString();
	}

    /**
     * Checks the fields in a fixed order and throws for the first one Tool.checkNull flags; with
     * both mid and tid missing, only 9202 is raised. keyPW must be present although it is not
     * written into the message.
     */
    private void parameterCheck() throws Exception {
        if (Tool.checkNull(ini.getData("keyPW"))) {
            log.error(pid+"KEYPASSWORD is NULL");
            throw new INIpayException("9201");
        }

        if (Tool.checkNull(ini.getData("mid"))) {
            log.error(pid+"MID is NULL");
            throw new INIpayException("9202");
        }

        if (Tool.checkNull(ini.getData("tid"))) {
            log.error(pid+"TID is NULL");
            throw new INIpayException("9204");
        }

        if (Tool.checkNull(ini.getData("paymethod"))) {
            log.error(pid+"PAYMETHOD is NULL");
            throw new INIpayException("9225");
        }

        if (Tool.checkNull(ini.getData("sessionkey"))) {
            log.error(pid+"SESSIONKEY is NULL");
            throw new INIpayException("9230");
        }

        if (Tool.checkNull(ini.getData("encrypted"))) {
            log.error(pid+"ENCRYPTED is NULL");
            throw new INIpayException("9212");
        }
    }

	public void parameterCheckEnc() throws Exception {
	}

	/**
	 * Strips every CR and LF, so "A\r\nB" becomes "AB" and cannot start a new header; null is
	 * returned unchanged.
	 */
	private static String headerValue(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\r", "").replace("\n", "");
	}
}
