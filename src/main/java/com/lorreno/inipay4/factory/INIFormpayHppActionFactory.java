/*
 * Builds the form-pay request. The constructor turns on outgoing-data encryption, reply
 * decryption, TID generation and client acknowledgement in the parent factory, stamps a "Frmpy"
 * version and logs the start. makeMessage validates the inputs, then emits the plain-text message
 * as CRLF-terminated "Name: value" lines read from ini. The encryption-parameter check is
 * overridden as empty, so parameterCheck is the only validation in this class.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

/**
 * <p>INIFormpayHppActionFactory</p>
 * 
 * @Comments 
 *  
 * 폼페이 호출 설정
 */
public class INIFormpayHppActionFactory extends INIActionFactory {
	 
	/**
	 * The flags are assigned after super(...), so they replace whatever the parent constructor
	 * set; the version is derived from the inherited version field.
	 */
	public INIFormpayHppActionFactory(Logger log, String pid) {
		super(log, pid);
		  
		this.useDecrypt			= true;		//응답결과 복호화 처리
		this.useEncrypt			= true;		//송신데이터 암호화 처리  
		this.useMakeTid			= true;
		this.useAck				= true;		//클라이언트 승인으로 처리 
		 
	    version	= Tool.makeVersion(version,"Frmpy", "pure java 버전" );
		log.info( pid + "START formpay (" + version + ")");	
	}
	   
	/**
	 * 공통 부분 메시지 생성
	 * @throws INIpayException 
	 *   
	 */
	@Override
	public String makeMessage( ) throws Exception {
		// Validation runs before any line is built, so a missing required field raises
		// INIpayException with its code and no message is produced.
		parameterCheck();
		
		// A new buffer on each call keeps repeated calls from accumulating lines.
		plainText = new StringBuffer();
		
		plainText.append( "InitechCash: PayIt\r\n"                          );
		plainText.append( "Version: "         + version            + "\r\n" );  
		plainText.append( "EncryptionAlgorithm: SEED_CBC\r\n"             );
		plainText.append( "SignAlgorithm: SIGN_SHA1\r\n"                  );
		plainText.append( "RsaKeyNum: 1\r\n"                              );
		// MPGID is the first 10 characters of mid, so mid "ABCDEFGHIJ12" yields "ABCDEFGHIJ"; a
		// mid shorter than 10 characters makes substring throw StringIndexOutOfBoundsException.
		plainText.append( "MPGID: "           + ini.getData("mid").substring(0,10) + "\r\n" );
		plainText.append( "Ack: 1\r\n");
		//외부 입력 정보 
		plainText.append( "MID: "             + ini.getData("mid"            )+ "\r\n" );
		plainText.append( "TID: "             + ini.getData("tid"            )+ "\r\n" );
		plainText.append( "UID: "             + ini.getData("uid"            )+ "\r\n" );
		plainText.append( "UIP: "			  + ini.getData("uip"			 )+ "\r\n" );
		plainText.append( "URL: "			  + ini.getData("url"			 )+ "\r\n" );
		plainText.append( "GoodName: "        + ini.getData("goodname"       )+ "\r\n" );
		plainText.append( "Price: "           + ini.getData("price"          )+ "\r\n" );
		plainText.append( "Currency: "        + ini.getData("currency"       )+ "\r\n" );
		plainText.append( "BuyerName: "       + ini.getData("buyername"      )+ "\r\n" );
		plainText.append( "BuyerTel: "        + ini.getData("buyertel"       )+ "\r\n" );
		plainText.append( "BuyerEmail: "      + ini.getData("buyeremail"     )+ "\r\n" ); 
		plainText.append( "RecvName: "        + ini.getData("recvname"       )+ "\r\n" );
		plainText.append( "RecvTel: "         + ini.getData("recvtel"        )+ "\r\n" );
		plainText.append( "RecvMsg: "         + ini.getData("recvmsg"        )+ "\r\n" );
		plainText.append( "RecvAddr: "        + ini.getData("recvaddr"       )+ "\r\n" );
		plainText.append( "RecvPostNum: "     + ini.getData("recvpostnum"    )+ "\r\n" );
		plainText.append( "PayMethod: "       + ini.getData("paymethod"      )+ "\r\n" );  
		plainText.append( "Language: "        + ini.getData("language"       )+ "\r\n" );
		plainText.append( "SessionKey: "      + ini.getData("sessionkey"     )+ "\r\n" );
		plainText.append( "Encrypted: "	      + ini.getData("encrypted"		 )+ "\r\n" );
		plainText.append( "MerchantReserved1: "+ ini.getData("merchantreserved1")+ "\r\n" );
		plainText.append( "MerchantReserved2: "+ ini.getData("merchantreserved2")+ "\r\n" );
		plainText.append( "MerchantReserved3: "+ ini.getData("merchantreserved3")+ "\r\n" );
		 
		// TID is logged at info level and the rest at debug; the full message, including
		// sessionkey and encrypted, is also written at debug.
		log.debug( pid + "MID : "            				+ ini.getData("mid"         ));
		log.info( pid + "TID : "							+ ini.getData("tid"			));
		log.debug( pid + "GOODNAME : "						+ ini.getData("goodname"	));
		log.debug( pid + "PRICE : "							+ ini.getData("price"		));
		log.debug( pid + "BUYERNAME : "						+ ini.getData("buyername"	));
        log.debug( pid + "BUYERTEL : "						+ ini.getData("buyertel"	));
        log.debug( pid + "BUYEREMAIL : "					+ ini.getData("buyeremail"	)); 
        log.debug( pid + "PAYMETHOD : "						+ ini.getData("paymethod"	));  
		log.debug( pid + "SESSIONKEY : "			 		+ ini.getData("sessionkey"   ));
		log.debug( pid + "ENCRYPTED : "			 		+ ini.getData("encrypted"   ));
		log.debug( pid + "MSG TO PG : "						+ plainText.toString());

		return	plainText.toString();
	}

