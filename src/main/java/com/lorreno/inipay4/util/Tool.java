/*
 * Static helpers for the payment code: string replacement, padding and byte-counted substrings,
 * Korean charset re-encoding, loading properties and looking them up by key, random values and
 * transaction ids, date strings in the Asia/Seoul zone, hex encoding, a process id counter and
 * version strings. replace is reused by arrangeNewLine and parseValue, getPGID supplies the method
 * code to both tid builders, and makeValue pads the fields of makeVersion. getDateString supplies
 * the date text used in file names and elsewhere. getPID is the only method that keeps state
 * between calls.
 */
package com.lorreno.inipay4.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

public final class Tool
{
	private Tool(){}
	/**
	 * 문자열 대치
	 * @param str : 원본 문자열
	 * @param oldStr : 변경전 문자열
	 * @param newStr : 변경후 문자열
	 * @return 변경된 문자열
	 */
	public static String replace(String str, String oldStr, String newStr)
	{
		if (str == null)
			return "";

		// An empty oldStr would match at every index and never advance, so it returns the input
		// unchanged.
		if (oldStr == null || oldStr.equals(""))
			return str;

		if (newStr == null)
			newStr = "";

		int i = 0;

		StringBuffer result = new StringBuffer();

		do
		{
			// Matches are found left to right without overlap, e.g. replace("a.b.c", ".", "-")
			// gives "a-b-c".
			int index = str.indexOf(oldStr, i);

			if (index == -1)
			{
				break;
			}

			result.append(str.substring(i, index));
			result.append(newStr);

			i = index + oldStr.length();
		}
		while (i < str.length());

		// When the last match ends the string, i equals its length and this appends nothing.
		result.append(str.substring(i, str.length()));

		return result.toString();
	}

	/**
	 *
	 * @param inputString  대상 문자열
	 * @param length	 문자열의 길이
	 * @param pChar 		 채우려는 문자
	 * @return  문자열
	 */
	public static String rpad(String inputString, int length, char pChar)
	{

		// length must be at least inputString.length(), since a negative size makes the array
		// allocation throw; a longer input is never truncated.
		int padding_length = length - inputString.length();
		char[] padding_Arr = new char[padding_length];
		for (int i = 0; i < padding_length; i++)
		{
			padding_Arr[i] = pChar;
		}

		String returnString = new String(padding_Arr);
		returnString = inputString + returnString;
		return returnString;
	}

	/**
	 *
	 * @param inputString	대상 문자열
	 * @param length		 문자열의 길이
	 * @param pChar		   채우려는 문자
	 * @return 문자열
	 */
	public static String lpad(String inputString, int length, char pChar)
	{
		// Same precondition as rpad: a length below the input's length throws instead of
		// truncating.
		int padding_length = length - inputString.length();
		char[] padding_Arr = new char[padding_length];
		for (int i = 0; i < padding_length; i++)
		{
			padding_Arr[i] = pChar;
		}
 		String returnString = new String(padding_Arr);
		returnString = returnString + inputString;
		return returnString;
	}

	/**
	 * 바이트 단위의 시작위치와 길이를 지정하여 문자열의
	 * 부분을 sub string한다
	 * @param plainText
	 * @param startPos
	 * @param length
	 * @return
	 */
	public static String substring(String plainText, int startPos, int length)
	{
		if(plainText == null)
			return "";

		int beginIndex = 0;
		int endIndex = 0;
		int byteLen = 0;
		char c;
		// Characters above 0x7F count as two bytes and the rest as one. For example, with "가나abc",
		// startPos 2 and length 3, beginIndex stops after '가' at 1 and endIndex after 'a' at 3,
		// giving "나a". If the default-charset byte length is not greater than startPos, both
		// indices stay 0 and the result is "".
		if (plainText.getBytes().length > startPos)
		{
	         /* beginIndex 구함 */
			 while (byteLen + 1 < startPos+1)
			 {
				 c = plainText.charAt(beginIndex);
	             byteLen++;
	             beginIndex++;

	             if (c > 0x007F)
	                 byteLen++;
		    }

		   byteLen = 0;

		   /* endIndex 구함 */
	       while (byteLen + 1 < startPos+length+1)
	       {
	    	   c = plainText.charAt(endIndex);
	    	   byteLen++;
	    	   endIndex++;

	    	   if (c > 0x007F)
               byteLen++;
        	}
		}
	    return plainText.substring(beginIndex, endIndex).trim();
	} // end subString()


