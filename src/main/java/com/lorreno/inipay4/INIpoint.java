/*
 * Queries a card's point balance: inquriyPoint checks that six required fields are present, then
 * execute builds a form-style query string from them, encrypts it and posts it as the single
 * "reqdata" parameter through sendNreceive. The reply is an ampersand-separated list of key=value
 * pairs, and each pair is copied back into the same INIdata, so callers read ResultCode and
 * ResultMsg from the object they passed in. Failures do not escape inquriyPoint; they end as
 * ResultCode "01" with a message.
 */
package com.lorreno.inipay4;

import com.lorreno.inipay4.util.ExecureCryptUtil;
import com.lorreno.inipay4.util.INITXDefine;
import com.lorreno.inipay4.util.INIdata;
import com.lorreno.inipay4.util.LogUtil;
import com.lorreno.inipay4.util.Tool;
import org.apache.log4j.Logger;

import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * <p>INIpoint</p>
 * 
 * @Comments 
 * 카드 포인트 조회 모듈입니다. 
 * 
 */
public class INIpoint {

	/**
	 * Per-call state: log, pid and datas are replaced at the start of each inquriyPoint call and
	 * then read by execute and sendNreceive, so both helpers depend on inquriyPoint having run
	 * first.
	 */
	private Logger log;
	private String pid;
	
	private INIdata datas;
	
	/**
	 * Used only in the start log line.
	 */
	private String initVersion = INITXDefine.TXVERSION;
	
	/**
	 * Key and IV passed with the request string to the RC4 encryption in execute.
	 */
	private final String ENCRYPTE_KEY = "ENCRYPT_KEY_HERE"; // 16H
	private final String ENCRYPTE_IV = "INIPNTINQURIY_IV"; // 16H
	/**
	 * execute picks one of these two endpoints from the "test" field.
	 */
	private final String TEST_URL = "http://webdev.lorreno.com/point/point_inquiry.jsp";
	private final String REAL_URL = "http://relay.lorreno.com/point/point_inquiry.jsp";

	/**
	 * 카드 포인트를 조회하는 메소드
	 */
	public INIdata inquriyPoint(INIdata data) {
		// Each check sets a specific ResultMsg before it throws, and the catch below writes the
		// generic message only when ResultMsg is still empty. The caller therefore sees the first
		// missing field, in the order inipayHome, mid, cardno, cardexp, joincode, price.
		try {
			this.datas = data;
			pid = Tool.getPID();
			log = LogUtil.getLogger(datas);

			log.info(pid +  "START inquriyPoint ("+initVersion+")------------------------");  
		
			log.debug(pid + "INIPAYHOME : "+ datas.getData("inipayHome"));
			log.debug(pid + "MID        : "+ datas.getData("mid"));  
			log.debug(pid + "CARDNO     : "+ mask(datas.getData("cardno")));  
			log.debug(pid + "CARDEXP    : "+ mask(datas.getData("cardexp")));  
			log.debug(pid + "JOINCODE   : "+ datas.getData("joincode"));  
			log.debug(pid + "PRICE      : "+ datas.getData("price"));
			
			if(Tool.checkNull(datas.getData("inipayHome"))) { 
				datas.setData("ResultMsg", "[9999][조회실패|기본정보 설정 오류 (inipayHome)]");
				throw new Exception("INIPAYHOME_IS_NULL");		
			}
			if(Tool.checkNull(datas.getData("mid"))) { 
				datas.setData("ResultMsg", "[9999][조회실패|필수정보 설정 오류 (mid)]");
				throw new Exception("MID_IS_NULL");		
			}
			if(Tool.checkNull(datas.getData("cardno"))) { 
				datas.setData("ResultMsg", "[9999][조회실패|필수정보 설정 오류 (cardno)]");
				throw new Exception("CARDNO_IS_NULL");		
			}
			if(Tool.checkNull(datas.getData("cardexp"))) { 
				datas.setData("ResultMsg", "[9999][조회실패|필수정보 설정 오류 (cardexp)]");
				throw new Exception("CARDEXP_IS_NULL");		
			}
			if(Tool.checkNull(datas.getData("joincode"))) { 
				datas.setData("ResultMsg", "[9999][조회실패|필수정보 설정 오류 (joincode)]");
				throw new Exception("JOINCODE_IS_NULL");		
			}
			if(Tool.checkNull(datas.getData("price"))) { 
				datas.setData("ResultMsg", "[9999][조회실패|필수정보 설정 오류 (price)]");
				throw new Exception("PRICE_IS_NULL");		
			} 
			
			// Reached only when all six fields are present; execute fills ResultCode, ResultMsg
			// and any other reply fields.
			execute();
		} catch(Exception e) {  
			log.error(pid + e.getMessage(), e);
			
			// Any exception, whether from validation or from execute, sets ResultCode to "01" and
			// overwrites any code execute had already stored.
			datas.setData("ResultCode", "01");
			if(Tool.checkNull(datas.getData("ResultMsg"))) {  
				datas.setData("ResultMsg", "[9999][조회실패|기타오류발생]");
			}
		}
		
		log.info(pid + "END inquriyPoint ["+datas.getData("ResultCode")+"|"+datas.getData("ResultMsg")+"]------------");
		
		return datas;
	} 
	 
