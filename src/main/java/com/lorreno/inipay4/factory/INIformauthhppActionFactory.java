/*
 * Runs a mobile-phone verification against a payment relay over HTTP, in two steps: a verify
 * request, then a confirmation of the auth number. setParameter stores the request data in ini,
 * normalises the phone and registration numbers and picks the test or live host. getBasisInfo then
 * reads the merchant's settings, which give the gateway code, the content-provider id and the RC4
 * key and IV. makeMessage builds the encrypted query string for that gateway and request type,
 * authConnection sends it to the matching relay page through sendNreceive, and parseMessage
 * decrypts the reply into a result. The methods share ini, HOST, mid and HPG_KEY/HPG_IV, so they
 * must be called in that order.
 */
package com.lorreno.inipay4.factory;

import com.lorreno.inipay4.util.ExecureCryptUtil;
import com.lorreno.inipay4.util.INIBase64Util;
import com.lorreno.inipay4.util.INIdata;
import com.lorreno.inipay4.util.INIpayException;
import com.lorreno.inipay4.util.MessageTokenizer;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Relay client for gateway codes 2 and 3; each step below branches on GWCODE and on reqtype.
 */
public class INIformauthhppActionFactory extends INIActionFactory {

	/**
	 * Page path appended to HOST by getBasisInfo to fetch the merchant settings.
	 */
	private String		URI_BASISINFO	=	"/iniwallet60/INIwallet60.jsp";

	//DANAL gateway relay pages
	private String		URI_HPP_DANAL_V	=	"/hpp/HppVerifyRelay.jsp";
	/**
	 * Verify and auth relay pages for gateway code 2; authConnection picks one by reqtype.
	 */
	private String		URI_HPP_DANAL_A	=	"/hpp/HppAuthRelay.jsp";

	//Mobile MPI gateway pages
	private String		URI_HPP_MOBIL_V	=	"/hpp/HppVerify_Ver2.jsp";
	/**
	 * Verify and auth relay pages for gateway code 3.
	 */
	private String		URI_HPP_MOBIL_A	=	"/hpp/HppAuth_Ver2.jsp";

	/**
	 * Values of ini's "reqtype", compared in makeMessage, authConnection and parseDANALMessage.
	 */
	private String		REQ_VERIFY		=	"VERIFY"; //verification request
	private String		REQ_AUTH		=	"AUTH"; //auth number confirmation

	/**
	 * setParameter copies one of these into HOST.
	 */
	private String		HOST_TEST = "http://dev.payrelay.example";
	private String		HOST_REAL = "http://relay.payrelay.example";

	/**
	 * Compared with the GWCODE that getBasisInfo reads from the merchant settings.
	 */
	private String		GW_DANAL = "2";	//DANAL gateway code
	private String		GW_MOBIL = "3";	//Mobile MPI gateway code

	/**
	 * getBasisInfo Base64-encodes the key text into HPG_KEY and uses the IV text unchanged as
	 * HPG_IV.
	 */
	private String		DANAL_SESSION_KEY = "DANAL_SESSION_KEY_PLACEHOLDER";
	private String		DANAL_CIPHER_IV = "INITECH PLUGIN..";
	private String		MOBIL_MPI_RC4_KEY = "MOBIL_RC4_KEY_PLACEHOLDER";
	private String		MOBIL_MPI_RC4_IV = "INICIS CIPHER...";

	//Connection Timeout Setting(Second)
	private int		CONNECT_TIMEOUT	=	10;
	//Recieve from Gateway Timeout Setting(Second)
	private int		RECV_TIMEOUT	=	10;

	/**
	 * Request data shared by every method; it stays null until setParameter runs.
	 */
	private INIdata		ini				=	null;

	private ExecureCryptUtil crypt = null;

	private String	HOST = "";
	private String	mid = "";		//merchant ID

	/**
	 * Set by getBasisInfo only for gateway code 2 or 3; for any other code they stay empty.
	 */
	private	String 	HPG_KEY = "";	//cipher key
	private	String 	HPG_IV = "";	//cipher IV

	public INIformauthhppActionFactory(Logger log, String pid)
	{
		super(log, pid);
		useDecrypt = true;
		useEncrypt = true;
		useMakeTid = true;

		crypt = new ExecureCryptUtil();

		version = Tool.makeVersion(version, "FrmpyHpp", "pure java \ubc84\uc804");
		log.info(pid+"START formpay ("+ version +")");
	}