		/**
		 * 기본 인코딩의 바이트로 얻은 문자열을 KSC5601로 재 인코딩한다.
		 * @param str
		 * @return 한글문자열
		 */

		public static String toKsc1(String str)
		{
			String rtv = "";

			if(str != null && !str.equals(""))
			{
				 try
				 {
					 // Reads the string's default-charset bytes as KSC5601; null, empty input or
					 // an unsupported charset yields "".
					 rtv = new String(str.getBytes(), "KSC5601");
				 }
				 catch (UnsupportedEncodingException e)
				 {
				 }
			}

			return rtv;
		}


		/**
		 * 8859_1로 인코딩된 한글문자열을 KSC5601로 재 인코딩한다.
		 *
		 * @param str
		 * @return 한글문자열
		 */
		public static String toKsc2(String str)
		{
			String rtv = "";

			if(str != null && !str.equals(""))
			{
				 try
				 {
					 rtv = new String(str.getBytes("8859_1"), "KSC5601");
				 }
				 catch (UnsupportedEncodingException e)
				 {
				 }
			}

			return rtv;
		}

		/**
		 * KSC5601로 인코딩된 한글문자열을 8859_1로 재 인코딩한다.
		 *
		 * @param str
		 * @return 한글문자열
		 */
		public static String toAsc(String str)
		{
			String  rtv = "";

			if(str != null && !str.equals(""))
			{
			try
			{
				rtv = new String(str.getBytes("KSC5601"), "8859_1");
			}
			catch (UnsupportedEncodingException e)
			{}
		}
			return rtv;
		}

		/**
		 * LineFeed 정리를 위한 메서드
		 * @param str
		 * @return
		 */
		public static String arrangeNewLine(String str)
		{
			// Each pass is single and non-overlapping, so "\n\n\n" becomes "\n\n", not "\n".
			str = Tool.replace( str, "\r\n", "\n" );
			str = Tool.replace( str, "\n\n", "\n" );

			return str;
		}


	/**
	 * 설정 파일 읽어오는 메서드
	 * @param filePath
	 * @return
	 */
	public static Properties loadConf(String filePath)
		{
			Properties prop = new Properties();
			FileInputStream fis;
			try
		{
			fis = new FileInputStream(filePath);
			try
			{
				// The finally closes the stream even when load fails; any IOException, including a
				// missing file, makes the method return null instead of an empty Properties.
				prop.load(fis);
			}
			finally
			{
				fis.close();
			}
		}
			catch (IOException e)
		{
        		return null;
		}
			return prop;
		}


	/**
	 *  설정 파일 값을 읽는다.
	 * @param conf : 설정파일I/O 객체
	 * @param confName : 읽으려는 설정파일 key 값
	 * @return
	 */
	public static String getConf(Properties conf, String confName)
{
		    Enumeration e = conf.propertyNames();
		    String s;

	    // Key matching ignores case, and the first match in enumeration order wins; no match
	    // returns "".
	    while (e.hasMoreElements())
	    {
	    	s = e.nextElement().toString();
	    	if (s.equalsIgnoreCase(confName))
	    		return conf.getProperty(s);
		}
	    return "";
}


	/**
	 * 랜덤 값을 만든다
	 * @param len : 자리수
	 * @return
	 */
	public static String getRandom(int len)
	{
	    if (len < 6)
		len = 6;

		// The result is three millisecond digits followed by len-3 random digits, taken nine at a
		// time, e.g. len 6 gives 3 + 3 characters.
		StringBuffer digits = new StringBuffer();
		while (digits.length() < len - 3)
			digits.append(String.valueOf(1000000000L + (long) (Math.random() * 1000000000L)).substring(1));
		return new SimpleDateFormat("SSS").format(new Date()) + digits.substring(0, len - 3);
	}


	/**
	 * 현재 날짜값을 원하는 포맷으로 만들어 낸다.
	 * EX) TimeZone : ko_kr  : 2006/05/01
	 * @param sFormat : 날짜 포맷
	 * @return
	 */

	public static String getDateString(String sFormat)
	{
	    try
	    {
	    	/**
	    	 * Time Zone 강제 지정
	    	 */
	    	SimpleDateFormat sdf = new SimpleDateFormat(sFormat);
	    	// The zone is fixed to Asia/Seoul whatever the JVM default is; an invalid pattern
	    	// throws inside the try and yields "".
	    	Calendar cToday = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
	    	sdf.setTimeZone(cToday.getTimeZone());

	    	return sdf.format(cToday.getTime());
	    }
	    catch (Exception e)
	    {
	    	return "";
	    }
	}


