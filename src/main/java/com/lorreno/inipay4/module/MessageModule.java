/*
 * Splits text into fields at delim, then each field at the first delim2 into a key and a value,
 * and collects them in an INIdata.
 */
package com.lorreno.inipay4.module;

import com.lorreno.inipay4.util.INIdata;
import com.lorreno.inipay4.util.MessageTokenizer;

public class MessageModule {

	private MessageTokenizer message;

	public INIdata parseMessage(String plainText, String delim, String delim2)
	{
		INIdata retData = new INIdata();
		String temp = "";

		// 최외곽 필드 단위 데이터 분리
		message = new MessageTokenizer(plainText, delim);
		while (message.hasMoreTokens())
		{
			temp = message.nextToken();
			// Empty fields and fields without delim2 are skipped; the key is not trimmed, and the
			// value starts one character after the match and is trimmed.
			if ("".equals(temp) || temp.indexOf(delim2) < 0)
			{
				continue;
			} else {
				retData.setData(temp.substring( 0, temp.indexOf(delim2)), temp.substring(temp.indexOf(delim2)+1).trim() );
			}

		}
		return retData;
	}

}
