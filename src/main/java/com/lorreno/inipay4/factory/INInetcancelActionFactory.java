/*
 * Builds an unencrypted TXNetCancel request carrying MID, TID and UIP; the constructor switches
 * off every base flag it sets.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

public class INInetcancelActionFactory extends INIActionFactory{
	
	public INInetcancelActionFactory(Logger log, String pid){
		super(log, pid);
		this.useDecrypt = false;
		this.useEncrypt = false;
		this.useMakeTid = false;
		this.useAck = false;
		version = Tool.makeVersion(version, "Netcn", "pure java 버전");
		log.info(pid+"START net cancel ("+version+")");
	}
	
	/**
	 * No validation runs before building, so mid, tid and uip are written as whatever getData
	 * returns, empty values included; the message type is repeated on the Msg line.
	 */
	@Override
	public String makeMessage() throws Exception{
		// MID: 상점 아이디, TID: 거래 ID, UIP: 요청자 IP
		plainText = new StringBuffer();
		plainText.append("InitechCash: TXNetCancel\r\n");
		plainText.append("Version: ").append(version).append("\r\n");
		plainText.append("EncryptionAlgorithm: NO_ENCRYPTION\r\n");
		plainText.append("SignAlgorithm: SIGN_SHA1\r\n");
		plainText.append("RsaKeyNum: 1\r\n");
		plainText.append("MID: ").append(ini.getData("mid")).append("\r\n");
		plainText.append("TID: ").append(ini.getData("tid")).append("\r\n");
		plainText.append("UIP: ").append(ini.getData("uip")).append("\r\n");
		plainText.append("Msg: TXNetCancel\r\n");

		// The full message text is logged at debug level before it is returned.
		log.debug(pid+plainText.toString());
		return plainText.toString();
	}
	
	/**
	 * Nothing is adjusted before encryption, and useEncrypt is off for this action.
	 */
	@Override
	public void parameterCheckEnc() throws Exception{
	}
}