    public static String BytesToHexString(byte[] bytes)
    {
        int length = Array.getLength(bytes);
        byte[] hex = new byte[length * 2];
        for(int i = 0; i < length; i++) {
            // Masking with 0xF removes the sign extension of negative bytes; digits map from 48
            // ('0') and letters from 65 ('A'), e.g. 0x3F gives "3F".
            byte high = (byte)((bytes[i] >> 4) & 0xF);
            hex[2 * i] = (byte)(high < 10 ? (high + 48) : (((high - 10) + 65)));
            byte low = (byte)(bytes[i] & 0xF);
            hex[2 * i + 1] = (byte)(low < 10 ? (low + 48) : (((low - 10) + 65)));
        }
        return new String(hex);
    }


    public static String changeNulltoSpace(Object arg) {
		if (arg==null) {
			return "";
		} else {
			// A non-null argument must be a String, or the cast throws ClassCastException.
			return (String)arg;
		}
    }


    public static boolean checkNull(String arg) {
		if (arg== null || "".equals(arg)) {
			return true;
		}else {
			return false;
		}
    }

    public static String _makeTid(String paymethod, String mid) throws Exception
    {
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        // The id is "INIpay" plus the PGID, the mid, 17 date digits and 3 random digits, so a
        // 4-character PGID needs a 10-character mid to reach 40.
        String tid = "INIpay" + getPGID(paymethod) + mid + df.format(new Date()) + String.valueOf(Math.random()).substring(2, 5);

        if(tid.length() != 40)
        {
            throw new Exception("making TID FAIL...");
        }

        return tid;
    }

    public static String makeTid(String paymethod, String mid) throws Exception
    {
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        Date date = new Date();

        String pgid = getPGID(paymethod);
        String dateValue = df.format(date);
        String randomValue = String.valueOf(Math.random());

        StringBuffer tid=new StringBuffer("");
        tid.append("INIpay");
        tid.append(pgid);
        tid.append(mid);
        // Of the 17 characters of yyyyMMddHHmmssSSS this keeps up to the seconds plus the last two
        // millisecond digits, skipping the hundreds digit. With four random digits the total is 30
        // plus the mid, so a 4-character PGID and 10-character mid give 40.
        tid.append(dateValue.substring(0,14));
        tid.append(dateValue.substring(15,17));
        // Takes the four characters after the "0." of the double's text.
        tid.append(randomValue.substring(2,6));

        if(tid.length() != 40)
        {
            if(INITXDefine.SYSLOGMODE) {
            System.out.println("TX45, MAKE_TID_FAIL : " + tid);
            System.out.println("TX45, DEBUG VALUE [pgid:" + pgid + "][dateValue:" + dateValue + "][randomValue:" + randomValue + "]");
            }
            throw new Exception("MAKE_TID_FAIL");
        }
        return tid.toString();
    }

    /**
     * Maps known payment method names to four-character codes and passes any other name through
     * unchanged; a longer or shorter name then changes the tid length checked by the callers.
     */
    private static String getPGID(String paymethod)
    {
        String pgid = "";

        if(paymethod.equals("Card"))
        {
            pgid = "CARD";
        }
        else if(paymethod.equals("Account"))
        {
            pgid = "ACCT";
        }
        else if(paymethod.equals("DirectBank"))
        {
            pgid = "DBNK";
        }
        else if(paymethod.equals("OCBPoint"))
        {
            pgid = "OCBP";
        }
        else if(paymethod.equals("VCard"))
        {
            pgid = "ISP_";
        }
        else if(paymethod.equals("HPP"))
        {
            pgid = "HPP_";
        }
        else if(paymethod.equals("Nemo"))
        {
            pgid = "NEMO";
        }
        else if(paymethod.equals("ArsBill"))
        {
            pgid = "ARSB";
        }
        else if(paymethod.equals("PhoneBill"))
        {
            pgid = "PHNB";
        }
        else if(paymethod.equals("Ars1588Bill"))
        {
            pgid = "1588";
        }
        else if(paymethod.equals("VBank"))
        {
            pgid = "VBNK";
        }
        else if(paymethod.equals("Culture"))
        {
            pgid = "CULT";
        }
        else if(paymethod.equals("CMS"))
        {
            pgid = "CMS_";
        }
        else if(paymethod.equals("AUTH"))
        {
            pgid = "AUTH";
        }
        else if(paymethod.equals("INIcard"))
        {
            pgid = "INIC";
        }
        else if(paymethod.equals("MDX"))
        {
            pgid = "MDX_";
        }
        else if(paymethod.equals("TEEN"))
        {
            pgid = "TEEN";
        }
        else if(paymethod.equals("CASH"))
        {
            pgid = "RECP";
        }
        else
        {
            pgid = paymethod;
        }

        return pgid;
    }

