/*
 * Shared defaults: fields are static and non-final, so any code may change them.
 */
package com.lorreno.inipay4.util;

public class INITXDefine {

	public static String TXVERSION = "4521B20171016"; 
	public static String INILITE_MID = "inilite000";
	public static boolean SYSLOGMODE = true;
}