	public void makeSID()
	{
		log.debug(pid+"MAKE HPPSID");

		// The tick is a 17-digit timestamp followed by three digits cut from the decimal part of
		// Math.random, e.g. "0.4821..." gives "482".
		DateFormat	df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String		strTick = df.format(new Date()) + (String.valueOf(Math.random())).substring(2,5);
		String		strSID = "";

		// hsid is the mid, "_", a fixed literal, then the tick, e.g. mid "M1" gives "M1_22ADD78E5"
		// followed by 20 digits.
		strSID = ini.getData("mid");
		strSID += "_";
		strSID += "22ADD78E5";
		strSID += strTick;

		// Storing hsid lets parameterCheck pass and puts the session id into the verify message.
		ini.put("hsid",strSID);
		log.debug(pid+"MAKE HPPSID SUCCESS : "+strSID);
	}




	@Override
	public void setParameter(INIdata data) {
		ini = data;
		// Only these three carrier names set cdhppcorp, the one-digit carrier code in the
		// gateway-2 verify body; any other name leaves it unset.
		String temp = data.getData("hppcorp");
		if ("SKT".equals(temp))
		{
			ini.setData("cdhppcorp", "1");
		}
		else if ("KTF".equals(temp))
		{
			ini.setData("cdhppcorp", "2");
		}
		else if ("LGT".equals(temp))
		{
			ini.setData("cdhppcorp", "3");
		}

		// Only the exact text "true" selects the test host.
		if("true".equals(Tool.changeNulltoSpace(ini.get("test")))){
			HOST	=	HOST_TEST;
		} else {
			HOST	=	HOST_REAL;
		}

		// Dashes are stripped, so "010-1234-5678" becomes "01012345678".
		ini.setData("hppnum",data.getData("hppnum").replaceAll("-", ""));
		ini.setData("regno",data.getData("regno").replaceAll("-", ""));

	}

	public void getBasisInfo() throws Exception {
		String strURL = "";
		//mid check(from merchant)
		mid = (Tool.changeNulltoSpace(ini.getData("mid")) != "") ? ini.getData("mid") : "";

		// Builds HOST + page + "?mid=M1&paymethod=auth" for mid "M1".
		strURL = HOST;
		strURL += URI_BASISINFO;
		strURL += "?mid="+ mid;
		strURL += "&paymethod=auth";

		//Conneting to Payinfo Server
		log.debug(pid+"READ BASISINFO ["+mid+"]");

		String ret = sendNreceive(strURL, CONNECT_TIMEOUT);

		// The reply holds '|'-separated key=value pairs, and acceptmethod holds ':'-separated
		// entries; the first entry starting with "HPP" supplies both codes.
		String acceptmethod = Tool.parseValue(ret, "acceptmethod", "|", "=");
		MessageTokenizer token = new MessageTokenizer(acceptmethod, ":");
		String strParse	= "";
		String strContent = "";
		String strGwCode = "";

		while(token.hasMoreTokens())
		{
			strParse = token.nextToken();
			if(strParse.startsWith("HPP"))
			{
				// For the entry "HPP(12)", index 4 gives content "1" and index 5 gives gateway
				// code "2".
				strContent = strParse.substring(4,5);
				strGwCode = strParse.substring(5,6);
				break;
			}
		}

		// If no HPP entry was found, GWCODE is empty and makeMessage, parseMessage and
		// authConnection match neither gateway.
		ini.put("GWCODE", strGwCode);
		ini.put("CONTENT", strContent);
		// CPID becomes cpcode for gateway 3 and the end of the plain header for gateway 2.
		ini.put("CPID", Tool.parseValue(ret, "HPPBLCPID", "|", "="));

		//Mobile MPI gateway
		if(GW_MOBIL.equals(ini.getData("GWCODE") ) ){
			HPG_KEY = new String(INIBase64Util.encode(MOBIL_MPI_RC4_KEY.getBytes()));
			HPG_IV = MOBIL_MPI_RC4_IV;
		}
		//DANAL gateway
		else if(GW_DANAL.equals(ini.getData("GWCODE") ) ){
			HPG_KEY = new String(INIBase64Util.encode(DANAL_SESSION_KEY.getBytes()));
			HPG_IV = DANAL_CIPHER_IV;
		}


		log.debug(pid + "READ BASISINFO SUCCESS");
	}