    public static String parseValue(String str, String key, String sp1, String sp2)
    {
        if(str == null || str.equals("")) return "";

        // Each sp1 is turned into the separator pair and the tokenizer splits on its character, so
        // empty fields are skipped. For example, parseValue("a=1&b=2", "B", "&", "=") returns "2",
        // since name matching ignores case.
        str = Tool.replace( str, sp1, "\24\24" );
        StringTokenizer st = new StringTokenizer(str, "\24\24");

        String token = "";
        String name = "";
        String value = "";
        while(st.hasMoreTokens())
        {
            token = st.nextToken();
            if(token.indexOf(sp2) < 0) continue;

            name = token.substring(0, token.indexOf(sp2)).trim();
            // The value starts one character after the first sp2, and both name and value are
            // trimmed.
            value = token.substring(token.indexOf(sp2) + 1).trim();

            if(key.equalsIgnoreCase(name))
            {
                return value;
            }
        }
        return "";
    }

    private static int processid;
    private static StringBuffer temp;

    /**
     *  프로세서 아이디 만들어주는 서비스
     * @return 프로세서 아이디
     */
    public static synchronized String getPID()
    {
        // The counter runs 1 to 100000 and then wraps to 0; the synchronized method keeps the
        // shared counter and buffer consistent across threads.
        if(processid < 100000)
        {
            processid++;
        }
        else
        {
            processid = 0;
        }

        temp = new StringBuffer();
        temp.append("<");

        // Pads to five digits, e.g. 42 gives "<00042> "; 100000 has six digits, gets no padding
        // and gives "<100000> ".
        for(int i = 0; i < (5 - String.valueOf(processid).length()); i++)
        {
            temp.append("0");
        }

        temp.append(processid);
        temp.append("> ");

        return temp.toString();
    }


    private static String makeValue(String plain, String spacer, int length)
    {
        StringBuffer value = new StringBuffer();

        // Pads or cuts plain to length characters; with a multi-character spacer the padded result
        // is longer.
        if(plain.length() <= length)
        {
            value.append(plain);
            for(int i = 0; i < (length - plain.length()); i++ )
            {
                value.append(spacer);
            }
        }
        else
        {
            value.append(plain.substring(0, length));
        }

        return value.toString();
    }

    /**
     * 버전 생성 메서드
     * @param ver
     * @param tx
     * @param etc
     * @return 버전값
     */
    public static String makeVersion( String ver, String tx, String etc )
    {
        StringBuffer version = new StringBuffer();
        version.append(ver);
        version.append(tx);
        // os.name and etc are fitted to 10 characters and java.version to 20, so the text after
        // ver and tx has a fixed width of 43.
        version.append(makeValue(System.getProperty("os.name"), " ", 10));
        version.append("JSP");
        version.append(makeValue(etc, " ", 10));
        version.append(makeValue(System.getProperty("java.version"), " ", 20));

        return version.toString();
    }

    /**
     * 시작시간과 종료시간을 넘겨 받아서 걸린시간을 계산해서 리턴한다.
     * @param pStartTime
     * @param pEndTime
     * @return 걸린시간
     */
    public static String getLapTime(long pStartTime, long pEndTime)
    {
    	DecimalFormat df = new DecimalFormat("000");
    	StringBuffer result = new StringBuffer();
    	try
    	{
    		// Non-positive times or an end not after the start return ""; otherwise milliseconds
    		// become seconds with three decimals, e.g. a gap of 2456 gives "2.456" and 1005 gives
    		// "1.005".
    		if (pStartTime > 0 && pEndTime > 0 && pEndTime > pStartTime)
    		{
    			result.append((pEndTime - pStartTime) /1000 ).append(".");
    			result.append(df.format((pEndTime - pStartTime)%1000));
    		}
    	}catch(Exception e)
    	{
    		// ignore;
    	}

    	return result.toString();
    }

}
