/*
 * Turns a payment error code into a bracketed "[code|message]" string and reports each outcome to
 * a remote collector over HTTP GET. getMessage is the entry point: it looks up text through
 * getErrorMessage, which parses the code with getErrorCode, and then calls sendGTHR with the
 * request data. Any failure inside getMessage, including a failed report, is caught, so the caller
 * still gets a result string. Codes that do not parse as integers, or are not in the table, map to
 * the shared 9999 fallback.
 */
package com.lorreno.inipay4.util;

import org.apache.log4j.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ErrorUtil {
	/**
	 * Fallback code, used when no code is given or when the data lookup throws before a code is
	 * chosen.
	 */
	private static String UNKNOWN_ERR = "9999";
	private static String UNKNOWN_ERR_MSG = "기타 오류";
	
	/**
	 * Example: pErrCode "9202" yields "[9202|" plus the MID message and "]". A null or empty code
	 * keeps the "[9999|...]" default. If pData is null, the first lookup throws, the report is
	 * skipped, and the default is returned. The error log line is written whether or not the try
	 * block succeeded.
	 */
	public static String getMessage(String pErrCode, INIdata pData, Logger log, String pid) {
		boolean flag_log = (log != null);
		String result = new StringBuffer("[").append(UNKNOWN_ERR).append("|").append(UNKNOWN_ERR_MSG).append("]").toString();
		String tmp_ResultErrorCode = UNKNOWN_ERR;
	    
	    try {
			String pgResultMsg = pData.getData("ResultMsg");
			if(flag_log) {
			    log.info(new StringBuilder(String.valueOf(pid)).append(" ERROR_MSG : ").append(pErrCode).toString());
			    log.info(new StringBuilder(String.valueOf(pid)).append(" ResultMsg : ").append(pgResultMsg).toString());
			}
			// Blank values and the literal text "null", in any case, are treated as an empty
			// message.
			if(pgResultMsg == null || pgResultMsg.trim().length() == 0 || "null".equals(pgResultMsg.trim().toLowerCase())) pgResultMsg = "";
			
			if(pErrCode != null && pErrCode.length() > 0) {
				result = new StringBuffer("[").append(pErrCode).append("|").append(getErrorMessage(pErrCode)).append("]").toString();
				tmp_ResultErrorCode = pErrCode;
			}
			
			//결과 로그
			sendGTHR(pData, pErrCode, getErrorMessage(pErrCode));
		} catch(Exception ex) {
			ex.getStackTrace();
		}
		if(flag_log) log.error(new StringBuilder(String.valueOf(pid)).append(" ResultMsg : ").append(result).toString());
		
		return result;
	}
	
	
	/**
	 * Any parse failure, whether null, empty, non-numeric or out of int range, yields 9999.
	 * Example: "9502" gives 9502, and "abc" gives 9999.
	 */
	public static int getErrorCode(String exceptionErrorMessage) {
		int errorCode = 9999;
		try {
			errorCode = Integer.parseInt(exceptionErrorMessage);
		} catch(Exception e) {
			
		}
		
		return errorCode;
	}
	
	
	
	
	/**
	 * Codes missing from the switch, 9999 among them, keep the fallback message.
	 */
	public static String getErrorMessage(String errorCode) {
		String errorMessage = UNKNOWN_ERR_MSG;
		try {
			switch(getErrorCode(errorCode)) {
			case 9201: errorMessage = "필수항목 누락  - KEYPW";
			break;
			case 9202: errorMessage = "필수항목 누락  - MID";
			break;
			case 9203: errorMessage = "필수항목 누락  - PGID";
			break;
			case 9204: errorMessage = "필수항목 누락  - TID";
			break;
			case 9205: errorMessage = "필수항목 누락  - UIP";
			break;
			case 9206: errorMessage = "필수항목 누락  - URL";
			break;
			case 9207: errorMessage = "필수항목 누락  - PRICE";
			break;
			case 9208: errorMessage = "필수항목 누락  - PRICE1";
			break;
			case 9209: errorMessage = "필수항목 누락  - PRICE2";
			break;
			case 9210: errorMessage = "필수항목 누락  - CARDNUMBER";
			break;
			case 9211: errorMessage = "필수항목 누락  - CARDEXPIRE";
			break;
			case 9212: errorMessage = "필수항목 누락  - ENCRYPTED";
			break;
			case 9213: errorMessage = "필수항목 누락  - CARDQUOTA";
			break;
			case 9214: errorMessage = "필수항목 누락  - QUOTAINTEREST";
			break;
			case 9215: errorMessage = "필수항목 누락  - AUTHENTIFICATION";
			break;
			case 9216: errorMessage = "필수항목 누락  - AUTHFIELD1";
			break;
			case 9217: errorMessage = "필수항목 누락  - AUTHFIELD2";
			break;
			case 9218: errorMessage = "필수항목 누락  - BANKCODE";
			break;
			case 9219: errorMessage = "필수항목 누락  - BANKACCOUNT";
			break;
			case 9220: errorMessage = "필수항목 누락  - REGNUMBER";
			break;
			case 9221: errorMessage = "필수항목 누락  - OCBCARDNUM";
			break;
			case 9222: errorMessage = "필수항목 누락  - OCBPASSWD";
			break;
			case 9223: errorMessage = "필수항목 누락  - PASSWD";
			break;
			case 9224: errorMessage = "필수항목 누락  - CURRENCY";
			break;
			case 9225: errorMessage = "필수항목 누락  - PAYMETHOD";
			break;
			case 9226: errorMessage = "필수항목 누락  - GOODNAME";
			break;
			case 9227: errorMessage = "필수항목 누락  - BUYERNAME";
			break;
			case 9228: errorMessage = "필수항목 누락  - BUYERTEL";
			break;
			case 9229: errorMessage = "필수항목 누락  - BUYEREMAIL";
			break;
			case 9230: errorMessage = "필수항목 누락  - SESSIONKEY";
			break;
			case 9235: errorMessage = "필수항목 누락  - INIPAYHOME";
			break;
			case 9236: errorMessage = "필수항목 누락 - WECH_AuthCode";
			break;
			case 9237: errorMessage = "필수항목 누락 - WECH_CompanyNumber";
			break;
			case 9238: errorMessage = "cavvxideci 길이를 확인해주세요. (58byte)";
			break;
			case 9239: errorMessage = "kbapp_otc 길이를 확인해주세요. (21byte)";
			break;
			case 9240: errorMessage = "필수항목 누락  - SID";
			break;
			case 9243: errorMessage = "필수항목 누락-REFUNDBANKCODE";
			break;
			case 9244: errorMessage = "필수항목 누락-REFUNDACCTNAME";
			break;
			case 9245: errorMessage = "필수항목 누락-REFUNDACCTNUM";
			break;
			case 9113: errorMessage = "암호화 오류";
			break;
			case 9119: errorMessage = "복호화 오류";
			break;
			case 9121: errorMessage = "서명 확인 오류";
			break;
			case 9120: errorMessage = "서명 오류";
			break;
			case 9199: errorMessage = "INVOKE ERROR";
			break;
			case 9502: errorMessage = "소켓 연결 오류";
			break;
			case 9512: errorMessage = "소켓 송신오류";
			break;
			case 9513: errorMessage = "소켓 송신오류";
			break;
			case 9514: errorMessage = "소켓 수신 오류";
			break;
			case 9102: errorMessage = "암복호화 모듈 미설치";
			break;
			}
		} catch(Exception e) {
		
		}
		
		return errorMessage;
	}
	
	
	//전체결과 로그
	public static void sendGTHR(INIdata pData, String pErrCode, String pErrMsg) throws Exception
	{
		// Exceptions are rethrown as plain Exception carrying only the message, so the original
		// type and stack are lost to the caller.
		try 
		{
			String _version = pData.getData("version") ;
			// A blank or "null" version falls back to the initVersion entry.
			_version = (_version == null || _version.trim().length() == 0 || "null".equals(_version.trim().toLowerCase())) ? pData.getData("initVersion") : _version;
			
			StringBuffer url_gthr = new StringBuffer("http://collector.example/cgi-bin/g.cgi?") ;
			url_gthr.append("ctype=TX");
			url_gthr.append("&paymethod=").append(pData.getData("paymethod"));
			url_gthr.append("&mid=").append(pData.getData("mid"));
			url_gthr.append("&err_code=").append(pErrCode);
			// Only the message is URL-encoded, as EUC-KR; every other value is appended as is.
			url_gthr.append("&err_msg=").append(URLEncoder.encode(pErrMsg, "EUC-KR"));
			url_gthr.append("&tx_version=").append(_version);
			url_gthr.append("&user_ip=").append(pData.getData("uip"));
			url_gthr.append("&user_ip=").append(pData.getData("uip"));
			url_gthr.append("&tid=").append(pData.getData("tid"));
			url_gthr.append("&type=").append(pData.getData("type"));
			

			// Spaces become underscores, and every "null" substring is deleted from the whole URL.
			// This deletion also strips the text that StringBuffer.append writes for a null value,
			// such as a null pErrCode.
			URL address = new URL(url_gthr.toString().replaceAll(" ", "_").replaceAll("null", ""));

			HttpURLConnection conn = (HttpURLConnection) address.openConnection();
			// Connect waits at most 5 seconds and reading at most 25 seconds, so a slow collector
			// can delay getMessage by up to about 30 seconds.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(25000);
			conn.setRequestMethod("GET");
			conn.setDoOutput(false);

			InputStream in = null;
			StringBuffer s = new StringBuffer();
			int c = 0;
			try 
			{
				in = conn.getInputStream();
				while ((c = in.read()) != -1) s.append((char) c);
			} 
			catch (Exception e) 
			{
				throw new Exception(e.getMessage());
			} 
			finally 
			{
				if(in != null) 
				{
					try 
					{
						in.close();
					} 
					catch (Exception e) 
					{
					}
				}
				if(conn != null) 
				{
					conn.disconnect();
					conn = null;
				}
			}
		} catch (Exception e){
			throw new Exception(e.getMessage());	
		}
	}
}