	/**
	 * 기본기능 수행
	 */
	private void execute( ) throws Exception {
		
		String actionUri		= null;
		String checkParamName 	= null;  
		ExecureCryptUtil crypt = new ExecureCryptUtil();
		
		log.info(pid + ">> make param data.");  
		 
		// Values are joined without URL encoding; for example, mid=M1 and price=1000 give
		// "mid=M1&cardno=...&cardexp=...&joincode=...&price=1000".
		StringBuffer buffer = new StringBuffer();
		buffer.append("mid="			).append(datas.getData("mid"));
		buffer.append("&cardno="		).append(datas.getData("cardno"));
		buffer.append("&cardexp="		).append(datas.getData("cardexp"));
		buffer.append("&joincode="		).append(datas.getData("joincode"));
		buffer.append("&price="			).append(datas.getData("price"));
		
		log.info(pid + "MAKE DATA : mid="+datas.getData("mid")+"&cardno="+mask(datas.getData("cardno"))
				+"&cardexp="+mask(datas.getData("cardexp"))+"&joincode="+datas.getData("joincode")
				+"&price="+datas.getData("price"));  
		
		String reqdata = crypt.encrypt_RC4_nodec(buffer.toString(),ENCRYPTE_KEY,ENCRYPTE_IV);
		
		log.info(pid + "ENCRYPTED DATA : "+mask(reqdata));
		
		String actionUrl = null;
		
		// Only the exact string "true" selects the test endpoint; any other value selects the real
		// one.
		if(datas.getData("test").equals("true")) {
			actionUrl = TEST_URL;
		} else {
			actionUrl = REAL_URL;
		}
		
		Hashtable params = new Hashtable();
		params.put("reqdata", reqdata);
		 
		String result = sendNreceive(params, actionUrl);
 
		log.debug(pid+"RESPONSE DATA : "+result); 
		 
		String temp = null;
		// Each token is split at its first '='. Tokens starting with "rc" go to ResultCode, those
		// starting with "rm" go to ResultMsg after URL-decoding as EUC-KR, and the rest are stored
		// under their own key; for example, "rc=00&point=1500" gives ResultCode "00" and point
		// "1500". Error strings from sendNreceive such as "ResultCode=0901&..." don't match the
		// case-sensitive "rc"/"rm" tests. They fall to the last branch and are stored under
		// ResultCode and ResultMsg directly, without decoding.
		StringTokenizer st = new StringTokenizer(result, "&");
		while(st.hasMoreTokens()) {
			temp = st.nextToken(); 
			if(temp.startsWith("rc")) { 
				datas.put("ResultCode", temp.substring(temp.indexOf("=")+1));
				log.debug(pid+"ResultCode:"+datas.getData("ResultCode"));
			} else if(temp.startsWith("rm")) { 
				datas.put("ResultMsg", URLDecoder.decode(temp.substring(temp.indexOf("=")+1), "euc-kr"));
				log.debug(pid+"ResultMsg:"+datas.getData("ResultMsg"));
			} else {
				datas.put(temp.substring(0,temp.indexOf("=")), temp.substring(temp.indexOf("=")+1));
				log.debug(pid+temp.substring(0,temp.indexOf("="))+":"+temp.substring(temp.indexOf("=")+1));
			}
		} //end while 
	} //execute