	@Override
	public String makeMessage() throws Exception {

		// A new hsid is made only for VERIFY; an AUTH request must already carry the hsid from its
		// verify step, or parameterCheck throws 9204.
		if ( REQ_VERIFY.equals(ini.getData("reqtype")) ) {
			//create hsid
			makeSID() ;
		}
		parameterCheck();

		// strFixedHeader stays empty for gateway 3, so its "data=" field carries only ciphertext.
		String 	strFixedHeader	= "";	//Header
		String 	strBodyText	= "";	//Body
		String	strEncrypt = "";
		String	strHPGKEY = "";
		StringBuffer strFullText = new StringBuffer();

		//Mobile MPI gateway
		if( GW_MOBIL.equals(ini.getData("GWCODE") ) ){

			StringBuffer buff = new StringBuffer();
			// If reqtype is neither value, buff stays empty and only the empty string is
			// encrypted.
			if (  REQ_VERIFY.equals(ini.getData("reqtype") ) ) { //verification request
				buff.append("msgtype=02").append("&");
				buff.append("cpcode=").append(ini.getData("CPID") ).append("&");
				buff.append("hcorp=").append(ini.getData("hppcorp")).append("&");
				buff.append("hnumber=").append(ini.getData("hppnum") ).append("&");
				buff.append("hregnumber=").append(ini.getData("regno")).append("&");
				buff.append("hsid=").append(ini.getData("hsid")).append("&");
				buff.append("goodname=").append(ini.getData("goodname")).append("&");
				buff.append("price=").append(ini.getData("price")).append("&");
				buff.append("custemail=").append("").append("&");
				// In the verify step phoneid and authnumber are blank; the auth step fills them
				// from ini's "phoneid" and "authno".
				buff.append("phoneid=").append("").append("&"); //not known before verification
				buff.append("authnumber=").append("").append("&");
				buff.append("emailflag=N");

				log.debug(pid + "HPP VERIFY MESSAGE BUILT");
			} else if ( REQ_AUTH.equals(ini.getData("reqtype") ) ) {//auth number confirmation
				buff.append("msgtype=03").append("&");
				buff.append("cpcode=").append(ini.getData("CPID") ).append("&");
				buff.append("hcorp=").append(ini.getData("hppcorp")).append("&");
				buff.append("hnumber=").append(ini.getData("hppnum") ).append("&");
				buff.append("hregnumber=").append(ini.getData("regno")).append("&");
				buff.append("hsid=").append(ini.getData("hsid")).append("&");
				buff.append("goodname=").append(ini.getData("goodname")).append("&");
				buff.append("price=").append(ini.getData("price")).append("&");
				buff.append("custemail=").append("").append("&");
				buff.append("phoneid=").append(ini.getData("phoneid")).append("&");
				buff.append("authnumber=").append(ini.getData("authno")).append("&");
				buff.append("emailflag=N");

				log.debug(pid + "HPP AUTH MESSAGE BUILT");
			}

			// The RC4 ciphertext is URL-encoded as EUC-KR; the result begins with "?" because
			// authConnection appends it directly to the relay page URL.
			strEncrypt = URLEncoder.encode(crypt.encrypt_RC4(buff.toString(), HPG_KEY, HPG_IV), "EUC-KR");
			strFullText.append("?gwcode=").append(ini.getData("GWCODE") ).append("&");
			strFullText.append("mid=").append(mid ).append("&");
			strFullText.append("data=").append(strFixedHeader).append(strEncrypt);

		} else if ( GW_DANAL.equals(ini.getData("GWCODE") ) ){

			//DANAL gateway
			if ( REQ_VERIFY.equals(ini.getData("reqtype") ) ) { //verification request
				// The header is "INIpay4H" (verify) or "INIpay4P" (auth), then "INIpayPI", then
				// CPID; it is sent in clear and only the body is encrypted.
				strFixedHeader = "INIpay4H" + "INIpayPI"+ ini.getData("CPID");
				// Fixed-width body: hppnum goes through Tool.rpad with width 11 and a space, so
				// the 10-digit "0101234567" gives "0101234567 ". Then come regno, a literal, the
				// carrier code and a trailing literal.
				strBodyText	= Tool.rpad(ini.getData("hppnum"), 11, ' ' ) + ini.getData("regno") + "000000001"
				+ ini.getData("cdhppcorp")+ "Paddin";
			}
			else if ( REQ_AUTH.equals(ini.getData("reqtype") ) ) { //auth number confirmation
				strFixedHeader = "INIpay4P" + "INIpayPI"+ ini.getData("CPID");
				// The auth body carries the auth number and the phoneid returned by the verify
				// step.
				strBodyText	= Tool.rpad(ini.getData("hppnum"), 11, ' ' ) +  ini.getData("regno") + "1"
				+ ini.getData("authno")	+ ini.getData("phoneid") + "Pad";

			}
			strEncrypt	= URLEncoder.encode(crypt.encrypt_RC4(strBodyText, HPG_KEY, HPG_IV), "EUC-KR");

			strFullText.append("?relayStatus=").append("true").append("&");
			strFullText.append("gwcode=").append(ini.getData("GWCODE") ).append("&");
			strFullText.append("mid=").append(mid ).append("&");
			strFullText.append("data=").append(strFixedHeader).append(strEncrypt);
		}

		log.debug(pid + strFullText.toString());
		// Returns an empty string when GWCODE matches neither gateway.
		return strFullText.toString();
	}

