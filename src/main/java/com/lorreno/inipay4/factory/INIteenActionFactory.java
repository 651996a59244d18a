/*
 * Builds the plain-text payment request for the INIpayTEEN flow from values held in the inherited
 * ini data store. The constructors turn on the decrypt, encrypt, TID-creation and ack flags of
 * INIActionFactory and tag the version string. makeMessage first runs parameterCheck, which throws
 * INIpayException on the first missing required value. Only when every check passes does it
 * rebuild the shared plainText buffer, log the key fields and return the message text.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

/**
 * Sets up an INIActionFactory that builds the INIpayTEEN request; it adds a validation step but no
 * checks in parameterCheckEnc.
 */
public class INIteenActionFactory extends INIActionFactory
{
	
	 /**
	  * 생성자
	  * 
	  * @param log
	  * @param pid 프로세스 ID
	  */
	public INIteenActionFactory(Logger log, String pid) 
	{
		super(log, pid);
		// These assignments come after super(...), so they replace whatever the base constructor
		// set for these inherited flags.
		useDecrypt = true;
		useEncrypt = true;
		useMakeTid = true;
		useAck = true;
		// Tool.makeVersion is given the current version plus a short tag and a description, and
		// the result replaces version; this constructor passes the tag "Frmpy".
		version = Tool.makeVersion(version, "Frmpy", "pure java 버전");
		log.info((new StringBuilder(String.valueOf(pid))).append("START formpay (").append(
                version).append(")").toString());
	}

    /**
     * 생성자
     * 
     * @param log
     * @param pid 프로세스 ID
     * @param initversion 버전 명칭
     */
	public INIteenActionFactory(Logger log, String pid, String initversion)
	{
		super(log, pid, initversion);
		useDecrypt = true;
		useEncrypt = true;
		useMakeTid = true;
		useAck = true;
		// Unlike the two-argument constructor, this one passes the tag "Teenc" to
		// Tool.makeVersion, so version holds a different tag depending on which constructor built
		// the object.
		version = Tool.makeVersion(version, "Teenc", "pure java 버전");
		log.info((new StringBuilder(String.valueOf(pid))).append("START formpay (").append(
                version).append(")").toString());
	}
		
    /**
     * Overrides the base hook with an empty body, so this flow does no checking at that step; all
     * of its checking is in parameterCheck, run from makeMessage.
     */
    @Override 
    public void parameterCheckEnc() throws Exception {
    	
    }
    
    /**
     * 전문 생성 메소드
     * 
     */
    @Override
    public String makeMessage() throws Exception
    {
    	// Validation runs before plainText is replaced, so a missing required value throws and
    	// leaves plainText holding whatever it held before the call.
    	parameterCheck();
    	plainText = new StringBuffer();
    	// Each line of the message has the form "Name: value" followed by CRLF; these first header
    	// lines are fixed text, apart from the version value.
    	plainText.append("InitechCash: PayIt\r\n");
    	plainText.append("Version: ").append(version).append("\r\n");
        plainText.append("EncryptionAlgorithm: SEED_CBC\r\n");
        plainText.append("SignAlgorithm: SIGN_SHA1\r\n");
        plainText.append("RsaKeyNum: 1\r\n");
        // The MPGID value is fixed text here, whereas the vbank factory takes it from the first
        // ten characters of the MID.
        plainText.append("MPGID: INIpayTEEN\r\n");
    	plainText.append("Ack: 1\r\n");
        // Values are written as ini.getData returns them, with no escaping; if getData returns
        // null for an optional key such as url or recvmsg, StringBuffer writes the text null.
        plainText.append("MID: ").append(ini.getData("mid")).append("\r\n");
        plainText.append("TID: ").append(ini.getData("tid")).append("\r\n");
        plainText.append("UID: ").append(ini.getData("uid")).append("\r\n");
        plainText.append("URL: ").append(ini.getData("url")).append("\r\n");
        plainText.append("GoodName: ").append(ini.getData("goodname")).append("\r\n");
        plainText.append("Price: ").append(ini.getData("price")).append("\r\n");
        plainText.append("Currency: ").append(ini.getData("currency")).append("\r\n");
        plainText.append("BuyerName: ").append(ini.getData("buyername")).append("\r\n");
        plainText.append("BuyerTel: ").append(ini.getData("buyertel")).append("\r\n");
        plainText.append("BuyerEmail: ").append(ini.getData("buyeremail")).append("\r\n");
        plainText.append("ParentEmail: ").append(ini.getData("parentemail")).append("\r\n");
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
        
        // Only the TID goes to the info level; the other fields and the full message go to debug,
        // so they appear only when debug logging is on.
        log.debug((new StringBuilder(String.valueOf(pid))).append("MID : ").append(ini.getData("mid")).toString());
        log.debug((new StringBuilder(String.valueOf(pid))).append("UID : ").append(ini.getData("uid")).toString());
        log.info((new StringBuilder(String.valueOf(pid))).append("TID : ").append(ini.getData("tid")).toString());
        log.debug((new StringBuilder(String.valueOf(pid))).append("GOODNAME : ").append(ini.getData("goodname")).toString());
        log.debug((new StringBuilder(String.valueOf(pid))).append("PRICE : ").append(ini.getData("price")).toString());
        log.debug((new StringBuilder(String.valueOf(pid))).append("BUYERNAME : ").append(ini.getData("buyername")).toString());
        log.debug((new StringBuilder(String.valueOf(pid))).append("BUYERTEL : ").append(ini.getData("buyertel")).toString());        
        log.debug((new StringBuilder(String.valueOf(pid))).append("BUYEREMAIL : ").append(ini.getData("buyeremail")).toString());
        log.debug((new StringBuilder(String.valueOf(pid))).append("PAYMETHOD : ").append(ini.getData("paymethod")).toString());
        log.debug((new StringBuilder(String.valueOf(pid))).append("SESSIONKEY : ").append(ini.getData("sessionkey")).toString());
        log.debug((new StringBuilder(String.valueOf(pid))).append("ENCRYPTED : ").append(ini.getData("encrypted")).toString());
        log.debug((new StringBuilder(String.valueOf(pid))).append("MSG TO PG : ").append(plainText.toString()).toString());
        
        return plainText.toString();
    }
    
