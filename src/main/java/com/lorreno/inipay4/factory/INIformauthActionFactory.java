/*
 * Builds the plain-text request for a form-based auth payment. The constructor sets all four
 * inherited switches on, ack included. makeMessage validates the required fields, then writes the
 * preamble and the header lines into plainText, each ended by CRLF. The headers carry an Ack flag,
 * the client IP, the receiver details and a caller-supplied language on top of the auth fields.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

public class INIformauthActionFactory extends INIActionFactory {
    /**
     * Unlike the other actions here, both encrypt and ack are on. Tool.makeVersion extends the
     * version with the "Frmpy" tag.
     */
    public INIformauthActionFactory(Logger log, String pid) {
        super(log,pid);
        this.useDecrypt = true;
        this.useEncrypt = true;
        this.useMakeTid = true;
        this.useAck = true;

        this.version = Tool.makeVersion(version, "Frmpy", "pure java 버전");
        log.info(pid+"START formpay ("+version+")");
    }

    /**
     * Needs a mid of at least 10 characters, since MPGID copies its first 10 and substring throws
     * on anything shorter. A new buffer is created on every call.
     */
    public String makeMessage() throws Exception {

		// Runs before plainText is replaced, so a missing field aborts the call first.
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
		// The Ack header is always "1", set independently of the input data.
		plainText.append("Ack: ").append("1").append("\r\n");
		plainText.append("MID: ").append(headerValue(ini.getData("mid"))).append("\r\n");
		plainText.append("TID: ").append(headerValue(ini.getData("tid"))).append("\r\n");
		plainText.append("UID: ").append(headerValue(ini.getData("uid"))).append("\r\n");
		// uip is required for this action and is sent as the UIP header.
		plainText.append("UIP: ").append(headerValue(ini.getData("uip"))).append("\r\n");
		plainText.append("URL: ").append(headerValue(ini.getData("url"))).append("\r\n");
		plainText.append("GoodName: ").append(headerValue(ini.getData("goodname"))).append("\r\n");
		plainText.append("Price: ").append(headerValue(ini.getData("price"))).append("\r\n");
		plainText.append("Currency: ").append(headerValue(ini.getData("currency"))).append("\r\n");
		plainText.append("BuyerName: ").append(headerValue(ini.getData("buyername"))).append("\r\n");
		plainText.append("BuyerTel: ").append(headerValue(ini.getData("buyertel"))).append("\r\n");
		plainText.append("BuyerEmail: ").append(headerValue(ini.getData("buyeremail"))).append("\r\n");
		// The receiver fields are not validated; a null one is written as the text "null", e.g.
		// "RecvName: null\r\n".
		plainText.append("RecvName: ").append(headerValue(ini.getData("recvname"))).append("\r\n");
		plainText.append("RecvTel: ").append(headerValue(ini.getData("recvtel"))).append("\r\n");
		plainText.append("RecvMsg: ").append(headerValue(ini.getData("recvmsg"))).append("\r\n");
		plainText.append("RecvAddr: ").append(headerValue(ini.getData("recvaddr"))).append("\r\n");
		plainText.append("RecvPostNum: ").append(headerValue(ini.getData("recvpostnum"))).append("\r\n");
		plainText.append("PayMethod: ").append(headerValue(ini.getData("paymethod"))).append("\r\n");
		// Language comes from the input data here, whereas the auth action sends it empty.
		plainText.append("Language: ").append(headerValue(ini.getData("language"))).append("\r\n");
		plainText.append("SessionKey: ").append(headerValue(ini.getData("sessionkey"))).append("\r\n");
		plainText.append("Encrypted: ").append(headerValue(ini.getData("encrypted"))).append("\r\n");
		plainText.append("MerchantReserved1: ").append(headerValue(ini.getData("merchantreserved1"))).append("\r\n");
		plainText.append("MerchantReserved2: ").append(headerValue(ini.getData("merchantreserved2"))).append("\r\n");
		plainText.append("MerchantReserved3: ").append(headerValue(ini.getData("merchantreserved3"))).append("\r\n");

        // Only TID is logged at info level; the buyer details, session key and full message are
        // logged at debug level.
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
     * Checks keyPW, mid, tid, uip, sessionkey and encrypted in that order and throws the code of
     * the first missing one. paymethod is not checked here, so a null value is sent as "PayMethod:
     * null".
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

        if (Tool.checkNull(ini.getData("uip"))) {
            log.error(pid+"UIP is NULL");
            throw new INIpayException("9205");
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
	 * Removes every CR and LF so that a value such as a receiver address stays on one line; for
	 * example "Seoul\r\n12" becomes "Seoul12". Null is passed through.
	 */
	private static String headerValue(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\r", "").replace("\n", "");
	}
}