	@Override
	public INIdata parseMessage(String msg) throws Exception {

		INIdata data = new INIdata();
		String strDecrypt = "";
		String strMsg = "";

		// sendNreceive returns "" on network failure, so an empty reply becomes result code "01"
		// without any decryption.
		if ( "".equals(msg) ) {
			data.setData("ResultCode", "01");
			data.setData("ResultMsg", "\uc218\uc2e0 \uc804\ubb38 \uc624\ub958");
		} else {

			//data parsing
			if ( GW_MOBIL.equals( ini.getData("GWCODE") ) ) {
			 	 strMsg = msg;

			 } else if ( GW_DANAL.equals( ini.getData("GWCODE") ) ) {
				//skip the fixed response header
				strMsg = msg.substring(26);
			}

			// Any decryption failure becomes INIpayException "9119".
			try {
				strDecrypt = crypt.decrypt_RC4(strMsg, HPG_KEY, HPG_IV);
			} catch (Exception e) {
				e.printStackTrace();
				throw new INIpayException("9119");
			}

			log.debug(pid+ "Decrypted Data : " + strDecrypt);

			/** parse result per gateway **/
			if( GW_MOBIL.equals( ini.getData("GWCODE") ) ){
				data.addData(parseMOBILMessage(strDecrypt)) ;
			} else if( GW_DANAL.equals( ini.getData("GWCODE") ) ){
				data.addData(parseDANALMessage(strDecrypt)) ;
			}
		}
		return data;
	}


	public INIdata parseDANALMessage(String msg){

		INIdata data = new INIdata();

		log.debug(msg);

		// The result code is the first 4 bytes, decoded with the platform charset.
		byte [] decryptedData = msg.getBytes();
		String strHPGRSLTCD = Tool.changeNulltoSpace(new String(decryptedData ,0,4).trim() );//result code
		// phoneid is read from byte offset 13 and is 128 bytes long.
		int	intSize	= 13;

		String strHPGRSLTMSG = "";


		// The message text starts at character 141 in a verify reply and at 132 in an auth reply.
		if ( REQ_VERIFY.equals(ini.getData("reqtype" ) ) ){
			strHPGRSLTMSG= Tool.changeNulltoSpace(msg.substring(141)).trim();

		}else{
			strHPGRSLTMSG= Tool.changeNulltoSpace(msg.substring(132)).trim();

		}

		// The gateway's own code is not copied: "0000" maps to "00" and anything else maps to
		// "01".
		if ( "0000".equals(strHPGRSLTCD) ){ //success
			data.setData("ResultCode", "00");
			data.setData("ResultMsg", "[\uc778\uc99d\uc131\uacf5]"+strHPGRSLTMSG);

			data.setData("phoneid", Tool.changeNulltoSpace(new String(decryptedData, intSize, 128).trim() ) ) ;
		} else {
			data.setData("ResultCode", "01");
			data.setData("ResultMsg", "[\uc778\uc99d\uc2e4\ud328]"+strHPGRSLTMSG);
		}


		return data;
	}