	/**
     * 데이터 ( 이니티엔 ) 유효성 체크 Method
     * 
     * @throws INIpayException
     */    
    private void parameterCheck() throws Exception
    {
    	// The checks run in a fixed order and stop at the first failure, so that failure sets the
    	// error code; for example, if both mid and tid are missing, the result is 9202 and not
    	// 9204. keyPW is required here even though makeMessage never writes it into the message.
    	if(Tool.checkNull(ini.getData("keyPW"))) {
            log.error((new StringBuilder(String.valueOf(pid))).append("KEYPASSWORD is NULL").toString());
            throw new INIpayException("9201");
        }
        if(Tool.checkNull(ini.getData("mid"))) {
            log.error((new StringBuilder(String.valueOf(pid))).append("MID is NULL").toString());
            throw new INIpayException("9202");
        }
        if(Tool.checkNull(ini.getData("tid"))) {
            log.error((new StringBuilder(String.valueOf(pid))).append("TID is NULL").toString());
            throw new INIpayException("9204");
        }
        if(Tool.checkNull(ini.getData("uid"))) {
            log.error((new StringBuilder(String.valueOf(pid))).append("UID is NULL").toString());
            throw new INIpayException("9205");
        }
        if(Tool.checkNull(ini.getData("price"))) {
            log.error((new StringBuilder(String.valueOf(pid))).append("PRICE is NULL").toString());
            throw new INIpayException("9207");
        }
       if(Tool.checkNull(ini.getData("currency"))) {
            log.error((new StringBuilder(String.valueOf(pid))).append("CURRENCY is NULL").toString());
            throw new INIpayException("9224");
        }
       if(Tool.checkNull(ini.getData("paymethod"))) {
            log.error((new StringBuilder(String.valueOf(pid))).append("PAYMETHOD is NULL").toString());
            throw new INIpayException("9225");
        }
       if(Tool.checkNull(ini.getData("goodname"))) {
           log.error((new StringBuilder(String.valueOf(pid))).append("GOODNAME is NULL").toString());
           throw new INIpayException("9226");
       }
       if(Tool.checkNull(ini.getData("buyername"))) {
           log.error((new StringBuilder(String.valueOf(pid))).append("BUYERNAME is NULL").toString());
           throw new INIpayException("9227");
       }
       if(Tool.checkNull(ini.getData("buyertel"))) {
           log.error((new StringBuilder(String.valueOf(pid))).append("BUYERTEL is NULL").toString());
           throw new INIpayException("9228");
       }
       if(Tool.checkNull(ini.getData("buyeremail"))) {
           log.error((new StringBuilder(String.valueOf(pid))).append("BUYEREMAIL is NULL").toString());
           throw new INIpayException("9229");
       }
       if(Tool.checkNull(ini.getData("sessionkey"))) {
           log.error((new StringBuilder(String.valueOf(pid))).append("SESSIONKEY is NULL").toString());
           throw new INIpayException("9230");
       }
       // Optional fields such as url, language, the receiver fields and the merchant-reserved
       // fields are not checked and can be missing.
       if(Tool.checkNull(ini.getData("encrypted"))) {
           log.error((new StringBuilder(String.valueOf(pid))).append("ENCRYPTED is NULL").toString());
           throw new INIpayException("9212");
       }
    }
}
