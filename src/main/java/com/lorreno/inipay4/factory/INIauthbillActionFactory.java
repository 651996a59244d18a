/*
 * Builds the plain-text request message for an auth payment sent with the bill service port flag
 * set. The constructor configures the inherited switches, version and that flag. makeMessage
 * validates a larger set of required fields than the auth action, then writes the preamble and
 * CRLF-terminated headers into plainText and returns the result. Header values have CR and LF
 * removed so that each value stays on its own line.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

public class INIauthbillActionFactory extends INIActionFactory {
    /**
     * Decrypt and TID generation are on, encrypt and ack are off, and Tool.makeVersion extends the
     * version with the "authbill" tag.
     */
    public INIauthbillActionFactory(Logger log, String pid) {
        super(log,pid);
        this.useDecrypt = true;
        this.useEncrypt = false;
        this.useMakeTid = true;
        this.useAck = false;

        this.version = Tool.makeVersion(version, "authbill", "pure java 버전");
        log.info(pid+"START authbill ("+version+")");
        // Sets the inherited isBILL_SVC_PORT flag. No other factory in these files sets it.
        this.isBILL_SVC_PORT = true;
    }

    /**
     * mid must be at least 10 characters long, or the MPGID substring throws
     * StringIndexOutOfBoundsException. The buffer is recreated on every call, so earlier output is
     * discarded.
     */
    public String makeMessage() throws Exception {

		// Validation comes first, so a missing field ends the call with INIpayException before any
		// header is written.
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
		// uid, goodname, the buyer fields and the reserved values are optional; a null one is
		// written as the text "null" because headerValue passes null through.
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
		// The Language header is always empty here, whatever the input data holds.
		plainText.append("Language: ").append("").append("\r\n");
		plainText.append("SessionKey: ").append(headerValue(ini.getData("sessionkey"))).append("\r\n");
		plainText.append("Encrypted: ").append(headerValue(ini.getData("encrypted"))).append("\r\n");
		plainText.append("MerchantReserved1: ").append(headerValue(ini.getData("merchantreserved1"))).append("\r\n");
		plainText.append("MerchantReserved2: ").append(headerValue(ini.getData("merchantreserved2"))).append("\r\n");
		plainText.append("MerchantReserved3: ").append(headerValue(ini.getData("merchantreserved3"))).append("\r\n");

        // TID is the only value logged at info level. The full message, including sessionkey and
        // encrypted, is logged only at debug.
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
     * Stops at the first field that Tool.checkNull flags, logging it and throwing its code. For
     * example, with url and price both missing, only 9206 is thrown.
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

        // url, price and currency are required for this action but not for the auth action.
        if (Tool.checkNull(ini.getData("url"))) {
            log.error(pid+"URL is NULL");
            throw new INIpayException("9206");
        }

        if (Tool.checkNull(ini.getData("price"))) {
            log.error(pid+"PRICE is NULL");
            throw new INIpayException("9207");
        }

        if (Tool.checkNull(ini.getData("currency"))) {
            log.error(pid+"CURRENCY is NULL");
            throw new INIpayException("9224");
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
	 * Removes CR and LF characters so a value cannot split a CRLF-separated header; for example
	 * "10\n00" becomes "1000". Null is returned as is.
	 */
	private static String headerValue(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\r", "").replace("\n", "");
	}
}