	public INIdata parseMOBILMessage(String msg){

		INIdata data = new INIdata();

		// A decrypted reply from gateway 3 is '&'-separated key=value pairs, e.g.
		// "retcode=0000&retmsg=...".
		String strHPGRSLTCD = Tool.changeNulltoSpace(Tool.parseValue(msg, "retcode", "&", "=")) ;
		String strHPGRSLTMSG = Tool.changeNulltoSpace(Tool.parseValue(msg, "retmsg", "&", "=")) ;


		if ( "0000".equals(strHPGRSLTCD) ){ //success
			data.setData("ResultCode", "00");
			data.setData("ResultMsg", "[\uc778\uc99d\uc131\uacf5]"+strHPGRSLTMSG);
			// phoneid is returned so that the caller can put it in ini for the AUTH request.
			data.setData("phoneid", Tool.changeNulltoSpace(Tool.parseValue(msg, "phoneid", "&", "=")) );
			data.setData("authnumber", Tool.changeNulltoSpace(Tool.parseValue(msg, "authnumber", "&", "=")) );

		} else {
			data.setData("ResultCode", "01");
			data.setData("ResultMsg", "[\uc778\uc99d\uc2e4\ud328]"+strHPGRSLTMSG);
		}


		return data;
	}


	public String authConnection(String msg) throws Exception {
		String	strURL = "";
		String	result = "";

		//pick the relay page per gateway and request type
		if(GW_MOBIL.equals(ini.getData("GWCODE"))){
			if(REQ_VERIFY.equals(ini.getData("reqtype"))){
				strURL = HOST + URI_HPP_MOBIL_V;
			}
			if(REQ_AUTH.equals(ini.getData("reqtype"))){
				strURL = HOST + URI_HPP_MOBIL_A;
			}
		}else if(GW_DANAL.equals(ini.getData("GWCODE"))){
			if(REQ_VERIFY.equals(ini.getData("reqtype"))){
				strURL = HOST + URI_HPP_DANAL_V;
			}
			if(REQ_AUTH.equals(ini.getData("reqtype" ))){
				strURL = HOST + URI_HPP_DANAL_A;
			}
		}

		try {
			// The reply is trimmed before it goes to parseMessage.
			result = Tool.changeNulltoSpace(sendNreceive(strURL+msg, RECV_TIMEOUT)).trim();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw e;
		}

		return result;
	}

	/**
	 * The timeout is in seconds and is applied, times 1000 ms, to both connect and read. The body
	 * is read one char at a time to end of stream with InputStreamReader's default charset.
	 */
	protected String sendNreceive(String url, int timeout) throws MalformedURLException {
		int	ch = 0;
		URLConnection	conn = null;
		BufferedReader	br = null;
		StringBuffer	readbuff = null;

		try
		{
			conn = new URL(url).openConnection();
			//Set timeout params
			conn.setConnectTimeout(timeout*1000);
			conn.setReadTimeout(timeout*1000);
			//Attaching
			br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			//Read message from server
			readbuff = new StringBuffer();
			while(true)
			{
				if((ch=br.read()) == -1)
				{
					break;
				}
				readbuff.append((char) ch);
			}
			log.debug(pid+"RECV FROM SVR : "+readbuff.toString());

		} catch (MalformedURLException e ){
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				// Closing the reader in finally runs on success and on each failure path.
				if(br != null) { br.close(); }
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return readbuff.toString();
	}

	/**
	 * The request is stopped before it is built if mid, hsid or uip is empty, with codes 9202,
	 * 9204 and 9205.
	 */
	private void parameterCheck() throws Exception {
		if(Tool.checkNull(ini.getData("mid")))
		{
			log.error(pid+"MID is NULL");
			throw new INIpayException("9202");
		}
		if(Tool.checkNull(ini.getData("hsid")))
		{
			log.error(pid+"TID is NULL");
			throw new INIpayException("9204");
		}
		if(Tool.checkNull(ini.getData("uip")))
		{
			log.error(pid+"UIP is NULL");
			throw new INIpayException("9205");
		}
	}

	/**
	 * No extra checks are made for encrypted parameters.
	 */
	@Override
	public void parameterCheckEnc() throws Exception {
	}

}
