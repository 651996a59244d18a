/*
 * Builds the plain-text payment request for the vbank flow from the inherited ini data store. The
 * constructor turns on the same four inherited flags as the TEEN factory and tags the version with
 * "Vbank". makeMessage rebuilds the shared plainText buffer with fixed header lines and "Name:
 * value" CRLF lines, logs the key fields and returns the text. No required-field check runs before
 * the message is built.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

/**
 * An INIActionFactory that builds the vbank request, adding a UIP line and taking MPGID from the
 * MID.
 */
public class INIvbankActionFactory extends INIActionFactory
{

	public INIvbankActionFactory(Logger log, String pid)
	{
		super(log, pid);
		// These flags are set after super(...), so they replace the values left by the base
		// constructor.
		useDecrypt = true;
		useEncrypt = true;
		useMakeTid = true;
		useAck = true;
		version = Tool.makeVersion(version, "Vbank", "pure java 버전");
		log.info((new StringBuilder(String.valueOf(pid))).append("START formpay (")
				.append(version).append(")").toString());
	}

    /**
     * This override has an empty body, so this flow does no checking at this step.
     */
    @Override 
    public void parameterCheckEnc() throws Exception {

    }

	@Override
	public String makeMessage() throws Exception {
		// Missing values are not rejected here; they go straight into the message, or cause a
		// runtime exception at the MPGID line.
		plainText = new StringBuffer();
		plainText.append("InitechCash: PayIt\r\n");
		plainText.append("Version: ").append(version).append("\r\n");
		plainText.append("EncryptionAlgorithm: SEED_CBC\r\n");
		plainText.append("SignAlgorithm: SIGN_SHA1\r\n");
		plainText.append("RsaKeyNum: 1\r\n");
		// MPGID is the first ten characters of the MID; for example, mid "ABCDEFGHIJ12" gives
		// "ABCDEFGHIJ". If the MID is shorter than ten characters, substring throws
		// StringIndexOutOfBoundsException, and if it is null it throws NullPointerException.
		plainText.append("MPGID: ").append(ini.getData("mid").substring(0, 10)).append("\r\n");
		plainText.append("Ack: 1\r\n");
		plainText.append("MID: ").append(ini.getData("mid")).append("\r\n");
		plainText.append("TID: ").append(ini.getData("tid")).append("\r\n");
		plainText.append("UID: ").append(ini.getData("uid")).append("\r\n");
		// This UIP line does not appear in the TEEN message.
		plainText.append("UIP: ").append(ini.getData("uip")).append("\r\n");
		plainText.append("URL: ").append(ini.getData("url")).append("\r\n");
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
		plainText.append("MerchantReserved1: ").append(ini.getData("merchantreserved1"))
				.append("\r\n");
		plainText.append("MerchantReserved2: ").append(ini.getData("merchantreserved2"))
				.append("\r\n");
		plainText.append("MerchantReserved3: ").append(ini.getData("merchantreserved3"))
				.append("\r\n");
		// The TID goes to info and the rest to debug, so these fields and the full message are
		// logged only when debug logging is on.
		log.debug((new StringBuilder(String.valueOf(pid))).append("MID : ")
				.append(ini.getData("mid")).toString());
		log.info((new StringBuilder(String.valueOf(pid))).append("TID : ").append(
				ini.getData("tid")).toString());
		log.debug((new StringBuilder(String.valueOf(pid))).append("GOODNAME : ").append(
				ini.getData("goodname")).toString());
		log.debug((new StringBuilder(String.valueOf(pid))).append("PRICE : ").append(
				ini.getData("price")).toString());
		log.debug((new StringBuilder(String.valueOf(pid))).append("BUYERNAME : ").append(
				ini.getData("buyername")).toString());
		log.debug((new StringBuilder(String.valueOf(pid))).append("BUYERTEL : ").append(
				ini.getData("buyertel")).toString());
		log.debug((new StringBuilder(String.valueOf(pid))).append("BUYEREMAIL : ").append(
				ini.getData("buyeremail")).toString());
		log.debug((new StringBuilder(String.valueOf(pid))).append("PAYMETHOD : ").append(
				ini.getData("paymethod")).toString());
		log.debug((new StringBuilder(String.valueOf(pid))).append("SESSIONKEY : ").append(
				ini.getData("sessionkey")).toString());
		log.debug((new StringBuilder(String.valueOf(pid))).append("ENCRYPTED : ").append(
				ini.getData("encrypted")).toString());
		log.debug((new StringBuilder(String.valueOf(pid))).append("MSG TO PG : ").append(
				plainText.toString()).toString());
		return plainText.toString();
	}
}
