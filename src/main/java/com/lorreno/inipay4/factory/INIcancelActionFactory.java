/*
 * Builds the plain-text cancel request for an existing transaction. The constructor turns every
 * inherited switch off, including isNetcancel. makeMessage checks that keyPW, mid and tid are
 * present, then writes a short preamble and five CRLF-terminated headers into plainText.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

public class INIcancelActionFactory extends INIActionFactory {

    /**
     * No decryption, encryption, TID generation or ack is used. isNetcancel is set false
     * explicitly, and the version gets the "Cancl" tag.
     */
    public INIcancelActionFactory(Logger log, String pid) {
        super(log,pid);
        this.useDecrypt = false;
        this.useEncrypt = false;
        this.useMakeTid = false;
        this.useAck = false;
        this.isNetcancel = false;

        this.version = Tool.makeVersion(version, "Cancl","pure java 버전");
        log.info(pid+"START cancel ("+version+")");
    }

    @Override
    public String makeMessage() throws Exception {
        // Throws before the buffer is replaced if a required field is missing.
        parameterCheck();

        plainText = new StringBuffer();

        //MESSAGE
        plainText.append("InitechCash: ReqCancel\r\n");
        plainText.append("Version: ").append(version).append("\r\n");
        // This request is marked as unencrypted but still names SIGN_SHA1.
        plainText.append("EncryptionAlgorithm: NO_ENCRYPTION\r\n");
        plainText.append("SignAlgorithm: SIGN_SHA1\r\n");
        plainText.append("RsaKeyNum: 1\r\n");
        //HEADER
        plainText.append("MID: ").append(headerValue(ini.getData("mid"))).append("\r\n");
        plainText.append("TID: ").append(headerValue(ini.getData("tid"))).append("\r\n");
        // uip, cancelMsg and merchantreserved are not checked; a null value becomes the text
        // "null" in its header.
        plainText.append("UIP: ").append(headerValue(ini.getData("uip"))).append("\r\n");
        plainText.append("Msg: ").append(headerValue(ini.getData("cancelMsg"))).append("\r\n");
        plainText.append("MerchantReserved: ").append(headerValue(ini.getData("merchantreserved"))).append("\r\n");


        log.debug(pid+"MID : "+ini.getData("mid") );
        log.info(pid+"TID : "+ini.getData("tid") );
        log.debug(pid+"CANCELMSG : "+ini.getData("cancelMsg") );
        log.debug(pid+"MSG TO PG : "+plainText.toString());

        return plainText.toString();
    }

    /**
     * Checks keyPW, mid and tid in that order and throws the code of the first missing one.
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
    }

    @Override
    public void parameterCheckEnc() throws Exception {
    }

    /**
     * Removes CR and LF so that free text such as a cancel message stays on one header line; null
     * is returned unchanged.
     */
    private static String headerValue(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\r", "").replace("\n", "");
    }
}