	/**
	 * 로그에 남길 민감정보 가림 처리
	 */
	private String mask(String value) {
		// Any non-empty value becomes a fixed "****", so logs show neither the content nor the
		// length; null and "" are returned unchanged.
		return (value == null || value.length() == 0) ? value : "****";
	}

	/**
	 * url로 데이터 전송 후 데이터 받기  
	 */
	public String sendNreceive(Hashtable request, String actionURL) {
		// Failures come back as reply-shaped strings instead of exceptions: 0901 for a connect
		// timeout, 0900 for other send failures, 0902 for a non-200 status and 0903 for anything
		// else. execute then parses errors and replies the same way.
		int statusCode = 0;
		HostConfiguration hostConf  = null;  
		HttpClient client           = null;  
		PostMethod postMethod       = null;  
		NameValuePair[] params 		= null;  
		Enumeration keys			= request.keys();  
		
		try {
			log.info(pid + ">> send and receive.");
			log.debug(pid + "connect to url : "+actionURL);
			log.debug(pid + "send to point data : "+request.keySet());
			 
			hostConf = new HostConfiguration();
			client   = new HttpClient();

			// Allows 5000 ms to connect and 15000 ms between reads; a connect timeout lands in the
			// ConnectTimeoutException branch below.
			client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			client.getHttpConnectionManager().getParams().setSoTimeout(15000);
			
			postMethod   = new PostMethod(actionURL);  
			postMethod.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; text/html; charset=euc-kr");  
			// hostConf records the target host and port so the finally block can look up that
			// host's connection and close it.
			hostConf.setHost(postMethod.getURI().getHost(), postMethod.getURI().getPort());
			  
			params = new NameValuePair[request.size()];
			String key = null;
			// Advances the enumeration exactly request.size() times; keys and values must be
			// Strings or the casts throw.
			for(int i=0; i<request.size(); i++) {
				key = (String)keys.nextElement();
				params[i] = new NameValuePair(key, (String)request.get(key));
			}
			
			postMethod.setRequestBody(params);
			
			try {
				statusCode  = client.executeMethod(postMethod);  
			} catch(ConnectTimeoutException cte) {
				log.error(pid + cte.getMessage(), cte);
				
				return ("ResultCode=0901&ResultMsg=서버 연결에 실패 하였습니다.");
			} catch(Exception e) {
				log.error(pid + e.getMessage(), e);
				
				return ("ResultCode=0900&ResultMsg=서버 통신 오류가 발생하였습니다.");
			}  
			
			if(statusCode == 200) {  
				String result = postMethod.getResponseBodyAsString();
				// Turns the body string back into bytes as ISO-8859-1 and decodes them as EUC-KR,
				// which restores Korean text when the body was read one byte per character.
				result = new String(result.getBytes("iso-8859-1"), "euc-kr");
				log.debug(pid + "Response from Data : "+result.trim());  
				return result.trim();  
			} else {  
				log.error(pid + "Response HTTP code : "+statusCode);  
				
				return ("ResultCode=0902&ResultMsg=응답코드가 잘못되었습니다. HTTP:"+ statusCode);
			}
		} catch(Exception e) {
			log.error(pid + e.getMessage(), e);
			return ("ResultCode=0903&ResultMsg=기타 오류가 발생하였습니다.");
		} finally {
			// Releases the method's connection to the manager, then closes the connection the
			// manager holds for hostConf.
			try { postMethod.releaseConnection(); } catch(Exception e) { postMethod = null; }
			if(client != null) client.getHttpConnectionManager().getConnection(hostConf).close();
		}
	} //End sendNreceive
	
}