	/**
	 * Field 값 유효성 검사
	 */
	private void parameterCheck() throws Exception {
		
		// Checks run in a fixed order and the first empty field throws its own code: keyPW 9201,
		// mid 9202, tid 9204, uip 9205, url 9206, price 9207, paymethod 9225, goodname 9226,
		// buyername 9227, buyertel 9228, buyeremail 9229, sessionkey 9230, encrypted 9212. keyPW
		// is required even though makeMessage never writes it.
		if( Tool.checkNull( ini.getData("keyPW") ) ) {
			log.error( pid + "KEYPASSWORD is NULL");
			throw new INIpayException( "9201" );
		}
		if( Tool.checkNull( ini.getData("mid") ) ) {
			log.error( pid + "MID is NULL");
			throw new INIpayException( "9202" );
		}
		if( Tool.checkNull( ini.getData("tid") ) ) {
			log.error( pid + "TID is NULL");
			throw new INIpayException( "9204" );
		}
		if( Tool.checkNull( ini.getData("uip") ) ) {
			log.error( pid + "UIP is NULL");
			throw new INIpayException( "9205" );
		}
		if( Tool.checkNull( ini.getData("url") ) ) {
			log.error( pid + "URL is NULL");
			throw new INIpayException( "9206" );
		}
		if( Tool.checkNull( ini.getData("price") ) ) {
			log.error( pid + "PRICE is NULL");
			throw new INIpayException( "9207" );
		}
		if( Tool.checkNull( ini.getData("paymethod") ) ) {
			log.error( pid + "PAYMETHOD is NULL");
			throw new INIpayException( "9225" );
		}
		if( Tool.checkNull( ini.getData("goodname") ) ) {
			log.error( pid + "GOODNAME is NULL");
			throw new INIpayException( "9226" );
		}
		if( Tool.checkNull( ini.getData("buyername") ) ) {
			log.error( pid + "BUYERNAME is NULL");
			throw new INIpayException( "9227" );
		}
		if( Tool.checkNull( ini.getData("buyertel") ) ) {
			log.error( pid + "BUYERTEL is NULL");
			throw new INIpayException( "9228" );
		}
		if( Tool.checkNull( ini.getData("buyeremail") ) ) {
			log.error( pid + "BUYEREMAIL is NULL");
			throw new INIpayException( "9229" );
		}
		if( Tool.checkNull( ini.getData("sessionkey" ) ) ) {
			log.error( pid + "SESSIONKEY is NULL"  );
			throw new INIpayException( "9230" );
		}
		if( Tool.checkNull( ini.getData("encrypted" ) ) ) {
			log.error( pid + "ENCRYPTED is NULL"  );	
			throw new INIpayException( "9212" );	
		}
		return;
	}

	/**
	 * Empty override, so this flow does no separate encryption-parameter check.
	 */
	@Override
	public void parameterCheckEnc() throws Exception {} //no operation
}
